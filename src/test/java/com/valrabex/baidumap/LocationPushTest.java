package com.valrabex.baidumap;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrabex.R;
import com.valrabex.Waits;
import com.valrabex.base.BaseApplication;
import com.valrabex.city.CityListActivity;
import com.valrabex.couponshop.CouponShopDetailActivity;
import com.valrabex.discountshop.DiscountShopDetailActivity;
import com.valrabex.discountshop.DiscountShopListActivity;
import com.valrabex.discountshop.HomeActivity;
import com.valrabex.positionservice.PositionServiceNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.valrabex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 定位、反查地址、推送 */
@RunWith(RobolectricTestRunner.class)
public class LocationPushTest {
	/**
	 * The application under test, holding the user info, the map manager and the listener proxy
	 * these tests inspect.
	 */
	private BaseApplication app;
	/**
	 * Read through its shadow to find the notifications the app posted.
	 */
	private NotificationManager nm;

	@Before
	public void setUp() {
		Waits.server();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** 设备定位到 lat,lon（精度 accuracy 米）；Geocoder 答 city 与 addr，city 为 null 时无结果 */
	private void fix(double lat, double lon, float accuracy, String city, String addr) {
		// An empty list makes the geocoder report no address; with a city, one Chinese-locale
		// address carries the locality and the first address line.
		List<Address> found = new ArrayList<Address>();
		if (city != null) {
			Address a = new Address(Locale.CHINA);
			a.setLocality(city);
			a.setAddressLine(0, addr);
			found.add(a);
		}
		// The answer is set on the geocoder held in the map manager's field named geocoder, which
		// is read by reflection.
		shadowOf((Geocoder) ReflectionHelpers.getField(app.mBMapMan, "geocoder")).setFromLocation(found);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		// A current time keeps the fix from being older than ones already delivered.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idling delivers the fix to the listeners on the main looper before the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification push() {
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Returns the first notification posted, or null when there is none.
		return all.isEmpty() ? null : all.get(0);
	}

	private String pushText() {
		// The notification's RemoteViews are inflated into a throwaway FrameLayout so the text
		// view inside can be read.
		View v = push().contentView.apply(app, new FrameLayout(app));
		return ((TextView) v.findViewById(R.id.push_notidication_text)).getText().toString();
	}

	@Test
	public void fixSetsPlaceAndNearbyFixPushesShop() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Bundle p = new Bundle();
		p.putString("industry", "美食");
		Intent li = new Intent(app, DiscountShopListActivity.class).putExtra("params", p).putExtra("flag", "");
		DiscountShopListActivity list = Robolectric.buildActivity(DiscountShopListActivity.class, li).setup().get();

		// A 20 m accurate first fix in Beijing sets the user's place but only becomes the starting
		// point for the next one.
		fix(39.9125, 116.403, 20, "北京市", "东城区东华门大街21号");
		Waits.until("我在", () -> text(list, R.id.discountshop_list_myAddress).equals("我在：东城区东华门大街21号"));
		// The longitude is stored as a float, hence the tolerance of 1e-5.
		assertEquals(116.403f, app.getUserInfo().getLongitude(), 1e-5);
		assertEquals("当前所在城市：北京", ShadowToast.getTextOfLatestToast());
		Waits.until("smiles", () -> home.findViewById(R.id.home_dining_smile).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_entertrainment_smile).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_beauty_smile).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_life_smile).getVisibility());
		assertNull(push()); // 第一次定位只作起点

		// The latitude moves by 0.0003°, about 33 m, which is within 200 m of the starting point,
		// so this fix is uploaded and a nearby shop is pushed.
		fix(39.9128, 116.4032, 20, "北京市", "东城区东华门大街21号");
		Waits.until("push", () -> push() != null);
		assertEquals("您身边的蜀香园川菜馆打8.5折喽", pushText());
		// The saved intent of the PendingIntent is what opening the notification would launch.
		Intent open = shadowOf(push().contentIntent).getSavedIntent();
		DiscountShopDetailActivity detail = Robolectric.buildActivity(DiscountShopDetailActivity.class, open)
				.setup().get();
		assertEquals("蜀香园川菜馆", text(detail, R.id.discountshop_detail_shopname));

		// 详情页关推送：停服务，之后的定位不再上传
		View toggle = detail.findViewById(R.id.discountshop_detail_position_button);
		// Clicking the toggle while push is on stops the position service.
		toggle.performClick();
		assertEquals(PositionServiceNew.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Clearing the notifications means a later null push() concerns only the fix that follows.
		nm.cancelAll();
		fix(39.9126, 116.403, 20, "北京市", "东城区东华门大街21号");
		// Checked at once, before any reply could run, that the fix did not start an upload.
		assertFalse(app.listenerProxy.isUpLoading);
		Waits.settle();
		assertNull(push());
		// Clearing the record leaves only the start from the next click to be read.
		shadowOf(app).clearStartedServices();
		toggle.performClick();
		assertEquals(PositionServiceNew.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void uploadNeedsAccurateFixWithin200mOfLastOne() {
		fix(39.9125, 116.403, 20, "北京市", "东华门大街"); // 起点，不上传
		assertFalse(app.listenerProxy.isUpLoading);
		fix(39.9128, 116.403, 200, "北京市", "东华门大街"); // 精度不足200米：丢弃
		assertFalse(app.listenerProxy.isUpLoading);
		fix(39.9147, 116.403, 20, "北京市", "东华门大街"); // 移动约245米：不上传，作新起点
		assertFalse(app.listenerProxy.isUpLoading);
		// Settling gives any wrongly started upload time to post a notification before asserting
		// there is none.
		Waits.settle();
		assertNull(push());
		fix(39.915, 116.401, 20, "北京市", "前门"); // 离上次约175米：上传
		Waits.until("push", () -> push() != null);
		// 最近的是优惠券商家 1002：不写折扣，点开优惠券详情
		assertEquals("您身边的老北京涮肉坊打折喽", pushText());
		Intent open = shadowOf(push().contentIntent).getSavedIntent();
		// A coupon shop's notification opens the coupon detail screen rather than the discount
		// shop detail screen.
		assertEquals(CouponShopDetailActivity.class.getName(), open.getComponent().getClassName());
		// The extra comeFrom is 1 here; the assertion's default of 0 marks a missing extra.
		assertEquals(1, open.getIntExtra("comeFrom", 0));
	}

	@Test
	public void firstLocatedCityOtherThanChosenOffersSwitchOnce() {
		CityListActivity city = Robolectric.buildActivity(CityListActivity.class).setup().get();
		fix(31.234, 121.478, 20, null, null); // 反查无结果：不变，也不算第一次
		Waits.settle();
		// Without a geocoded city the city list keeps showing Beijing.
		assertEquals("北京", text(city, R.id.city_list_top_currentCity));
		// No switch dialog was shown for the fix without a result.
		assertNull(ShadowDialog.getLatestDialog());

		fix(31.234, 121.478, 20, "上海市", "黄浦区南京东路1号");
		// The 市 suffix is dropped, so 上海市 is shown as 上海.
		Waits.until("city", () -> text(city, R.id.city_list_top_currentCity).equals("上海"));
		Waits.until("dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您当前所在城市上海，是否切换？", ((TextView) d.findViewById(R.id.dialog_ok_message)).getText());
		// The geocoded address line is stored as the user's address.
		assertEquals("黄浦区南京东路1号", app.getUserInfo().getAddress());

		fix(31.2342, 121.478, 20, "上海市", "黄浦区南京东路3号"); // 之后的定位不再提示
		Waits.until("address", () -> app.getUserInfo().getAddress().equals("黄浦区南京东路3号"));
		// The same dialog instance is still the latest, so no second offer was shown.
		assertSame(d, ShadowDialog.getLatestDialog());

		d.findViewById(R.id.dialog_ok_okButton).performClick();
		// Accepting the offer stores 上海 as the chosen city and starts the home screen.
		assertEquals("上海", app.getUserInfo().getCutoverCity());
		assertEquals(HomeActivity.class.getName(),
				shadowOf(city).getNextStartedActivity().getComponent().getClassName());
		assertFalse(d.isShowing());
	}

	@Test
	public void positionServiceKeepsLocationOnlyWhilePushOn() {
		// The push preference is turned off before the service starts, so its start command stops
		// the service.
		app.getSharedPreferences("IsPushNotification", 0).edit().putBoolean("IsPush", false).commit();
		ServiceController<PositionServiceNew> off = Robolectric.buildService(PositionServiceNew.class);
		// startCommand takes the flags, 0, and the start id, 1.
		off.create().startCommand(0, 1);
		assertTrue(shadowOf(off.get()).isStoppedBySelf());
		off.destroy(); // 推送关：停止定位
		fix(39.9125, 116.403, 20, "北京市", "东华门大街");
		// With no listener left, the fix does not reach the user info, so the latitude stays 0.
		assertEquals(0f, app.getUserInfo().getLatitude(), 0);

		// With push on, the next service keeps running and keeps location updates.
		app.getSharedPreferences("IsPushNotification", 0).edit().putBoolean("IsPush", true).commit();
		ServiceController<PositionServiceNew> on = Robolectric.buildService(PositionServiceNew.class);
		on.create().startCommand(0, 2);
		assertFalse(shadowOf(on.get()).isStoppedBySelf());
		fix(39.9125, 116.403, 20, "北京市", "东华门大街");
		// The stored latitude is a float, hence the tolerance of 1e-5.
		assertEquals(39.9125f, app.getUserInfo().getLatitude(), 1e-5);
		on.destroy(); // 推送仍开：定位继续
		fix(39.9, 116.4, 20, "北京市", "东华门大街");
		// Updates still arrive after destroy, so the latitude follows the new fix.
		assertEquals(39.9f, app.getUserInfo().getLatitude(), 1e-5);
	}
}
