/*
 * Plain mutable record for one tag of a city within an industry, holding its version, sort number,
 * click and shop counts and an on/off state kept as a string, each read and written through its
 * own getter and setter.
 */
package com.valrabex.discountshop;

// 城市的标签
public class CityTag {
	/**
	 * Numbers start at 0 and strings at the empty string, so a new object never returns null
	 * unless a setter was given null.
	 */
	private int tagVersion = 0;// 版本号
	private String city = "";// 城市
	private String industry = "";// 行业
	private String tag = "";// 标签名
	private int serialNumber = 0;// 标签排序
	private int cilicks = 0;// 点击历史
	private int shopCnt = 0;// 商户数量
	private String state = "";// 状态(是否开启)

	public CityTag() {
	}

	/**
	 * Sets only industry and tag; every other field keeps its default until set.
	 */
	public CityTag(String industry, String tag) {
		super();
		this.industry = industry;
		this.tag = tag;
	}

	public int getTagVersion() {
		return tagVersion;
	}

	public void setTagVersion(int tagVersion) {
		this.tagVersion = tagVersion;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	public int getCilicks() {
		return cilicks;
	}

	public void setCilicks(int cilicks) {
		this.cilicks = cilicks;
	}

	public int getShopCnt() {
		return shopCnt;
	}

	public void setShopCnt(int shopCnt) {
		this.shopCnt = shopCnt;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
