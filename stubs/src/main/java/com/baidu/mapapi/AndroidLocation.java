/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * not part of the SDK; subscribes a listener to Android's own GPS and network providers,
 * answered on the main thread, so the host (or a device) feeds the map's location.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;

final class AndroidLocation {
	private AndroidLocation() {
	}

	static void request(Context context, android.location.LocationListener listener, long minTime) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getAllProviders();
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (providers.contains(p)) {
				lm.requestLocationUpdates(p, minTime, 0, listener, Looper.getMainLooper());
			}
		}
	}

	static void remove(Context context, android.location.LocationListener listener) {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
	}
}
