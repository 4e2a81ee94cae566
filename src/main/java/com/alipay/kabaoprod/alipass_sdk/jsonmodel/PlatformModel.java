/*
 * Channel block of AlipassModel: the partner id and the web-service URL. AlipassModel exposes it
 * only through a getter, so these setters are called on its existing instance.
 */
package com.alipay.kabaoprod.alipass_sdk.jsonmodel;

/**
 * 通道信息
 */
public class PlatformModel extends BaseModel {

	private String channelID;// 合作者id
	private String webServiceUrl;

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public String getWebServiceUrl() {
		return webServiceUrl;
	}

	public void setWebServiceUrl(String webServiceUrl) {
		this.webServiceUrl = webServiceUrl;
	}
}
