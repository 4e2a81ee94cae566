/*
 * Data access for city selection: fixed hot and open city arrays, province names from the local
 * province table, saving the switched city into userInfo, and two server queries sent through
 * HttpRequester with a NetworkCallback. It is a lazily created singleton with no instance state,
 * so each method depends only on its arguments.
 */
package com.valrabex.city;

import android.database.Cursor;

import com.valrabex.base.NetworkCallback;
import com.valrabex.tools.DataBaseSQLhelper;
import com.valrabex.tools.HttpRequester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityListDAO {
	private static CityListDAO cityListDAO;
	/** 热门城市 */
	private static final String[] HOT_CITY = { "北京", "上海", "天津", "重庆", "广州", "深圳", "杭州", "南京", "成都", "武汉" };
	/** 已开通的全部城市，用于输入匹配 */
	private static final String[] ALL_CITY = { "北京", "上海", "天津", "重庆", "杭州", "宁波", "温州", "南京", "苏州",
			"无锡", "广州", "深圳", "东莞", "成都", "绵阳", "武汉", "宜昌", "济南", "青岛", "福州", "厦门", "长沙", "株洲" };

	private CityListDAO() {
	}

	/**
	 * Lazy creation without locking. The object holds no fields, so which instance a caller gets
	 * makes no difference.
	 */
	public static CityListDAO getInstance() {
		if (cityListDAO == null)
			cityListDAO = new CityListDAO();
		return cityListDAO;
	}

	/**
	 * 每次返回新的可修改列表(CityGridAdapter会补空项)
	 */
	public List<String> getHotCityList() {
		return new ArrayList<String>(Arrays.asList(HOT_CITY));
	}

	public String[] getAllCity() {
		// The clone keeps callers from altering the shared array.
		return ALL_CITY.clone();
	}

	/**
	 * 本地数据库中的省份列表
	 */
	public List<String> getProvinces(DataBaseSQLhelper sqLhelper) {
		List<String> list = new ArrayList<String>();
		// Ordered by key so provinces come back in table order. A null cursor yields an empty
		// list.
		Cursor cursor = sqLhelper.getReadableDatabase().rawQuery("select name from province order by key", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 保存切换后的城市
	 */
	public void updateUserInfoOfCutoverCity(DataBaseSQLhelper sqLhelper, String city, int key) {
		// Bound parameters mean city names need no escaping. The statement matches no row, and so
		// changes nothing, when no userInfo row has that key.
		sqLhelper.getWritableDatabase().execSQL("update userInfo set cutoverCity = ? where key = ?",
				new Object[] { city, key });
	}

	/**
	 * 按省份查询已开通的城市
	 */
	public void connCityListByProvince(NetworkCallback callback, String province)
			throws UnsupportedEncodingException {
		// The province is URL-encoded as UTF-8, so 浙江 becomes %E6%B5%99%E6%B1%9F. licensekey is
		// sent empty.
		String method = "/openprocedure.do?procedureName=PCity_Sel2&licensekey=&province="
				+ URLEncoder.encode(province, "UTF-8");
		HttpRequester.connNetworkData(method, callback);
	}

	/**
	 * 查询已开通城市的数量
	 */
	public void connCityCount(NetworkCallback callback) {
		// Same request shape as the province query, with no parameter but the empty licensekey.
		HttpRequester.connNetworkData("/openprocedure.do?procedureName=PCityCount_Sel&licensekey=", callback);
	}
}
