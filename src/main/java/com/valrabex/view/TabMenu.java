/*
 * A full-width popup holding a grid of icon-and-label cells, used as a bottom menu. The
 * constructor builds the grid, closes the popup when the menu key is released again, and makes the
 * popup focusable so the grid gets that key. Callers supply cells through SetBodyAdapter with a
 * MenuBodyAdapter, add a click listener, and highlight one cell with SetBodySelect.
 */
package com.valrabex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 底部弹出菜单：一行图标+文字的格子
 */
public class TabMenu extends PopupWindow {

	private GridView body;

	public TabMenu(Context context, int columns, int backgroundRes) {
		super(context);
		body = new GridView(context);
		body.setNumColumns(columns);
		body.setGravity(Gravity.CENTER);
		body.setBackgroundResource(backgroundRes);
		// Lets the grid take focus in touch mode so it receives key events.
		body.setFocusableInTouchMode(true);
		// 菜单键再按一次关闭
		body.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the menu key's release while showing closes it; other keys return false and
				// are handled normally.
				if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP && isShowing()) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		setContentView(body);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
	}

	public void SetBodyAdapter(MenuBodyAdapter adapter) {
		body.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		body.setOnItemClickListener(listener);
	}

	/** 把第 index 格的背景设为 colour，其它格透明 */
	public void SetBodySelect(int index, int colour) {
		// Only cells shown as children are changed, and child i is the i-th visible cell, so index
		// counts from the first visible cell.
		for (int i = 0; i < body.getChildCount(); i++) {
			body.getChildAt(i).setBackgroundColor(i == index ? colour : Color.TRANSPARENT);
		}
	}

	/** 菜单格子：图标在上，文字在下 */
	public static class MenuBodyAdapter extends BaseAdapter {

		private Context context;
		private String[] texts;
		private int[] icons;

		public MenuBodyAdapter(Context context, String[] texts, int[] icons) {
			this.context = context;
			this.texts = texts;
			this.icons = icons;
		}

		@Override
		public int getCount() {
			// texts sets the count, so icons needs at least as many entries or getView fails.
			return texts.length;
		}

		@Override
		public Object getItem(int position) {
			return texts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps its children, so only the icon (child 0) and the text (child
			// 1) are rebound.
			LinearLayout cell = (LinearLayout) convertView;
			if (cell == null) {
				cell = new LinearLayout(context);
				cell.setOrientation(LinearLayout.VERTICAL);
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 8, 0, 8);
				cell.addView(new ImageView(context));
				TextView text = new TextView(context);
				text.setGravity(Gravity.CENTER);
				text.setTextColor(Color.WHITE);
				text.setTextSize(12);
				cell.addView(text);
			}
			((ImageView) cell.getChildAt(0)).setImageResource(icons[position]);
			((TextView) cell.getChildAt(1)).setText(texts[position]);
			return cell;
		}
	}
}
