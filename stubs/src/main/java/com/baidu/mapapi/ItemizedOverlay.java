/*
 * Stand-in for the old Baidu map SDK (com.baidu.mapapi), written for this project:
 * draws a marker at each item; a tap on a marker calls onTap(index).
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final List<T> items = new ArrayList<T>();
	private T focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		marker = defaultMarker;
	}

	/** 图的底边中点对准坐标点 */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		d.setBounds(-w / 2, -d.getIntrinsicHeight(), w - w / 2, 0);
		return d;
	}

	/** 列表改变后调用：重新读取 size()/createItem() */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected abstract T createItem(int i);

	public abstract int size();

	public T getItem(int i) {
		return items.get(i);
	}

	public void setFocus(T item) {
		focus = item;
	}

	/**
	 * This stub ignores the shadow flag and draws every marker once per call. The SDK's
	 * ItemizedOverlay draws only marker shadows on the shadow pass and the markers themselves on
	 * the other pass.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = new Point();
		for (T item : items) {
			if (item != focus) {
				drawMarker(canvas, mapView, item, p);
			}
		}
		if (focus != null && items.contains(focus)) {
			drawMarker(canvas, mapView, focus, p); // 焦点在最上面
		}
	}

	private void drawMarker(Canvas canvas, MapView mapView, T item, Point p) {
		mapView.getProjection().toPixels(item.getPoint(), p);
		canvas.save();
		canvas.translate(p.x, p.y);
		marker.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection pr = mapView.getProjection();
		Point tap = pr.toPixels(p, null);
		Point at = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			pr.toPixels(items.get(i).getPoint(), at);
			if (marker.getBounds().contains(tap.x - at.x, tap.y - at.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		setFocus(items.get(index));
		return true;
	}
}
