/*
 * Checks the coupon shop detail and the advisory web page in Robolectric. search builds the shop
 * list the way the home search does, with a keywords bundle and the search flag, and waits for an
 * exact row count. The tests tap rows and buttons and follow each started intent, using click when
 * a tap starts its screen at once. booked is shared by every path into the advisory page: it
 * checks that the address carries the row's shop id and URL-encoded name and returns it, so the
 * web view check can compare the loaded URL.
 */
package com.valrabex.couponshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.valrabex.R;
import com.valrabex.Waits;
import com.valrabex.discountbag.DiscountBagListActivity;
import com.valrabex.discountshop.DiscountShopDetailActivity;
import com.valrabex.discountshop.DiscountShopListActivity;
import com.valrabex.web.MessageTipActivity;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.valrabex.Screens.open;
import static com.valrabex.Screens.scalar;
import static com.valrabex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coupon shop detail and the advisory page. */
@RunWith(RobolectricTestRunner.class)
public class CouponShopTest {

	/** The shop list for a search, as the home search opens it. */
	static DiscountShopListActivity search(String keywords, int rows) {
		Waits.server();
		Bundle params = new Bundle();
		params.putString("keywords", keywords);
		DiscountShopListActivity list = Robolectric.buildActivity(DiscountShopListActivity.class,
				new Intent().putExtra("params", params).putExtra("flag", "搜索")).setup().get();
		// An exact count is required here, not a minimum as in the shop list tests.
		Waits.until("the list", () -> list.shoplistView.getCount() == rows);
		return list;
	}

	static Intent click(Activity a, View v) {
		// Reads the started intent right after the tap without waiting, so it only suits buttons
		// that start their screen at once; it gives null when nothing was started.
		v.performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void couponShopDetail() throws Exception {
		DiscountShopListActivity list = search("东方百货商场", 1);
		list.shoplistView.performItemClick(null, 0, 0);
		// The single result is a coupon shop, so the row opens CouponShopDetailActivity rather
		// than the plain detail.
		CouponShopDetailActivity shop = open(CouponShopDetailActivity.class, shadowOf(list).getNextStartedActivity());
		ListView coupons = (ListView) shop.findViewById(R.id.yhq_list);
		// Counts laid-out child rows of the list, not adapter items.
		Waits.until("the coupons", () -> coupons.getChildCount() == 2);
		// Row 0 is a picture coupon with an empty description; row 1 is text only, its picture
		// hidden and its description indented with full-width spaces.
		View picture = coupons.getChildAt(0), words = coupons.getChildAt(1);
		assertEquals("满500减60", text(picture, R.id.yhq_shopname));
		assertEquals("", text(picture, R.id.yhq_listitem_description));
		assertEquals(View.VISIBLE, picture.findViewById(R.id.yhq_listitem_image).getVisibility());
		assertEquals("超市满100减10", text(words, R.id.yhq_shopname));
		assertEquals("　　地下超市满100元减10元。", text(words, R.id.yhq_listitem_description));
		assertEquals(View.GONE, words.findViewById(R.id.yhq_listitem_image).getVisibility());
		assertEquals("有效期：到2030-12-31", text(words, R.id.yhq_listitem_supply_start));
		assertEquals("DF114", text(words, R.id.yhq_verifacation));
		// Binds the text coupon first and then reuses that view for the picture coupon; the
		// description must come back empty, not keep the previous coupon's text.
		View recycled = coupons.getAdapter().getView(1, null, coupons);
		coupons.getAdapter().getView(0, recycled, coupons); // the text coupon's row shows the picture coupon
		assertEquals("", text(recycled, R.id.yhq_listitem_description));

		picture.findViewById(R.id.yhq_share).performClick();
		Intent[] chooser = new Intent[1];
		// The share chooser may start after a delay, so it is polled for; the wrapped EXTRA_INTENT
		// carries the coupon's title in its text.
		Waits.until("the share", () -> (chooser[0] = shadowOf(shop).getNextStartedActivity()) != null);
		Intent sent = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("满500减60"));

		// The shop-detail tab shows the details panel and hides the coupons; the coupon tab brings
		// the list back.
		shop.findViewById(R.id.yhq_discountshop_detail_shopdetail).performClick();
		assertEquals(View.VISIBLE, shop.findViewById(R.id.yhq_discountshop_shopdetail).getVisibility());
		assertEquals(View.GONE, coupons.getVisibility());
		shop.findViewById(R.id.yhq_discountshop_detail_yhq).performClick();
		assertEquals(View.VISIBLE, coupons.getVisibility());
		// The recovery layout opens a screen for shop 1023, and the address opens a map activity.
		assertEquals(1023, click(shop, shop.findViewById(R.id.yhq_detail_recovery_layout)).getIntExtra("shopid", 0));
		assertTrue(click(shop, shop.findViewById(R.id.yhq_shop_address)).getComponent().getClassName().endsWith("BaiDuShopMapActivity"));

		// Receiving the text coupon asks for a phone number; saving it opens the bag list, and
		// once the reply toast arrives one bag for this shop is stored with the coupon's title in
		// its SMS text.
		words.findViewById(R.id.discountshop_list_item_receive_discount).performClick();
		Dialog phone = ShadowDialog.getLatestDialog();
		((EditText) phone.findViewById(R.id.mobile_dialog_edit)).setText("13800138000");
		phone.findViewById(R.id.mobile_dialog_save_button).performClick();
		DiscountBagListActivity bag = open(DiscountBagListActivity.class, shadowOf(shop).getNextStartedActivity());
		Waits.until("the voucher", () -> "领取折扣成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1 东方百货商场", scalar(bag, "select count(*) || ' ' || shopName from discountBag"));
		assertTrue(scalar(bag, "select smsContent from discountBag").contains("超市满100减10"));
	}

	@Test
	public void advisoryFromListRowsAndDetails() throws Exception {
		DiscountShopListActivity list = search("东", 2); // 东北人家, 东方百货商场
		ListView rows = list.shoplistView;
		// The test does not rely on row order: the coupon row is found by its shopSort and the
		// other row is the discount shop.
		int coupon = ((JSONObject) rows.getItemAtPosition(0)).getString("shopSort").equals("优惠券") ? 0 : 1, discount = 1 - coupon;
		// Each row's own booking button goes straight to the advisory page for that row's shop.
		for (int i : new int[] { coupon, discount }) {
			booked(click(list, rows.getChildAt(i).findViewById(R.id.discountshop_list_booking)), rows, i);
		}
		// The same page is then reached from the plain detail of the discount shop and from the
		// coupon shop detail; only the last intent is opened, to check that the web view loads
		// exactly the URL it was given.
		rows.performItemClick(null, discount, discount);
		DiscountShopDetailActivity plain = open(DiscountShopDetailActivity.class, shadowOf(list).getNextStartedActivity());
		booked(click(plain, plain.findViewById(R.id.discountshop_detail_booking)), rows, discount);
		rows.performItemClick(null, coupon, coupon);
		CouponShopDetailActivity shop = open(CouponShopDetailActivity.class, shadowOf(list).getNextStartedActivity());
		Intent page = click(shop, shop.findViewById(R.id.yhq_discountshop_detail_booking));
		String url = booked(page, rows, coupon);
		WebView web = (WebView) open(MessageTipActivity.class, page).findViewById(R.id.web_message_tip);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	/** The advisory page opened for that row's shop; its address. */
	static String booked(Intent page, ListView rows, int row) throws Exception {
		// The expected id and name come from the row's own JSON rather than from constants.
		JSONObject shop = (JSONObject) rows.getItemAtPosition(row);
		assertEquals(MessageTipActivity.class.getName(), page.getComponent().getClassName());
		String url = page.getStringExtra(MessageTipActivity.EXTRA_URL);
		// The id must be followed by an ampersand, so a longer id sharing the prefix, such as
		// 10231 against 1023, would not pass.
		assertTrue(url, url.startsWith("http://newserver.example/advisory.do?shopid=" + shop.getInt("shopID") + "&"));
		// The name is compared URL-encoded in UTF-8, the way it appears in the query string.
		assertTrue(url, url.contains(URLEncoder.encode(shop.getString("shopName"), "UTF-8")));
		return url;
	}
}
