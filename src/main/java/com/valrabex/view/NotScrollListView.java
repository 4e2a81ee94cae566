/*
 * A ListView that reports its full content height, so an enclosing ScrollView does the scrolling.
 */
package com.valrabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView：高度等于全部行，放在 ScrollView 里用
 */
public class NotScrollListView extends ListView {

	public NotScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge bound lets the list measure every row; the shift keeps the size
		// within the spec's size bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
