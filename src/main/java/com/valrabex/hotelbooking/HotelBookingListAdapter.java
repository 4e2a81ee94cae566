/*
 * Backs the hotel result list, holding one JSON object per hotel in the order that addJsonObject
 * receives them. getView fills a recycled row with "HotelName", "Address", "min_jiage" and
 * "max_jiangjin", and loads the "Picture" URL through HttpRequester with the activity's image
 * cache. clear empties the list and refreshes the view.
 */
package com.valrabex.hotelbooking;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class HotelBookingListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<JSONObject> jsonList = null;
	private ImageCacheManager cacheManager;

	public HotelBookingListAdapter(HotelBookingList context) {
		inflater = LayoutInflater.from(context);
		jsonList = new ArrayList<JSONObject>();
		// The image cache comes from the HotelBookingList activity's appInfo and is passed to
		// every image download.
		cacheManager = context.appInfo.imageCacheManager;
	}

	@Override
	public int getCount() {
		return (jsonList != null) ? jsonList.size() : 0;
	}

	@Override
	public JSONObject getItem(int position) {
		return (jsonList != null) ? jsonList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// The children are looked up once per inflated view and kept in its tag through a Holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hotelbooking_list_item, null);
			holder = new Holder();
			holder.address = (TextView) convertView.findViewById(R.id.hotel_address);
			holder.cashNumber = (TextView) convertView.findViewById(R.id.cash_number);
			holder.hotelName = (TextView) convertView.findViewById(R.id.hotel_name);
			holder.itemImage = (RoundedCornerImageView) convertView.findViewById(R.id.hotelbooking_list_image);
			holder.cashBack = (TextView) convertView.findViewById(R.id.cash_back);
			convertView.setTag(holder);
			
		} else {
			holder = (Holder) convertView.getTag();
		}
		JSONObject data = getItem(position);
		// If a key is missing, the fields after it stay empty, not showing the row this recycled
		// view showed before.
		holder.hotelName.setText("");
		holder.address.setText("");
		holder.cashBack.setText("");
		holder.cashNumber.setText("");
		holder.itemImage.setImageDrawable(null);
		try {
			holder.hotelName.setText(data.getString("HotelName"));
			holder.address.setText(data.getString("Address"));
			holder.cashBack.setText(data.getString("min_jiage"));
			holder.cashNumber.setText(data.getString("max_jiangjin"));
			
			 // Unlike in the room list, "Picture" is passed as a complete URL with no host prefix.
			 HttpRequester.downloadImage( data.getString("Picture"), holder.itemImage,
					cacheManager);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/** 添加json数据 */
	public void addJsonObject(JSONArray jsonArray) throws JSONException {
		// Elements are appended after the existing rows; for example, two pages of 20 hotels give
		// 40 rows. The first element that is not an object throws JSONException, and the elements
		// before it stay in the list.
		if (jsonArray != null && jsonList != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				jsonList.add(jsonObject);
			}
		}
		notifyDataSetChanged();
	}

	/** 清除 */
	public void clear() {
		if (jsonList != null) {
			jsonList.clear();
			// Refreshing after the clear makes the ListView redraw with zero rows.
			notifyDataSetChanged();
		}
	}

	static class Holder {

		TextView hotelName;
		RoundedCornerImageView itemImage;
		TextView address;
		TextView cashBack;
		TextView cashNumber;
	}
}
