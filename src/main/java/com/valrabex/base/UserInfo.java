/*
 * Mutable holder for one user's phone, located and switched city, address, coordinates and uuid.
 * Every String setter maps null to "", which keeps the getters from returning null.
 */
package com.valrabex.base;

/**
 * 用户信息，对应数据库userInfo表的一行。文字字段从不为null。
 */
public class UserInfo {
	/**
	 * Defaults to 0. CityListDAO.updateUserInfoOfCutoverCity uses this key in its where clause.
	 */
	private int key = 0;
	private String phone = "";// 手机号码
	private String city = "";// 定位城市
	/**
	 * The user's chosen city. ProvinceListActivity passes it to CityGridAdapter.setList together
	 * with the province's cities.
	 */
	private String cutoverCity = "";// 切换后的城市
	private String address = "";// 定位地址
	private float latitude = 0;
	private float longitude = 0;
	private String uuid = "";

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone == null ? "" : phone;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city == null ? "" : city;
	}

	public String getCutoverCity() {
		return cutoverCity;
	}

	public void setCutoverCity(String cutoverCity) {
		this.cutoverCity = cutoverCity == null ? "" : cutoverCity;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address == null ? "" : address;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid == null ? "" : uuid;
	}
}
