/*
 * Plain data holder for one saved discount entry: the shop's details copied out of a shop JSON
 * object, the raw JSON text itself, and the text and time attached when the discount is sent or
 * received. The business layer fills instances before they are stored, and the list adapter reads
 * them back for display.
 */
package com.valrabex.discountbag;

/**  
 * <p>Title: DiscountBag</p>  
 * <p>Description: 送有码的 保存 提示信息</p>  
 */
public class DiscountBag {
	public int getKey() {
		return key;
	}
	public void setKey(int key) {
		this.key = key;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getDiscountRate() {
		return discountRate;
	}
	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}
	public String getDiscountContent() {
		return discountContent;
	}
	public void setDiscountContent(String discountContent) {
		this.discountContent = discountContent;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getSendDateTime() {
		return sendDateTime;
	}
	public void setSendDateTime(String sendDateTime) {
		this.sendDateTime = sendDateTime;
	}
	public String getSmsContent() {
		return smsContent;
	}
	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}
	public int getShopID() {
		return shopID;
	}
	public void setShopID(int shopID) {
		this.shopID = shopID;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getShopData() {
		return shopData;
	}
	public void setShopData(String shopData) {
		this.shopData = shopData;
	}
	public String getShopSort() {
		return shopSort;
	}
	public void setShopSort(String shopSort) {
		this.shopSort = shopSort;
	}
	
	/**
	 * Row key assigned by storage; it stays 0 until set, and list updates and deletes look entries
	 * up by it.
	 */
	private int key; 			//键
	private int shopID = 0;		//店铺编号
	/**
	 * String fields start empty rather than null, so the adapter's equals("") checks on them don't
	 * throw for a field that was never set.
	 */
	private String city= "";	//城市
	private String shopName = "";	//店名
	private String shopSort= "";  //种类
	private String discountRate = "";	//折扣
	private String discountContent = "";	//提示内容
	private String address = "";		//地址
	private String contact = "";		//联系人
	private String mobile = "";			//手机
	/**
	 * Full shop JSON text, kept so the entry can be rebuilt from it when an expired discount is
	 * claimed again.
	 */
	private String shopData = "";		//json 店铺数据
	private String smsContent = "";		//送的内容
	private String sendDateTime = "";	//到期时间(刷卡时间)

}
