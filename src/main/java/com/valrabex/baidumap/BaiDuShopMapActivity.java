/*
 * Displays one shop on a map with a walking route from the user. onCreate reads the shop JSON
 * passed as the "shopData" extra, marks the shop at its Baidu coordinates, centres there and
 * starts a route search through initMKPlan. Because the search module was initialised with this
 * activity as its listener, the route arrives later in a result callback and is drawn as a
 * RouteOverlay. Compass and my-location tracking are on only while the activity is resumed.
 */
package com.valrabex.baidumap;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.RouteOverlay;
import com.valrabex.R;
import com.valrabex.base.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiDuShopMapActivity extends MapActivity implements MKSearchListener {
	private MapView mapView;
	private MKSearch mkSearch; // 搜索模块
	
	private MapController controller;

	private BaseApplication app;
	private MyLocationOverlay myLocationOverlay;

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* 去标题栏 */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_mapview);

		/* 返回按钮点击 */
		Button back = (Button) this.findViewById(R.id.baidu_map_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Must be created before init on the next lines; init binds it to the shared map manager.
		mkSearch = new MKSearch();

		// 使用地图sdk前需要先初始化BMapManager,该管理类是个全局类，用来管理mapView
		app = (BaseApplication) getApplication();
		super.initMapActivity(app.mBMapMan);
		// 初始化搜索模块，注册事件监听
		mkSearch.init(app.mBMapMan, this);

		// 获取地图控件
		mapView = (MapView) findViewById(R.id.bmapView);
		// 获取地图控制器
		mapView.setBuiltInZoomControls(true);
		controller = mapView.getController();

		/*---------- 获取传递过来的数据,设置对调坐标 ---------------------------*/
		myLocationOverlay = new MyLocationOverlay(this, mapView);

		// Supplied by MapViewBO.openBaiDuShopMapView, which has already checked that
		// latitude_baidu is non-zero.
		String shopData = getIntent()
				.getStringExtra("shopData");// 获得传递过来的数据
		try {
			// A missing key or invalid JSON jumps to the catch, leaving the map with no overlays,
			// no route and no zoom.
			JSONObject jsonObj = new JSONObject(shopData);
			double shopLatitude = jsonObj.getDouble("latitude_baidu");
			double shopLongitude = jsonObj.getDouble("longitude_baidu");
			String shopName = jsonObj.getString("shopName");
			String shopAddress = jsonObj.getString("address");

			// Degrees are scaled to integer microdegrees, for example 116.404 becomes 116404000.
			GeoPoint shopPoint = new GeoPoint((int) (shopLatitude * 1e6),
					(int) (shopLongitude * 1e6));

			// The shop name and address become the item's title and snippet.
			OverlayItem shopItem = new OverlayItem(shopPoint, shopName,
					shopAddress);

			/* 得到需要标在地图上的资源 */
			Drawable marker = getResources().getDrawable(
					R.drawable.discountshop_detail_map);

			// 为maker定义位置和边界
			marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
					.getIntrinsicHeight());

			// 创建ItemizedOverlay
			MyBaiDuOverItems myOverItems = new MyBaiDuOverItems(marker, this);

			// 添加覆盖物
			myOverItems.addOverlay(shopItem);

			mapView.getOverlays().add(myLocationOverlay);
			mapView.getOverlays().add(myOverItems);

			// 设置规划路径
			initMKPlan(app, shopPoint);
			// 执行动画将shopPoint转移到地图中间
			controller.animateTo(shopPoint);
			// The zoom is set after animateTo, which starts centring the map on the shop.
			controller.setZoom(16); // 设置地图缩放级别
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化路径
	 *
	 * @param app
	 *            应用对象
	 * @param endPoint
	 *            目的地
	 */
	private void initMKPlan(BaseApplication app, GeoPoint endPoint) {
		// 用户当前位置为起点,店家位置为终点
		if (app.getUserInfo().getLatitude() != 0) {
			/* 用户当前位置 */
			MKPlanNode start = new MKPlanNode();
			// A latitude of 0 means the user has no fix, and then no route is searched.
			GeoPoint startMakePoint = new GeoPoint((int) (app.getUserInfo()
					.getLatitude() * 1e6), (int) (app.getUserInfo()
					.getLongitude() * 1e6));
			start.pt = startMakePoint;
			/* 商家所在店铺的位置 */
			MKPlanNode end = new MKPlanNode();
			end.pt = endPoint;
			mkSearch.setDrivingPolicy(0);
			// The city arguments are null, so both nodes are given only by their pt coordinates.
			mkSearch.walkingSearch(null, start, null, end); // 步行
		}
	}

	/**
	 * 暂停请求定位
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (myLocationOverlay != null) {
			// 关闭指南针
			myLocationOverlay.disableCompass();
			myLocationOverlay.disableMyLocation();
		}
	}

	/**
	 * 重新开始请求定位
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (myLocationOverlay != null) {
			// 启用指南针
			myLocationOverlay.enableCompass();
			myLocationOverlay.enableMyLocation();
		}
	}

	/**
	 * The empty callbacks are required by MKSearchListener; only route results are drawn.
	 */
	@Override
	public void onGetAddrResult(MKAddrInfo res, int error) {
		
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int iError) {

	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
		// 用来在地图上显示路线
		if (result != null) {// 显示驾车的路线
			// Only the first route of the first plan is drawn. Each result adds a new overlay on
			// top of earlier ones.
			RouteOverlay mRouteOverlay = new RouteOverlay(this, mapView);
			mRouteOverlay.setData(result.getPlan(0).getRoute(0));
			mapView.getOverlays().add(mRouteOverlay);
			// invalidate forces a redraw so the new overlay appears without waiting for a pan or
			// zoom.
			mapView.invalidate();
		}
	}

	@Override
	public void onGetPoiDetailSearchResult(int type, int error) {

	}

	@Override
	public void onGetPoiResult(MKPoiResult res, int type, int error) {

	}

	@Override
	public void onGetRGCShareUrlResult(String url, int error) {

	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult res, int error) {

	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		// 用来在地图上显示路线
		if (res != null) {// 显示步行的路线
			// Same drawing as the driving case; walking is the search that initMKPlan actually
			// starts.
			RouteOverlay mRouteOverlay = new RouteOverlay(this, mapView);
			mRouteOverlay.setData(res.getPlan(0).getRoute(0));
			mapView.getOverlays().add(mRouteOverlay);
			mapView.invalidate();
		}
	}
}
