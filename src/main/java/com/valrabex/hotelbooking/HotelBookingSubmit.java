/*
 * Collects one to ten guest names, a mobile number and an optional late-arrival time, then submits
 * a hotel booking order. The room, plan and hotel ids and the stay dates come from the launching
 * Intent's extras. The add and reduce buttons keep the counter text, the num field, the visibility
 * of name2 to name10 and listName in step. The booking button joins the names and calls
 * HotelBookingBO.sendOrderform with SendOrderFormHandler, whose handleMessage reports the result
 * and clears isSending. The late time is chosen in HotelBookingSubmitTimeList and comes back
 * through onActivityResult.
 */
package com.valrabex.hotelbooking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelBookingSubmit extends BaseActivity {
	
	private HotelBookingSubmitTimeList timelist;
	
	private TextView mTextView;
	/** 增加按钮 */
	private ImageView add;
	/** 减少按钮 */
	private ImageView reduce;
	/** 返回按钮 */
	private Button back;
	
	private EditText name2;
	private EditText telephone;
	private EditText name1;
	private EditText name3;
	private EditText name4;
	private EditText name5;
	private EditText name6;
	private EditText name7;
	private EditText name8;
	private EditText name9;
	private EditText name10;
	/**
	 * Holds only the extra name fields currently shown, in the order they were revealed; name1 is
	 * never in it, so the guest string is always name1 followed by these.
	 */
	private List<EditText> listName = new ArrayList<EditText>();
	private Button booking;
	/** 切换城市按钮 */
	private Button changeCity;
	/** 显示入住的人数 */
	private TextView number;
	/**
	 * Room count sent as rm; it starts at 1 to match the "1" written into the counter in initView.
	 */
	private int num = 1;
	private LinearLayout sumbitTmeLayout;
	private TextView timeSet;

	private HotelBookingBO hotelBookingBO;

	/** 预定提交结果处理Handler */
	private SendOrderFormHandler handler = null;
	
	/**
	 * Blocks duplicate submissions: it is set before sending and cleared on every path that does
	 * not send, and on every outcome in SendOrderFormHandler.
	 */
	private Boolean isSending = false;
	
	//晚到时间
	private String lateTime = null;
	/**
	 * Request code for the late-time picker; onActivityResult switches on resultCode only, so this
	 * value is not checked there.
	 */
	private static final int SHOW_LISTACTIVITY = 1;
	
	@Override
	protected void initView() {
		setContentView(R.layout.hotelbooking_submit);
		back = (Button) findViewById(R.id.hotelsumbit_back);
		reduce = (ImageView) findViewById(R.id.reduce);
		add = (ImageView) findViewById(R.id.add);
		sumbitTmeLayout = (LinearLayout)findViewById(R.id.hotel_sumbit_time_layout);
		timeSet = (TextView)findViewById(R.id.hotel_submit_time_set);
		number = (TextView) findViewById(R.id.number);
		telephone = (EditText) findViewById(R.id.telephone_edit);
		booking = (Button) findViewById(R.id.hotel_booking_button);

		name1 = (EditText) findViewById(R.id.name_edit1);
		name2 = (EditText) findViewById(R.id.name_edit2);
		name3 = (EditText) findViewById(R.id.name_edit3);
		name4 = (EditText) findViewById(R.id.name_edit4);
		name5 = (EditText) findViewById(R.id.name_edit5);
		name6 = (EditText) findViewById(R.id.name_edit6);
		name7 = (EditText) findViewById(R.id.name_edit7);
		name8 = (EditText) findViewById(R.id.name_edit8);
		name9 = (EditText) findViewById(R.id.name_edit9);
		name10 = (EditText) findViewById(R.id.name_edit10);
		// The counter text is the value both click listeners parse, so it must start as a valid
		// integer.
		number.setText("1");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){		
			 super.onCreate(savedInstanceState);
		     
		     hotelBookingBO = HotelBookingBO.getInstance();
		     
		     // The handler is created here and passed to every sendOrderform call, so booking
		     // results arrive in its handleMessage.
		     handler = new SendOrderFormHandler(this);
	}
	
	@Override
	protected void setViewListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-reads the count from the counter text, so the field and the display cannot
				// drift apart.
				num = Integer.valueOf(number.getText().toString());
				num -= 1;
				number.setText(Integer.toString(num));
				add.setClickable(true);

				// Each branch hides the field that was just dropped; going from 3 to 2 hides name3
				// and removes it from listName. At 1, reduce is disabled, so the count stays at
				// least 1.
				if (num == 1) {
					name2.setVisibility(View.GONE);
					listName.remove(name2);
					reduce.setClickable(false);
				}
				if (num == 2) {
					name3.setVisibility(View.GONE);
					listName.remove(name3);
				}
				if (num == 3) {
					name4.setVisibility(View.GONE);
					listName.remove(name4);
				}
				if (num == 4) {
					name5.setVisibility(View.GONE);
					listName.remove(name5);
				}
				if (num == 5) {
					name6.setVisibility(View.GONE);
					listName.remove(name6);
				}
				if (num == 6) {
					name7.setVisibility(View.GONE);
					listName.remove(name7);
				}
				if (num == 7) {
					name8.setVisibility(View.GONE);
					listName.remove(name8);
				}
				if (num == 8) {
					name9.setVisibility(View.GONE);
					listName.remove(name9);
				}
				if (num == 9) {
					name10.setVisibility(View.GONE);
					listName.remove(name10);
				}
			}
		});
		// Disabled at start because the count begins at 1.
		reduce.setClickable(false);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				num = Integer.valueOf(number.getText().toString());
				num += 1;
				number.setText(Integer.toString(num));
				reduce.setClickable(true);

				// Going from 1 to 2 shows name2 and appends it to listName; reaching 10 disables
				// add, which caps the count at ten.
				if (num == 2) {
					name2.setVisibility(View.VISIBLE);
					listName.add(name2);
				}
				if (num == 3) {
					name3.setVisibility(View.VISIBLE);
					listName.add(name3);
				}
				if (num == 4) {
					name4.setVisibility(View.VISIBLE);
					listName.add(name4);
				}
				if (num == 5) {
					name5.setVisibility(View.VISIBLE);
					listName.add(name5);
				}
				if (num == 6) {
					name6.setVisibility(View.VISIBLE);
					listName.add(name6);
				}
				if (num == 7) {
					name7.setVisibility(View.VISIBLE);
					listName.add(name7);
				}
				if (num == 8) {
					name8.setVisibility(View.VISIBLE);
					listName.add(name8);
				}
				if (num == 9) {
					name9.setVisibility(View.VISIBLE);
					listName.add(name9);
				}
				if (num == 10) {
					name10.setVisibility(View.VISIBLE);
					listName.add(name10);
					add.setClickable(false);
				}
			}
		});
		
		// 发送订单提交
		booking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extras = getIntent().getExtras();
				// Nothing happens if there are no extras or if a submission is already in flight.
				if ((extras != null) && (!isSending)){
					
					isSending = true;
					
					// Bundle.getInt returns 0 for a missing key, so a missing planid fails the
					// planid > 0 check below and no order is sent.
					int rid = extras.getInt("rid");
					int planid = extras.getInt("planid");
					int hid = extras.getInt("hid");
					String inTime = extras.getString("inTime");
					String leaveTime = extras.getString("leaveTime");
					String mobile = telephone.getText().toString();
					String guest = "";
					// The first name is required; if it is empty the flag is reset and no order is
					// sent.
					if (name1.getText().toString().length()>0){
						guest = name1.getText().toString();
						//获得订房人的姓名
						for (int i = 0 ; i < listName.size() ; i++){
							// With name1 "A" and two shown fields holding "B" and "C", guest
							// becomes "A,B,C". An empty shown field still adds a comma.
							guest += ("," + listName.get(i).getText().toString());
						}
						Log.v("adapter", "planid=" + planid);
						Log.v("adapter", "hid=" + hid);
						Log.v("adapter", "rid=" + rid);
						Log.v("adapter", "intime=" + inTime);
						Log.v("adapter", "leavetime=" + leaveTime);
						
						if (planid > 0 ){
							
							// If no time was picked, 18:00 is stored in the field, so later
							// submissions reuse it.
							if (lateTime == null ){
								//如果晚点时间为空,则晚点时间默认 6 点
								lateTime = "18:00";
							}
							//发送订单
							hotelBookingBO.sendOrderform(hid, rid, planid, inTime, leaveTime, lateTime, num, guest, mobile, handler);
						}else{
							isSending = false;
						}
					}else{
						isSending = false;
					}
				}
			}
		});
		
		//选择晚到时间
		sumbitTmeLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HotelBookingSubmit.this,HotelBookingSubmitTimeList.class);
				// The picked time comes back through onActivityResult under the "lateTime" extra.
				startActivityForResult(intent,SHOW_LISTACTIVITY);
			}
		});
	}
	@Override
	protected void setViewValue() {
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK replaces lateTime with the returned extra and shows it only when it is
		// non-null. Cancel leaves the earlier choice in place.
		switch (resultCode){
			case Activity.RESULT_OK :
			{
				//如果是返回的是按了确定按键
				lateTime = data.getStringExtra("lateTime");
				if (lateTime != null ){
					timeSet.setText(lateTime);
				}
			}
			break;
			case Activity.RESULT_CANCELED:
			{
				//如果是按了取消按键
				
			}
			break;
			default:break;
		}
	}
	
	/**
	 * 显示提交订单返回结果的Handler
	 * 
	 */
	private class SendOrderFormHandler extends BaseHandler {
		public SendOrderFormHandler(Context context) {
			super(context);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.v("hotel",msg.toString());
			Bundle data = msg.getData();
			String result = data.getString("data");
			Log.v("adapter",result);
			try {
				// A non-empty post_info counts as success and closes the screen. An empty value, a
				// missing key or unparsable text all show the failure toast and re-enable booking.
				JSONObject hotelJson = new JSONObject(result);
				String post_info = hotelJson.getString("post_info");
				if ( post_info.length() > 0 ){
					Toast.makeText(appInfo,"预订成功,请注意接收短信" , Toast.LENGTH_SHORT).show();
					isSending = false;
					finish();
				}else{
					Toast.makeText(appInfo,"预订失败,请检查信息", Toast.LENGTH_SHORT).show();
					isSending = false;
				}
				Log.v("adapter","post_info="+post_info);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(appInfo,"预订失败,请检查信息", Toast.LENGTH_SHORT).show();
				isSending = false;
			}
		}
	}
	
}
