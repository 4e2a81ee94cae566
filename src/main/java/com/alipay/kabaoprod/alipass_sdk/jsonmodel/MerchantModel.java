/*
 * Merchant block of a pass request, holding only the merchant name; the setter accepts any value.
 */
package com.alipay.kabaoprod.alipass_sdk.jsonmodel;

/**
 * 商户信息
 */
public class MerchantModel extends BaseModel {

	private String merName;// 必填

	public String getMerName() {
		return merName;
	}

	public void setMerName(String merName) {
		this.merName = merName;
	}
}
