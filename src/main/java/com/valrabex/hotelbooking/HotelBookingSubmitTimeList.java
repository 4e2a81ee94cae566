/*
 * Shows a list of latest arrival times and returns the one tapped to the screen that opened it.
 * initView builds the labels into times and binds them to the list. The click handler set in
 * setViewListener reads times, so it depends on initView having filled it first. A tap puts the
 * chosen label in the lateTime extra with RESULT_OK and closes the screen.
 */
package com.valrabex.hotelbooking;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;

/**
 * 最晚到店时间列表，选中后以 lateTime 返回
 */
public class HotelBookingSubmitTimeList extends BaseActivity {
	private ListView listView;
	private List<String> times;

	@Override
	protected void initView() {
		setContentView(R.layout.hotelbooking_submit_timelist);
		listView = (ListView) findViewById(R.id.time_list);
		times = new ArrayList<String>();
		// Inclusive bounds give seven entries, 18:00 through 24:00; hour 24 stays 24:00 and never
		// wraps to 0:00.
		for (int hour = 18; hour <= 24; hour++) {
			times.add(hour + ":00");
		}
		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.hotelbooking_submit_timelist_item, times));
	}

	@Override
	protected void setViewListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				result.putExtra("lateTime", times.get(position));
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}

	@Override
	protected void setViewValue() {
	}
}
