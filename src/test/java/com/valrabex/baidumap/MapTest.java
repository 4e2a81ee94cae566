package com.valrabex.baidumap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;
import com.valrabex.R;
import com.valrabex.Waits;
import com.valrabex.base.BaseApplication;
import com.valrabex.discountshop.DiscountShopDetailActivity;
import com.valrabex.discountshop.DiscountShopListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 地图找附近商家，商家地图与步行路线 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private BaseApplication app;

	@Before
	public void setUp() {
		Waits.server();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
	}

	private static void touch(MapView map, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Each event gets the same down and event time and meta state 0; only the action and the
		// coordinates differ.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * A tap is a down and an up at the same pixel with no move between them.
	 */
	private static void tap(MapView map, Point p) {
		touch(map, MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(map, MotionEvent.ACTION_UP, p.x, p.y);
	}

	/**
	 * Coordinates are in millionths of a degree, e.g. 39912500 is 39.9125°.
	 */
	private static Point at(MapView map, int latE6, int lonE6) {
		return map.getProjection().toPixels(new GeoPoint(latE6, lonE6), null);
	}

	private static MapView map(android.app.Activity a) {
		return (MapView) a.findViewById(R.id.bmapView);
	}

	/** 打开的附近列表的查询参数 */
	private static Bundle opened(android.app.Activity a) {
		// getNextStartedActivity removes the intent it returns, so a second call sees only a later
		// start.
		return shadowOf(a).getNextStartedActivity().getBundleExtra("params");
	}

	/**
	 * Counts the map's overlays that are instances of type, subclasses included.
	 */
	private static int count(MapView map, Class<?> type) {
		int n = 0;
		for (Overlay o : map.getOverlays()) {
			n += type.isInstance(o) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Returns null when the map button started no activity; otherwise builds the shop map from
	 * that intent.
	 */
	private BaiDuShopMapActivity shopMapFromDetail(JSONObject shop) {
		Intent di = new Intent(app, DiscountShopDetailActivity.class).putExtra("shopData", shop.toString());
		DiscountShopDetailActivity detail = Robolectric.buildActivity(DiscountShopDetailActivity.class, di).setup().get();
		detail.findViewById(R.id.discountshop_detail_map).performClick();
		Intent mi = shadowOf(detail).getNextStartedActivity();
		if (mi == null) {
			return null;
		}
		BaiDuShopMapActivity shopMap = Robolectric.buildActivity(BaiDuShopMapActivity.class, mi).setup().get();
		// Idling lets the shop map's work posted to the main looper, such as the route overlay,
		// finish before the caller counts overlays.
		shadowOf(Looper.getMainLooper()).idle();
		return shopMap;
	}

	@Test
	public void tapOpensNearbyListAndShopMapShowsRoute() throws Exception {
		app.getUserInfo().setLatitude(39.9125f);
		app.getUserInfo().setLongitude(116.403f);
		BaiDuSearchMapActivity search = Robolectric.buildActivity(BaiDuSearchMapActivity.class).setup().get();
		MapView map = map(search);
		// With a stored position, the search map centres on the user: 39.9125, 116.403 lands at
		// the middle pixel.
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), at(map, 39912500, 116403000));

		((Spinner) search.findViewById(R.id.mapview_spinner)).setSelection(3, false); // 丽人
		shadowOf(Looper.getMainLooper()).idle();
		tap(map, at(map, 39913000, 116400000)); // 商家1017处
		Intent li = shadowOf(search).getNextStartedActivity();
		Bundle q = li.getBundleExtra("params");
		assertEquals("丽人", q.getString("industry"));
		// A tolerance of 2e-5 degrees allows for float storage and pixel rounding.
		assertEquals(39.913f, q.getFloat("lat"), 2e-5);
		assertEquals(116.4f, q.getFloat("lng"), 2e-5);

		DiscountShopListActivity list = Robolectric.buildActivity(DiscountShopListActivity.class, li).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.discountshop_list_view);
		Waits.until("rows", () -> lv.getAdapter().getCount() > 1);
		JSONObject shop = (JSONObject) lv.getAdapter().getItem(0);
		assertEquals("靓丽美发沙龙", shop.getString("shopName"));
		// The distance string is parsed as an int, and a shop at the tapped point scores under 5.
		assertTrue(Integer.parseInt(shop.getString("Distance")) < 5); // 距离按点击处算
		assertEquals(4, lv.getAdapter().getCount()); // 北京的丽人商家

		// The shop map centres on the shop, not on the user.
		MapView m2 = map(shopMapFromDetail(shop));
		assertEquals(new Point(m2.getWidth() / 2, m2.getHeight() / 2), at(m2, 39913000, 116400000));
		// Index 1 of the overlays is taken to hold the shop markers.
		MyBaiDuOverItems items = (MyBaiDuOverItems) m2.getOverlays().get(1);
		assertEquals("靓丽美发沙龙", items.getItem(0).getTitle());
		// With a user position stored, one walking route overlay is drawn.
		assertEquals(1, count(m2, RouteOverlay.class));

		// A latitude of 0 counts as no coordinates, so the map button shows a toast instead of
		// starting the map.
		shop.put("latitude_baidu", 0); // 无坐标的商家：提示，不开地图
		assertNull(shopMapFromDetail(shop));
		assertEquals("获取地图数据失败,稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapGivesPointUnderFingerAfterPanning() {
		app.getUserInfo().setLatitude(39.9125f);
		app.getUserInfo().setLongitude(116.403f);
		BaiDuSearchMapActivity search = Robolectric.buildActivity(BaiDuSearchMapActivity.class).setup().get();
		MapView map = map(search);
		// The industry is 全部 when none has been chosen in the spinner.
		tap(map, at(map, 39912500, 116403000)); // 未选行业：全部
		Bundle q = opened(search);
		assertEquals("全部", q.getString("industry"));
		assertEquals(39.9125f, q.getFloat("lat"), 2e-5);

		// 拖动平移地图，不打开列表；之后点击仍得到手指下的点
		Point before = at(map, 39916000, 116412000);
		// The drag moves 60 px right and 50 px down, so it pans the map instead of counting as a
		// tap.
		touch(map, MotionEvent.ACTION_DOWN, 100, 100);
		touch(map, MotionEvent.ACTION_MOVE, 160, 150);
		touch(map, MotionEvent.ACTION_UP, 160, 150);
		assertNull(shadowOf(search).getNextStartedActivity());
		Point p = at(map, 39916000, 116412000);
		// After the pan the same coordinates sit at a different pixel.
		assertNotEquals(before, p);
		// Tapping the new pixel must give back 39.916, 116.412, so the tap's pixel is converted
		// after the pan.
		tap(map, p);
		q = opened(search);
		assertEquals(39.916f, q.getFloat("lat"), 2e-5);
		assertEquals(116.412f, q.getFloat("lng"), 2e-5);
		// 反复点击只移动同一个标记
		assertEquals(1, ((MyBaiDuOverItems) map.getOverlays().get(1)).size());
	}

	@Test
	public void withoutStoredPositionMapWaitsForFixAndShopMapHasNoRoute() throws Exception {
		// No position is stored, so the map waits for a fix before it centres.
		BaiDuSearchMapActivity search = Robolectric.buildActivity(BaiDuSearchMapActivity.class).setup().get();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.234);
		l.setLongitude(121.478);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
		MapView map = map(search);
		// The first fix centres the map on 31.234, 121.478.
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), at(map, 31234000, 121478000));

		// A latitude of 0 counts as no user position.
		app.getUserInfo().setLatitude(0); // 用户无位置：只有商家标记
		JSONObject shop = new JSONObject().put("latitude_baidu", 39.913).put("longitude_baidu", 116.4)
				.put("shopName", "靓丽美发沙龙").put("address", "东城区");
		Intent mi = new Intent(app, BaiDuShopMapActivity.class).putExtra("shopData", shop.toString());
		MapView m2 = map(Robolectric.buildActivity(BaiDuShopMapActivity.class, mi).setup().get());
		shadowOf(Looper.getMainLooper()).idle();
		// One marker for the shop, and no route because there is no starting point.
		assertEquals(1, ((MyBaiDuOverItems) m2.getOverlays().get(1)).size());
		assertEquals(0, count(m2, RouteOverlay.class));
	}
}
