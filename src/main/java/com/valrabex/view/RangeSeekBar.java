/*
 * A horizontal bar with two thumbs that select a sub-range between a minimum and a maximum read
 * from XML, reporting whole-number values. toX and toValue map between values and pixels, keeping
 * a thumb-radius margin at each end. onTouchEvent picks a thumb on press, moves it on drag so that
 * min never passes max, and notifies the listener. onDraw paints the track, the selected span and
 * both thumbs.
 */
package com.valrabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valrabex.R;

/**
 * 双滑块范围选择条，范围由 XML 属性 absoluteMinValue/absoluteMaxValue 给出，值为 Integer
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	/**
	 * selMin and selMax start at the full range and stay within absMin to absMax, with selMin at
	 * most selMax.
	 */
	private double absMin, absMax, selMin, selMax;
	/** 0 无，1 左滑块，2 右滑块 */
	private int pressed;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
		absMin = a.getFloat(R.styleable.RangeSeekBar_absoluteMinValue, 0);
		absMax = a.getFloat(R.styleable.RangeSeekBar_absoluteMaxValue, 100);
		a.recycle();
		selMin = absMin;
		selMax = absMax;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@SuppressWarnings("unchecked")
	private T value(double d) {
		// Rounds to the nearest whole number and boxes it as Integer whatever T is; 42.6 becomes
		// 43.
		return (T) Integer.valueOf((int) Math.round(d));
	}

	private float toX(double d) {
		// With range 0 to 100, width 220 px and radius 10 px, the value 50 maps to 10 + 0.5 * 200
		// = 110 px.
		return (float) (thumbRadius + (d - absMin) / (absMax - absMin) * (getWidth() - 2 * thumbRadius));
	}

	private double toValue(float x) {
		// The inverse of toX; an x left of the margin gives a value below absMin, which the move
		// step clamps.
		return absMin + (x - thumbRadius) / (getWidth() - 2 * thumbRadius) * (absMax - absMin);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the thumb diameter plus vertical padding; width takes what the parent offers.
		int h = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float l = toX(selMin), r = toX(selMax);
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
		paint.setColor(0xFFFF8C00);
		canvas.drawLine(l, y, r, y, paint);
		canvas.drawCircle(l, y, pressed == 1 ? thumbRadius : thumbRadius * 0.85f, paint);
		canvas.drawCircle(r, y, pressed == 2 ? thumbRadius : thumbRadius * 0.85f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Also keeps toValue from dividing by a zero range.
		if (!isEnabled() || absMax <= absMin) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 选离手指近的滑块
			pressed = Math.abs(x - toX(selMin)) <= Math.abs(x - toX(selMax)) ? 1 : 2;
			// When both thumbs sit on one value, a press to their right takes the right thumb, so
			// the range can still grow rightwards.
			if (selMin == selMax && x > toX(selMax)) {
				pressed = 2;
			}
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressed == 0) {
				break;
			}
			// Rounds before clamping, so thumbs land on whole numbers only.
			double d = Math.round(toValue(x));
			if (pressed == 1) {
				d = Math.max(absMin, Math.min(d, selMax));
				// An unchanged value skips the redraw and the listener call.
				if (d == selMin) {
					break;
				}
				selMin = d;
			} else {
				d = Math.min(absMax, Math.max(d, selMin));
				if (d == selMax) {
					break;
				}
				selMax = d;
			}
			invalidate();
			if (listener != null) {
				listener.onRangeSeekBarValuesChanged(this, value(selMin), value(selMax));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressed = 0;
			invalidate();
			break;
		}
		return true;
	}
}
