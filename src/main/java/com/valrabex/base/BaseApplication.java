/*
 * Process-wide state created once at startup and reached by activities through getters and
 * setters: database helper, the stored user, the Baidu map manager, industry category lists, a
 * location listener and an image cache. onCreate builds them in dependency order, and the location
 * listener is started here.
 */
package com.valrabex.base;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.valrabex.baidumap.BaiDuLocationListenerProxy;
import com.valrabex.discountshop.HomeBO;
import com.valrabex.imagecache.ImageCacheManager;
import com.valrabex.tools.DataBaseSQLhelper;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
	/**
	 * 用户类
	 */
	private UserInfo userInfo;
	private DataBaseSQLhelper sqlHelper;
	/**
	 * 百度监听类
	 */
	public BaiDuLocationListenerProxy listenerProxy;
	// <!--********分类变量 所有的在其中********-->
	private HomeBO homeBO;
	private List<String> classificationGroups;// 大分类
	private List<List<String>> classificationChilds;// 分类中的小分类

	// <!--********图片管理变量 所有的在其中 ********-->
	/**
	 * 手机内存(MEMORY)、手机内存+储存卡(MEMORY_AND_STORAGE)、储存卡(STORAGE)
	 */
	public ImageCacheManager imageCacheManager;
	// <!--**********end **********-->
	private int cityCount = 159;

	// <!--************* baidu地图变量************-->
	/** 百度MAP定义 */
	public BMapManager mBMapMan = null;

	@Override
	public void onCreate() {
		super.onCreate();
		sqlHelper = new DataBaseSQLhelper(this);
		homeBO = HomeBO.getInstance();
		// The SQL helper is created first because the user lookup reads through it.
		userInfo = homeBO.getUserInfo(sqlHelper);		
		mBMapMan = new BMapManager(this);
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		classificationGroups = homeBO.getIndustry();
		// Child category lists start empty while the groups are loaded from HomeBO, so they can't
		// be indexed until something fills them.
		classificationChilds = new ArrayList<List<String>>();
		listenerProxy = new BaiDuLocationListenerProxy(this);
		listenerProxy.startListener();//全局开启监听器，此处不关闭
		imageCacheManager=ImageCacheManager.getImageCacheService(this, 2,"memory");
		// 10485760 is 10 × 1024 × 1024 bytes.
		imageCacheManager.setMax_Memory(10485760L);//最大缓存内存 10MB
		
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public DataBaseSQLhelper getSqlHelper() {
		return sqlHelper;
	}

	public BaiDuLocationListenerProxy getListenerProxy() {
		return listenerProxy;
	}

	
	public List<String> getClassificationGroups() {
		return classificationGroups;
	}

	public void setClassificationGroups(List<String> classificationGroups) {
		this.classificationGroups = classificationGroups;
	}


	
	public List<List<String>> getClassificationChilds() {
		return classificationChilds;
	}

	public void setClassificationChilds(List<List<String>> classificationChilds) {
		this.classificationChilds = classificationChilds;
	}

	public int getCityCount() {
		return cityCount;
	}

	public void setCityCount(int cityCount) {
		this.cityCount = cityCount;
	}
}
