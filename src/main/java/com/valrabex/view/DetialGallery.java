/*
 * Makes a Gallery move exactly one item per fling by turning the fling into a single left or right
 * key press.
 */
package com.valrabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 图片浏览 Gallery：一次滑动只翻一张
 */
@SuppressWarnings("deprecation")
public class DetialGallery extends Gallery {

	public DetialGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive velocityX, a swipe to the right, becomes DPAD_LEFT and moves to the previous
		// item.
		int key = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		return onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
	}
}
