/*
 * Robolectric tests of the shop release form and the error-correction form. Each test first sends
 * a submission that should be refused and checks the latest toast and that the activity is still
 * open. It then completes the input, waits until the activity finishes, and checks the success
 * toast. Each test calls Waits.server() before building any activity.
 */
package com.valrabex.release;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valrabex.R;
import com.valrabex.Waits;
import com.valrabex.discountshop.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Releasing a shop and reporting a shop's errors. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {

	/**
	 * Throws ClassCastException if the id belongs to a view that is not an EditText, and
	 * NullPointerException if the activity's layout has no view with that id.
	 */
	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void releaseNeedsNameAndTelephoneThenSubmitsAndCloses() throws Exception {
		Waits.server();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.release_bottom).performClick();
		// The form is built from the intent that HomeActivity recorded when the release button was
		// clicked, so it gets the same extras as in the app.
		ReleaseActivity form = Robolectric.buildActivity(ReleaseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		form.findViewById(R.id.release_discount_published_discount_button).performClick();
		assertEquals("请填写商家名称", ShadowToast.getTextOfLatestToast());
		type(form, R.id.release_discount_shopname_edit, "好再来饺子馆");
		// A telephone number made only of spaces must be refused like an empty one, so the form
		// has to trim the input before it checks it.
		type(form, R.id.release_discount_telephone_edit, "  ");
		form.findViewById(R.id.release_discount_published_discount_button).performClick();
		assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		type(form, R.id.release_discount_telephone_edit, "010-66668888");
		type(form, R.id.release_discount_address_edit, "北京市西城区西单北大街1号");
		type(form, R.id.release_discount_person_edit, "王经理");
		type(form, R.id.release_discount_characteristic_edit, "手工水饺，周一至周五午市8折");
		type(form, R.id.release_discount_per_capita_consumption_edit, "45");
		form.findViewById(R.id.release_discount_published_discount_button).performClick();
		// Submission completes asynchronously, so the test polls isFinishing() instead of
		// asserting right after the click.
		Waits.until("the form closes", form::isFinishing);
		assertEquals("商家信息提交成功，谢谢您的参与", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void errorReportNeedsATickOrANoteThenSubmitsAndCloses() throws Exception {
		Waits.server();
		// as ErrorCorrectionBO.openErrorCorrection opens it from a shop's detail
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ErrorCorrectionActivity.class).putExtra("shopid", 1003);
		ErrorCorrectionActivity report = Robolectric.buildActivity(ErrorCorrectionActivity.class, open).setup().get();
		// With no box ticked, a note made only of spaces must still count as reporting no error.
		type(report, R.id.error_correction_other_edit, "   ");
		report.findViewById(R.id.error_correction_submit__button).performClick();
		assertEquals("请指出一个错误", ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());

		((CheckBox) report.findViewById(R.id.error_correction_name_error)).setChecked(true);
		((CheckBox) report.findViewById(R.id.error_correction_map_error)).setChecked(true);
		// Ticked boxes are reported as their labels joined by commas with no spaces. Here the name
		// and map boxes give "名称错误,地图错误".
		assertEquals("名称错误,地图错误", ErrorCorrectionBO.getInstance().getInformationError(report));
		type(report, R.id.error_correction_other_edit, "店已搬到二楼");
		report.findViewById(R.id.error_correction_submit__button).performClick();
		Waits.until("the report closes", report::isFinishing);
		assertEquals("提交成功，谢谢您的参与我们会及时纠正", ShadowToast.getTextOfLatestToast());
	}
}
