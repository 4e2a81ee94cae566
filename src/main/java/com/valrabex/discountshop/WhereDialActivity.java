/*
 * Shows a compass screen for the industry passed in the intent: a grid of tags from HomeBO, and a
 * compass image that spins on a tag tap or a pointer tap while DiscountShopDetailBO looks up a
 * shop by industry and tag. Two flags coordinate the spin and the request: isClick is true while a
 * request is outstanding, and isEnd turns true when a spin finishes. The reply string waits in
 * data, and openDetail opens the detail only when data is present, the spin has ended and no
 * request is pending. If a spin ends while the request is still pending, the compass spins again.
 */
package com.valrabex.discountshop;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;

import java.util.Random;

import org.json.JSONException;

public class WhereDialActivity extends BaseActivity implements
		Animation.AnimationListener {

	// 罗盘
	private ImageView ImgCompass = null;
	private ImageView zhizhen;
	private GridView gridView;
	private Button back;
	private BaseHandler mHandler;
	/**
	 * Stays true from sending a lookup until its reply reaches WhereDialHandler; meanwhile taps
	 * still spin the compass but send nothing.
	 */
	private boolean isClick = false;
	private String data;
	private WhereDialTagAdapter tagAdapter;
	private HomeBO homeBO;
	private String industry;
	private boolean isEnd;
	private DiscountShopDetailBO detailBO;
	/**
	 * Tag of the request in flight, passed on to openCompassDetail.
	 */
	private String tag;
	private Random random;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detailBO = DiscountShopDetailBO.getInstance();
		homeBO = HomeBO.getInstance();
		mHandler = new WhereDialHandler(this);
		random = new Random();
		industry = getIntent().getStringExtra("industry");
		tagAdapter = new WhereDialTagAdapter(this);
		gridView.setAdapter(tagAdapter);
		gridView.setSelector(R.color.full_alpha);
		// 屏幕常亮
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.compass);
		back = (Button) findViewById(R.id.compass_back);
		ImgCompass = (ImageView) findViewById(R.id.compass_Compass);
		zhizhen = (ImageView) findViewById(R.id.compass_zhizhen);
		gridView = (GridView) findViewById(R.id.compass_gridview);
	}

	@Override
	protected void setViewListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WhereDialActivity.this.finish();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// This local tag shadows the field, which is updated only when a new request is
				// actually sent.
				String tag = tagAdapter.getItem(position);
				tagAdapter.setSelected(position);
				// 罗盘的旋转动画
				setImageRotateAmination();
				if (!isClick) {
					isClick = true;
					WhereDialActivity.this.tag = tag;
					detailBO.connShopDetailCompass(WhereDialActivity.this,
							mHandler, industry, tag);
				}
			}
		});
		zhizhen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setImageRotateAmination();
				if (!isClick) {
					isClick = true;
					// The pointer sends the grid's currently selected tag rather than a tapped
					// one.
					tag = tagAdapter.getSelected();
					detailBO.connShopDetailCompass(WhereDialActivity.this,
							mHandler, industry, tag);
				}
			}
		});
	}

	@Override
	protected void setViewValue() {
		if (industry != null && tagAdapter != null)
			tagAdapter.setList(homeBO.getWhereDialTag(industry));
	}

	private class WhereDialHandler extends BaseHandler {

		public WhereDialHandler(Context context) {
			super(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// Stores the reply and clears isClick before openDetail, so a spin that has already
			// ended opens the detail now; otherwise onAnimationEnd will.
			data = bundle.getString("data");
			isClick = false;
			openDetail();
		}
	}

	private synchronized void openDetail() {
		// Example: a tap starts a 1200 ms spin and a request. A reply at 800 ms waits in data
		// until the spin ends at 1200 ms. A reply at 1500 ms finds the spin ended at 1200 ms with
		// isClick still true, so the compass spins again and the reply waits for that spin.
		if (data != null && isEnd && !isClick) {
			try {
				detailBO.openCompassDetail(this, data,
						"com.valrabex.insertHistory", industry, tag);
				// Clearing data and isEnd, also on JSONException below, keeps a later spin end
				// from opening the same detail twice.
				data = null;
				isEnd = false;
			} catch (JSONException e) {
				e.printStackTrace();
				data = null;
				isEnd = false;
			}
		} else if (isClick && isEnd) {
			setImageRotateAmination();
		}
	}

	private void setImageRotateAmination() {
		// Spins from 3620° down to a random 0–500°, decelerating over 1000–1499 ms. setFillAfter
		// keeps the final angle. A new spin has not ended yet.
		isEnd = false;
		RotateAnimation rotateAnimation = new RotateAnimation(10 * 362, random
				.nextFloat() * 500, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(WhereDialActivity.this,
				android.R.anim.decelerate_interpolator);
		rotateAnimation.setDuration((int) (random.nextFloat() * 500) + 1000);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setAnimationListener(this);
		ImgCompass.startAnimation(rotateAnimation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		isEnd = true;
		openDetail();
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
