/*
 * Singleton front for hotel network requests: each public method wraps the caller's BaseHandler in
 * a NetworkCallback and passes it with its arguments to the matching HotelDAO method. The callback
 * ignores progress and pre-connection events and forwards the result Message to the handler from
 * afterConnNetwork. The hotel detail, city hotel list, business list and area list requests set
 * what to 0 first, while the position search, room and order requests forward what as the DAO set
 * it. An UnsupportedEncodingException from the DAO is only printed, and this class then sends no
 * message to the handler.
 */
package com.valrabex.hotelbooking;

import android.os.Message;

import com.valrabex.base.BaseHandler;
import com.valrabex.base.NetworkCallback;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;

public class HotelBookingBO {
	
	private HotelDAO hotelDAO;
	
	/**
	 * Created on the first getInstance call and reused afterwards, so all callers share one
	 * HotelDAO.
	 */
	private static HotelBookingBO hotelBO;
	
	private HotelBookingBO() {
		this.hotelDAO = HotelDAO.getInstance();
	}
	
	public static HotelBookingBO getInstance() {
		if (hotelBO == null) {
			hotelBO = new HotelBookingBO();
		}
		return hotelBO;
	}
	
	/**
	 * 获取坐标附近的酒店列表
	 * 
	 * @param pLongitude
	 * @param pLatitude
	 * @param handler
	 */
	public void getHotelListByPosition(float pLongitude,float pLatitude,final BaseHandler handler){
		NetworkCallback callback = new NetworkCallback() {		
			public void progress(int progressValue, int size) {}		
			public void preConnNetwork() {}			
			public void afterConnNetwork(Message msg) {
				// The message goes on unchanged, so the handler sees whatever what value HotelDAO
				// gave it.
				handler.sendMessage(msg);														
			}
		};
		
		try {
			hotelDAO.getHotelListByPosition(pLongitude, pLatitude, callback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取酒店信息
	 * @param hid 酒店id
	 * @param handler
	 */
	public void getHotelMessage(int hid, final BaseHandler handler){
		NetworkCallback callback = new NetworkCallback() {
			public void progress(int progressValue, int size) {}
			public void preConnNetwork() {}
			public void afterConnNetwork(Message msg) {
				// Any what value set by HotelDAO is replaced with 0 before the handler sees it;
				// the city hotel list, business and area requests do the same.
				msg.what = 0;
				handler.sendMessage(msg);
			}
		};
		try {
			hotelDAO.getHotelMessage(hid, callback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取城市下的所有酒店
	 * @param cid
	 * @param handler
	 */
	public void getHotelListByCity(String cid,int pg,int px,String hn,int minprice,int maxprice, final BaseHandler handler) {
		NetworkCallback callback = new NetworkCallback() {
			public void progress(int progressValue, int size) {}
			public void preConnNetwork() {}
			public void afterConnNetwork(Message msg) {
				msg.what = 0;
				handler.sendMessage(msg);
			}
		};
		try {
			// All filters are passed to HotelDAO unchanged, with no check here on page or price
			// values.
			hotelDAO.getHotelListByCity(cid,pg,px,hn,minprice,maxprice, callback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取城市商圈列表
	 * @param handler
	 */
	public void getBusinessList(String cid, final BaseHandler handler){
		NetworkCallback callback = new NetworkCallback() {
			public void progress(int progressValue, int size) {}
			public void preConnNetwork() {}
			public void afterConnNetwork(Message msg) {
				msg.what = 0;
				handler.sendMessage(msg);
			}
		};
		try {
			hotelDAO.getBusinessList(cid,callback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取城市区域列表
	 * @param cid
	 * @param handler
	 */
	public void getAreaList(String cid, final BaseHandler handler){
		NetworkCallback callback = new NetworkCallback() {
			public void progress(int progressValue, int size) {}
			public void preConnNetwork() {}
			public void afterConnNetwork(Message msg) {
				msg.what = 0;
				handler.sendMessage(msg);
			}
		};
		try {
			hotelDAO.getAreaList(cid,callback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public JSONArray getCityList() {
		JSONArray ja = new JSONArray();
		
		return ja;
	}
	
	
	/**
	 * 获取房间信息
	 * @param hid 酒店编号
	 * @param tm1 日期1
	 * @param tm2 日期2
	 * @param handler 接受到消息事件
	 */
	public void getRoom(int hid, String tm1, String tm2, final BaseHandler handler){
		NetworkCallback callback = new NetworkCallback() {
			public void progress(int progressValue, int size) {}
			public void preConnNetwork() {}
			public void afterConnNetwork(Message msg) {
				handler.sendMessage(msg);
			}
		};
		try {
			// tm1 and tm2 are passed on as the strings given, with no date parsing or ordering
			// check here.
			hotelDAO.getRoom(hid, tm1, tm2, callback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送订单
	 * @param hid	酒店编号
	 * @param rid	房间编号
	 * @param pid	支付类型
	 * @param tm1	“入住”日期
	 * @param tm2	“离店”日期
	 * @param latetime	最晚到店
	 * @param rm	间数
	 * @param guest	客人姓名
	 * @param mobile	手机号码
	 * @param handler
	 */
	public void sendOrderform(int hid, int rid, int pid, String tm1, String tm2, String latetime, int rm,
			String guest, String mobile, final BaseHandler handler){
		NetworkCallback callback = new NetworkCallback() {
			public void progress(int progressValue, int size) {}
			public void preConnNetwork() {}
			public void afterConnNetwork(Message msg) {
				handler.sendMessage(msg);
			}
		};
		try {
			// The order fields go to HotelDAO as given; none is checked here for empty or
			// out-of-range values.
			hotelDAO.sendOrderform(hid, rid, pid, tm1, tm2, latetime, rm, guest, mobile, callback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
