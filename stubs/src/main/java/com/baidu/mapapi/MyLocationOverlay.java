/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * the user's position (from Android's LocationManager) as a dot, and a compass needle (from the
 * orientation sensor, where the device has one).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements android.location.LocationListener,
		SensorEventListener {
	private final Context context;
	private final MapView mapView;
	private final SensorManager sensors;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<Runnable> firstFix = new ArrayList<Runnable>();
	private GeoPoint myLocation;
	private boolean compass;
	private float azimuth;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
		sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * This stub always returns true, even when the device has neither a GPS nor a network
	 * provider. The SDK returns false when it cannot enable location updates.
	 */
	public boolean enableMyLocation() {
		AndroidLocation.request(context, this, 0);
		return true;
	}

	public void disableMyLocation() {
		AndroidLocation.remove(context, this);
	}

	@SuppressWarnings("deprecation")
	public boolean enableCompass() {
		Sensor s = sensors == null ? null : sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		compass = s != null && sensors.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
		return compass;
	}

	public void disableCompass() {
		if (compass) {
			sensors.unregisterListener(this);
			compass = false;
			mapView.invalidate();
		}
	}

	/** 已有位置则立即执行，否则在第一次定位时执行 */
	public boolean runOnFirstFix(Runnable r) {
		if (myLocation != null) {
			r.run();
			return true;
		}
		firstFix.add(r);
		return false;
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1e6),
				(int) (location.getLongitude() * 1e6));
		while (!firstFix.isEmpty()) {
			firstFix.remove(0).run();
		}
		mapView.invalidate();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		azimuth = event.values[0];
		mapView.invalidate();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// 精度变化不影响指针
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (myLocation != null) {
			Point p = mapView.getProjection().toPixels(myLocation, null);
			paint.setColor(0xFF2060E0);
			canvas.drawCircle(p.x, p.y, 10, paint);
		}
		if (compass) { // 左上角指北针，红端指北
			canvas.save();
			canvas.rotate(-azimuth, 50, 50);
			paint.setColor(0xFFE02020);
			canvas.drawRect(46, 20, 54, 50, paint);
			paint.setColor(0xFF606060);
			canvas.drawRect(46, 50, 54, 80, paint);
			canvas.restore();
		}
	}
}
