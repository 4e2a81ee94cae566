/*
 * Holds one hotel record as a plain mutable bean: each private field has a matching getter and
 * setter that store and return the value unchanged, with no validation, parsing or conversion.
 * Numeric fields start at Java's default of 0 and string fields at null, except hid, which starts
 * at -1. The class keeps no shared state and needs no call order, so an instance can be filled
 * field by field in any sequence.
 */
package com.valrabex.hotelbooking;

public class HotelMessage {
	/**
	 * Starts at -1 rather than 0, so a caller can tell an instance whose setHid was never called
	 * from one given a real non-negative value; it is separate from id further down.
	 */
	private int hid=-1;

	public int getHid() {
		return hid;
	}

	public void setHid(int hid) {
		this.hid = hid;
	}

	/**
	 * City fields are kept as plain strings; cityid is not parsed or checked against cityname.
	 */
	private String cityid;
	private String cityname;

	private String MapZm;

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	private String hotelname;
	private String address;
	private String picture;
	/**
	 * Integer fields such as agent_id, px and cbd_id read as 0 until set, so a stored 0 cannot be
	 * told apart from an unset value.
	 */
	private int agent_id;
	private String agent_md;
	private int px;
	private String cbd_name;
	private int cbd_id;
	private int hotelnum;
	private int classid;
	private String mapbz;
	/**
	 * Position data in x, y, baidu_lat and baidu_lng is held as raw strings; any numeric parsing
	 * is left to callers of these getters.
	 */
	private String x;
	private String y;
	private int min_jiage;
	private String telphone;
	private String fuwu;
	private String kaiye;
	private String zhuangxiu;
	/**
	 * Some fields are capitalised; their setters take a lower-case parameter, so plain assignment
	 * without this reaches the field and is not shadowed.
	 */
	private String ZaocanPrice;
	private String Traffic;
	private String Service;
	private String canyin;
	private String card;
	private String content;
	private String baidu_lat;
	private String baidu_lng;
	private int fanxian;
	/**
	 * Defaults to 0, unlike hid, so the two identifiers have different unset values.
	 */
	private int id;
	private String liansuo;

	public String getHotelname() {
		return hotelname;
	}

	public void setHotelname(String hotelname) {
		this.hotelname = hotelname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public int getAgent_id() {
		return agent_id;
	}

	public void setAgent_id(int agent_id) {
		this.agent_id = agent_id;
	}

	public String getAgent_md() {
		return agent_md;
	}

	public void setAgent_md(String agent_md) {
		this.agent_md = agent_md;
	}

	public int getPx() {
		return px;
	}

	public void setPx(int px) {
		this.px = px;
	}

	public String getCbd_name() {
		return cbd_name;
	}

	public void setCbd_name(String cbd_name) {
		this.cbd_name = cbd_name;
	}

	public int getCbd_id() {
		return cbd_id;
	}

	public void setCbd_id(int cbd_id) {
		this.cbd_id = cbd_id;
	}

	public int getHotelnum() {
		return hotelnum;
	}

	public void setHotelnum(int hotelnum) {
		this.hotelnum = hotelnum;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public String getMapbz() {
		return mapbz;
	}

	public void setMapbz(String mapbz) {
		this.mapbz = mapbz;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public int getMin_jiage() {
		return min_jiage;
	}

	public void setMin_jiage(int min_jiage) {
		this.min_jiage = min_jiage;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getFuwu() {
		return fuwu;
	}

	public void setFuwu(String fuwu) {
		this.fuwu = fuwu;
	}

	public String getKaiye() {
		return kaiye;
	}

	public void setKaiye(String kaiye) {
		this.kaiye = kaiye;
	}

	public String getZhuangxiu() {
		return zhuangxiu;
	}

	public void setZhuangxiu(String zhuangxiu) {
		this.zhuangxiu = zhuangxiu;
	}

	public String getZaocanPrice() {
		return ZaocanPrice;
	}

	public void setZaocanPrice(String zaocanPrice) {
		ZaocanPrice = zaocanPrice;
	}

	public String getTraffic() {
		return Traffic;
	}

	public void setTraffic(String traffic) {
		Traffic = traffic;
	}

	public String getService() {
		return Service;
	}

	public void setService(String service) {
		Service = service;
	}

	public String getCanyin() {
		return canyin;
	}

	public void setCanyin(String canyin) {
		this.canyin = canyin;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBaidu_lat() {
		return baidu_lat;
	}

	public void setBaidu_lat(String baidu_lat) {
		this.baidu_lat = baidu_lat;
	}

	public String getBaidu_lng() {
		return baidu_lng;
	}

	public void setBaidu_lng(String baidu_lng) {
		this.baidu_lng = baidu_lng;
	}

	public int getFanxian() {
		return fanxian;
	}

	public void setFanxian(int fanxian) {
		this.fanxian = fanxian;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLiansuo() {
		return liansuo;
	}

	public void setLiansuo(String liansuo) {
		this.liansuo = liansuo;
	}

	public String getMapZm() {
		return MapZm;
	}

	public void setMapZm(String mapZm) {
		// Same unqualified assignment as the other capitalised fields; renaming the parameter to
		// MapZm would make it assign to itself.
		MapZm = mapZm;
	}

}
