/*
 * Shows a map for browsing nearby shops, centred on the user. onCreate binds the activity to the
 * application's shared map manager and adds a my-location overlay and a MyBaiDuOverItems overlay.
 * It centres on the stored user position or waits for the first fix. It then fills a spinner whose
 * selection sets the overlay's sort value. Location and compass tracking run only between onResume
 * and onPause.
 */
package com.valrabex.baidumap;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.valrabex.R;
import com.valrabex.base.BaseApplication;

public class BaiDuSearchMapActivity extends MapActivity {
	private MapView mapView;

	/* 区域搜索 */
	private MapController controller;
	private MyBaiDuOverItems myOverItems;
	private BaseApplication app;

	/* 创建地球表面覆盖物：定位 */
	private MyLocationOverlay myLocationOverlay;
	private LinearLayout tipLinner;
	private Spinner spinner;

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* 去标题栏 */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before setContentView, or Android rejects the request.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.baidu_mapview);

		/* 返回按钮点击 */
		Button back = (Button) this.findViewById(R.id.baidu_map_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 使用地图sdk前需要先初始化BMapManager,该管理类是个全局类，用来管理mapView
		app = (BaseApplication) getApplication();
		// Ties this activity to the BMapManager held by the application, which is shared with the
		// location proxy.
		super.initMapActivity(app.mBMapMan);
		// 获取地图控件
		mapView = (MapView) findViewById(R.id.bmapView);

		/* 提示条 */
		tipLinner = (LinearLayout) findViewById(R.id.baidu_map_tip_linear);
		tipLinner.setVisibility(View.VISIBLE);

		// 获取地图控制器
		mapView.setBuiltInZoomControls(true);
		controller = mapView.getController();

		/* 创建地球表面覆盖物 */
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		// 在地图上添加店铺图片,
		Drawable marker = getResources().getDrawable(
				R.drawable.discountshop_detail_map); // 得到需要标在地图上的资源

		// Bounds are set to the image's intrinsic size; a drawable with default empty bounds draws
		// nothing.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
				.getIntrinsicHeight()); // 为maker定义位置和边界

		myOverItems = new MyBaiDuOverItems(marker, this, mapView); // 创建ItemizedOverlay

		mapView.getOverlays().add(myLocationOverlay); // 添加覆盖物
		mapView.getOverlays().add(myOverItems);
		// A latitude of exactly 0 means no position yet. Otherwise the map centres on it, for
		// example 31.2 becomes 31200000 microdegrees.
		if (app.getUserInfo().getLatitude() != 0) {
			controller.animateTo(new GeoPoint((int) (app.getUserInfo()
					.getLatitude() * 1e6), (int) (app.getUserInfo()
					.getLongitude() * 1e6)));
		} else {
			// The callback runs once the overlay gets its first fix, which can only happen after
			// enableMyLocation in onResume.
			myLocationOverlay.runOnFirstFix(new Runnable() {
				public void run() {
					controller.animateTo(myLocationOverlay.getMyLocation());
				}
			});
		}
		// The zoom is applied at once in both branches, independent of when centring happens.
		controller.setZoom(16); // 设置地图缩放级别

		//操作提示
		Toast.makeText(this, "点击地图查看附近商家", Toast.LENGTH_SHORT).show();
		//添加Spinner
		setSpinner();
	}

	/**
	 * 初始化选择条目
	 */
	private void setSpinner() {
		spinner = (Spinner) findViewById(R.id.mapview_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.plantes, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setVisibility(View.VISIBLE);
		
		//设置事件处理
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast relies on the selected view coming from simple_spinner_item; only the
				// selected view is restyled.
				TextView tv = (TextView) view;
	            tv.setTextColor(getResources().getColor(R.color.white));
	            tv.setTextSize(17);
	            
	            // The displayed label text itself is the sort key. Spinner also reports its
	            // initial selection, so a sort value is set as soon as the view is laid out.
	            myOverItems.setSort(tv.getText().toString()); //排序类型
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        	
        });
	}
	/**
	 * 暂停请求定位
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Turning the compass and location off here and back on in onResume keeps sensors idle
		// while the map is hidden.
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
}
