/*
 * Uploads a position: getInstance returns one shared instance, and sendPos builds a query path
 * from user code, city and coordinates, logs it, and passes it with a callback to HttpRequester.
 */
package com.valrabex.positionservice;

import android.util.Log;

import com.valrabex.base.NetworkCallback;
import com.valrabex.tools.HttpRequester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 实际上传地理位置的主要业务类
 *
 */
public class PositionDAO {

	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static PositionDAO positionDAO;

	private PositionDAO() {}

	public static PositionDAO getInstance() {
		if(positionDAO == null) {
			positionDAO = new PositionDAO();
		}
		return positionDAO;
	}

	/**
	 * 发送GPS
	 * @param pUserCode 用户名
	 * @param pCity 所在市
	 * @param pLongitude 经度
	 * @param pLatitude 纬度
	 * @param pNetworkCallback 回调
	 * @throws UnsupportedEncodingException
	 */
	public void sendPos(String pUserCode, String pCity, float pLongitude, float pLatitude, NetworkCallback pNetworkCallback) throws UnsupportedEncodingException {
		String params;
		// Only the city is URL-encoded as UTF-8; the user code goes in as given, and floats in
		// their string form, e.g. 116.4f as 116.4.
		params = "/openprocedure.do?procedureName=PShops_Sel28"+"&usercode="+pUserCode+"&city="+URLEncoder.encode(pCity, "UTF-8")+"&longitude="+pLongitude+"&latitude="+pLatitude+"&licensekey=";
		Log.v("GPSTEST", params);
		Log.v("GPSTEST", pUserCode);
		Log.v("GPSTEST", pCity);
		HttpRequester.connNetworkData(params, pNetworkCallback);

	}

}
