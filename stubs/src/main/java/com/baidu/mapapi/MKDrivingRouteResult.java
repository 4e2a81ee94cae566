/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * a route search's plans.
 */
package com.baidu.mapapi;

import java.util.List;

public class MKDrivingRouteResult {
	private final List<MKRoutePlan> plans;

	MKDrivingRouteResult(List<MKRoutePlan> plans) {
		this.plans = plans;
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
