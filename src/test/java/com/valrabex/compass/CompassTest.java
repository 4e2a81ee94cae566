/*
 * Drives the compass flow in Robolectric: home buttons open the dial or the compass list, a dial
 * tag or the pointer sends a query, and the result is a list, a compass detail, a plain detail or
 * a toast. The detail screen's buttons then lead to other industries, the history or another spin.
 * spin advances the main looper in 200 ms steps inside Waits.until, so the dial's delayed work and
 * the replies finish before any check runs; next uses spin to wait for the screen an activity
 * starts. After each step the tests read the stored history through DiscountShopDetailBO to see
 * which visits were recorded. editCompassShowState switches tags between opening a list and
 * opening one shop.
 */
package com.valrabex.compass;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.valrabex.R;
import com.valrabex.Waits;
import com.valrabex.base.BaseActivity;
import com.valrabex.discountshop.DiscountShopDetailActivity;
import com.valrabex.discountshop.DiscountShopDetailBO;
import com.valrabex.discountshop.DiscountShopDetailCompassActivity;
import com.valrabex.discountshop.DiscountShopHistoryActivity;
import com.valrabex.discountshop.DiscountShopListCompassActivity;
import com.valrabex.discountshop.HomeActivity;
import com.valrabex.discountshop.WhereDialActivity;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.valrabex.Screens.open;
import static com.valrabex.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The compass, the history, exit and the shortcut. */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {
	/**
	 * Toast text the dial shows when a tag finds no shop; the tests wait for this toast instead of
	 * a started screen.
	 */
	static final String NOTHING = "可以试试其它分类哦";

	/** Lets time pass (the dial spins) and the replies arrive until done. */
	static void spin(BooleanSupplier done) {
		// Each poll moves the main looper's clock forward 200 ms before asking done, so posted and
		// delayed work such as the dial's spin gets to run; without idleFor the clock would stand
		// still.
		Waits.until("the compass", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return done.getAsBoolean();
		});
	}

	/** The screen the activity opens next. */
	static Intent next(Activity a) {
		// A one-element array lets the lambda keep the intent it finds, since a lambda cannot
		// assign a local; getNextStartedActivity consumes the intent, so it has to be kept the
		// moment it appears.
		Intent[] got = new Intent[1];
		spin(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		return got[0];
	}

	/**
	 * Passes a null view and reuses the position as the row id.
	 */
	static void pick(View list, int position) {
		((AdapterView<?>) list).performItemClick(null, position, position);
	}

	/**
	 * The comments at each call name the tag found at that grid position.
	 */
	static void tag(WhereDialActivity dial, int position) {
		pick(dial.findViewById(R.id.compass_gridview), position);
	}

	/**
	 * Reads the history again on every call, so it reflects whatever the last step stored.
	 */
	static int history(BaseActivity a) {
		return DiscountShopDetailBO.getInstance().selectHistory(a).size();
	}

	/** WhereDialActivity as HomeBO.OpenWhereDial opens it. */
	static WhereDialActivity dial(String industry) {
		Waits.server();
		// Builds the dial directly with only the industry extra and runs it through create, start
		// and resume with setup.
		return Robolectric.buildActivity(WhereDialActivity.class,
				new Intent().putExtra("industry", industry)).setup().get();
	}

	@Test
	public void homeDialOpensTheCompassScreens() {
		Waits.server();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Drops whatever the home screen started while it was set up, so next(home) returns the
		// screen opened by the click.
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.go_eat_button).performClick();
		Intent eat = next(home);
		assertEquals("美食", eat.getStringExtra("industry"));
		// The eat button leads straight to the compass list with six rows, while the play button
		// below goes through the dial.
		assertEquals(6, open(DiscountShopListCompassActivity.class, eat).shoplistView.getCount());

		home.findViewById(R.id.go_play_button).performClick();
		// The play button starts the dial at once, so its intent is read without waiting.
		WhereDialActivity dial = open(WhereDialActivity.class, shadowOf(home).getNextStartedActivity());
		tag(dial, 7); // 娱乐城: no such shop
		// A tag with no shop only toasts; the test waits for that toast before tapping the next
		// tag.
		spin(() -> NOTHING.equals(ShadowToast.getTextOfLatestToast()));
		tag(dial, 0); // KTV, several shops asked for by default
		// With the default show state a tag opens the list even when only one shop matches, as the
		// count of 1 shows.
		DiscountShopListCompassActivity list = open(DiscountShopListCompassActivity.class, next(dial));
		assertEquals(1, list.shoplistView.getCount());

		list.findViewById(R.id.discountshop_list_compass_more).performClick(); // one shop
		DiscountShopDetailCompassActivity detail = open(DiscountShopDetailCompassActivity.class, next(list));
		// Opening the detail finishes the list, so back from the detail does not return to it.
		assertTrue(list.isFinishing());
		assertEquals("星光KTV", text(detail, R.id.discountshop_detail_shopname));
		assertEquals("这可是非常火哦", text(detail, R.id.discountshop_detail_prompt));
		// Reaching a compass detail stores one history row.
		assertEquals(1, history(detail));

		detail.findViewById(R.id.discountshop_detail_select).performClick();
		// Picks the third entry of the category dialog, which starts a dial for another industry.
		pick(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_main), 2);
		assertEquals("丽人", shadowOf(detail).getNextStartedActivity().getStringExtra("industry"));
		detail.findViewById(R.id.discountshop_detail_compass_history).performClick();
		assertEquals(DiscountShopHistoryActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Another spin opens a new detail and finishes this one, and the new visit raises history
		// to two.
		detail.findViewById(R.id.discountshop_detail_compass_again).performClick();
		open(DiscountShopDetailCompassActivity.class, next(detail));
		assertTrue(detail.isFinishing());
		assertEquals(2, history(detail));
	}

	@Test
	public void singleOrSeveralShopsOrNothing() throws Exception {
		WhereDialActivity dial = dial("娱乐");
		dial.findViewById(R.id.compass_zhizhen).performClick(); // no tag: any of the 7
		// With no tag the pointer sends the shops as a JSON array in the shopData extra; each id
		// must lie in the entertainment range 1010 to 1016 and appear once, six of the seven.
		JSONArray several = new JSONArray(next(dial).getStringExtra("shopData"));
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < several.length(); i++) {
			int id = several.getJSONObject(i).getInt("shopID");
			assertTrue(id >= 1010 && id <= 1016 && ids.add(id)); // 娱乐 shops, each once
		}
		assertEquals(6, ids.size());

		// From here on each tag opens a single shop rather than a list.
		DiscountShopDetailBO.getInstance().editCompassShowState(dial, "推荐单个商家");
		tag(dial, 10); // 电影: a coupon shop opens the plain detail, not kept in history
		Intent coupon = next(dial);
		assertEquals(DiscountShopDetailActivity.class.getName(), coupon.getComponent().getClassName());
		assertTrue(coupon.getStringExtra("shopData").contains("金逸影城"));
		tag(dial, 0); // KTV
		Intent one = next(dial);
		// A compass shop is opened through the insertHistory action; the coupon shop just before
		// came as a plain component intent and is not stored.
		assertEquals("com.valrabex.insertHistory", one.getAction());
		open(DiscountShopDetailCompassActivity.class, one);

		tag(dial, 8); // 台球
		spin(() -> NOTHING.equals(ShadowToast.getTextOfLatestToast()));
		// The empty tag started nothing, and history holds only the KTV visit because the coupon
		// shop was skipped.
		assertNull(shadowOf(dial).getNextStartedActivity());
		assertEquals(1, history(dial));
	}

	@Test
	public void historyNewestFirstAndCleared() {
		WhereDialActivity dial = dial("娱乐");
		DiscountShopDetailBO.getInstance().editCompassShowState(dial, "推荐单个商家");
		tag(dial, 0); // KTV
		open(DiscountShopDetailCompassActivity.class, next(dial));
		tag(dial, 2); // 咖啡
		open(DiscountShopDetailCompassActivity.class, next(dial));

		// Built directly, the history screen lists the two visits newest first, so row 0 is the
		// café tagged last.
		DiscountShopHistoryActivity history = Robolectric.buildActivity(DiscountShopHistoryActivity.class).setup().get();
		assertEquals(2, history.shoplistView.getCount());
		pick(history.shoplistView, 0);
		DiscountShopDetailCompassActivity again = open(DiscountShopDetailCompassActivity.class, shadowOf(history).getNextStartedActivity());
		assertEquals("漫时光咖啡馆", text(again, R.id.discountshop_detail_shopname));
		// Opening a detail from history does not store it again, so the count stays at two.
		assertEquals(2, history(history)); // opened from history: not stored again

		// On this screen the classification button asks to clear history: cancel keeps both rows,
		// OK empties the list, shows the no-business view and deletes the stored rows.
		history.findViewById(R.id.discountshop_list_classification).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_cancelButton).performClick();
		assertEquals(2, history.shoplistView.getCount());
		history.findViewById(R.id.discountshop_list_classification).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_okButton).performClick();
		assertEquals(0, history.shoplistView.getAdapter().getCount());
		assertEquals(View.VISIBLE, history.noBusiness.getVisibility());
		assertEquals(0, history(history));
	}

	@Test
	public void backTwiceLeavesAndTheShortcutIsInstalledOnce() {
		Waits.server();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// A second home screen runs the shortcut check again; the isInstallShortcut preference
		// left by the first keeps the broadcast count at one.
		Robolectric.buildActivity(HomeActivity.class).setup(); // started again: no second shortcut
		int shortcuts = 0;
		// Counts INSTALL_SHORTCUT broadcasts and checks that each carries the app name and an
		// intent that starts HomeActivity.
		for (Intent i : shadowOf(home.getApplication()).getBroadcastIntents()) {
			if (i.getAction().equals("com.android.launcher.action.INSTALL_SHORTCUT")) {
				shortcuts++;
				assertEquals(home.getString(R.string.app_name), i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
				Intent start = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				assertEquals(HomeActivity.class.getName(), start.getComponent().getClassName());
			}
		}
		assertEquals(1, shortcuts);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("isInstallShortcut", false));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only toasts an exit prompt and keeps the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出熊猫打折", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// No time passes between the presses, so the second one finishes the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}
}
