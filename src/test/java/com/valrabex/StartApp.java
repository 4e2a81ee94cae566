package com.valrabex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrabex.discountshop.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README): the host's part only. It starts the stand-in server, launches the
 * launcher activity under Robolectric, prints what the home screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// the app's network replies arrive on its pool threads, then run on the main looper
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			// Idling after each sleep runs whatever the pool threads posted to the main looper
			// during that sleep.
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("城市: " + ((Button) home.findViewById(R.id.home_change_city)).getText());
		printTags(home, R.id.home_dining, "美食");
		printTags(home, R.id.home_entertainment, "娱乐");
		printTags(home, R.id.home_beauty, "丽人");
		System.out.println("折扣包: " + ((TextView) home.findViewById(R.id.home_mydiscount_text)).getText());

		View root = home.getWindow().getDecorView();
		// Measuring and laying out at exactly 480×800 gives the root view a size that matches the
		// bitmap, so the draw fills it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must exist there or
		// the stream constructor throws.
		File file = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: " + file.getAbsolutePath());
	}

	private static void printTags(HomeActivity home, int gridId, String industry) {
		// Screens.cells casts the found view to an AdapterView, so each id must name a grid or
		// list.
		System.out.println(industry + ": " + Screens.cells(home.findViewById(gridId)));
	}
}
