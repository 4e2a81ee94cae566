/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * searches without a map server: reverse geocoding through Android's Geocoder (on a
 * background thread), a walking route as the straight line start -> end. Answers arrive on the
 * main thread.
 */
package com.baidu.mapapi;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MKSearch {
	static final int ERROR_NETWORK = 2; // 取地址失败
	static final int ERROR_RESULT_NOT_FOUND = 100; // 无结果

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BMapManager manager;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return manager != null && listener != null;
	}

	/** 驾车策略，步行路线不用 */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	/** 经纬度 -> 地址，答复 onGetAddrResult */
	public int reverseGeocode(final GeoPoint pt) {
		new Thread() {
			public void run() {
				MKAddrInfo info = null;
				int error = ERROR_RESULT_NOT_FOUND;
				try {
					List<Address> list = manager.geocoder.getFromLocation(
							pt.getLatitudeE6() / 1e6, pt.getLongitudeE6() / 1e6, 1);
					Address a = list == null || list.isEmpty() ? null : list.get(0);
					String city = a == null ? null
							: a.getLocality() != null ? a.getLocality() : a.getAdminArea();
					if (city != null) {
						info = new MKAddrInfo();
						info.strAddr = a.getAddressLine(0) != null ? a.getAddressLine(0) : "";
						info.addressComponents = new MKGeocoderAddressComponent();
						info.addressComponents.city = city;
						error = 0;
					}
				} catch (Exception e) { // IOException: 无服务; IllegalArgumentException: 坐标越界
					error = ERROR_NETWORK;
				}
				final MKAddrInfo res = info;
				final int err = error;
				handler.post(new Runnable() {
					public void run() {
						listener.onGetAddrResult(res, err);
					}
				});
			}
		}.start();
		return 0;
	}

	/** 步行路线：起点到终点的直线，答复 onGetWalkingRouteResult */
	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKWalkingRouteResult res = start == null || end == null || start.pt == null
				|| end.pt == null ? null
				: new MKWalkingRouteResult(Collections.singletonList(new MKRoutePlan(Collections
						.singletonList(new MKRoute(Arrays.asList(start.pt, end.pt))))));
		handler.post(new Runnable() {
			public void run() {
				listener.onGetWalkingRouteResult(res, res == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return res == null ? -1 : 0;
	}
}
