package com.valrabex.city;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.valrabex.R;
import com.valrabex.Waits;
import com.valrabex.base.BaseActivity;
import com.valrabex.discountshop.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.valrabex.Screens.cells;
import static com.valrabex.Screens.scalar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Changing the city. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

	/**
	 * Fills the search box and clicks the search button, which handles the text at once.
	 */
	static void type(BaseActivity list, String text) {
		((EditText) list.findViewById(R.id.city_autoedit_text)).setText(text);
		list.findViewById(R.id.city_autoedit_button).performClick();
	}

	@Test
	public void pickHotCityThenProvinceCityAndHomeReloadsTags() {
		Waits.server();
		ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = hc.get();
		// The city count comes from the server, so the test waits until 5 has arrived before
		// opening the city list.
		Waits.until("opened-city count", () -> home.appInfo.getCityCount() == 5);
		home.findViewById(R.id.home_change_city).performClick();
		CityListActivity list = Robolectric.buildActivity(CityListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		GridView grid = list.findViewById(R.id.city_list_cityList);
		assertEquals("目前已开通5个城市", ((TextView) list.findViewById(R.id.city_list_explain)).getText().toString());
		// The hot-city grid shows ten names even though the text says five cities are open.
		assertEquals("北京 上海 天津 重庆 广州 深圳 杭州 南京 成都 武汉", cells(grid));

		type(list, "纽约");
		assertEquals("没有找到您输入的城市，可以输入省份试试", ShadowToast.getTextOfLatestToast());
		// Position and id 1 pick the second hot city, 上海; the view argument can be null.
		grid.performItemClick(null, 1, 1);
		assertEquals("上海", scalar(list, "select cutoverCity from userInfo"));
		assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// The province tab fills the same grid with provinces.
		list.findViewById(R.id.city_list_province_linear).performClick();
		assertEquals("浙江 江苏 广东 四川 湖北 山东 福建 湖南", cells(grid));
		grid.performItemClick(null, 0, 0);
		// Position 0, 浙江, starts the province list for that province.
		ProvinceListActivity prov = Robolectric.buildActivity(ProvinceListActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("浙江", ((TextView) prov.findViewById(R.id.change_city_province)).getText().toString());
		GridView pg = prov.findViewById(R.id.change_city_cityList);
		// The province's cities come from the server, so the test waits for the grid to fill.
		Waits.until("the province's cities", () -> pg.getAdapter().getCount() > 0);
		assertEquals("杭州 宁波 温州", cells(pg));
		pg.performItemClick(null, 0, 0);
		Intent back = shadowOf(prov).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP brings back the home screen already on the stack rather than stacking a new
		// one.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("杭州", scalar(prov, "select cutoverCity from userInfo"));

		// Pausing and resuming the same home activity makes it reload tags for the newly chosen
		// city.
		hc.pause().resume();
		GridView dining = home.findViewById(R.id.home_dining);
		Waits.until("杭州's tags", () -> cells(dining).contains("杭帮菜"));
		assertEquals("杭州", ((TextView) home.findViewById(R.id.home_change_city)).getText().toString());
		// The old city's tags must be gone, not just the new ones added.
		assertFalse(cells(dining).contains("川菜"));
	}

	@Test
	public void typedNameDropsShiThenShengAndMatchesCitiesBeforeProvinces() {
		Waits.server();
		CityListActivity list = Robolectric.buildActivity(CityListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class)).setup().get();
		// The trailing 市 is dropped before matching, so 上海市 matches the city 上海.
		type(list, "上海市");
		assertEquals("上海", scalar(list, "select cutoverCity from userInfo"));
		assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// With 省 dropped, 江苏 matches no city and then a province, which opens the province list.
		type(list, "江苏省");
		Intent p = shadowOf(list).getNextStartedActivity();
		assertEquals(ProvinceListActivity.class.getName(), p.getComponent().getClassName());
		assertEquals("江苏", p.getStringExtra("provinceName"));
		// 北京 is a city, not a province: with 省 it matches neither
		type(list, "北京省");
		assertEquals("没有找到您输入的城市，可以输入省份试试", ShadowToast.getTextOfLatestToast());
		// Empty input gets its own toast.
		type(list, "");
		assertEquals("请输入城市或省份", ShadowToast.getTextOfLatestToast());
		// Neither the failed match nor the empty input started an activity; the province intent
		// was already taken above.
		assertNull(shadowOf(list).getNextStartedActivity());
		// The stored city is still the one chosen first, so failed searches change nothing.
		assertEquals("上海", scalar(list, "select cutoverCity from userInfo"));
	}
}
