/*
 * A confirm dialog with no window title, showing a title, a message, and OK and cancel buttons
 * whose labels and actions callers can set. Cancel dismisses by default. setCancelListener
 * replaces that handler, so a custom cancel action must dismiss the dialog itself if it should
 * close.
 */
package com.valrabex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valrabex.R;

/**
 * 确定/取消对话框 (layout dialog_ok)，取消默认关闭对话框
 */
public class OkCancelDiaLog extends Dialog {

	private TextView title;
	private TextView message;
	private Button ok;
	private Button cancel;

	public OkCancelDiaLog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ok);
		title = (TextView) findViewById(R.id.dialog_ok_title);
		message = (TextView) findViewById(R.id.dialog_ok_message);
		ok = (Button) findViewById(R.id.dialog_ok_okButton);
		cancel = (Button) findViewById(R.id.dialog_ok_cancelButton);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setOkTv(String text) {
		ok.setText(text);
	}

	public void setCancelTv(String text) {
		cancel.setText(text);
	}

	public void setOkListener(View.OnClickListener listener) {
		// OK has no handler until this is set, so by default tapping it does nothing.
		ok.setOnClickListener(listener);
	}

	public void setCancelListener(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}
}
