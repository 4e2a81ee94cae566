/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * the global manager; its location feed runs between start() and stop(), its searches answer
 * through Android's Geocoder (one per manager, field geocoder).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

import java.util.Locale;

public class BMapManager {
	final Context context;
	final Geocoder geocoder;
	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context;
		geocoder = new Geocoder(context, Locale.CHINA);
		locationManager = new MKLocationManager(context);
	}

	/** 没有 key 服务器：key 非空即可用 */
	public boolean init(String key, MKGeneralListener listener) {
		return key != null && key.length() > 0;
	}

	public boolean start() {
		locationManager.start();
		return true;
	}

	public boolean stop() {
		locationManager.stop();
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
