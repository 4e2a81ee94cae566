/*
 * Hotel search form: the user picks a city through HotelBookingCityList, check-in and check-out
 * dates through DateActivity, an optional price range on a RangeSeekBar and an optional hotel
 * name. Search then opens HotelBookingList with these values in a Bundle. Picked cities and dates
 * come back through onActivityResult, told apart by the two request codes. Prices live in minprice
 * and maxprice, and the dates shown on the two buttons are kept in inTime and leaveTime for
 * validation. The dates sent to the list are instead read from the default SharedPreferences keys
 * ruzhu and lidian.
 */
package com.valrabex.hotelbooking;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.date.DateActivity;
import com.valrabex.view.RangeSeekBar;

import java.util.Calendar;

public class HotelBooking extends BaseActivity {

	private RelativeLayout  city;
	private LinearLayout 	comingAll;
	private LinearLayout 	leaveAll;
	private Button 			comingLayout;
	private Button 			leaveLayout;
	private Button 			any, determine;
	private LinearLayout 	rmbLayout;
	private LinearLayout	arrowRela;
	private LinearLayout 	changeLayout;
	private EditText	 	changeEdit;
	private TextView	 	comingText;
	private TextView	 	comingWeek;
	private TextView 		comingMonth;
	private TextView 		comingDay;
	private TextView 		leaveWeek;
	private TextView 		leaveMonth;
	private TextView 		leaveDay;
	private TextView	 	cityText;
	private TextView	 	rmbText;
	private TextView		fanwei;
	private Button 		  	back, search;					// 返回按钮
	/**
	 * Same values as the state extra put in the date requests below, 0 for check-in and 1 for
	 * check-out, though the listeners use the literals.
	 */
	private final int       CKECK_IN = 0;
	private final int       CKECK_OUT = 1;
	/**
	 * Request codes that onActivityResult uses to tell a city result from a date result.
	 */
	private final static int SHOW_SUBACTIVITY = 1;
	private final static int SHOW_RILIACTIVITY = 2;

	private RangeSeekBar<Integer> rangeSeekBar;
	
	private String cityName = null;
	private String cityID = null;
	private int    minprice = 0;
	private int    maxprice = 0;
	private String hn = null;
	
	/**
	 * The date texts currently shown on the two buttons; compareStrToInt checks these before a
	 * search.
	 */
	private String inTime = null;
	private String leaveTime = null;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.get(Calendar.MONTH);
		// Captures the initial button texts, so a search made before any date is picked is still
		// validated against them.
		inTime = comingLayout.getText().toString();
		leaveTime = leaveLayout.getText().toString();
	}

	protected void initView() {
		setContentView(R.layout.hotelbooking);
		
		
		this.comingAll 		= (LinearLayout) findViewById(R.id.hotel_coming_all);
		this.leaveAll 		= (LinearLayout) findViewById(R.id.hotel_leave_all);
		this.comingLayout 	= (Button) findViewById(R.id.hotel_coming_layout);
		this.leaveLayout 	= (Button) findViewById(R.id.hotel_leave_layout);
		this.rmbLayout      = (LinearLayout) findViewById(R.id.hotel_rmb_layout);
		this.changeLayout   = (LinearLayout) findViewById(R.id.hotel_change_layout);
		this.city 		    = (RelativeLayout) findViewById(R.id.hotel_city_relay);
		this.cityText 	    = (TextView) findViewById(R.id.hotel_city_text);
		this.rmbText        = (TextView) findViewById(R.id.hotel_rmb_text);
		this.changeEdit     = (EditText) findViewById(R.id.hotel_change_edit);
		this.back 		    = (Button) findViewById(R.id.hotel_back);
		this.search 	    = (Button) findViewById(R.id.hotel_search_button);
		this.comingWeek 	= (TextView) findViewById(R.id.hotel_week1);
		this.leaveWeek 	    = (TextView) findViewById(R.id.hotel_week2);
		this.arrowRela      = (LinearLayout) findViewById(R.id.arrow_Rela);
		this.any            = (Button) findViewById(R.id.hotelbooking_any);
		this.determine      = (Button) findViewById(R.id.hotelbooking_determine);
		this.fanwei			= (TextView) findViewById(R.id.hotelbooking_fanwei);
		this.rangeSeekBar   = (RangeSeekBar<Integer>)findViewById(R.id.hotelbooking_seekbar);
		
		
	}

	protected void setViewValue() {
	}

	protected void setViewListener() {
		// Two handles to the same default preferences, one read for the check-in date and one for
		// the check-out date.
		final SharedPreferences mPerferences1 = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences mPerferences2 = PreferenceManager.getDefaultSharedPreferences(this);
		
		// 返回
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();// 结束Activity
			}
		});
				
		//自定义SeekBar
		rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                System.out.println("最小值："+ minValue + "最大值：" + maxValue);
                // Example: a range of 100 to 300 shows 100~300元 here; rmbText takes this text only
                // when the confirm button is pressed.
                fanwei.setText(minValue+"~"+maxValue+"元");
                // These stay 0 until the bar reports a change. Choosing 不限 resets them to 0.
                minprice	= minValue;
        		maxprice	= maxValue;
            }
        });
		/*
		 * 选择城市 事件
		 */
		city.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HotelBooking.this,HotelBookingCityList.class);
				startActivityForResult(intent, HotelBooking.SHOW_SUBACTIVITY);
			}
		});
		
		/*
		 * 入住时间 事件
		 */
		comingAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				Intent i = new Intent(HotelBooking.this, DateActivity.class);	
				Bundle bundle = new Bundle();
				// State 0 marks this as the check-in request; the result returns to
				// onActivityResult under SHOW_RILIACTIVITY.
				bundle.putInt("state", 0);
				i.putExtras(bundle);
				startActivityForResult(i, HotelBooking.SHOW_RILIACTIVITY);
				
				System.out.print("comingLayout+++++++++++");
			}
		});
		
		//hotel_coming_layout刚进界面的显示
		inTime = comingLayout.getText().toString();
		comingLayout.setText(inTime);
		
		/*
		 * 离店时间 事件
		 */
		leaveAll.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(HotelBooking.this,DateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("state", 1);
				// Both date buttons share one request code, so onActivityResult tells the answers
				// apart only by which extras come back.
				bundle.putString("inTime", inTime);
				i.putExtras(bundle);
				
				startActivityForResult(i, HotelBooking.SHOW_RILIACTIVITY);
				
				System.out.print("leaveLayout+++++++++++");
			}
		});
		//hotel_leave_layout刚进界面的显示
		leaveTime = leaveLayout.getText().toString();
		leaveLayout.setText(leaveTime);
		/*
		 * 搜索 按钮 事件
		 */
		search.setOnClickListener(new View.OnClickListener() {
			// 跳转到 酒店列表
			public void onClick(View v) {
				
				// A city text still equal to its placeholder means no city has been picked, so the
				// search is refused.
				if (cityText.getText().toString().compareTo("请选择城市") == 0) {
					Toast.makeText(appInfo, "请先选择城市再进行搜索", Toast.LENGTH_SHORT).show();
				}
				else if ( compareStrToInt(inTime, leaveTime)){//入住时间不能大于离店时间
					Toast.makeText(appInfo, "请选择正确的入住和离店时间", Toast.LENGTH_SHORT).show();
				}else {
					// 实例化Intent 
					Intent intent = new Intent(HotelBooking.this,HotelBookingList.class);
					Bundle bundle = new Bundle();
					bundle.putString("cityName", cityName);
					bundle.putString("cityID", cityID);
					bundle.putInt("minprice", minprice);
					bundle.putInt("maxprice", maxprice);
					
					// hn is the typed hotel name and may be empty; it is read at search time, not
					// on each edit.
					hn = changeEdit.getText().toString();
					bundle.putString("hn", hn);
					
					//入住时间和离店时间
					
					String inTime = mPerferences1.getString("ruzhu", "");
					bundle.putString("inTime", inTime);
					String leaveTime = mPerferences2.getString("lidian", "");
					bundle.putString("leaveTime", leaveTime);
					
					Calendar mCalendar = Calendar.getInstance();
					String midIn = mPerferences1.getString("ruzhu", "");
					int mYear = mCalendar.get(Calendar.YEAR);
					// The year-prefixed value only updates this local. The bundle already holds the
					// stored value without the year.
					inTime = new StringBuilder().append(mYear).append("-").append(midIn).toString();
					Log.v("adapter", "aaaaaaaaaaaaa" + inTime + leaveTime);
					
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		//清除edit文本
		changeEdit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				String str;
				EditText edittext;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						edittext = (EditText) v;
						str = edittext.getHint().toString();
						// The hint is kept in the tag before it is cleared on touch; returning
						// false lets the EditText still handle the touch, taking focus and placing
						// the cursor.
						edittext.setTag(str);
						edittext.setHint("");
					}break;
				}
				return false;
			}
		});
		
		/*
		 * 人民币 事件
		 */
		rmbLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The price panel opens here and closes through either 不限 or 确定, which both hide
				// it.
				arrowRela.setVisibility(View.VISIBLE);
			}
		});
		
		/*
		 * 不限 事件
		 */
		any.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rmbText.setText("不限");
				minprice = 0;
				maxprice = 0;
				arrowRela.setVisibility(View.GONE);
			}
		});
		
		/*
		 * 确定 事件
		 */
		determine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only copies the label; minprice and maxprice already hold the values set by the
				// seek bar listener.
				rmbText.setText(fanwei.getText());
				arrowRela.setVisibility(View.GONE);
			}
		});
	}

	/*
	 * 返回键结束Activity
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back always finishes the activity and consumes the key; other keys get the default
			// handling.
			finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * 选择城市和日期的回调
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SHOW_SUBACTIVITY:
			if (resultCode == Activity.RESULT_OK) {
				cityName = data.getStringExtra("cityName");
				// cityID is overwritten even when the extra is missing, but the label changes only
				// when a name comes back.
				cityID = data.getStringExtra("cityID");
				if (cityName != null) {
					cityText.setText(cityName);
				}
			}
			break;
		case SHOW_RILIACTIVITY: 
			if (resultCode == Activity.RESULT_OK){
				// A missing extra keeps the earlier date, so a result carrying only one of the two
				// dates leaves the other unchanged.
				inTime = data.getStringExtra("inTime") != null ? data.getStringExtra("inTime") : inTime;
				leaveTime = data.getStringExtra("leaveTime") != null ? data.getStringExtra("leaveTime") : leaveTime;
				if (inTime != null) {
					comingLayout.setText(inTime);
				}
				if (leaveTime != null) {
					leaveLayout.setText(leaveTime);
				}
			}
			break;
		default:
			break;
		}
	}
	
	//获取值比较入住和离店时间大小
	public Boolean compareStrToInt(String time1, String time2){	
		// Returns true only when time1 is later than time2. The MM-dd texts are compared as
		// numbers without the dashes ("12-03" is 1203), and one earlier than today counts as next
		// year, as in DateActivity. Equal times and any null give false, and non-digit text throws
		// NumberFormatException.
		boolean rel = false;
		if (time1 != null && time2 != null)	{
			
			String midStr1 = time1.replace("-", "");
			String midStr2 = time2.replace("-", "");
			
			Log.v("bendi", "time=" +midStr1+"---"+ midStr2);
			int int1 =Integer.parseInt(midStr1);
			int int2 =Integer.parseInt(midStr2);
			
			Calendar today = Calendar.getInstance();
			int now = (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
			// Example: today is 06-15, so now is 615; a check-in of 01-10 becomes 10110 and a
			// check-out of 12-20 stays 1220, so 10110 > 1220 and the pair is rejected.
			if (int1 < now) int1 += 10000;
			if (int2 < now) int2 += 10000;
			Log.v("bendi", "int="+ int1 +"---" + int2);
			if (int1 > int2)
				rel = true;
			else
				rel = false;
				
		} else{
			rel = false;
		}
		
		return rel;
	}
	
}
