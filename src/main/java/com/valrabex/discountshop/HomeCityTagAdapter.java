/*
 * Grid adapter for the home page's industry tags. setList copies the given CityTag list, with null
 * meaning empty, and each cell shows the tag's getTag text.
 */
package com.valrabex.discountshop;

import java.util.ArrayList;
import java.util.List;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;

/**
 * 首页行业标签的格子适配器
 */
public class HomeCityTagAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * A private copy, so later changes to the caller's list don't reach the grid until setList is
	 * called again.
	 */
	private List<CityTag> list = new ArrayList<CityTag>();

	public HomeCityTagAdapter(BaseActivity activity) {
		this.inflater = LayoutInflater.from(activity);
	}

	public void setList(List<CityTag> tags) {
		list.clear();
		if (tags != null) {
			list.addAll(tags);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CityTag getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout root's layout_ attributes are ignored and
			// the grid's default cell size applies.
			convertView = inflater.inflate(R.layout.activity_home_nav, null);
		}
		TextView button = (TextView) convertView.findViewById(R.id.home_navbtn);
		button.setText(getItem(position).getTag());
		return convertView;
	}
}
