/*
 * Helpers for the Robolectric tests. They open an activity from an intent, read a TextView's text
 * from an activity, dialog or view, flatten an adapter's items into one space-separated string,
 * and read a single value from the app's SQLite database through the activity's appInfo helper.
 * All of them are static and share no state.
 */
package com.valrabex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valrabex.base.BaseActivity;
import com.valrabex.discountshop.CityTag;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Test support: opens screens, reads what a screen shows and what the app stored. */
public final class Screens {
	private Screens() {
	}

	/** Starts the screen an intent names, after checking that it names it. */
	public static <T extends Activity> T open(Class<T> c, Intent i) {
		// The component check comes first, so a test fails on an intent aimed at another screen
		// before that screen is built.
		assertEquals(c.getName(), i.getComponent().getClassName());
		// setup() runs create, start and resume, so the returned activity is already showing its
		// layout.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		// The cast throws ClassCastException if the id names a non-text view; findViewById returns
		// null for an id not in the tree, which throws here.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The cells of a grid or list, space-separated (a city tag by its tag). */
	public static String cells(View grid) {
		Adapter adapter = ((AdapterView<?>) grid).getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			// A CityTag contributes its tag and any other item its toString(); e.g. items 北京, 上海
			// give "北京 上海".
			b.append(i > 0 ? " " : "").append(o instanceof CityTag ? ((CityTag) o).getTag() : o);
		}
		// trim() only strips ends; a blank item still leaves a double space inside.
		return b.toString().trim();
	}

	/** The first column of the first row of a query on the app's database. */
	public static String scalar(BaseActivity a, String sql) {
		// The query runs on the readable database with no selection arguments, so the whole
		// statement must be in sql.
		Cursor c = a.appInfo.getSqlHelper().getReadableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		// Reads column 0 of the row the cursor sits on after moveToFirst.
		String s = c.getString(0);
		c.close();
		return s;
	}
}
