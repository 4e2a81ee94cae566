/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), written for this
 * project: sends nothing; it writes to the log what the SDK would have reported.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static long sessionContinueMillis = 30000;
	private static long pausedAt;

	/**
	 * The SDK registers a handler that reports uncaught exceptions; this stub only logs.
	 */
	public static void onError(Context context) {
		Log.i(TAG, "error report on: " + context.getPackageName());
	}

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "online config: none (stand-in)");
	}

	/** 暂停后在此时间内恢复算同一次会话 */
	public static void setSessionContinueMillis(long millis) {
		sessionContinueMillis = millis;
	}

	public static void onResume(Context context) {
		if (System.currentTimeMillis() - pausedAt > sessionContinueMillis) {
			Log.i(TAG, "new session: " + context.getClass().getName());
		}
	}

	public static void onPause(Context context) {
		pausedAt = System.currentTimeMillis();
		Log.i(TAG, "pause: " + context.getClass().getName());
	}

	public static void reportError(Context context, String error) {
		Log.i(TAG, "error: " + error);
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event: " + eventId);
	}
}
