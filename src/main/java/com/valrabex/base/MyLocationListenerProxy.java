package com.valrabex.base;

/**
 * 描述：代理的定位类
 */
public abstract class MyLocationListenerProxy {
	// 开启
	public abstract void startListener();

	// 关闭
	public abstract void stopListener();
}
