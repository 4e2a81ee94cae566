/*
 * Opens the two map screens through one lazily created instance. openBaiDuShopMapView parses the
 * shop JSON only to check its Baidu latitude. It then passes the original string unchanged as the
 * "shopData" extra that BaiDuShopMapActivity reads, or shows a toast when the latitude is 0.
 */
package com.valrabex.baidumap;

import android.content.Intent;
import android.widget.Toast;

import com.valrabex.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MapViewBO {
	private static MapViewBO mapViewBO;

	private MapViewBO() {

	}

	/**
	 * 获取实例化对象
	 * 
	 * @return MapViewBO
	 */
	public static MapViewBO getInstance() {
		if (mapViewBO == null) {
			mapViewBO = new MapViewBO();
		}
		return mapViewBO;
	}
	/**
	 * 打开地图页面 
	 * @param activity
	 * @param shopData JSONObject 类型：shop signle data
	 * @throws JSONException
	 */
	public void openBaiDuShopMapView(BaseActivity activity, String shopData)
			throws JSONException {
		// JSON判断是否有经纬度数据，如经纬度( latitude_baidu, longitude_baidu)有数据，
		// 则跳转地图页面，开启定位。否则提示用户，获取地图数据失败
		JSONObject jsonObject = new JSONObject(shopData);

		// getDouble throws JSONException to the caller if the key is missing or not numeric. A
		// value of 0 counts as having no map data.
		if (jsonObject.getDouble("latitude_baidu") != 0) {
			Intent intent = new Intent(activity, BaiDuShopMapActivity.class);
			intent.putExtra("shopData", shopData);
			activity.startActivity(intent);
		} else
			Toast.makeText(activity, "获取地图数据失败,稍后再试", Toast.LENGTH_SHORT)
					.show();
	}

	/**
	 * 打开附近商家的地图页面
	 * 
	 * @param activity
	 */
	public void openBaiDuSearchMapView(BaseActivity activity) {
		// 打开地图
		Intent intent = new Intent(activity, BaiDuSearchMapActivity.class);
		activity.startActivity(intent);
	}

}
