/*
 * Grid adapter for the compass page's tags with single selection. selected holds one position;
 * setSelected moves it, and getSelected returns its tag, or an empty string meaning no tag filter.
 * getView paints the selected cell orange with white text and the rest light grey with dark text.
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
 * 罗盘页的标签格子，选中的标签高亮
 */
public class WhereDialTagAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> list = new ArrayList<String>();
	/** 选中位置，-1为未选 */
	private int selected = -1;

	public WhereDialTagAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setList(List<String> tags) {
		list.clear();
		if (tags != null) {
			list.addAll(tags);
		}
		// A selection past the new list's end is dropped, so 5 with 3 tags becomes -1. A smaller
		// index is kept even though it may now point to a different tag.
		if (selected >= list.size()) {
			selected = -1;
		}
		notifyDataSetChanged();
	}

	public void setSelected(int position) {
		// position must be -1 or inside the list; otherwise getSelected throws
		// IndexOutOfBoundsException.
		selected = position;
		notifyDataSetChanged();
	}

	/** 选中的标签，未选时为空串(不限标签) */
	public String getSelected() {
		return selected >= 0 ? list.get(selected) : "";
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
			convertView = inflater.inflate(R.layout.compass_item, null);
		}
		TextView button = (TextView) convertView.findViewById(R.id.compass_item_button);
		button.setText(getItem(position));
		boolean on = position == selected;
		// Both the background and the text colour are set on every call because recycled views
		// keep the previous cell's colours.
		button.setBackgroundColor(on ? 0xFFE8641B : 0xFFF2F2F2);
		button.setTextColor(on ? 0xFFFFFFFF : 0xFF333333);
		return convertView;
	}
}
