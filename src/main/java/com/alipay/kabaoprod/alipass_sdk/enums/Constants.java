/*
 * Enum of fixed strings the SDK shares: charset, the two pass interface names, config-file key
 * names, the key algorithm and the date pattern. Each constant wraps one string, which getValue
 * returns.
 */
package com.alipay.kabaoprod.alipass_sdk.enums;

/**
 * SDK常量。PARTNER_ID、PRI_KEY、PLT_WEBSERVICE_URL 的值是配置文件中的键名
 */
public enum Constants {

	UTF8("UTF-8"),
	CREATE_INTERFACE("alipass.pass.create"),// 添加卡券接口
	UPDATE_INTERFACE("alipass.pass.update"),// 更新卡券接口
	PARTNER_ID("partner_id"),
	PRI_KEY("private_key"),
	PLT_WEBSERVICE_URL("plt_webservice_url"),
	/**
	 * SignatureUtils passes this value to KeyFactory to parse the private key. The signature
	 * itself is computed with SHA1withRSA.
	 */
	KEY_ALGORITHM("RSA"),// 也是请求的 sign_type
	/**
	 * TimeUtils builds a non-lenient SimpleDateFormat from this pattern.
	 */
	TIME_FORMAT("yyyy-MM-dd HH:mm:ss");

	private String value;

	Constants(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
