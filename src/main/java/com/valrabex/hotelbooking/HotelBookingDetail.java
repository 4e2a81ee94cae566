/*
 * Shows one hotel's rooms. onCreate reads the hotel id "hid" and the stay dates "inTime" and
 * "leaveTime" from the starting Intent. It then builds HotelBookingDetailAdapter and asks
 * HotelBookingBO for the rooms and the hotel details, and both requests reply to the same
 * HotelHandler. The handler parses each reply as a JSON array and adds the "rooms" array of its
 * first element to the adapter. setViewValue fills the name and address from the "hname" and
 * "haddress" extras, and the getters let the adapter copy the id and dates.
 */
package com.valrabex.hotelbooking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;

import org.json.JSONArray;
import org.json.JSONException;

public class HotelBookingDetail extends BaseActivity {

	private Button back;
	private TextView hotelName;
	private TextView hotelAddress;
	private ListView listView;
	private HotelBookingBO hotelBookingBO;
	
	private ProgressBar progressBar;
	private HotelBookingDetailAdapter detailAdapter;
	HotelHandler handler = null;
	private int hid;
	private String inTime = null;
	private String leaveTime = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing "hid" extra becomes 0.
		hid = intent.getIntExtra("hid", 0);
		inTime = intent.getStringExtra("inTime");
		leaveTime = intent.getStringExtra("leaveTime");
		Log.v("adapter","详情hid="+hid);
		// The extras must be read before the adapter is built, because its constructor copies hid,
		// inTime and leaveTime through the getters; building it first would give it 0 and null.
		detailAdapter = new HotelBookingDetailAdapter(this);
		// This needs listView to be non-null, so initView must already have run by this point.
		listView.setAdapter(detailAdapter);
		handler = new HotelHandler(this);
		hotelBookingBO = HotelBookingBO.getInstance();
		hotelBookingBO.getRoom(hid, inTime, leaveTime, handler);
		hotelBookingBO.getHotelMessage(hid, handler);
		
	}

	@Override
	protected void initView() {
		setContentView(R.layout.hotelbooking_detail);
		back = (Button) findViewById(R.id.hoteldetail_back);
		hotelName = (TextView) findViewById(R.id.hoteldetail_name);
		hotelAddress = (TextView) findViewById(R.id.hoteldetail_address);
		listView = (ListView) findViewById(R.id.hotelbooking_list_view);
	}

	@Override
	protected void setViewListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 列表项点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

	}

	@Override
	protected void setViewValue() {
		hotelName.setText(getIntent().getStringExtra("hname"));
		hotelAddress.setText(getIntent().getStringExtra("haddress"));

	}

	/** 处理消息 **/
	private class HotelHandler extends BaseHandler {
		public HotelHandler(Context context) {
			super(context);
		}

		@Override
		public void handleMessage(Message msg) {
			// Both requests reply here, so every reply goes through this one parse. A reply that
			// is not an array, or whose first element has no "rooms", is only logged and leaves
			// the list unchanged.
			Log.v("hotel", msg.toString());
			String data = msg.getData().getString("data");
			Log.v("hotel", data);
			JSONArray jsonArray;
			try {
				// 创建一个JSONArray对象，将json转为对象化
				jsonArray = new JSONArray(data);
				System.out.println("data:" + data);
				// 获取rooms数组对象
				JSONArray array = jsonArray.getJSONObject(0)
						.getJSONArray("rooms");
				Log.v("hotel", array.toString());
				// An empty rooms array leaves the list as it was, including its visibility.
				if (array.length() > 0) {
					listView.setVisibility(View.VISIBLE);
					detailAdapter.addJsonObject(array);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getHid() {
		return hid;
	}

	public void setHid(int hid) {
		this.hid = hid;
	}

	public String getInTime() {
		return inTime;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}

}
