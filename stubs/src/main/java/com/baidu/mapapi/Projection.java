/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * pixels <-> points, linear around the map centre: 256 * 2^zoom pixels per 360 degrees.
 */
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** 每 1e-6 度的像素数 */
	private double scale() {
		// Linear in latitude, unlike the SDK's Mercator projection.
		return 256.0 * (1 << mapView.zoom) / 360e6;
	}

	public Point toPixels(GeoPoint p, Point out) {
		if (out == null) {
			out = new Point();
		}
		double s = scale();
		out.x = (int) Math.round(mapView.getWidth() / 2
				+ ((double) p.getLongitudeE6() - mapView.center.getLongitudeE6()) * s);
		out.y = (int) Math.round(mapView.getHeight() / 2
				- ((double) p.getLatitudeE6() - mapView.center.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double s = scale();
		return new GeoPoint(
				(int) Math.round(mapView.center.getLatitudeE6() - (y - mapView.getHeight() / 2) / s),
				(int) Math.round(mapView.center.getLongitudeE6() + (x - mapView.getWidth() / 2) / s));
	}
}
