/*
 * Runs an APK download in the background and shows its progress in a notification. onCreate builds
 * the notification with a custom progress layout, then the handler; onStart reads the download URL
 * and optional ticker text from the intent and starts DownLoadBO once. Progress messages (what 5)
 * update the bar and percentage and re-post the notification under NOTIFICATION_ID. The finish
 * message (what 6) stops the service, and onDestroy removes the notification.
 */
package com.valrabex.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.valrabex.R;
import com.valrabex.base.BaseHandler;

public class DownLoadService extends Service {

	private static final int NOTIFICATION_ID = 18;

	private DownLoadServiceBinder serviceBinder;

	private Notification notification = null;
	private NotificationManager manager = null;
	/**
	 * Sum of all progressValue amounts received; the handler treats each progressValue as a new
	 * chunk added to the total, not as a running total itself.
	 */
	private int progress = 0;
	private String tipName = "熊猫打折软件更新";

	private DownLoadBO downLoadBO;

	private boolean isStart;

	public IBinder onBind(Intent intent) {
		return serviceBinder;
	}

	public void onCreate() {
		super.onCreate();
		serviceBinder = new DownLoadServiceBinder();
		this.downLoadBO = DownLoadBO.getInstance();
		this.notification = new Notification(R.drawable.icon, tipName, System
				.currentTimeMillis());
		this.notification.contentView = new RemoteViews(getApplication()
				.getPackageName(), R.layout.download_notification);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(), 0);
		this.notification.contentIntent = contentIntent;
		this.manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		this.downLoadHandler = new DownLoadHandler(this);
		System.out.println("创建downLoad服务");
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public void startDownLoad() {
		// Posting again with the same id replaces the shown notification, which is how each
		// progress change becomes visible.
		this.manager.notify(NOTIFICATION_ID, this.notification);
	}

	public void stopDownLoad() {
		this.manager.cancel(NOTIFICATION_ID);
	}

	public void onDestroy() {
		super.onDestroy();
		this.isStart = true;
		System.out.println("关闭downLoad服务");
		manager.cancel(NOTIFICATION_ID);
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Only the first start that carries a download URL begins a download. Later starts are
		// ignored once isStart is set, and so is a sticky restart, which has no intent.
		if (!isStart && intent != null) {
			String downloadurl = intent
					.getStringExtra("downloadurl");
			String tipname = intent.getStringExtra("tipname");
			if (tipname != null && notification != null) {
				notification.tickerText = tipname;
			}
			if (downloadurl != null) {
				this.isStart = true;
				downLoadBO.downLoadFile(this, downloadurl, "dazhe.apk", this.downLoadHandler);
			}
		}
		System.out.println("开启downLoad服务");
	}

	public class DownLoadServiceBinder extends Binder {
		public DownLoadService getService() {
			return DownLoadService.this;
		}
	}

	private DownLoadHandler downLoadHandler;

	public class DownLoadHandler extends BaseHandler {

		public DownLoadHandler(Context context) {
			super(context);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			switch (msg.what) {
			case 6:
				// Stops on any finished message, whatever its state, and onDestroy then cancels
				// the notification.
				stopSelf();
				String state = data.getString("state");
				if (state.equals("success")) {
				} else if (state.equals("error")) {
				}
				break;
			case 5:
				int progressValue = data.getInt("progressValue");
				int size = data.getInt("size");
				// Messages with a size of 0 or less are dropped without touching progress, which
				// also keeps the division below from using a zero size.
				if (size > 0) {
					progress += progressValue;
					// Example: size 2000 and progress 500 give 0.25 * 100 = 25, so the text shows
					// 进度25%; the bar uses size directly as its maximum.
					int progressV = (int) (((double)progress / (double)size) * 100 );
					notification.contentView.setProgressBar(
							R.id.download_notidication_progress, size,
							progress, false);
					notification.contentView.setTextViewText(
							R.id.download_notidication_text, "进度" + progressV + "%");
					startDownLoad();
				}
				break;
			}
		}
	}
}
