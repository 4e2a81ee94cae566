/*
 * Shows a dialog with no window title, a title text, one edit field, and OK and cancel buttons.
 * The constructor wires cancel to dismiss. OK does nothing until setOkListener is called, and
 * callers read the typed text through getEditText.
 */
package com.valrabex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valrabex.R;

/**
 * 输入对话框 (layout mobile_dialog)，取消关闭对话框
 */
public class InputDiaLog extends Dialog {

	private TextView title;
	private EditText edit;
	private Button ok;

	public InputDiaLog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mobile_dialog);
		title = (TextView) findViewById(R.id.mobile_dialog_title);
		edit = (EditText) findViewById(R.id.mobile_dialog_edit);
		ok = (Button) findViewById(R.id.mobile_dialog_save_button);
		findViewById(R.id.mobile_dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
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

	public void setEdit(String text) {
		edit.setText(text);
		// Puts the cursor after the new text so typing continues at its end.
		edit.setSelection(edit.getText().length());
	}

	public EditText getEditText() {
		return edit;
	}

	public void setOkListener(View.OnClickListener listener) {
		ok.setOnClickListener(listener);
	}
}
