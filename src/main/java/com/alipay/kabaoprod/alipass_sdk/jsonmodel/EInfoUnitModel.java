/*
 * One key/label/value entry inside an EInfoModel list. Result.EINFO_ESSENTIAL_FIELDS_NOT_EXIST is
 * the code for any of the three being missing.
 */
package com.alipay.kabaoprod.alipass_sdk.jsonmodel;

/**
 * 一个展示字段，三项必填
 */
public class EInfoUnitModel extends BaseModel {

	private String key;
	private String label;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
