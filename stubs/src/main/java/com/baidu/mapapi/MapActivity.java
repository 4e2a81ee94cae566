/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * the base of activities that show a MapView.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	/** 地图不需要其他资源，有管理者即可 */
	public boolean initMapActivity(BMapManager manager) {
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
