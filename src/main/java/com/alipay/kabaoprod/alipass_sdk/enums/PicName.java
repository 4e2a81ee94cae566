/*
 * Maps each picture constant to the PNG file name returned by getPicName.
 */
package com.alipay.kabaoprod.alipass_sdk.enums;

public enum PicName {

	logo("logo.png"),
	strip("strip.png"),
	icon("icon.png");
	
	PicName(String picName){
		this.picName=picName;
	}
	
	private String picName;
	public String getPicName() {
		return picName;
	}

	
}
