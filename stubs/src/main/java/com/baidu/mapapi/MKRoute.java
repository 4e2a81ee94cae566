/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * one route: the points a RouteOverlay joins.
 */
package com.baidu.mapapi;

import java.util.List;

public class MKRoute {
	final List<GeoPoint> points;

	MKRoute(List<GeoPoint> points) {
		this.points = points;
	}
}
