/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * receives the fixes of MKLocationManager.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
