/*
 * Supplies city rows to a list in HotelBookingCityList and lets the user pick one. addJsonObject
 * appends every object of a JSON array to allList, then showAllListView copies allList into
 * jsonList. jsonList is the list that getCount, getItem and getView actually use.
 * showListViewBykeyWords rebuilds jsonList from allList with only the entries whose cName contains
 * the keyword. Tapping a row returns its cityName and cityID to the hosting activity as RESULT_OK
 * and finishes that activity.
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
import android.widget.TextView;

import com.valrabex.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市列表适配器
 * */
public class HotelCityListAdapter extends BaseAdapter {
	/** 使用XML文件生成view的工具类 */
	private LayoutInflater inflater = null;
	/** 存放相应JSON对象的List列表 */
	private List<JSONObject> jsonList = null;

	/**
	 * The unfiltered store of every city added so far; filtering reads from it and writes only to
	 * jsonList.
	 */
	private List<JSONObject> allList = null;

	/** 此适配器所对应的Context的对象 */
	private Context context;

	/**
	 * Taking HotelBookingCityList rather than any Context is what makes the later cast in the
	 * click listener hold.
	 */
	public HotelCityListAdapter(HotelBookingCityList context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// 定义JSON存放的List对象
		this.jsonList = new ArrayList<JSONObject>();

		this.allList = new ArrayList<JSONObject>();
	}

	/**
	 * 获得列表项的个数
	 */
	@Override
	public int getCount() {
		Log.v("hotelMessage", Integer.toString(jsonList.size()));
		return jsonList != null ? jsonList.size() : 0;
	}

	/**
	 * 获得列表指定位置的项目对象
	 */
	@Override
	public JSONObject getItem(int position) {
		JSONObject object = null;
		// A negative or out-of-range position returns null instead of throwing.
		if (jsonList != null && position >= 0
				&& jsonList.size() > position) {
			object = jsonList.get(position);
		}
		return object;
	}

	/**
	 * 获得指定位置项目的id号
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 向适配器中增加JSONObject
	 * 
	 * @param jsonArray
	 *            需要增加的JSONArray
	 * @throws JSONException
	 */
	public void addJsonObject(JSONArray jsonArray) throws JSONException {
		if (jsonArray == null || jsonList == null) {
			return;
		}
		// getJSONObject throws for a non-object element. Objects added before it remain in
		// allList, but showAllListView is not reached, so the display is not refreshed.
		for (int index = 0; index < jsonArray.length(); index++) {

			JSONObject jsonObject = jsonArray.getJSONObject(index);
			allList.add(jsonObject);
		}
		showAllListView();
		Log.v("hotelMessage", "加入" + Integer.toString(jsonList.size()));
	}

	public void showAllListView() {
		jsonList.clear();
		// jsonList gets a copy of the references rather than sharing the list, so a later filter
		// can clear jsonList without losing the cities in allList.
		jsonList.addAll(allList);
		notifyDataSetChanged();
	}

	public void showListViewBykeyWords(String keyWords) {
		String cityName;
		jsonList.clear();
		if (allList != null) {
			for (int i = 0; i < allList.size(); i++) {
				JSONObject jsonObject = allList.get(i);
				try {
					cityName = jsonObject.getString("cName");
					// A keyword of " ab " is trimmed to "ab" and matches "xaby". An empty keyword
					// matches every city. Entries without cName are logged and left out.
					if (cityName.contains(keyWords.trim())) {
						jsonList.add(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			notifyDataSetChanged();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// 如果没有可重用的View对象，则生成一个新的
		if (convertView == null) {
			// 制作一个view
			convertView = inflater.inflate(R.layout.hotelbooking_citylist_item, null);
			holder = new Holder();
			// 显示城市名
			holder.item = (TextView) convertView.findViewById(R.id.hotel_citylist_item);
			holder.item.setClickable(true);
			// 将holder作为响应的tag
			convertView.setTag(holder);
		} else {
			// 重用返回的view对象
			holder = (Holder) convertView.getTag();
		}

		// 取出对应Position的对象
		JSONObject jsonObject = getItem(position);
		Log.v("hotelMessage", "json:" + jsonObject.toString());
		try {
			// 先获得城市名，方便后面的方法调用
			final String cityName = jsonObject.getString("cName");

			holder.item.setText(cityName);

			final String cityID = jsonObject.getString("cid");

			// A new listener is set on every bind, replacing any listener left on a recycled view,
			// so a tap always carries the city of the current row.
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("cityName", cityName);
					bundle.putString("cityID", cityID);
					intent.putExtras(bundle);
					// 选中的城市返回给打开城市列表的HotelBooking
					((HotelBookingCityList) context).setResult(HotelBookingCityList.RESULT_OK, intent);
					((HotelBookingCityList) context).finish();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 存储城市列表项视图的holder
	 * 
	 */
	static class Holder {
		/** 显示城市的名字 */
		TextView item;
	}
}
