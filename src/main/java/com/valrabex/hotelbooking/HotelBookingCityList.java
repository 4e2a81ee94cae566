/*
 * Lets the user pick a city for a hotel search and returns that city to the calling activity.
 * onCreate fills HotelCityListAdapter from the bundled asset file hotelCityID.json, reading its
 * "reqdata" array, and attaches the adapter to the list. Typing in the search box narrows the
 * adapter by keyword, and emptying the box shows every city again. Tapping a row finishes with
 * RESULT_OK and puts the row's "cName" and "cid" in the extras "cityName" and "cityID"; the back
 * button finishes with RESULT_CANCELED. CityHandler passes any non-empty "reqdata" array from a
 * message's "data" string to the same adapter.
 */
package com.valrabex.hotelbooking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;
import com.valrabex.tools.FileUtensil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelBookingCityList   extends BaseActivity{
	
	private Button  back;  
	private EditText searchText;
	private LinearLayout  searchLayout;
	private ListView cityList;
	private Button   searchButton;
	private HotelBookingBO  hotelBookingBO;
	private HotelCityListAdapter  hotelCityListAdapter = null;
	private BaseHandler handler;
	private Bundle bundle ; 
	@Override
	protected void initView() {
		setContentView(R.layout.hotelbooking_citylist);
		back = (Button) findViewById(R.id.hotel_city_back);
		searchText = (EditText) findViewById(R.id.hotel_search_text);
		searchLayout = (LinearLayout) findViewById(R.id.hotel_search_layout);
		cityList = (ListView) findViewById(R.id.hotel_city_list);
		searchButton  = (Button) findViewById(R.id.hotel_search_button);
	}

	@Override
	protected void setViewListener() {
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No Intent is sent back, so the caller gets only RESULT_CANCELED and no city
				// extras.
				setResult(RESULT_CANCELED, null);
				finish();
			}
		}); 
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
		
		searchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty box (length 0) restores the full list instead of filtering by an empty
				// keyword, so deleting the last character shows every city again.
				if(s.length()>0){
					String keyWords = s.toString();
					hotelCityListAdapter.showListViewBykeyWords(keyWords);
				}else{
					hotelCityListAdapter.showAllListView();
				}
			}
		});
		
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject jsonObject = hotelCityListAdapter.getItem(position);
				String cityName = null;
				String cityID = null;
				// If either key is missing, the exception is only logged and the matching extra is
				// put as null, so the caller still gets RESULT_OK.
				try {
					cityName = jsonObject.getString("cName");
					cityID = jsonObject.getString("cid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent  result = new Intent();
				// These extra names, "cityName" and "cityID", are the same keys that
				// HotelBookingList reads from its own extras.
				result.putExtra("cityName", cityName);
				result.putExtra("cityID", cityID);
				setResult(RESULT_OK, result);
				finish();
			}});
	}

	@Override
	protected void setViewValue() {

	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = new Bundle();
		handler = new CityHandler(this);
		hotelBookingBO = HotelBookingBO.getInstance();
		hotelCityListAdapter = new HotelCityListAdapter(this);
		
		//getAssets获取城市列表的JSON文件
		String data  = FileUtensil.getFromAssets(this, "hotelCityID.json");
		JSONArray  jsonArray = null;
		// A missing "reqdata" key or malformed asset text lands in the catch below, which leaves
		// the adapter empty but still attached at the end of onCreate.
		try {
			// 创建一个JSONObject对象，将json转为对象化
			 jsonArray = new JSONObject(data).getJSONArray("reqdata");
			 hotelCityListAdapter.addJsonObject(jsonArray);
			 Log.v("bendi", "data = "+data);
			 Log.v("bendi", "array = "+jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The adapter is attached after the asset data has been added, so the first layout already
		// has the full city list.
		cityList.setAdapter(hotelCityListAdapter);
		
	}
	
	
	private	class CityHandler  extends BaseHandler{
		public CityHandler(Context  context){
			super(context);
		}

		@Override
		public void handleMessage(Message msg) {
			getData(msg);
		}
		
		public void  getData(Message msg){
			Log.v("hotel",msg.toString());
			String data = msg.getData().getString("data");
			Log.v("hotel",data);
			JSONObject  jsonObject;
			try {
				// 创建一个JSONObject对象，将json转为对象化
				jsonObject = new JSONObject(data);
				System.out.println("data:"+data);
				// 获取reqdata 数组对象
				JSONArray array = jsonObject.getJSONArray("reqdata");
				Log.v("wjf",array.toString());
				// An empty "reqdata" array is skipped; a non-empty one goes to the same adapter
				// that the asset data filled.
				if(array.length()>0){
					hotelCityListAdapter.addJsonObject(array);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
