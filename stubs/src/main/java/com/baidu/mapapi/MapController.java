/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * moves and zooms its MapView.
 */
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** 移到地图中心（不做动画） */
	public void animateTo(GeoPoint p) {
		if (p != null) {
			mapView.center = p;
			mapView.invalidate();
		}
	}

	/** 级别 3-18 */
	public int setZoom(int zoom) {
		mapView.zoom = Math.max(3, Math.min(18, zoom));
		mapView.invalidate();
		return mapView.zoom;
	}
}
