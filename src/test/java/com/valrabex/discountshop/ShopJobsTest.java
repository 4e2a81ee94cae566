/*
 * Covers the start screen, home search, category tags, the shop list with its tabs and paging, the
 * classification screen, the shop detail and the tag order kept in cityTag. Every test runs after
 * Waits.server, builds screens with Robolectric and follows the intents they start, polling with
 * Waits.until wherever data comes from a reply. home waits until Beijing's tags have replaced the
 * defaults, list waits for at least a given number of rows, and classes waits until the grid
 * starts with an expected tag, so later clicks land on the intended cells. scalar reads the SQLite
 * tables directly to see what the screens stored.
 */
package com.valrabex.discountshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrabex.R;
import com.valrabex.Waits;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseApplication;
import com.valrabex.hotelbooking.HotelBooking;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.valrabex.Screens.cells;
import static com.valrabex.Screens.text;
import static com.valrabex.Screens.scalar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Start, home search, categories, shop list, classification, shop detail. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	@Before
	public void server() {
		Waits.server();
	}

	@Test
	public void startShowsCityTagsBannerAndMessages() {
		HomeActivity home = home();
		// The uuid made at start is kept both in the userInfo table and in memory; 36 characters
		// is the length of a hyphenated UUID string.
		String uuid = scalar(home, "select uuid from userInfo");
		assertEquals(36, uuid.length());
		assertEquals(uuid, home.appInfo.getUserInfo().getUuid());
		assertEquals("北京", text(home, R.id.home_change_city));
		assertEquals("酒店 KTV 足疗 咖啡 茶楼 酒吧 电影 更多", cells(home.findViewById(R.id.home_entertainment)));
		assertEquals("美发 美容 SPA 美甲 养生 瘦身 美体 更多", cells(home.findViewById(R.id.home_beauty)));
		// At start, 31 tags are stored for the city.
		assertEquals("31", scalar(home, "select count(*) from cityTag where city='北京' and tagversion=3"));
		assertEquals("亲！您还没有领取折扣哦", text(home, R.id.home_mydiscount_text));
		// The message badge and the version dialog come from later replies, so each one is polled
		// for.
		Waits.until("message badge", () -> home.findViewById(R.id.massage_tip).getVisibility() == View.VISIBLE);
		assertEquals("3", text(home, R.id.message_have_text));
		Waits.until("version check", () -> ShadowDialog.getLatestDialog() != null);
		assertEquals("发现新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_title)).getText());
	}

	@Test
	public void homeSearchOpensMatchingShopsOrAsksForAKeyword() {
		HomeActivity home = home();
		// An empty search box toasts a prompt and starts nothing.
		home.findViewById(R.id.home_search_button).performClick();
		assertEquals("请输入关键字查询", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		((TextView) home.findViewById(R.id.home_search)).setText("小吃");
		home.findViewById(R.id.home_search_button).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("搜索", intent.getStringExtra("flag"));
		// Search lists hide the tab row and must hold at least two rows, including both matching
		// shops.
		DiscountShopListActivity list = list(intent, 2);
		assertEquals(View.GONE, list.findViewById(R.id.discountshop_list_tab_linear).getVisibility());
		assertTrue(names(list).containsAll(List.of("蜀香园川菜馆", "牛街清真小吃")));
	}

	@Test
	public void categoriesOpenTheirListsClassificationAndHotels() {
		HomeActivity home = home();
		// Each category button passes its industry in the params bundle.
		home.findViewById(R.id.home_entertrainment_button).performClick();
		assertEquals("娱乐", shadowOf(home).getNextStartedActivity().getBundleExtra("params").getString("industry"));
		// A tag cell passes the tag as keywords along with the industry, and adds one to that
		// tag's clicks in cityTag.
		click(home, R.id.home_dining, 2); // 川菜
		Bundle params = shadowOf(home).getNextStartedActivity().getBundleExtra("params");
		assertEquals("川菜 美食", params.getString("keywords") + " " + params.getString("industry"));
		assertEquals("1", scalar(home, "select clicks from cityTag where city='北京' and tag='川菜'"));
		// The last cell opens the classification screen for that industry instead of a list.
		click(home, R.id.home_beauty, 7); // 更多
		Intent more = shadowOf(home).getNextStartedActivity();
		assertEquals(DiscountShopClassificationActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("丽人", more.getStringExtra("industry"));
		// The hotel cell opens hotel booking instead of a list.
		click(home, R.id.home_entertainment, 0); // 酒店
		assertEquals(HotelBooking.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shopListSortsByTabAndQueriesAgainForAClassificationTag() {
		HomeActivity home = home();
		// With a position set, the hot and latest tabs reload the same nine rows in other orders
		// and mark the pressed tab as selected.
		at(home, 39.91f, 116.40f);
		home.findViewById(R.id.home_dining_button).performClick();
		DiscountShopListActivity list = list(shadowOf(home).getNextStartedActivity(), 9);
		assertEquals("蜀香园川菜馆", names(list).get(0));
		list.findViewById(R.id.discountshop_list_hotest).performClick();
		Waits.until("hot rows", () -> list.shopListAdapter.getCount() == 9);
		assertEquals("老北京涮肉坊", names(list).get(0));
		assertTrue(list.findViewById(R.id.discountshop_list_hotest).isSelected());
		list.findViewById(R.id.discountshop_list_latest).performClick();
		Waits.until("discount rows", () -> list.shopListAdapter.getCount() == 9);
		assertEquals("东北人家", names(list).get(0));
		list.findViewById(R.id.discountshop_list_classification).performClick();
		// The classification button starts for a result with request code 102; the result is later
		// handed back with receiveResult.
		ShadowActivity.IntentForResult forResult = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(102, forResult.requestCode);
		DiscountShopClassificationActivity classes = classes(forResult.intent, "火锅");
		// Giving the classification screen a caller makes a tag pick set a result and finish
		// rather than open a list.
		shadowOf(classes).setCallingActivity(list.getComponentName());
		click(classes, R.id.classification_gridview, 0);
		assertTrue(classes.isFinishing());
		shadowOf(list).receiveResult(forResult.intent, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
		Waits.until("火锅 rows", () -> names(list).equals(List.of("老北京涮肉坊")));
		// The picked tag becomes the list's keywords and the industry stays the same.
		assertEquals("火锅 美食", list.params.getString("keywords") + " " + list.params.getString("industry"));
	}

	@Test
	public void classificationShowsEachIndustrysTagsOnFirstOpen() {
		// Opened without a caller, the classification screen starts lists itself.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscountShopClassificationActivity.class);
		DiscountShopClassificationActivity classes = classes(intent.putExtra("industry", "娱乐"), "酒店");
		// The radio buttons switch the grid between industries, each showing all of its tags.
		assertEquals("酒店 KTV 足疗 咖啡 茶楼 酒吧 电影 健身 按摩", cells(classes.findViewById(R.id.classification_gridview)));
		classes.findViewById(R.id.classification_radiogroup_life).performClick();
		assertEquals("影楼 婚庆 花店 百货", cells(classes.findViewById(R.id.classification_gridview)));
		classes.findViewById(R.id.classification_radiogroup_beauty).performClick();
		click(classes, R.id.classification_gridview, 1); // 美容
		Bundle params = shadowOf(classes).getNextStartedActivity().getBundleExtra("params");
		assertEquals("美容 丽人", params.getString("keywords") + " " + params.getString("industry"));
		classes.findViewById(R.id.classification_radiogroup_entertainment).performClick();
		// The hotel cell opens hotel booking and also finishes the screen.
		click(classes, R.id.classification_gridview, 0);
		assertEquals(HotelBooking.class.getName(), shadowOf(classes).getNextStartedActivity().getComponent().getClassName());
		assertTrue(classes.isFinishing());
	}

	@Test
	public void shopDetailShowsTheRowAndItsCallsAndReturnsTakeCount() throws Exception {
		HomeActivity home = home();
		at(home, 39.91f, 116.40f);
		home.findViewById(R.id.home_dining_button).performClick();
		DiscountShopListActivity list = list(shadowOf(home).getNextStartedActivity(), 9);
		list.shoplistView.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
		// Rows open the detail for a result with code 103, which carries the take count back to
		// the list.
		assertEquals(103, open.requestCode);
		DiscountShopDetailActivity detail = Robolectric.buildActivity(DiscountShopDetailActivity.class, open.intent).setup().get();
		int taken = list.shopListAdapter.getItem(0).getInt("takeCount");
		// texts joins the fields with spaces; the distance comes from the position set above.
		assertEquals("蜀香园川菜馆 8.5 人均：￥75 010-65120001 " + taken + "人已领 全单8.5折（酒水除外） 378米",
				texts(detail, R.id.discountshop_detail_shopname, R.id.discountshop_detail_discount_text,
						R.id.discountshop_detail_price_text, R.id.discountshop_detail_mobile_text,
						R.id.discountshop_detail_subscriber_value, R.id.discountshop_detail_discountcontent_text,
						R.id.discountshop_detail_distance_text));
		// The verification code arrives later, from a reply.
		Waits.until("verification code", () -> text(detail, R.id.discountshop_detail_verifacation).equals("验证码：SX1001"));
		detail.findViewById(R.id.discountshop_detail_mobile_text).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// Tapping the phone field starts a direct call to the shop's number.
		assertEquals(Intent.ACTION_CALL + " tel:010-65120001", call.getAction() + " " + call.getData());
		detail.findViewById(R.id.service_tel).performClick();
		assertEquals("tel:400-0000000", shadowOf(detail).getNextStartedActivity().getData().toString());
		detail.findViewById(R.id.share).performClick();
		// Peeks without consuming until the chooser is on top, then takes it.
		Waits.until("share chooser", () -> Intent.ACTION_CHOOSER.equals(shadowOf(detail).peekNextStartedActivity().getAction()));
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("我在优惠折扣领取了【蜀香园川菜馆】全单8.5折（酒水除外）"));
		detail.findViewById(R.id.discountshop_detail_product_image).performClick();
		Activity photos = Robolectric.buildActivity(DiscountShopDetailPhotoLibraryActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// The photo screen shows page one of the photo total once the reply arrives.
		Waits.until("photo count", () -> text(photos, R.id.photolibrary_page_total).equals("4"));
		assertEquals("1", text(photos, R.id.photolibrary_page_number));
		detail.findViewById(R.id.discountshop_detail_takecount_button).performClick();
		assertEquals(1001, shadowOf(detail).getNextStartedActivity().getIntExtra("shopid", 0));
		detail.findViewById(R.id.discountshop_detail_position_near).performClick();
		Bundle near = shadowOf(detail).getNextStartedActivity().getBundleExtra("params");
		// Position near opens a list for all industries at the user's latitude.
		assertEquals("全部 39.91", near.getString("industry") + " " + near.getFloat("lat"));
		// Zeroes the row's take count in the list's own data; the result returned on back must
		// restore the value the detail holds.
		list.shopListAdapter.getItem(0).put("takeCount", 0);
		detail.findViewById(R.id.discountshop_detail_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(taken, list.shopListAdapter.getItem(0).getInt("takeCount"));
	}

	@Test
	public void tagsGoByClicksThenSerialNumberWithHotelFixedFirst() {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// A city with no tags of its own falls back to the default tag order.
		app.getUserInfo().setCutoverCity("成都"); // no tags of its own: the defaults
		HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Lets pending work finish so the defaults are in place before any click.
		Waits.settle();
		assertEquals("川菜 火锅 湘菜 海鲜 西餐 粤菜 自助餐 东北菜 清真 面包 小吃 更多", cells(first.findViewById(R.id.home_dining)));
		// Two clicks on 小吃 and one on 面包 put them first on the next start, ahead of the serial
		// order.
		click(first, R.id.home_dining, 10);
		click(first, R.id.home_dining, 10);
		click(first, R.id.home_dining, 9);
		// The hotel cell opens hotels without counting a click, so it keeps its fixed first place.
		click(first, R.id.home_entertainment, 0); // 酒店 opens hotels, no click
		assertEquals("0", scalar(first, "select max(clicks) from cityTag where tag='酒店'"));
		HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The first 11 characters hold four names and three spaces: 2+1+2+1+2+1+2 = 11.
		assertEquals("小吃 面包 川菜 火锅", cells(next.findViewById(R.id.home_dining)).substring(0, 11));
		app.getUserInfo().setCutoverCity("北京");
		HomeActivity beijing = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Switching back to Beijing loads its own tags, polled for until they replace the
		// defaults.
		Waits.until("北京's tags", () -> cells(beijing.findViewById(R.id.home_dining)).startsWith("火锅 涮肉 川菜"));
		click(beijing, R.id.home_dining, 2); // 川菜
		click(beijing, R.id.home_entertainment, 6); // 电影
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// One click each lifts 川菜 above 火锅 and 涮肉, and puts 电影 just after the fixed 酒店.
		assertEquals("川菜 火锅 涮肉 海鲜 湘菜 西餐 粤菜 清真 面包 东北菜 小吃 更多", cells(again.findViewById(R.id.home_dining)));
		assertEquals("酒店 电影 KTV 足疗 咖啡 茶楼 酒吧 更多", cells(again.findViewById(R.id.home_entertainment)));
	}

	@Test
	public void listsStopAtTheirPageCountAndShowNoBusinessWhenEmpty() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The map search asks for all industries near a point; page one holds 15 rows.
		DiscountShopListBO.getInstance().openMapSearchList(home, 39.91f, 116.40f, "全部");
		DiscountShopListActivity near = list(shadowOf(home).getNextStartedActivity(), 15);
		assertEquals(15, near.shopListAdapter.getCount());
		assertFalse(near.isDataEnd);
		// Selecting the last row loads page two, 8 more rows for 23, and that is the end of the
		// data.
		near.shoplistView.setSelection(14);
		Waits.until("page 2", () -> near.shopListAdapter.getCount() == 23);
		assertTrue(near.isDataEnd);
		// Once the end is reached, selecting the last row again loads nothing and the page number
		// stays at 2.
		near.shoplistView.setSelection(22);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, near.params.getInt("pagenumber"));
		// The receivers list first loads 10 rows, loads more when scrolled to the end, and hides
		// its progress view when done.
		DiscountShopDetailBO.getInstance().openSubscriber(home, 1001, "蜀香园川菜馆");
		DiscountShopSubscriberActivity subscribers = Robolectric.buildActivity(DiscountShopSubscriberActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView receivers = (ListView) subscribers.findViewById(R.id.receive_discount_view_list);
		Waits.until("10 receivers", () -> receivers.getCount() == 10);
		View progress = subscribers.findViewById(R.id.receive_discount_view_progress);
		idleAtEnd(receivers);
		Waits.until("the rest", () -> receivers.getCount() > 10 && progress.getVisibility() == View.GONE);
		// Another scroll to the end adds nothing after the last page.
		int all = receivers.getCount();
		idleAtEnd(receivers);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(all, receivers.getCount());
		// A search with no match shows the no-business view and hides the list.
		DiscountShopListBO.getInstance().openSearchList(home, "烤鸭");
		DiscountShopListActivity none = Robolectric.buildActivity(DiscountShopListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		Waits.until("no business", () -> none.noBusiness.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.shoplistView.getVisibility());
	}

	@Test
	public void distanceTextAndBlockHeaders() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		DiscountShopListBO.getInstance().openMapSearchList(home, 39.91f, 116.40f, "全部");
		DiscountShopListActivity near = list(shadowOf(home).getNextStartedActivity(), 15);
		// Each row shows its distance, and only the first row of a distance block shows that
		// block's header.
		assertEquals("170米 1500米以内 shown", row(near, 0));
		assertEquals("334米  gone", row(near, 1));
		assertEquals("1595米 1500-2000米以内 shown", row(near, 13));
		assertEquals("1678米  gone", row(near, 14));
		// From a farther point the distances switch to kilometres with one decimal, and past 10 km
		// the text is fixed.
		DiscountShopListBO.getInstance().openMapSearchList(home, 39.95f, 116.30f, "全部");
		DiscountShopListActivity far = list(shadowOf(home).getNextStartedActivity(), 15);
		assertEquals("8.2公里 3000米以外 shown", row(far, 0));
		assertEquals("> 10公里  gone", row(far, 12));
	}

	@Test
	public void aRowMissingAFieldStillBindsItsOwnShop() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		DiscountShopListBO.getInstance().openMapSearchList(home, 39.91f, 116.40f, "全部");
		DiscountShopListActivity near = list(shadowOf(home).getNextStartedActivity(), 15);
		// Binds row 0, then reuses its view for row 1 with shopSort removed; row 1's own take
		// count and booking link must still be filled in, not row 0's.
		View recycled = near.shopListAdapter.getView(0, null, near.shoplistView);
		JSONObject second = near.shopListAdapter.getItem(1);
		second.remove("shopSort");
		near.shopListAdapter.getView(1, recycled, near.shoplistView);
		assertEquals(second.getString("takeCount") + "人已领", text(recycled, R.id.discountshop_list_item_people_value));
		recycled.findViewById(R.id.discountshop_list_booking).performClick();
		assertTrue(shadowOf(near).getNextStartedActivity().getStringExtra("url").contains("shopid=" + second.getInt("shopID")));
	}

	@Test
	public void tagsMissingAFieldLeaveNoTransactionOpen() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		SQLiteDatabase db = home.appInfo.getSqlHelper().getWritableDatabase();
		// The tag JSON makes insertCityTag throw JSONException; the database must not be left in a
		// transaction, and no tag row may be written.
		JSONArray tags = new JSONArray("[{\"Sort\":\"美食\",\"Tag\":\"烧烤\",\"TagNum\":1,\"ShopCnt\":2}]");
		try {
			HomeDAO.getInstance().insertCityTag(db, "北京", tags, 9);
			fail();
		} catch (JSONException e) {
			assertFalse(db.inTransaction());
		}
		assertEquals("0", scalar(home, "select count(*) from cityTag where tag='烧烤'"));
	}

	// ---- helpers

	private static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Waits until Beijing's dining tags lead the grid, which shows the stored tags have
		// replaced the defaults.
		Waits.until("北京's tags", () -> cells(home.findViewById(R.id.home_dining)).startsWith("火锅 涮肉"));
		return home;
	}

	private static DiscountShopListActivity list(Intent intent, int rows) {
		DiscountShopListActivity list = Robolectric.buildActivity(DiscountShopListActivity.class, intent).setup().get();
		// Checks at least the given count, since paging can add rows later.
		Waits.until(rows + " rows", () -> list.shopListAdapter.getCount() >= rows);
		return list;
	}

	private static DiscountShopClassificationActivity classes(Intent intent, String first) {
		DiscountShopClassificationActivity classes = Robolectric.buildActivity(DiscountShopClassificationActivity.class, intent).setup().get();
		Waits.until("tags from " + first, () -> cells(classes.findViewById(R.id.classification_gridview)).startsWith(first));
		return classes;
	}

	private static void at(BaseActivity a, float lat, float lon) {
		a.appInfo.getUserInfo().setLatitude(lat);
		a.appInfo.getUserInfo().setLongitude(lon);
	}

	private static String texts(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			// Joins the texts with single spaces, none before the first.
			b.append(b.length() > 0 ? " " : "").append(text(a, id));
		}
		return b.toString();
	}

	private static String row(DiscountShopListActivity list, int position) {
		View row = list.shopListAdapter.getView(position, null, list.shoplistView);
		// Puts distance, header text and whether the header block is visible into one string, so
		// one comparison checks all three.
		return text(row, R.id.discountshop_list_item_distance) + " " + text(row, R.id.discountshop_list_item_section)
				+ (row.findViewById(R.id.discountshop_list_item_relat).getVisibility() == View.VISIBLE ? " shown" : " gone");
	}

	private static void idleAtEnd(ListView list) {
		// Selects the last row and runs pending work, then calls the scroll listener with
		// SCROLL_STATE_IDLE directly rather than relying on setSelection to do it.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static List<String> names(DiscountShopListActivity list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.shopListAdapter.getCount(); i++) {
			// optString gives an empty name for a row without one instead of throwing.
			names.add(list.shopListAdapter.getItem(i).optString("shopName"));
		}
		return names;
	}

	private static void click(Activity a, int gridId, int position) {
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(gridId);
		// Passes a null view and reuses the position as the row id.
		grid.performItemClick(null, position, position);
	}
}
