/*
 * Exercises receiving discounts and the discount bag list. A receipt goes through a phone dialog
 * when no phone is known, stores a row in the discountBag table and opens DiscountBagListActivity,
 * whose reply fills in the voucher text and shows a toast. seed inserts rows through
 * insertDiscountBag and then rewrites sendDateTime, so the age and order of bags are set without a
 * server call. bags builds the list and waits for a toast shown after it was built, which marks
 * the reply as handled. row, name and content bind a fresh row view on each call, and Waits.server
 * runs before every test.
 */
package com.valrabex.discountbag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrabex.R;
import com.valrabex.Waits;
import com.valrabex.base.BaseActivity;
import com.valrabex.couponshop.CouponShopDetailActivity;
import com.valrabex.discountshop.DiscountShopDetailActivity;
import com.valrabex.discountshop.DiscountShopListActivity;
import com.valrabex.discountshop.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.valrabex.Screens.text;
import static com.valrabex.Screens.scalar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Receiving a discount, the discount bag list. */
@RunWith(RobolectricTestRunner.class)
public class DiscountBagJobsTest {

	@Before
	public void server() {
		Waits.server();
	}

	@Test
	public void receiveFromListAndDetailStoresBagsWithVouchersAndTheBanner() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Gives the user a position before the entertainment list is opened.
		home.appInfo.getUserInfo().setLatitude(39.91f);
		home.appInfo.getUserInfo().setLongitude(116.40f);
		home.findViewById(R.id.home_entertrainment_button).performClick();
		DiscountShopListActivity list = Robolectric.buildActivity(DiscountShopListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListAdapter rows = list.shoplistView.getAdapter();
		Waits.until("娱乐 shops", () -> rows.getCount() == 7);
		// The take count before receiving; the stored shopData must show it raised by one.
		int taken = ((JSONObject) rows.getItem(0)).getInt("takeCount");
		// Binds row 0 with no recycled view and taps its receive button; no phone is known yet, so
		// the phone dialog opens.
		rows.getView(0, null, list.shoplistView).findViewById(R.id.discountshop_list_receive_discount).performClick();
		Dialog phone = ShadowDialog.getLatestDialog();
		type(phone, "13800138000");
		assertFalse(phone.isShowing());
		assertEquals("13800138000", scalar(list, "select phone from userInfo"));
		// The receipt opens the bag list, and bags waits for the reply toast before the content is
		// read.
		DiscountBagListActivity bags = bags(shadowOf(list).getNextStartedActivity());
		assertEquals("领取折扣成功", ShadowToast.getTextOfLatestToast());
		// The SMS text shows the phone with its middle four digits masked.
		assertEquals("【星光KTV】包房7.5折，验证码：XG1010，手机138****8000，地址：东城区东长安街1号。", content(bags, 0));
		assertEquals(taken + 1, new JSONObject(scalar(list, "select shopData from discountBag")).getInt("takeCount"));
		// Waits for the next whole second so the second bag gets a later sendDateTime and sorts
		// first.
		nextSecond();
		list.shoplistView.performItemClick(null, 1, 1); // 漫时光咖啡馆
		DiscountShopDetailActivity detail = Robolectric.buildActivity(DiscountShopDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// The phone is known now, so the detail's receive button opens the bag list without a
		// dialog.
		detail.findViewById(R.id.discountshop_detail_receive_discount).performClick();
		DiscountBagListActivity two = bags(shadowOf(detail).getNextStartedActivity());
		assertEquals("漫时光咖啡馆 星光KTV", name(two, 0) + " " + name(two, 1));
		assertTrue(content(two, 0).startsWith("【漫时光咖啡馆】饮品9折，验证码：MS1012"));
		// A new home screen shows the newest bag in its banner: shop name and rate, then the
		// content in brackets.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("漫时光咖啡馆9折(饮品9折)",
				((TextView) again.findViewById(R.id.home_mydiscount_text)).getText().toString());
	}

	@Test
	public void bagListNewestFirstOpensDetailsForwardsAndDropsAnExpiredRow() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Seeds three bags sent yesterday, today at midnight and one second later; the list must
		// order them newest first, and only yesterday's is expired.
		seed(home, shop(1003, "湘味小厨", "长期折扣", "8.8", ""), day(-1) + " 12:00:00");
		seed(home, shop(1002, "老北京涮肉坊", "优惠券", "10", "铜锅涮肉优惠券"), day(0) + " 00:00:00");
		seed(home, shop(1001, "蜀香园川菜馆", "长期折扣", "8.5", "全单8.5折"), day(0) + " 00:00:01");
		home.findViewById(R.id.home_mydiscount_linner).performClick();
		DiscountBagListActivity bags = Robolectric.buildActivity(DiscountBagListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("蜀香园川菜馆 老北京涮肉坊 湘味小厨", name(bags, 0) + " " + name(bags, 1) + " " + name(bags, 2));
		// Reusing the discount row's view for the coupon checks that the rate is cleared, since a
		// coupon has no rate.
		View recycled = row(bags, 0);
		assertEquals("8.5折", text(recycled, R.id.discountlibrary_discount_value));
		ListView list = (ListView) bags.findViewById(R.id.discountlibrary_list_listview);
		list.getAdapter().getView(1, recycled, list); // a coupon has no rate
		assertEquals("", text(recycled, R.id.discountlibrary_discount_value));
		// For a seeded row the text is built from the shop JSON: name, rate, mobile phone,
		// contact, address and discount content, in that order.
		assertEquals("凭此到：蜀香园川菜馆8.5折13901010001负责人：王经理东城区，全单8.5折", content(bags, 0));
		assertEquals(View.GONE, row(bags, 1).findViewById(R.id.discountlibrary_expired_prompt).getVisibility());
		assertEquals(View.VISIBLE, row(bags, 2).findViewById(R.id.discountlibrary_expired_prompt).getVisibility());
		// An unexpired discount opens the plain detail with its receive button hidden; an
		// unexpired coupon opens the coupon detail.
		list.performItemClick(null, 0, 0);
		DiscountShopDetailActivity detail = Robolectric.buildActivity(DiscountShopDetailActivity.class,
				shadowOf(bags).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, detail.findViewById(R.id.discountshop_detail_receive_discount).getVisibility());
		list.performItemClick(null, 1, 1);
		assertEquals(CouponShopDetailActivity.class.getName(), shadowOf(bags).getNextStartedActivity().getComponent().getClassName());
		// Forwarding wraps an SMS intent in a chooser; its body is the row's content followed by a
		// download prompt.
		row(bags, 0).findViewById(R.id.discountlibrary_forwarding).performClick();
		Intent forward = shadowOf(bags).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(content(bags, 0) + "想永久打折点此  http://www.shop.example/1  下载", forward.getStringExtra("sms_body"));
		// An expired row asks to receive again; cancel removes it from the list and from the
		// table, leaving two.
		list.performItemClick(null, 2, 2);
		Dialog expired = ShadowDialog.getLatestDialog();
		assertEquals("折扣已过期，请重新领取 重新领取", text(expired, R.id.dialog_ok_message) + " " + text(expired, R.id.dialog_ok_okButton));
		expired.findViewById(R.id.dialog_ok_cancelButton).performClick();
		// Lets pending main-thread work finish before the counts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2", scalar(bags, "select count(*) from discountBag"));
	}

	@Test
	public void phoneMustBeElevenDigits() throws Exception {
		DiscountBagListActivity bags = Robolectric.buildActivity(DiscountBagListActivity.class).setup().get();
		JSONObject shop = shop(1003, "湘味小厨", "长期折扣", "8.8", "");
		// With no phone known, receiveDiscount opens the phone dialog.
		DiscountBagBO.getInstance().receiveDiscount(bags, shop, 0);
		Dialog phone = ShadowDialog.getLatestDialog();
		// Blank input and ten digits each toast their own prompt; the dialog stays open and
		// nothing starts.
		type(phone, "   ");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(phone, "1380013800");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.isShowing());
		assertNull(shadowOf(bags).getNextStartedActivity());
		// Eleven digits close the dialog, store the phone in the userInfo table and in memory, and
		// open the bag list.
		type(phone, "13800138000");
		assertFalse(phone.isShowing());
		assertEquals("13800138000", scalar(bags, "select phone from userInfo"));
		assertEquals("13800138000", bags.appInfo.getUserInfo().getPhone());
		assertEquals(DiscountBagListActivity.class.getName(), shadowOf(bags).getNextStartedActivity().getComponent().getClassName());
		DiscountBagBO.getInstance().receiveDiscount(bags, shop, 0); // known now: no dialog
		// The latest dialog is still the first one, so no new dialog was shown.
		assertEquals(phone, ShadowDialog.getLatestDialog());
		assertEquals(DiscountBagListActivity.class.getName(), shadowOf(bags).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bagsExpireFromTheNextDayAndReceivingAgainRenewsThem() throws Exception {
		DiscountBagBO bo = DiscountBagBO.getInstance();
		// A bag sent today or later is not expired, while one sent yesterday is, even at 23:59:59;
		// text that is not a date counts as not expired.
		assertFalse(bo.isExpired(day(0) + " 00:00:00"));
		assertFalse(bo.isExpired(day(0) + " 23:59:59"));
		assertFalse(bo.isExpired(day(1) + " 00:00:00"));
		assertTrue(bo.isExpired(day(-1) + " 23:59:59"));
		assertTrue(bo.isExpired(day(-31) + " 12:00:00"));
		assertTrue(bo.isExpired(day(-366) + " 12:00:00"));
		assertFalse(bo.isExpired("昨天"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// A known phone means receiving again needs no dialog.
		home.appInfo.getUserInfo().setPhone("13800138000");
		seed(home, shop(1003, "湘味小厨", "长期折扣", "8.8", ""), day(-1) + " 12:00:00");
		home.findViewById(R.id.home_mydiscount_linner).performClick();
		DiscountBagListActivity bags = Robolectric.buildActivity(DiscountBagListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) bags.findViewById(R.id.discountlibrary_list_listview);
		// The expired row offers to receive again; the wait is on the toast count because the same
		// text may already be the latest toast.
		list.performItemClick(null, 0, 0);
		int toasts = ShadowToast.shownToastCount();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_okButton).performClick();
		Waits.until("the receipt's reply", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("领取折扣成功", ShadowToast.getTextOfLatestToast());
		assertTrue(content(bags, 0).startsWith("【湘味小厨】8.8折，验证码：XW1003"));
		// Receiving again renews the row: new voucher text, no expired prompt, and a tap now opens
		// the detail.
		assertEquals(View.GONE, row(bags, 0).findViewById(R.id.discountlibrary_expired_prompt).getVisibility());
		list.performItemClick(null, 0, 0);
		assertEquals(DiscountShopDetailActivity.class.getName(), shadowOf(bags).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void receiptSuccessWritesTheVoucherAndAnErrorRemovesTheRow() throws Exception {
		DiscountBagListActivity from = Robolectric.buildActivity(DiscountBagListActivity.class).setup().get();
		from.appInfo.getUserInfo().setPhone("13800138000");
		JSONObject bakery = shop(1008, "麦香烘焙坊", "优惠券", "10", "烘焙优惠券");
		DiscountBagBO.getInstance().openDiscountBag(from, bakery, 0); // several coupons: 0 is the first one in date
		DiscountBagListActivity bags = bags(shadowOf(from).getNextStartedActivity());
		assertEquals("领取折扣成功", ShadowToast.getTextOfLatestToast());
		// A coupon voucher carries title, description, code, masked phone, expiry and address, and
		// the same text is stored as smsContent.
		assertEquals("【麦香烘焙坊】生日蛋糕立减30元：8寸以上生日蛋糕立减30元，验证码：MX104，手机138****8000，有效期至2030-12-31，地址：东城区王府井大街200号。",
				content(bags, 0));
		assertEquals(content(bags, 0), scalar(from, "select smsContent from discountBag"));
		// With this index the reply is an error: the toast reports an expired coupon and the new
		// row is removed, so one bag remains.
		DiscountBagBO.getInstance().openDiscountBag(from, bakery, 106);
		DiscountBagListActivity expired = bags(shadowOf(from).getNextStartedActivity());
		assertEquals("优惠券已过期", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ListView) expired.findViewById(R.id.discountlibrary_list_listview)).getAdapter().getCount());
		assertEquals("1", scalar(from, "select count(*) from discountBag"));
	}

	// ---- helpers

	private static JSONObject shop(int id, String name, String sort, String rate, String content) throws Exception {
		// Builds a minimal shop JSON; only shop 1001 gets a contact name, so the content check can
		// see that field appear.
		return new JSONObject().put("shopID", id).put("City", "北京").put("shopName", name).put("shopSort", sort)
				.put("discountRate", rate).put("discountContent", content).put("takeCount", 10).put("address", "东城区")
				.put("mobilePhone", "13901010001").put("contacts", id == 1001 ? "王经理" : "");
	}

	private static void seed(BaseActivity a, JSONObject shop, String time) throws Exception {
		// Inserts through the BO to get the row key, then overwrites sendDateTime so each bag's
		// age and order are under the test's control.
		int key = DiscountBagBO.getInstance().insertDiscountBag(a.appInfo.getSqlHelper(), shop);
		a.appInfo.getSqlHelper().getWritableDatabase().execSQL("update discountBag set sendDateTime = ? where key = ?",
				new Object[] { time, key });
	}

	private static String day(int offset) {
		// Shifts now by whole days and keeps the date in the default time zone; the long factor
		// matters, since -366 days is about -3.2e10 ms, beyond the int range.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	private static DiscountBagListActivity bags(Intent intent) {
		// Records the toast count before building, so only a toast shown afterwards counts as the
		// reply.
		int toasts = ShadowToast.shownToastCount();
		DiscountBagListActivity bags = Robolectric.buildActivity(DiscountBagListActivity.class, intent).setup().get();
		Waits.until("the receipt's reply", () -> ShadowToast.shownToastCount() > toasts);
		return bags;
	}

	private static void type(Dialog dialog, String phone) {
		((TextView) dialog.findViewById(R.id.mobile_dialog_edit)).setText(phone);
		dialog.findViewById(R.id.mobile_dialog_save_button).performClick();
		// Idles the main looper so the save click's toast and dialog changes are done before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void nextSecond() {
		// Whole seconds since the epoch; waiting for it to grow guarantees a later timestamp at
		// second resolution.
		long second = System.currentTimeMillis() / 1000;
		Waits.until("the next second", () -> System.currentTimeMillis() / 1000 > second);
	}

	private static View row(Activity bags, int position) {
		ListView list = (ListView) bags.findViewById(R.id.discountlibrary_list_listview);
		// Binds a fresh view with no recycled one, so state from another row cannot carry over.
		return list.getAdapter().getView(position, null, list);
	}

	private static String name(Activity bags, int position) {
		return text(row(bags, position), R.id.discountlibrary_shopname);
	}

	private static String content(Activity bags, int position) {
		return text(row(bags, position), R.id.discountlibrary_content);
	}
}
