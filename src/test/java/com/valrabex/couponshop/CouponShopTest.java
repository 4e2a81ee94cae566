package com.valrabex.couponshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrabex.R;
import com.valrabex.Waits;
import com.valrabex.discountshop.DiscountShopListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponShopTest {

	@Test
	public void couponShopShowsItsCoupons() {
		Waits.server();
		Bundle params = new Bundle();
		params.putString("keywords", "麦香烘焙坊");
		DiscountShopListActivity list = Robolectric.buildActivity(DiscountShopListActivity.class,
				new Intent().putExtra("params", params).putExtra("flag", "搜索")).setup().get();
		Waits.until("the list", () -> list.shoplistView.getAdapter().getCount() == 1);
		list.shoplistView.performItemClick(null, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		CouponShopDetailActivity detail = Robolectric.buildActivity(CouponShopDetailActivity.class, open).setup().get();
		ListView coupons = (ListView) detail.findViewById(R.id.yhq_list);
		Waits.until("the coupons", () -> coupons.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			View row = coupons.getChildAt(i);
			System.out.println(((TextView) row.findViewById(R.id.yhq_shopname)).getText() + " / "
					+ ((TextView) row.findViewById(R.id.yhq_listitem_description)).getText() + " / "
					+ row.findViewById(R.id.yhq_listitem_image).getVisibility());
		}
		assertEquals("麦香烘焙坊", ((TextView) detail.findViewById(R.id.yhq_shopname)).getText().toString());
	}
}
