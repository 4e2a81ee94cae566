/*
 * Backs the room list on the hotel detail screen, with one row per room object passed to
 * addJsonObject. Each row shows the room "title" and its first plan's "totalprice" and "jiangjin".
 * It also loads the first image's "imgurl", appended to a fixed host prefix, through HttpRequester
 * and the activity's image cache. The row's button opens HotelBookingSubmit with that row's "rid"
 * and first "planid", plus the hotel id and stay dates that were copied from HotelBookingDetail
 * when the adapter was made.
 */
package com.valrabex.hotelbooking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrabex.R;
import com.valrabex.imagecache.ImageCacheManager;
import com.valrabex.tools.HttpRequester;
import com.valrabex.view.RoundedCornerImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelBookingDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private List<JSONObject> jsonList = null;
	private Context context;
	private String inTime = null;
	private String leaveTime = null;
	private ImageCacheManager cacheManager;
	/**
	 * hid, inTime and leaveTime are copied once in the constructor, so later calls to the
	 * activity's setters never reach rows or bookings.
	 */
	private int hid;
	/**
	 * planid and rid are one pair of fields for the whole adapter, overwritten by each getView
	 * call and each click.
	 */
	private int planid = 0;
    private int rid = 0;
	public HotelBookingDetailAdapter(HotelBookingDetail context) {
		inflater = LayoutInflater.from(context);
		jsonList = new ArrayList<JSONObject>();
		this.context = context;
		cacheManager = context.appInfo.imageCacheManager;
		hid = context.getHid();
		inTime = context.getInTime();
		leaveTime = context.getLeaveTime();
	}

	@Override
	public int getCount() {
		return (jsonList != null) ? jsonList.size() : 0;
	}

	// 获取指定位置的数据
	@Override
	public JSONObject getItem(int position) {
		return (jsonList != null) ? jsonList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 添加json数据 */
	public void addJsonObject(JSONArray jsonArray) throws JSONException {
		// Each call adds its elements after the existing rows; for example, calls with 3 and then
		// 2 rooms give 5 rows. An element that is not an object throws JSONException at that
		// index, and the elements before it stay in the list.
		if (jsonArray != null && jsonList != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				jsonList.add(jsonObject);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Rows are recycled: a new view is inflated and its children are looked up once, and the
		// Holder stored in its tag is reused on later calls for other positions.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hoteldetail_item, null);
			holder = new Holder();
			holder.bed = (LinearLayout) convertView.findViewById(R.id.bed);
			holder.bedFirst = (TextView) convertView.findViewById(R.id.bed_first);
			holder.bedText = (TextView) convertView.findViewById(R.id.bed_text);
			holder.breakfast = (LinearLayout) convertView.findViewById(R.id.breakfast);
			holder.breakfastText = (TextView) convertView.findViewById(R.id.breakfast_text);
			holder.cashNumber = (TextView) convertView.findViewById(R.id.cash_number);
			holder.floor = (LinearLayout) convertView.findViewById(R.id.floor);
			holder.floorText = (TextView) convertView.findViewById(R.id.floor_text);
			holder.image = (RoundedCornerImageView) convertView.findViewById(R.id.hotelbooking_detail_product_image);
			holder.meter = (LinearLayout) convertView.findViewById(R.id.meter);
			holder.meterText = (TextView) convertView.findViewById(R.id.meter_text);
			holder.rmb = (TextView) convertView.findViewById(R.id.hoteldetail_rmb);
			holder.wifi = (LinearLayout) convertView.findViewById(R.id.wifi);
			holder.wifiText = (TextView) convertView.findViewById(R.id.wifi_text);
			holder.receive = (Button) convertView.findViewById(R.id.hoteldetail_receive_discount);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// data is final so the listener below can capture it. A new listener is set on every call,
		// so a recycled button always books the row it currently shows.
		final JSONObject data = getItem(position);
		holder.bedFirst.setText("");
		holder.rmb.setText("");
		holder.cashNumber.setText("");
		holder.image.setImageDrawable(null);
		try {
			holder.bedFirst.setText(data.getString("title"));
			// Only the first plan is shown. If "plans" is missing or empty, the remaining fields
			// stay empty, not showing the row this view showed before.
			holder.rmb.setText(data.getJSONArray("plans").getJSONObject(0).getString("totalprice"));
			holder.cashNumber.setText(data.getJSONArray("plans").getJSONObject(0).getString("jiangjin"));
			planid = data.getJSONArray("plans").getJSONObject(0).getInt("planid");
			Log.v("adapter",data.getJSONArray("plans").getJSONObject(0).toString());
			rid = data.getInt("rid");
			// The image path is appended to a fixed host. A missing "img" array skips only the
			// download, because the text fields and ids above are already set by then.
			HttpRequester.downloadImage("http://tp1.znimg.com/" + data.getJSONArray("img").getJSONObject(0).getString("imgurl"), holder.image, cacheManager);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.receive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取本行的房型与价格计划，而非最后绘制的一行
				try {
					// If these reads fail, nothing is booked.
					planid = data.getJSONArray("plans").getJSONObject(0).getInt("planid");
					rid = data.getInt("rid");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(context, HotelBookingSubmit.class);
				Log.v("adapter", data.toString());
				Bundle bundle = new Bundle();
				// HotelBookingSubmit receives these keys; rid and planid come from this row, while
				// hid and the dates come from the constructor copies.
				bundle.putInt("rid", rid);
				bundle.putInt("planid", planid);
				bundle.putInt("hid", hid);
				bundle.putString("inTime", inTime);
				bundle.putString("leaveTime", leaveTime);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the looked-up children of one row view. getView writes only bedFirst, rmb, cashNumber,
	 * image and receive.
	 */
	static class Holder {
		TextView bedFirst;
		RoundedCornerImageView image;
		TextView bedText;
		TextView floorText;
		TextView meterText;
		TextView breakfastText;
		TextView wifiText;
		TextView rmb;
		TextView cashNumber;
		LinearLayout bed;
		LinearLayout floor;
		LinearLayout meter;
		LinearLayout breakfast;
		LinearLayout wifi;
		Button receive;
	}
}
