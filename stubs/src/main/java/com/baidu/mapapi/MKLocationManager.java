/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * hands each Android fix to the registered listeners while its manager is started.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager implements android.location.LocationListener {
	private final Context context;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private long minTime;
	private boolean started;

	MKLocationManager(Context context) {
		this.context = context;
	}

	/** 更新间隔（秒）：Android 按最短间隔 minSecond 送位置 */
	public boolean setNotifyInternal(int maxSecond, int minSecond) {
		minTime = minSecond * 1000L;
		if (started) {
			start();
		}
		return true;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	void start() {
		AndroidLocation.request(context, this, minTime);
		started = true;
	}

	void stop() {
		AndroidLocation.remove(context, this);
		started = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
			l.onLocationChanged(location);
		}
	}
}
