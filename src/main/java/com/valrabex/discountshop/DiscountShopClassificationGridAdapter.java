/*
 * Grid adapter for the sub-category labels on the category page. It keeps its own copy of the
 * strings; setList and clear replace that copy and refresh the grid, and getView binds one label
 * per cell.
 */
package com.valrabex.discountshop;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrabex.R;

/**
 * 分类页的小分类格子适配器
 */
public class DiscountShopClassificationGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/** 自己的副本：clear()不能清掉传入的分类数据 */
	private List<String> list = new ArrayList<String>();

	public DiscountShopClassificationGridAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/** null 为空列表 */
	public void setList(List<String> tabs) {
		// Entries are replaced, not appended, and a null argument leaves the grid empty.
		list.clear();
		if (tabs != null) {
			list.addAll(tabs);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when none is recycled, and only the text is rebound on
			// reuse.
			convertView = inflater.inflate(R.layout.classification_list_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.classification_list_item_text);
		text.setText(getItem(position));
		return convertView;
	}
}
