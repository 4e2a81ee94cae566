/*
 * Holds the city-selection logic as one lazily created instance, placed between the activities and
 * CityListDAO. It reads the hot-city and province lists. It switches the user's cutover city in
 * memory and in the local database, then returns to HomeActivity. It routes typed text to either a
 * city switch or a province's city list, and it toggles the selected state of tab views. Two
 * network calls go through the DAO with NetworkCallback objects: one forwards the result message
 * to a handler, and the other parses a JSON city count into appInfo.
 */
package com.valrabex.city;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;
import com.valrabex.base.NetworkCallback;
import com.valrabex.discountshop.HomeActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityListBO {
	
	private static CityListBO listBO;
	private CityListDAO cityListDAO;
	
	private CityListBO(){
		cityListDAO = CityListDAO.getInstance();
	}
	
	public static CityListBO getInstance(){
		// Created on the first call and reused after that, so every caller shares one DAO
		// reference.
		if(listBO == null){
			listBO = new CityListBO();
		}
		return listBO;
	}
	
	
	/**
	 * 打开城市列表
	 * @param activity
	 */
	public void openCityList(BaseActivity activity){
		Intent intent = new Intent(activity, CityListActivity.class);
		activity.startActivity(intent);
	}
	
	
	/**
	 * 获得热门城市列表
	 * @return
	 */
	public List<String> getHotCityList(){
		return cityListDAO.getHotCityList();
	}
	
	public List<String> getProvinces(BaseActivity activity){
		return cityListDAO.getProvinces(activity.appInfo.getSqlHelper());
	}
	
	/**
	 * 切换城市
	 * @param activity
	 * @param cityName
	 */
	public boolean changeCity(BaseActivity activity,String cityName){
		boolean isSuccess = false;
		// An empty name changes nothing and returns false. Otherwise the order is memory, then
		// database, then the HomeActivity screen.
		if(activity != null && !cityName.equals("")){
			activity.appInfo.getUserInfo().setCutoverCity(cityName);
			//更新本地数据库信息
			cityListDAO.updateUserInfoOfCutoverCity(activity.appInfo.getSqlHelper(),cityName,activity.appInfo.getUserInfo().getKey());
			//更新主页界面商品列表
			Intent intent = new Intent(activity, HomeActivity.class);
			// With CLEAR_TOP, if HomeActivity is already in the task, the activities above it
			// (this city screen among them) are closed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清空所有主页外活动
			activity.startActivity(intent);
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	/**
	 * 通过输入切换城市
	 * @param cityName 城市名称
	 * @return
	 */
	public boolean inputCityChange(BaseActivity activity,String cityName){
		boolean inputCityIsOpen = false;
		if(cityName != null){
			// replace removes every occurrence, not just a trailing one. For example, "X市" becomes
			// "X" before it is compared with every name from getAllCity.
			cityName = cityName.replace("市", "");
			String[] citys = cityListDAO.getAllCity();
			for(int i=0;i<citys.length;i++){
				if(cityName.equals(citys[i])){
					changeCity(activity,cityName);
					inputCityIsOpen = true;break;
				}
			}
			//输入的不是城市继续匹配省份
			if(!inputCityIsOpen){
				// Text that matched no city also loses each "省", for example "Y省" becomes "Y". It
				// is then compared with the same province list the province tab shows.
				cityName = cityName.replace("省", "");
				List<String> provinces = getProvinces(activity);
				for(int i=0;i<provinces.size();i++){
					String province = provinces.get(i);
					if(cityName.equals(province)){
						openCityListByProvince(activity,cityName);
						return true;
					}
				}
			}
		}
		return inputCityIsOpen;
	}
	
	
	
	/**
	 * 按省份开启城市列表
	 * @param activity
	 * @param provinceName
	 * @return
	 */
	public boolean openCityListByProvince(BaseActivity activity,String provinceName){
		boolean isSuccess = false;
		// An empty province name starts nothing and returns false.
		if(!provinceName.equals("")){
			Intent intent = new Intent(activity, ProvinceListActivity.class);
			intent.putExtra("provinceName", provinceName);
			activity.startActivity(intent);
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	
	/**
	 * 点击按钮的选中状态切换
	 */
	public void setSelectTab(List<View> vlist,View view){
		// Views are compared by identity. The given view is made focusable and selected and every
		// other entry is cleared; if the view is not in the list, all entries are cleared.
		for(int i=0;i<vlist.size();i++)
		{
			View tab = vlist.get(i);
			if(view == tab)
			{
				view.setFocusable(true);
				view.setSelected(true);
			}
			else
			{
				tab.setFocusable(false);
				tab.setSelected(false);
			}
		}
	}
	
	
	/**
	 * 按省份城市列表
	 * @param handler 处理类
	 * @param provinceName 省份名称
	 */
	public void connCityListByProvince(final BaseHandler handler,String provinceName){
		//回调类
		NetworkCallback callback = new NetworkCallback() {
			
			@Override
			public void preConnNetwork() {
				
			}
			
			@Override
			public void progress(int total,int total_part) {
				
			}
			
			@Override
			public void afterConnNetwork(Message msg) {
				// The DAO's result message goes to the handler unchanged; the other two callbacks
				// do nothing.
				handler.sendMessage(msg);
			}
		};
		
		try {
			cityListDAO.connCityListByProvince(callback,provinceName);
		} catch (UnsupportedEncodingException e) {
			// The encoding exception is only printed; this method neither rethrows it nor sends
			// anything to the handler itself.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 连接网络的城市数量
	 * @param activity
	 */
	public void getCityCount(final BaseActivity activity){
		NetworkCallback callback = new NetworkCallback() {
			
			@Override
			public void preConnNetwork() {
				
			}
			
			@Override
			public void progress(int total,int total_part) {
				
			}
			
			@Override
			public void afterConnNetwork(Message msg) {
				try {
					// The reply is expected as a JSON string under the "data" key, with a "state"
					// field and an integer "pcount".
					String data = msg.getData().getString("data");
					JSONObject json = new JSONObject(data);
					if(json.getString("state").equals("success")){
						// Only a "success" state stores the count; any other state, or a JSON
						// error, leaves the previous count in appInfo.
						int cityCount = json.getInt("pcount");
						activity.appInfo.setCityCount(cityCount);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		cityListDAO.connCityCount(callback);
	}
}
