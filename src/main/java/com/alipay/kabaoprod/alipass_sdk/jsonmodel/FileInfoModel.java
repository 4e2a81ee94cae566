/*
 * Pass file metadata: a format version and a serial number, both plain strings with no checks in
 * the setters.
 */
package com.alipay.kabaoprod.alipass_sdk.jsonmodel;

/**
 * 文件信息
 */
public class FileInfoModel extends BaseModel {

	private String formatVersion;
	private String serialNumber;// 最长32位

	public String getFormatVersion() {
		return formatVersion;
	}

	public void setFormatVersion(String formatVersion) {
		this.formatVersion = formatVersion;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
