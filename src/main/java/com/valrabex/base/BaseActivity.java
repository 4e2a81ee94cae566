/*
 * Base for the app's activities: it hides the title bar, builds views through the subclass hooks,
 * and ties a shared broadcast receiver and page statistics to the resume/pause cycle. initView and
 * setViewListener run once in onCreate, while setViewValue runs on every resume. The receiver is
 * registered in onResume and unregistered in onPause, so the two must stay paired.
 */
package com.valrabex.base;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.valrabex.tools.MobclickAgent;

public abstract class BaseActivity extends Activity {
	public BaseApplication appInfo = null;
	public MyBroadcastReceiver myReceiver;
	public IntentFilter intentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The feature is requested before any content is set, which requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
			
		// The cast assumes the app's Application class is BaseApplication.
		appInfo = (BaseApplication) getApplication();
		initView();
		setViewListener();
		intentFilter = new IntentFilter();		
		myReceiver = new MyBroadcastReceiver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes the registration made in onResume; unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(myReceiver);		
		//页面统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setViewValue();
		intentFilter.addAction("com.valrabex.switchCityBroadcast");	
		intentFilter.addAction("com.valrabex.checkVersionBroadcast");	
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from sending these actions
		// to the receiver; before it, senders must hold the app's signature-level permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver,intentFilter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);
		}
		
		
		//页面统计
		MobclickAgent.onResume(this);
	}



	/**
	 * initialize view
	 */
	protected abstract void initView();

	protected abstract void setViewValue();

	protected abstract void setViewListener();

}
