/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * the parts of an address.
 */
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	/** 城市，如 上海市 */
	public String city;
}
