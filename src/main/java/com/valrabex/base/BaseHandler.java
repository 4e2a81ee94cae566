/*
 * Base Handler bound to Looper.getMainLooper rather than the current thread's looper. It can be
 * created on any thread and handleMessage still runs on the UI thread. The Context is kept for
 * subclasses.
 */
package com.valrabex.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 所有页面Handler的父类。网络回复来自HttpRequester的线程池，所以统一在主线程处理。
 */
public class BaseHandler extends Handler {
	public Context context;

	public BaseHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}
}
