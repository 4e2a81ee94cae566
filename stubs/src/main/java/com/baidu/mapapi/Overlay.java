/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * something drawn over the map; gets the map's touches and taps.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
	public abstract void draw(Canvas canvas, MapView mapView, boolean shadow);

	/** 返回 true 表示已处理 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
