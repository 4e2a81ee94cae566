/*
 * Drives the hotel-booking screens end to end under Robolectric: the search form, city list, date
 * picker, price bar, hotel list, room detail and order form. Each test builds its first activity,
 * clicks views, then follows every started activity by building the next screen from the recorded
 * intent with Screens.open. Results travel back through answer, which replays the child's result
 * into the screen that asked. Asynchronous fills, orders and finishing are awaited with
 * Waits.until, and most tests call Waits.server first. The private helpers hold no state, so every
 * test starts from fresh activities.
 */
package com.valrabex.hotelbooking;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valrabex.R;
import com.valrabex.Waits;
import com.valrabex.date.DateActivity;
import com.valrabex.view.RangeSeekBar;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.valrabex.Screens.open;
import static com.valrabex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotelBookingTest {

	/** 酒店: city, dates, price, name -> list -> rooms -> booking form -> 预订成功 */
	@Test
	public void booksARoom() throws Exception {
		Waits.server();
		HotelBooking form = Robolectric.buildActivity(HotelBooking.class).setup().get();
		form.findViewById(R.id.hotel_search_button).performClick();
		// The null next-activity check that follows proves the search was refused before any
		// screen was started.
		assertEquals("请先选择城市再进行搜索", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());

		// the city: typed "京", the first of 北京, 南京
		form.findViewById(R.id.hotel_city_relay).performClick();
		// The form stays alive while the city list is open, so answer can later hand the pick back
		// to it.
		HotelBookingCityList cities = open(HotelBookingCityList.class, shadowOf(form).getNextStartedActivity());
		((EditText) cities.findViewById(R.id.hotel_search_text)).setText("京");
		ListView cityList = (ListView) cities.findViewById(R.id.hotel_city_list);
		// The filter only counts once the rows are drawn, so the wait polls the visible child
		// count rather than reading the adapter straight away.
		Waits.until("北京 and 南京", () -> cityList.getChildCount() == 2);
		cityList.getChildAt(0).findViewById(R.id.hotel_citylist_item).performClick();
		// answer asserts that the child is finishing, so the row click must both set a result and
		// finish the city list.
		answer(form, cities);
		assertEquals("北京", text(form, R.id.hotel_city_text));

		// the 10th to the 12th of next month
		DateActivity dates = picker(form, R.id.hotel_coming_all);
		pick(dates, 10);
		answer(form, dates);
		// in holds the check-in text as shown on the form; replacing "-10" with "-12" gives the
		// expected check-out text, so a form showing "05-10" must then show "05-12".
		String in = text(form, R.id.hotel_coming_layout);
		dates = picker(form, R.id.hotel_leave_all);
		pick(dates, 12);
		answer(form, dates);
		assertTrue(in.endsWith("-10") && text(form, R.id.hotel_leave_layout).equals(in.replace("-10", "-12")));

		// price 0~500, name 酒店
		form.findViewById(R.id.hotel_rmb_layout).performClick();
		RangeSeekBar<?> bar = (RangeSeekBar<?>) form.findViewById(R.id.hotelbooking_seekbar);
		Waits.until("the bar laid out", () -> bar.getWidth() > 0);
		// The press lands 10 px inside the right end, on the upper thumb, and releases at half the
		// width; the form then reports 0~500元.
		drag(bar, bar.getWidth() - 10, bar.getWidth() / 2f);
		form.findViewById(R.id.hotelbooking_determine).performClick();
		assertEquals("0~500元", text(form, R.id.hotel_rmb_text));
		((EditText) form.findViewById(R.id.hotel_change_edit)).setText("酒店");
		form.findViewById(R.id.hotel_search_button).performClick();

		HotelBookingList list = open(HotelBookingList.class, shadowOf(form).getNextStartedActivity());
		ListView hotels = (ListView) list.findViewById(R.id.hotelbooking_list_view);
		Waits.until("two hotels", () -> hotels.getChildCount() == 2);
		assertEquals("王府井商务酒店", text(hotels.getChildAt(0), R.id.hotel_name));
		// Rows are read by their position on screen, so these checks depend on the order in which
		// the server sends the hotels.
		assertEquals("239", text(hotels.getChildAt(1), R.id.cash_back));
		hotels.performItemClick(hotels.getChildAt(0), 0, 0);

		HotelBookingDetail detail = open(HotelBookingDetail.class, shadowOf(list).getNextStartedActivity());
		ListView rooms = (ListView) detail.findViewById(R.id.hotelbooking_list_view);
		Waits.until("two rooms", () -> rooms.getChildCount() == 2);
		// a room that comes without plans books nothing (not the room drawn before it)
		HotelBookingDetailAdapter adapter = (HotelBookingDetailAdapter) rooms.getAdapter();
		// The appended room has only rid and title, no plans, and becomes a third item; its view
		// is built with getView because only two rows are on screen.
		adapter.addJsonObject(new JSONArray("[{\"rid\":101013,\"title\":\"套房\"}]"));
		adapter.getView(2, null, rooms).findViewById(R.id.hoteldetail_receive_discount).performClick();
		// A click on the planless room's book button must start nothing at all.
		assertNull(shadowOf(detail).getNextStartedActivity());
		View room = rooms.getChildAt(0);
		// The first room's bed type, price and cash back are joined with spaces so that a single
		// assert checks all three.
		assertEquals("标准间 916 60", text(room, R.id.bed_first) + " " + text(room, R.id.hoteldetail_rmb) + " "
				+ text(room, R.id.cash_number));
		room.findViewById(R.id.hoteldetail_receive_discount).performClick();

		HotelBookingSubmit submit = open(HotelBookingSubmit.class, shadowOf(detail).getNextStartedActivity());
		// One click raises the guest count to two, which shows name_edit2 for the second name.
		submit.findViewById(R.id.add).performClick();
		((EditText) submit.findViewById(R.id.name_edit1)).setText("张三");
		((EditText) submit.findViewById(R.id.name_edit2)).setText("李四");
		((EditText) submit.findViewById(R.id.telephone_edit)).setText("13800138000");
		submit.findViewById(R.id.hotel_sumbit_time_layout).performClick();
		HotelBookingSubmitTimeList times = open(HotelBookingSubmitTimeList.class, shadowOf(submit).getNextStartedActivity());
		ListView timeList = (ListView) times.findViewById(R.id.time_list);
		// Position 2 of the time list is the row that the form then shows as 20:00.
		timeList.performItemClick(timeList.getChildAt(2), 2, 2);
		answer(submit, times);
		assertEquals("20:00", text(submit, R.id.hotel_submit_time_set));
		submit.findViewById(R.id.hotel_booking_button).performClick();
		// The order is answered asynchronously; the form finishes only after success, so the wait
		// also orders the toast check after it.
		Waits.until("the order", () -> submit.isFinishing());
		assertEquals("预订成功,请注意接收短信", ShadowToast.getTextOfLatestToast());
	}

	/** 入住 not before today, 离店 after 入住, and the search refuses reversed dates (with or without a pick) */
	@Test
	public void datesRunForward() {
		Waits.server();
		HotelBooking form = form("上海", "0201");
		// The second pass shows that coming back from the list and searching again still carries
		// the city ID when no dates were ever picked.
		for (int i = 0; i < 2; i++) { // no date picked, searched twice (back from the list)
			form.findViewById(R.id.hotel_search_button).performClick();
			assertEquals("0201", shadowOf(form).getNextStartedActivity().getStringExtra("cityID"));
		}
		DateActivity dates = picker(form, R.id.hotel_coming_all);
		dates.findViewById(R.id.btn_prev_month).performClick();
		dates.findViewById(R.id.btn_prev_month).performClick();
		// picker opens on next month, so two prev-month clicks land on last month, where the 1st
		// is always before today.
		pick(dates, 1); // the 1st of last month
		assertEquals("入住日期不能早于今天", ShadowToast.getTextOfLatestToast());
		dates.findViewById(R.id.btn_next_month).performClick();
		// Two next-month clicks bring the picker back to next month, where the 10th is valid.
		dates.findViewById(R.id.btn_next_month).performClick();
		pick(dates, 10);
		// answer returns the result intent, so the chosen check-in text can be read from its
		// inTime extra.
		String in = answer(form, dates).getStringExtra("inTime");
		dates = picker(form, R.id.hotel_leave_all);
		pick(dates, 10);
		assertEquals("离店日期须晚于入住日期", ShadowToast.getTextOfLatestToast());
		// A refused check-out leaves the picker open, so the same picker takes the second pick.
		assertFalse(dates.isFinishing());
		pick(dates, 11);
		assertEquals(in.replace("-10", "-11"), answer(form, dates).getStringExtra("leaveTime"));
		dates = picker(form, R.id.hotel_coming_all);
		// Moving check-in to the 12th, after the check-out on the 11th, leaves reversed dates for
		// the search to refuse.
		pick(dates, 12);
		answer(form, dates);
		form.findViewById(R.id.hotel_search_button).performClick();
		assertEquals("请选择正确的入住和离店时间", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
		dates = picker(form, R.id.hotel_coming_all); // today to the coming 01-02, over New Year
		// One prev-month click from next month shows the current month, where today's day of month
		// is picked as check-in.
		dates.findViewById(R.id.btn_prev_month).performClick();
		pick(dates, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		answer(form, dates);
		dates = picker(form, R.id.hotel_leave_all);
		// leaveTime holds month and day only, so the search must still accept 01-02 as later than
		// a check-in in the current month.
		january(dates);
		pick(dates, 2);
		assertEquals("01-02", answer(form, dates).getStringExtra("leaveTime"));
		form.findViewById(R.id.hotel_search_button).performClick();
		assertEquals(HotelBookingList.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// compareStrToInt answers false for equal texts and for a null first text.
		assertFalse(form.compareStrToInt("03-05", "03-05"));
		assertFalse(form.compareStrToInt(null, "03-05"));
	}

	/** 不限 drops a range moved on the bar; the list pages on at its end */
	@Test
	public void listIgnoresAnyPriceAndPages() {
		Waits.server();
		HotelBooking form = form("北京", "0101");
		form.findViewById(R.id.hotel_rmb_layout).performClick();
		RangeSeekBar<?> bar = (RangeSeekBar<?>) form.findViewById(R.id.hotelbooking_seekbar);
		Waits.until("the bar laid out", () -> bar.getWidth() > 0);
		// The press starts 10 px from the left, on the lower thumb, and moves it to a fifth of the
		// width before 不限 overrides it.
		drag(bar, 10, bar.getWidth() / 5f);
		form.findViewById(R.id.hotelbooking_any).performClick();
		assertEquals("不限", text(form, R.id.hotel_rmb_text));
		form.findViewById(R.id.hotel_search_button).performClick();
		HotelBookingList list = open(HotelBookingList.class, shadowOf(form).getNextStartedActivity());
		ListView hotels = (ListView) list.findViewById(R.id.hotelbooking_list_view);
		// The first page holds at least five hotels.
		Waits.until("the first page", () -> hotels.getAdapter().getCount() >= 5);
		hotels.setSelection(4);
		// Selecting row 4 reaches the end of the first page; the next page adds one hotel, for six
		// in all.
		Waits.until("the second page", () -> hotels.getAdapter().getCount() == 6);
	}

	/** the city list filters by the typed name, trimmed; empty text shows all; back picks nothing */
	@Test
	public void cityListFilters() {
		HotelBookingCityList cities = Robolectric.buildActivity(HotelBookingCityList.class).setup().get();
		EditText search = (EditText) cities.findViewById(R.id.hotel_search_text);
		ListView list = (ListView) cities.findViewById(R.id.hotel_city_list);
		// With no filter all twelve cities are listed.
		assertEquals(12, list.getAdapter().getCount());
		// The padding is trimmed before matching, so " 州 " finds the three cName values that
		// contain 州, in adapter order.
		search.setText(" 州 ");
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.append(((org.json.JSONObject) list.getAdapter().getItem(i)).optString("cName"));
		}
		assertEquals("广州杭州苏州", names.toString());
		search.setText("巴黎");
		assertEquals(0, list.getAdapter().getCount());
		search.setText("");
		assertEquals(12, list.getAdapter().getCount());
		cities.findViewById(R.id.hotel_city_back).performClick();
		// Back sets RESULT_CANCELED and finishes, so the asking screen receives no city.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cities).getResultCode());
		assertTrue(cities.isFinishing());
	}

	/** 1 to 10 guests; no first name sends nothing; a refused or unanswered order toasts 预订失败, and can be sent again */
	@Test
	public void bookingFormBounds() {
		Waits.server();
		// The order form is built straight from the extras the room detail passes: room, plan,
		// hotel and the two dates.
		HotelBookingSubmit submit = Robolectric.buildActivity(HotelBookingSubmit.class, new Intent()
				.putExtra("rid", 101021).putExtra("planid", 1010211).putExtra("hid", 10102)
				.putExtra("inTime", "05-01").putExtra("leaveTime", "05-03")).setup().get();
		View add = submit.findViewById(R.id.add), reduce = submit.findViewById(R.id.reduce);
		// With one guest the reduce button is not clickable.
		assertFalse(reduce.isClickable());
		for (int i = 0; i < 9; i++) {
			// Nine adds take the count from 1 to 10, the maximum, where add stops being clickable
			// and name_edit10 is shown.
			add.performClick();
		}
		assertEquals("10", text(submit, R.id.number));
		assertEquals(View.VISIBLE, submit.findViewById(R.id.name_edit10).getVisibility());
		assertFalse(add.isClickable());
		for (int i = 0; i < 9; i++) {
			// Nine reduces bring the count back to 1, hiding name_edit2 and clickable again for
			// add only.
			reduce.performClick();
		}
		assertEquals("1", text(submit, R.id.number));
		assertEquals(View.GONE, submit.findViewById(R.id.name_edit2).getVisibility());
		assertFalse(reduce.isClickable());
		assertTrue(add.isClickable());
		submit.findViewById(R.id.hotel_booking_button).performClick();
		// Without a first name nothing is sent, so after settling no toast has been shown.
		Waits.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		((EditText) submit.findViewById(R.id.name_edit1)).setText("王五");
		((EditText) submit.findViewById(R.id.telephone_edit)).setText("12345");
		// With the phone 12345 the server refuses the order; the failure toast follows and the
		// form stays open.
		submit.findViewById(R.id.hotel_booking_button).performClick();
		Waits.until("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("预订失败,请检查信息", ShadowToast.getTextOfLatestToast());
		assertFalse(submit.isFinishing());
		((EditText) submit.findViewById(R.id.telephone_edit)).setText("13800138000");
		String port = System.getProperty("http.proxyPort");
		// The toast count is taken before the send because the expected toast matches the earlier
		// one word for word; only a higher count shows a new toast.
		int shown = ShadowToast.shownToastCount();
		System.setProperty("http.proxyPort", "1"); // the server out of reach: no reply to read
		try {
			submit.findViewById(R.id.hotel_booking_button).performClick();
			Waits.until("the failure", () -> ShadowToast.shownToastCount() > shown);
		} finally {
			// The finally block puts the port back even if the wait fails, so the final send and
			// later tests keep their original setting.
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("预订失败,请检查信息", ShadowToast.getTextOfLatestToast());
		// The same form sends again after both failures and finishes on success.
		submit.findViewById(R.id.hotel_booking_button).performClick();
		Waits.until("the order", () -> submit.isFinishing());
	}

	/** the booking form with a city picked */
	private static HotelBooking form(String cityName, String cityID) {
		// Feeding the city straight into receiveResult skips building the city list screen.
		HotelBooking form = Robolectric.buildActivity(HotelBooking.class).setup().get();
		form.findViewById(R.id.hotel_city_relay).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("cityName", cityName).putExtra("cityID", cityID));
		return form;
	}

	/** hands what the child screen set as its result back to the screen that asked; returns it */
	private static Intent answer(Activity asker, Activity child) {
		// receiveResult matches on the child's own intent, and the result code and intent are
		// those the child set before finishing.
		assertTrue(child.isFinishing());
		Intent result = shadowOf(child).getResultIntent();
		shadowOf(asker).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result);
		return result;
	}

	/** opens the date picker from the given row, on next month */
	private static DateActivity picker(HotelBooking form, int row) {
		form.findViewById(row).performClick();
		DateActivity dates = open(DateActivity.class, shadowOf(form).getNextStartedActivity());
		// Moving to next month means every day picked later without month changes lies in the
		// future.
		dates.findViewById(R.id.btn_next_month).performClick();
		return dates;
	}

	private static void january(DateActivity dates) {
		// Each click advances one month, so at most twelve clicks reach the next label ending in
		// 01月.
		while (!text(dates, R.id.tv_month).endsWith("01月")) {
			dates.findViewById(R.id.btn_next_month).performClick();
		}
	}

	private static void pick(DateActivity dates, int day) {
		GridView grid = (GridView) dates.findViewById(R.id.gridview);
		int p = 0;
		// Cells are compared as Integer values from position 0, and the first match wins; the day
		// must be present in the grid.
		while (!Integer.valueOf(day).equals(grid.getAdapter().getItem(p))) {
			p++;
		}
		// The click passes no view, only the position found.
		grid.performItemClick(null, p, 0);
	}

	private static void drag(View bar, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp and the bar's vertical middle, so only the x
		// positions differ.
		float y = bar.getHeight() / 2f;
		// Down, move and up form one complete drag; the move and the release both use the target
		// x.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, y, 0));
	}
}
