/*
 * Maps each attachment constant to its file name, or to the path of the SDK properties file.
 */
package com.alipay.kabaoprod.alipass_sdk.enums;

/**
 * 卡券附件相关常量
 */
public enum FileName {

	pass("pass.json"),
	sign("signature"),
	alipass_config_file("/alipass_sdk_config.properties");//配置文件
	
	private String fileName;
	
	FileName(){
	}
	FileName(String fileName){
		this.fileName=fileName;
	}
	public String getFileName() {
		return fileName;
	}
	
	
}
