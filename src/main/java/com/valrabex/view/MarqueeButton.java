/*
 * A button whose single line of text keeps scrolling as a marquee.
 */
package com.valrabex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 文字走马灯滚动的按钮
 */
public class MarqueeButton extends Button {

	public MarqueeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without limit.
		setMarqueeRepeatLimit(-1);
	}

	/** 一直当作有焦点，文字才会滚动 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
