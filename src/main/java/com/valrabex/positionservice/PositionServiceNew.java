/*
 * Keeps the application's location listener running while push notification is on. When push is
 * off, onStartCommand stops the service and returns not-sticky. Otherwise it starts the listener
 * and asks to be restarted. onDestroy stops the listener only when push is off, so a restart while
 * push stays on leaves it running.
 */
package com.valrabex.positionservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valrabex.base.BaseApplication;

/**
 * 推送服务：推送开启时保持应用的定位监听运行，
 * 定位监听（BaiDuLocationListenerProxy）上传位置并通知附近的打折商家
 */
public class PositionServiceNew extends Service {
	private BaseApplication app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = (BaseApplication) getApplication();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!app.getListenerProxy().getIsPushNotification()) {
			// 推送已关闭
			stopSelf();
			return START_NOT_STICKY;
		}
		app.getListenerProxy().startListener();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// 推送关闭时停止定位；推送仍开（如重启服务）则保持
		if (!app.getListenerProxy().getIsPushNotification()) {
			app.getListenerProxy().stopListener();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null; // 只用 startService
	}
}
