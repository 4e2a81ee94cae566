/*
 * Builds request URLs for a hotel booking web API and passes each one, with the caller's
 * NetworkCallback, to HttpRequester.connExternalNetworkData, which receives the response. Queries
 * cover nearby hotels, hotel details, city search, cities, business districts, districts, rooms
 * and order posting. A lazily created single instance holds agent_id and agent_md, which most
 * queries append. getRoom and sendOrderform do not use these fields.
 */
package com.valrabex.hotelbooking;

import android.util.Log;

import com.valrabex.base.NetworkCallback;
import com.valrabex.tools.HttpRequester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HotelDAO {
	/**
	 * 单例模式
	 */
	private static HotelDAO hotelDAO;
	private int agent_id;
	private String agent_md;

	private HotelDAO() {
		// 接口分配的代理账号与密钥
		agent_id = 0;
		agent_md = "YOUR_AGENT_MD";
	}

	/**
	 * Created on the first call; every later call returns the same object, so all callers share
	 * one set of credentials.
	 */
	public static HotelDAO getInstance() {
		if (hotelDAO == null) {
			hotelDAO = new HotelDAO();
		}
		return hotelDAO;
	}

	/**
	 * 通过经纬度获取附近酒店列表
	 * 
	 * @param pLongitude
	 * @param pLatitude
	 * @param callback
	 * @throws UnsupportedEncodingException
	 */
	public void getHotelListByPosition(float pLongitude, float pLatitude,
			NetworkCallback callback) throws UnsupportedEncodingException {
		// The coordinates are appended with Java's default float formatting, for example 116.4
		// becomes "116.4".
		HttpRequester.connExternalNetworkData(
				"http://open.zhuna.cn/api/gateway.php?method=hotel.search.nearby"
						+ "&agent_id=" + agent_id + "&agent_md=" + agent_md
						+ "&lng=" + pLongitude
						+ "&lat=" + pLatitude,
				"GET", callback);
	}
	
	/**
	 * 获得酒店的基本信息和详细信息
	 * @param hid
	 * @param callback
	 * @throws UnsupportedEncodingException 
	 */
	public void getHotelMessage(int hid, NetworkCallback callback) throws UnsupportedEncodingException{
		HttpRequester.connExternalNetworkData(
				"http://open.zhuna.cn/api/gateway.php?method=hotel.info" +
				"&agent_id=" + agent_id + 
				"&agent_md=" + agent_md + 
				"&hid=" + hid, "GET", callback);
	}
	
	/**
	 * 通过城市id获取酒店列表
	 * @param cid 城市ID
	 * @param pg  分页页码
	 * @param px  排序方式
	 * @param hn  酒店名
	 * @param minprice 最低价格
	 * @param maxprice 最高价格
	 */
	public void getHotelListByCity(String cid, int pg, int px, String hn, int minprice, int maxprice, NetworkCallback callback) throws UnsupportedEncodingException{
		String url = "http://open.zhuna.cn/api/gateway.php?method=search" 
						+ "&agent_id=" + agent_id 
						+ "&agent_md=" + agent_md
						+ "&cid="+cid 
						+ "&pg=" + pg;
		// A non-null hotel name is URL-encoded as UTF-8; null leaves out the name filter.
		if (hn !=null ){
				url += "&hn=" + URLEncoder.encode(hn, "UTF-8");
		}
		// The price range is added only when maxprice exceeds minprice. For example, 0 and 300
		// adds both bounds, while 0 and 0, or 200 and 200, adds neither.
		if (maxprice > minprice){
			url += ("&"
					+ "minprice=" + minprice 
					+ "&maxprice=" + maxprice);
		}
		
		HttpRequester.connExternalNetworkData(url,"GET", callback);
	}
	
	/**
	 * 获得城市列表
	 * @param callback
	 * @throws UnsupportedEncodingException 
	 */
	public void getCityList(NetworkCallback callback) throws UnsupportedEncodingException{
		Log.v("hotel","发送DAO");
		HttpRequester.connExternalNetworkData(
				"http://open.zhuna.cn/api/gateway.php?method=city" +
				"&agent_id=" + agent_id + 
				"&agent_md=" + agent_md, "GET", callback);
	}
	
	/**
	 * 获得指定城市的商圈列表
	 * @param cid
	 * @param callback
	 * @throws UnsupportedEncodingException 
	 */
	public void getBusinessList(String cid,NetworkCallback callback) throws UnsupportedEncodingException {
		HttpRequester.connExternalNetworkData(
				"http://open.zhuna.cn/api/gateway.php?method=cbd" +
				"&agent_id=" + agent_id + 
				"&agent_md=" + agent_md + 
				"&cityid=" + cid, "GET", callback);
	}
	
	/**
	 * 获得指定城市的区域列表
	 * @param cid
	 * @param callback
	 * @throws UnsupportedEncodingException 
	 */
	public void getAreaList(String cid,NetworkCallback callback) throws UnsupportedEncodingException{
		HttpRequester.connExternalNetworkData(
				"http://open.zhuna.cn/api/gateway.php?method=cityarea" +
				"&agent_id=" + agent_id + 
				"&agent_md=" + agent_md + 
				"&cityid=" + cid, "GET", callback);
	}
	
	
	
	/**
	 * 获得酒店房间列表
	 * @param hid
	 * @param callback
	 * @throws UnsupportedEncodingException
	 */
	public void getRoom(int hid,String tm1,String tm2,NetworkCallback callback) throws UnsupportedEncodingException{
		// The dates tm1 and tm2 are inserted as given, without URL encoding, and no agent fields
		// are sent with this query.
		HttpRequester.connExternalNetworkData(
				"http://www.api.zhuna.cn/e/json.php?" +
				"hid=" + hid + 
				"&tm1="+tm1+
				"&tm2="+tm2, "GET", callback);
	}
	
	public void sendOrderform(int hid,int rid,int pid,String tm1,String tm2,String latetime,int rm,String guest,String mobile,NetworkCallback callback) throws UnsupportedEncodingException{
		// Only guest and mobile are URL-encoded. A null mobile is appended as the text "null". The
		// agent and union values here are literals in the string, not the instance fields. All
		// parameters travel in the query string, even though the method is POST.
		String url = "http://w.api.zhuna.cn/utf-8/postBook.php?"
				+"hid=" + hid
				+"&rid=" + rid
				+"&pid=" + pid
				+"&tm1=" + tm1
				+"&tm2=" + tm2
				+"&latetime=" + latetime
				+"&rm=" +rm
				+"&guest=" + URLEncoder.encode(guest,"UTF-8")
				+"&mobile=" + (mobile != null ? URLEncoder.encode(mobile,"UTF-8") : mobile)
				+"&agent_id=YOUR_AGENT_ID"
				+"&union_id=YOUR_UNION_ID";
		HttpRequester.connExternalNetworkData(url, "POST", callback);
	}
}
