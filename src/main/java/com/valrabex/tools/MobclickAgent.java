/*
 * Thin static wrapper over the analytics library class of the same name, which is why each call
 * uses its fully qualified name. start makes three setup calls, the last setting session
 * continuation to 5000 ms, and onPause and onResume pass lifecycle events straight through. The
 * event helpers below all go through onEvent with fixed event ids.
 */
package com.valrabex.tools;

import android.app.Activity;
import android.content.Context;

public class MobclickAgent {
	public static final String SMS = "领取折扣次数";
	public static void start(Activity activity){
		com.umeng.analytics.MobclickAgent.onError(activity);
		com.umeng.analytics.MobclickAgent.updateOnlineConfig(activity);
		com.umeng.analytics.MobclickAgent.setSessionContinueMillis(5000);
	}
	public static void onPause(Activity activity){
		com.umeng.analytics.MobclickAgent.onPause(activity);
	}
	public static void onResume(Activity activity){
		com.umeng.analytics.MobclickAgent.onResume(activity);
	}
	/**
	 * Empty body, so calls to it have no effect.
	 */
	public static void openFeedbackActivity(Activity activity) {
	}
	/**
	 * 将错误信息报告到友盟
	 * @param mContext
	 * @param msg
	 */
	public static void reportError(Context mContext, String msg) {
		com.umeng.analytics.MobclickAgent.reportError(mContext, msg);
	}
	/**
	 * 自定义事件
	 * @param activity
	 * @param EVENT_ID
	 */
	public static void onEvent(Activity activity, String EVENT_ID) {
		com.umeng.analytics.MobclickAgent.onEvent(activity, EVENT_ID);
	}
	public static void onSmsEvent(Activity activity) {
		// SMS is the only event id kept as a constant; the other helpers pass their ids as
		// literals.
		MobclickAgent.onEvent(activity, SMS);
	}
	public static void DetailEvent(Activity activity) {
		MobclickAgent.onEvent(activity, "长期折扣详情页打开次数");
	}
	public static void YHQEvent(Activity activity) {
		MobclickAgent.onEvent(activity, "临时折扣详情页打开次数");
	}
}
