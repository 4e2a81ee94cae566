/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * one plan of a route result.
 */
package com.baidu.mapapi;

import java.util.List;

public class MKRoutePlan {
	private final List<MKRoute> routes;

	MKRoutePlan(List<MKRoute> routes) {
		this.routes = routes;
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
