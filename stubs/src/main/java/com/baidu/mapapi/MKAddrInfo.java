/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * a reverse-geocoding answer.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
	/** 地址 */
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
}
