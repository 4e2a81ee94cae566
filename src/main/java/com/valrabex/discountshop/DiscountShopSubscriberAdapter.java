/*
 * List adapter for the users who received a shop's discount. Each addJsonObject call appends one
 * JSON page, and every row shows the Mobile and SendDateTime fields. The adapter has no method
 * that removes entries, so each page adds to what is already listed.
 */
package com.valrabex.discountshop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrabex.R;

/**
 * 领取过该商家折扣的用户列表
 */
public class DiscountShopSubscriberAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<JSONObject> jsonList = new ArrayList<JSONObject>();

	public DiscountShopSubscriberAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/** 追加一页记录 */
	public void addJsonObject(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject returns null for elements that aren't objects. Those are skipped
			// rather than failing the whole page.
			JSONObject object = array.optJSONObject(i);
			if (object != null) {
				jsonList.add(object);
			}
		}
		// One refresh per page, not one per row.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jsonList.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return jsonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.receive_discount_view_item, null);
		}
		// optString returns "" for a missing field, so a row without Mobile or SendDateTime shows
		// blank text instead of throwing.
		JSONObject object = getItem(position);
		((TextView) convertView.findViewById(R.id.receive_discount_view_item_name))
				.setText(object.optString("Mobile"));
		((TextView) convertView.findViewById(R.id.receive_discount_view_item_time))
				.setText(object.optString("SendDateTime"));
		return convertView;
	}
}
