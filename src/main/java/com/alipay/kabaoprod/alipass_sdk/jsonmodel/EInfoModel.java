/*
 * Groups a pass face's display fields into five lists of EInfoUnitModel entries: head, primary,
 * secondary, auxiliary and back. It is a plain holder that stores each list by reference. When
 * JsonUtils.toJson writes it, its NON_NULL setting leaves any list that is still null out of the
 * JSON.
 */
package com.alipay.kabaoprod.alipass_sdk.jsonmodel;

import java.util.List;

/**
 * 卡面展示字段分组
 */
public class EInfoModel extends BaseModel {

	/**
	 * Any list may stay null. Setters keep the caller's own list, so later changes to that list
	 * show up here.
	 */
	private List<EInfoUnitModel> headFields;
	private List<EInfoUnitModel> primaryFields;
	private List<EInfoUnitModel> secondaryFields;
	private List<EInfoUnitModel> auxiliaryFields;
	private List<EInfoUnitModel> backFields;

	public List<EInfoUnitModel> getHeadFields() {
		return headFields;
	}

	public void setHeadFields(List<EInfoUnitModel> headFields) {
		this.headFields = headFields;
	}

	public List<EInfoUnitModel> getPrimaryFields() {
		return primaryFields;
	}

	public void setPrimaryFields(List<EInfoUnitModel> primaryFields) {
		this.primaryFields = primaryFields;
	}

	public List<EInfoUnitModel> getSecondaryFields() {
		return secondaryFields;
	}

	public void setSecondaryFields(List<EInfoUnitModel> secondaryFields) {
		this.secondaryFields = secondaryFields;
	}

	public List<EInfoUnitModel> getAuxiliaryFields() {
		return auxiliaryFields;
	}

	public void setAuxiliaryFields(List<EInfoUnitModel> auxiliaryFields) {
		this.auxiliaryFields = auxiliaryFields;
	}

	public List<EInfoUnitModel> getBackFields() {
		return backFields;
	}

	public void setBackFields(List<EInfoUnitModel> backFields) {
		this.backFields = backFields;
	}
}
