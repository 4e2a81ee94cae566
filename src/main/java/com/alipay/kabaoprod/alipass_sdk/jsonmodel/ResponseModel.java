/*
 * Pairs a Result code with the generated pass as a base64 string. The two are independent fields
 * with no consistency check between them.
 */
package com.alipay.kabaoprod.alipass_sdk.jsonmodel;

import com.alipay.kabaoprod.alipass_sdk.enums.Result;

/**
 * 卡券服务应答
 */
public class ResponseModel extends BaseModel {

	private Result result;
	private String alipass;// 成功时为base64编码的卡券文件

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getAlipass() {
		return alipass;
	}

	public void setAlipass(String alipass) {
		this.alipass = alipass;
	}
}
