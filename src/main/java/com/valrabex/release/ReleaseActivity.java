/*
 * Shows a form for submitting a new shop listing. initView binds the buttons and eight text
 * fields, and setViewListener needs those views to exist. Publish passes the field texts to
 * ReleaseBO.sendRelease, which checks them and starts the request. The reply reaches
 * ReleaseHandler, which shows a thank-you toast and closes the screen when the JSON parses and
 * contains "state".
 */
package com.valrabex.release;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseActivity extends BaseActivity{
	/**
	 * Gets the reply Message forwarded by ReleaseBO's callback; it is only used on publish clicks.
	 */
	private ReleaseHandler mHandler;
	
	private ReleaseBO releaseBO;
	
	private Button back;
	private Button published;
	private Button cancel;
	private EditText shopName;
	private EditText address;
	private EditText telephone;
	private EditText mobile;
	private EditText person;
	private EditText characteristic;
	private EditText consumption;
	private EditText discountMobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		releaseBO = ReleaseBO.getInstance();
		mHandler = new ReleaseHandler(this);
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.release_discount);
		back = (Button) findViewById(R.id.release_discount_back);
		published = (Button) findViewById(R.id.release_discount_published_discount_button);
		cancel = (Button) findViewById(R.id.release_discount_cancel_button);
		shopName = (EditText) findViewById(R.id.release_discount_shopname_edit);
		address = (EditText) findViewById(R.id.release_discount_address_edit);
		telephone = (EditText) findViewById(R.id.release_discount_telephone_edit);
		mobile = (EditText) findViewById(R.id.release_discount_mobile_edit);
		person = (EditText) findViewById(R.id.release_discount_person_edit);
		characteristic= (EditText) findViewById(R.id.release_discount_characteristic_edit);
		consumption = (EditText) findViewById(R.id.release_discount_per_capita_consumption_edit);
		discountMobile = (EditText) findViewById(R.id.release_discount_mobile_edit);
	}
	
	@Override
	protected void setViewListener() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReleaseActivity.this.finish();
			}
		});
		
		published.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Arguments map by position onto sendRelease: person to contacts, characteristic
				// to feature, consumption to releaser and discountMobile to releaserMobile.
				releaseBO.sendRelease(ReleaseActivity.this, mHandler, shopName.getText().toString(), address.getText().toString(), telephone.getText().toString(), mobile.getText().toString(), person.getText().toString(), characteristic.getText().toString(), consumption.getText().toString(), discountMobile.getText().toString());
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReleaseActivity.this.finish();
			}
		});
	}
	@Override
	protected void setViewValue() {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class ReleaseHandler extends BaseHandler {
		public ReleaseHandler(Context context) {
			super(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = msg.getData().getString("data");
			try {
				JSONObject jsonObject = new JSONObject(data);
				// Only the presence of "state" is required; if it is missing the JSONException
				// path keeps the screen open without a toast.
				jsonObject.getString("state");
				Toast.makeText(ReleaseActivity.this, "商家信息提交成功，谢谢您的参与", Toast.LENGTH_SHORT).show();
				ReleaseActivity.this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
