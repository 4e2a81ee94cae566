/*
 * Month calendar for picking a check-in or check-out day. Days are compared as yyyyMMdd integers
 * built by key. minKey, set once in initView, is today or the day after check-in, and enabled
 * rejects and greys out anything earlier. month always holds the first of the shown month; offset,
 * dayAt and DayAdapter all derive the cells from it, so prev and next only move month and refresh.
 * A pick is saved to preferences and returned in the result Intent.
 */
package com.valrabex.date;

import java.util.Calendar;
import java.util.Locale;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;

/**
 * 日历：state 0 选择入住日期，state 1 选择离店日期(晚于传入的inTime)。
 * 结果为 MM-dd，同时存入默认SharedPreferences的 ruzhu / lidian。
 */
public class DateActivity extends BaseActivity {
	private Button back, prev, next;
	private TextView title;
	private GridView gridView;
	private DayAdapter adapter;

	private int state;
	private String inTime;
	/** 显示的月份(1号) */
	private Calendar month;
	/** 可选的最早日期 yyyyMMdd */
	private int minKey;

	@Override
	protected void initView() {
		setContentView(R.layout.date);
		back = (Button) findViewById(R.id.date_back);
		prev = (Button) findViewById(R.id.btn_prev_month);
		next = (Button) findViewById(R.id.btn_next_month);
		title = (TextView) findViewById(R.id.tv_month);
		gridView = (GridView) findViewById(R.id.gridview);

		// Defaults to 0, the check-in mode, when the extra is absent.
		state = getIntent().getIntExtra("state", 0);
		inTime = getIntent().getStringExtra("inTime");
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based and key adds one. For year Y, MONTH 2 and day 5, the key is
		// Y*10000+305.
		minKey = key(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		// 离店须晚于入住；inTime无年份，早于今天则视为明年
		if (state == 1 && inTime != null && inTime.matches("\\d{2}-\\d{2}")) {
			// Removing the dash turns MM-dd into MMdd, so 03-05 becomes 305, which is added to
			// this year's Y*10000.
			int in = now.get(Calendar.YEAR) * 10000 + Integer.parseInt(inTime.replace("-", ""));
			// A check-in before today is taken as next year (+10000). The +1 keeps check-in day
			// itself out. For 03-31 the minimum is Y0332: not a real day, but it still sorts
			// between Y0331 and Y0401, so April 1 is allowed. For 12-31, Y1232 sorts below next
			// year's keys.
			minKey = (in < minKey ? in + 10000 : in) + 1;
		}
		month = Calendar.getInstance();
		// Day 1 lets offset read the weekday of the first, and keeps add(MONTH) from clamping a
		// day such as 31.
		month.set(Calendar.DAY_OF_MONTH, 1);
		adapter = new DayAdapter();
		gridView.setAdapter(adapter);
		// showMonth(0) sets the title for the current month without moving.
		showMonth(0);
	}

	private static int key(int year, int month, int day) {
		return year * 10000 + (month + 1) * 100 + day;
	}

	private void showMonth(int add) {
		month.add(Calendar.MONTH, add);
		// %02d pads the month, so March shows as 03.
		title.setText(String.format(Locale.CHINA, "%d年%02d月",
				month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
		adapter.notifyDataSetChanged();
	}

	/** 第一天之前的空格数 */
	private int offset() {
		// Weeks start on Sunday. A month beginning on Wednesday (DAY_OF_WEEK 4) gets 3 blank
		// cells.
		return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	/** 位置对应的日，空格为0 */
	private int dayAt(int position) {
		// With offset 3, position 3 is day 1, and positions 0 to 2 return 0; positions past the
		// last day also return 0.
		int day = position - offset() + 1;
		return day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
	}

	private boolean enabled(int day) {
		// Blank cells (0) are never enabled. Otherwise the cell's key must be at least minKey.
		return day > 0 && key(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day) >= minKey;
	}

	@Override
	protected void setViewListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(-1);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(1);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int day = dayAt(position);
				if (day == 0) {
					return;
				}
				if (!enabled(day)) {
					Toast.makeText(DateActivity.this, state == 0 ? "入住日期不能早于今天"
							: "离店日期须晚于入住日期", Toast.LENGTH_SHORT).show();
					return;
				}
				// The result carries no year, for example 03-05. When it returns as inTime,
				// initView infers the year.
				String date = String.format(Locale.CHINA, "%02d-%02d", month.get(Calendar.MONTH) + 1, day);
				String pref = state == 0 ? "ruzhu" : "lidian";
				// commit writes synchronously, so the value is stored before finish returns
				// control to the caller.
				PreferenceManager.getDefaultSharedPreferences(DateActivity.this).edit()
						.putString(pref, date).commit();
				// 另一个日期原样带回，调用方两项都会读取
				Intent result = new Intent();
				if (state == 0) {
					result.putExtra("inTime", date);
					// Taken from the stored lidian. It is null if no check-out has ever been
					// picked.
					result.putExtra("leaveTime", PreferenceManager
							.getDefaultSharedPreferences(DateActivity.this).getString("lidian", null));
				} else {
					// The inTime extra received on entry, passed back unchanged and possibly null.
					result.putExtra("inTime", inTime);
					result.putExtra("leaveTime", date);
				}
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}

	@Override
	protected void setViewValue() {
	}

	/** 日期格子 */
	private class DayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Blanks plus days: offset 3 with 31 days gives 34 cells. No trailing blanks complete
			// the last week.
			return offset() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public Integer getItem(int position) {
			return dayAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DateActivity.this).inflate(R.layout.date_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.date_item_text);
			int day = dayAt(position);
			text.setText(day > 0 ? String.valueOf(day) : "");
			// Dark grey for selectable days and light grey otherwise. Blank cells also get light
			// grey because enabled(0) is false.
			text.setTextColor(enabled(day) ? 0xFF333333 : 0xFFBBBBBB);
			return convertView;
		}
	}
}
