/*
 * Shows a dialog with no window title that lists the strings of a string-array resource. Taps go
 * straight to the given listener; nothing here dismisses the dialog on a tap, so the listener must
 * close it if it should close.
 */
package com.valrabex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valrabex.R;

/**
 * 列表对话框 (layout dialog_list)，列出字符串数组，点击交给监听器
 */
public class ListDiaLog extends Dialog {

	public ListDiaLog(Context context, int arrayRes, AdapterView.OnItemClickListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_list);
		ListView list = (ListView) findViewById(R.id.dialog_list_main);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				context.getResources().getStringArray(arrayRes)));
		list.setOnItemClickListener(listener);
	}
}
