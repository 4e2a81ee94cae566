/*
 * Shows a form for reporting errors in one shop's listing, made of category checkboxes and a
 * free-text remark, for the shop id passed in the launching intent. initView binds the views and
 * setViewListener wires them, so it needs initView to have run first or the listener calls fail on
 * null buttons. On submit the checked categories, the remark and the shop id go in a Bundle to
 * ErrorCorrectionBO. The server reply comes back as a Message to the inner handler, which closes
 * the screen once the reply parses and carries a "state" field.
 */
package com.valrabex.release;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCorrectionActivity extends BaseActivity{
	/**
	 * Receives the network reply forwarded by ErrorCorrectionBO's callback; it is only read when
	 * submit is clicked.
	 */
	private ErrorCorrectionHandler mHandler;
	
	private ErrorCorrectionBO errorCorrectionBO;
	
	/**
	 * Comes from the "shopid" extra set by ErrorCorrectionBO.openErrorCorrection; it is 0 when the
	 * extra is missing, and 0 is still sent.
	 */
	private int shopId;
	
	private Button back;
	// 报错信息
	public CheckBox nameError;
	/**
	 * These checkbox fields are public because ErrorCorrectionBO.getInformationError reads their
	 * checked state straight from this activity.
	 */
	public CheckBox telephoneError;
	public CheckBox addressError;
	public CheckBox mapError;
	public CheckBox discountError;
	public CheckBox shopNone;
	public CheckBox shopLie;
	/**
	 * Holds the EditText bound in initView; only getText is used, so the wider TextView type is
	 * enough.
	 */
	private TextView other;
	private Button submit;
	private Button cancel;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		errorCorrectionBO=ErrorCorrectionBO.getInstance();
		shopId = this.getIntent().getIntExtra("shopid", 0);
		mHandler = new ErrorCorrectionHandler(this);
	}

	@Override
	protected void initView() {
		this.setContentView(R.layout.error_correction);
		back = (Button) findViewById(R.id.error_correction_back);
		// 报错信息
		nameError = (CheckBox) findViewById(R.id.error_correction_name_error);
		telephoneError = (CheckBox) findViewById(R.id.error_correction_telephone_error);
		addressError = (CheckBox) findViewById(R.id.error_correction_address_error);
		mapError = (CheckBox) findViewById(R.id.error_correction_map_error);
		discountError = (CheckBox) findViewById(R.id.error_correction_discount_error);
		shopNone = (CheckBox) findViewById(R.id.error_correction_shop_none);
		shopLie = (CheckBox) findViewById(R.id.error_correction_shop_lie);
		other = (EditText) findViewById(R.id.error_correction_other_edit);
		submit = (Button) findViewById(R.id.error_correction_submit__button);
		cancel = (Button) findViewById(R.id.error_correction_cancel_button);
	}

	@Override
	protected void setViewListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ErrorCorrectionActivity.this.finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only three keys are put here, so ErrorCorrectionBO fills city from the user's
				// info and sends the contact fields as empty strings.
				Bundle data=new Bundle();
				String informationError=errorCorrectionBO.getInformationError(ErrorCorrectionActivity.this);
				String otherStr=other.getText().toString();
				data.putString("informationerror", informationError);
				data.putString("other", otherStr);
				data.putInt("shopid", shopId);
				// If no box is checked and the remark is blank, ErrorCorrectionBO shows a toast
				// and sends nothing, and this screen stays open.
				errorCorrectionBO.sendErrorCorrection(ErrorCorrectionActivity.this, mHandler, data);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ErrorCorrectionActivity.this.finish();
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

	private class ErrorCorrectionHandler extends BaseHandler {
		public ErrorCorrectionHandler(Context context) {
			super(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply body is carried as a string under the "data" key of the message bundle.
			String data = msg.getData().getString("data");
			try {
				JSONObject jsonObject = new JSONObject(data);
				// Only the presence of "state" is checked, not its value. If it is missing,
				// JSONException skips the toast and finish, and the screen stays open.
				jsonObject.getString("state");
				Toast.makeText(ErrorCorrectionActivity.this, "提交成功，谢谢您的参与我们会及时纠正", Toast.LENGTH_SHORT).show();
				ErrorCorrectionActivity.this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
