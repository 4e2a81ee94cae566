/*
 * Core pass information held under AlipassModel.evoucherInfo: title, type and product enums, the
 * validity window as strings, and the display fields. It does no checking of its own.
 */
package com.alipay.kabaoprod.alipass_sdk.jsonmodel;

import com.alipay.kabaoprod.alipass_sdk.enums.PassType;
import com.alipay.kabaoprod.alipass_sdk.enums.ProductType;

/**
 * 卡券信息
 */
public class EVoucherInfoModel extends BaseModel {

	private String goodsId;// 可选，最长64位
	private String title;
	/**
	 * PassType and ProductType are written by JsonUtils as their getTypeName value, not as the
	 * enum constant name.
	 */
	private PassType type;
	private ProductType product;
	/**
	 * Dates stay plain strings. TimeUtils.isDateStringValid is the strict check for this pattern,
	 * and a mismatch corresponds to Result.TIME_FORMAT_ERR.
	 */
	private String startDate;// yyyy-MM-dd HH:mm:ss
	private String endDate;// yyyy-MM-dd HH:mm:ss
	private EInfoModel einfo;// 展示字段

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public PassType getType() {
		return type;
	}

	public void setType(PassType type) {
		this.type = type;
	}

	public ProductType getProduct() {
		return product;
	}

	public void setProduct(ProductType product) {
		this.product = product;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public EInfoModel getEinfo() {
		return einfo;
	}

	public void setEinfo(EInfoModel einfo) {
		this.einfo = einfo;
	}
}
