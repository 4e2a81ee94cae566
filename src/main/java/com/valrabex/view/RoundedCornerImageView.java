/*
 * An ImageView that clips its drawing to a rectangle with 6 dp rounded corners.
 */
package com.valrabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundedCornerImageView extends ImageView {

	private Path path = new Path();
	private RectF rect = new RectF();
	private float radius;

	public RoundedCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 6 * context.getResources().getDisplayMetrics().density;
		// 3.0~4.2 的硬件加速不支持 clipPath
		if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 18) {
			// setLayerType exists only from API 11, and from 18 on the hardware layer is kept.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on every draw from the current size, so the clip follows size changes.
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Save and restore stop the clip from affecting anything drawn after this view.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
