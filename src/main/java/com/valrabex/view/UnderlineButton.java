/*
 * A button whose text paint draws an underline, with antialiasing turned on.
 */
package com.valrabex.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 文字带下划线的按钮
 */
public class UnderlineButton extends Button {

	public UnderlineButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// OR-ing keeps the flags already on the paint.
		getPaint().setFlags(getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}
}
