package com.valrabex;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.valrabex.base.BaseActivity;

/** Test support: reads what a screen shows and what the app stored. */
public final class Screens {
	private Screens() {
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The first column of the first row of a query on the app's database. */
	public static String scalar(BaseActivity a, String sql) {
		Cursor c = a.appInfo.getSqlHelper().getReadableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}
}
