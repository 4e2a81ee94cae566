/*
 * Turns location fixes from the Baidu map SDK into app state, broadcasts and push notifications.
 * startListener registers this object as both the search listener and a location subscriber. Each
 * fix in onLocationChanged stores the coordinates on the application's user info and starts a
 * reverse geocode. That result arrives in onGetAddrResult, which broadcasts city and address
 * changes and, on the first result, a location-ready or city-switch broadcast. When push is
 * enabled, locationChangedService compares consecutive accurate fixes and calls sendPos. Its
 * network callback clears isUpLoading and hands the reply to a Handler that shows one notification
 * for the first shop returned.
 */
package com.valrabex.baidumap;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.valrabex.R;
import com.valrabex.base.BaseApplication;
import com.valrabex.base.MyLocationListenerProxy;
import com.valrabex.base.NetworkCallback;
import com.valrabex.couponshop.CouponShopDetailActivity;
import com.valrabex.discountshop.DiscountShopDetailActivity;
import com.valrabex.positionservice.PositionDAO;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @package com.valrabex.baidumap
 * @description:百度定位监听处理
 * 
 */
public class BaiDuLocationListenerProxy extends MyLocationListenerProxy
		implements LocationListener, MKSearchListener {

	private BaseApplication application;
	public MKSearch mkSearch; // 搜索模块
	/**
	 * Stays true until the first usable address result has been handled; setFirst(true) makes the
	 * next result repeat the first-time broadcasts.
	 */
	private boolean isFirst = true; // 是否第一次定位
	/**
	 * currentLocation and oldLocation hold the latest and the previous accurate fix for
	 * locationChangedService; both are null until the first pushed fix.
	 */
	Location currentLocation; // 当前位置
	Location oldLocation; // 上次位置

	/* 推送相关 */
	public Boolean isUpLoading = false; // 是否正在上传位置
	private PositionDAO positionDAO;
	private Notification notification = null;
	private NotificationManager manager = null;
	private String tipName = "熊猫打折:附近有商家打折喽 ";

	/**
	 * The single Notification built here is reused for every push, so its text, click intent and
	 * time are overwritten each time.
	 */
	public BaiDuLocationListenerProxy(BaseApplication application) {
		this.application = application;
		mkSearch = new MKSearch();
		positionDAO = PositionDAO.getInstance();
		// 推送提示
		notification = new Notification(R.drawable.post_image, tipName,
				System.currentTimeMillis());
		// A custom layout is used; its text view is filled in later by disposeData.
		notification.contentView = new RemoteViews(
				application.getPackageName(),
				R.layout.push_notification);
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		manager = (NotificationManager) application
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/* 重写方法 */
	/**
	 * 开始定位
	 */
	@Override
	public void startListener() {
		// 初始化搜索模块，注册事件监听
		mkSearch.init(application.mBMapMan, this);
		// 初始化并获取Location管理者
		MKLocationManager mkLocationManager = application.mBMapMan
				.getLocationManager();
		// 设置定位更新时间和距离
		mkLocationManager.setNotifyInternal(5, 0);
		// 定位订阅
		mkLocationManager.requestLocationUpdates(this);
		// 定位启动
		application.mBMapMan.start();
	}

	/**
	 * 关闭定位
	 */
	@Override
	public void stopListener() {
		// 停止定位订阅
		application.mBMapMan.getLocationManager().removeUpdates(this);
		// 定位停止
		application.mBMapMan.stop();
	}

	/**
	 * 定位服务回调方法
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Null fixes are ignored, so neither the coordinates nor the push logic are touched.
		if (location != null) {
			/* 设置用户经纬度 */
			application.getUserInfo().setLatitude((float) location
					.getLatitude());
			application.getUserInfo().setLongitude(
					(float) location.getLongitude());

			/* 根据经纬度 获取省市,街道信息等 */
			System.out.println("精度："				+ application.getUserInfo().getLatitude()
					+ ",纬度：" + application.getUserInfo().getLongitude());
			// GeoPoint takes microdegrees, for example latitude 39.915 becomes 39915000. The float
			// values stored on user info are used here, not the location's doubles.
			GeoPoint ptUser = new GeoPoint(
					(int) (application.getUserInfo().getLatitude() * 1e6),
					(int) (application.getUserInfo().getLongitude() * 1e6));
			// Asynchronous; the answer comes back through onGetAddrResult.
			mkSearch.reverseGeocode(ptUser);

			/* 推送服务 */
			if(this.getIsPushNotification()){
				// Runs only when the IsPush preference is true, which is its default.
				locationChangedService(location);
			}
		}
	}

	/**
	 * 推送服务
	 */
	public void locationChangedService(Location location) {
		// The first call only seeds both fields, so distances are compared from the second call
		// on.
		if (currentLocation != null) {
			/* 精度在200米以内才计算 */
			if (location.getAccuracy() < 200) {
				// Fixes with an accuracy of 200 m or worse are dropped and leave both fields
				// unchanged.
				currentLocation = location;
				// An upload happens only when the user moved less than 200 m since the previous
				// accurate fix. For example, fixes 150 m apart trigger a send and fixes 250 m
				// apart do not.
				if (currentLocation.distanceTo(oldLocation) < 200) {
					// Allows one request in flight; the flag is cleared only in afterConnNetwork
					// of the callback built in sendPos.
					if (!isUpLoading) {
						isUpLoading = true;
						try {
							sendPos(application.getUserInfo().getUuid(),
									application.getUserInfo().getCity(),
									(float) currentLocation
											.getLongitude(),
									(float) currentLocation
											.getLatitude());
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				// Advances on every accurate fix, so distance is measured between consecutive
				// accurate fixes, not from a fixed anchor.
				oldLocation = currentLocation;
			}
		} else {
			currentLocation = location;
			oldLocation = currentLocation;
		}
	}

	/**
	 * 重写方法
	 */
	@Override
	public void onGetAddrResult(MKAddrInfo res, int error) {
		// Returns before touching isFirst, so the first-time handling waits for a result that has
		// address components.
		if (res == null
				|| null == res.addressComponents) {
			return;
		}
		// Strips the 市 character so the name matches the form stored on user info.
		String city = res.addressComponents.city.replace("市", "");
		// One Intent is reused for several broadcasts, and after each send it is replaced by a
		// copy. Extras therefore build up: the address broadcast also carries the city extra
		// whenever the city changed.
		Intent intent = new Intent();
		if (application != null) {
			/** 根据用户的经纬度计算当前所在的城市,如城市发生变化,则发送广播, */
			if (!application.getUserInfo().getCity()
					.equals(city)) {
				application.getUserInfo().setCity(
						res.addressComponents.city.replace("市", ""));
				// 发送消息
				intent.setAction("com.valrabex.cityBroadcast");
				intent.putExtra("city", application.getUserInfo().getCity());
				application.sendBroadcast(intent);
				intent = new Intent(intent); // 已发出的意图不再改动
			}
			// 设置街道地址并发送消息
			application.getUserInfo().setAddress(res.strAddr);
			// The address broadcast is sent on every result, even when the address is unchanged.
			intent.setAction("com.valrabex.addressBroadcast");
			intent.putExtra("address", res.strAddr);
			application.sendBroadcast(intent);
			intent = new Intent(intent);
		}
		
		// The first result also fires getLocationBroadcast, carrying whatever extras have built up
		// so far.
		if(isFirst){
			intent.setAction("com.valrabex.getLocationBroadcast");
			application.sendBroadcast(intent);
			intent = new Intent(intent);
		}
			

		/** 用户第一次请求的城市和当前所在的城市不相同,则弹出提示框 */
		if (isFirst
				&& !application.getUserInfo().getCity()
						.equals(application.getUserInfo().getCutoverCity())) {
			// Both first-time branches clear isFirst, so either the city-switch broadcast or the
			// toast happens once per first-time cycle.
			isFirst = false;
			// 发送提示广播
			intent.setAction("com.valrabex.switchCityBroadcast");
			intent.putExtra("city", application.getUserInfo().getCity());
			application.sendBroadcast(intent);
		} else if (isFirst) {
			isFirst = false;
			Toast.makeText(application, "当前所在城市：" + city,
					Toast.LENGTH_SHORT).show();
		}
	}

	// 推送信息
	public void sendPos(String pUserCode, String pCity, float pLongitude,
			float pLatitude) throws UnsupportedEncodingException {
		// 数据回调
		final Handler myHandler = new Handler() {
			// Built with the no-argument constructor, so the Handler posts to the looper of the
			// thread that called sendPos.
			public void handleMessage(Message msg) {
				disposeData(msg);
			}

			public void disposeData(Message msg) {
				JSONObject jsonObject = null;
				try {
					// The reply is read from the message bundle under "data" as JSON holding
					// "state" and "result".
					String data = msg.getData().getString("data");
					jsonObject = new JSONObject(data);
					String state = jsonObject.getString("state");
					Log.v("bendi", "success=" + state);
					Log.v("bendi", "通知" + jsonObject.toString());
					// Only the "success" state continues; "result" is parsed as a JSON array and
					// only its first element is used.
					if (state.compareTo("success") == 0) {
						String result = jsonObject.getString("result");
						JSONArray jsonArray = new JSONArray(result);
						Log.v("bendi", "通知" + jsonArray.toString());
						if (jsonArray.length() > 0) {
							Log.v("bendi", "进入通知" + jsonArray.toString());
							jsonObject = jsonArray.getJSONObject(0);
							Log.v("bendi", jsonObject.toString());
							String shopName = jsonObject.getString("shopName");
							String discount = jsonObject
									.getString("discountRate");
							Intent midIntent = new Intent();
							midIntent.setClass(application,
									DiscountShopDetailActivity.class);
							// If shopName or discountRate is empty, the text view keeps its
							// previous text but the notification is still shown.
							if (shopName.length() > 0 && discount.length() > 0) {
								// 显示推送内容
								String txtShow = "您身边的" + shopName + "打" + discount
										+ "折喽";
								// A discountRate of "10" is handled as no discount, giving generic
								// text and opening the coupon detail page instead.
								if (discount.compareTo("10") == 0) { // 非折扣
									txtShow = "您身边的" + shopName + "打折喽";
									midIntent
											.setClass(application,
													CouponShopDetailActivity.class);
								}
								notification.contentView
										.setTextViewText(
												R.id.push_notidication_text,
												txtShow);
							}

							// The whole shop JSON travels to the detail page, and comeFrom 1 tags
							// the map push as the source.
							midIntent.putExtra("shopData", jsonObject.toString()); // SHOP信息页面转换数据
							midIntent.putExtra("comeFrom", 1); // 1 从地图推送过来的
							setIntent(midIntent);
							notification.when = System.currentTimeMillis();
							// Notification id 0 is reused, so each push replaces the previous one
							// instead of stacking.
							manager.notify(0, notification);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		// 网络请求回调
		NetworkCallback networkCallback = new NetworkCallback() {

			public void preConnNetwork() {
			}

			// The flag is cleared before the reply is handed on, so the next accurate fix can
			// upload again.
			public void afterConnNetwork(Message msg) {
				Log.v("GPSTEST", "baidu接收111");
				isUpLoading = false;
				myHandler.sendMessage(msg);
			}

			public void progress(int i, int j) {
			}
		};
		positionDAO.sendPos(pUserCode, pCity, pLongitude, pLatitude,
				networkCallback); // 反馈发送数据
	}

	// 设置消息提示
	public void setIntent(Intent midIntent) {
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap always opens the latest shop.
		PendingIntent mainIntent = PendingIntent.getActivity(application, 0,
				midIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = mainIntent;// 设置通知点击意图
	}

	/**
	 * The empty search callbacks are required by MKSearchListener; only address results are used.
	 */
	public void onGetBusDetailResult(MKBusLineResult result, int iError) {
	}

	public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
	}

	public void onGetPoiDetailSearchResult(int type, int error) {
	}

	public void onGetPoiResult(MKPoiResult res, int type, int error) {
	}

	public void onGetRGCShareUrlResult(String url, int error) {
	}

	public void onGetSuggestionResult(MKSuggestionResult res, int error) {
	}

	public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
	}

	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
	}
	
	/**
	 * 非检测项，是否是第一次定位
	 * @return isFirst 是第一次，返回true，未定位过，返回false
	 */
	public boolean isFirst() {
		return isFirst;
	}
	
	/**
	 * 设置定位信息
	 * @param isFirst 是否为第一次定位，是：true, 否：false
	 */
	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	/**
	 * The preference is read from the file "IsPushNotification" on every fix, so a change takes
	 * effect on the next fix.
	 */
	public Boolean getIsPushNotification() {
		SharedPreferences settings = application.getSharedPreferences(
				"IsPushNotification", Context.MODE_PRIVATE);
		return settings.getBoolean("IsPush", true);
	}
}
