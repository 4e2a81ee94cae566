/*
 * Shows a shop list with a compass overlay that fetches recommendations, building on the list
 * screen in DiscountShopListActivity and its inherited fields. onCreate reads industry, tag and a
 * JSON shop array from the intent, sets the single/multiple toggle from the stored preference, and
 * fills the list. The toggle, the "again" button and the 美食 category entry each show the overlay
 * with a spinning animation and call connShopDetailCompass with the current industry and tag. The
 * reply comes to DiscountShopListCompassHandler, which on code 13 opens the recommended shop's
 * detail and on every message stops the animation and hides the overlay.
 */
package com.valrabex.discountshop;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.valrabex.R;
import com.valrabex.base.BaseHandler;
import com.valrabex.view.ListDiaLog;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 罗盘界面
 */
public class DiscountShopListCompassActivity extends DiscountShopListActivity {
	
	//打开罗盘
	private RelativeLayout detailComp;
	private ImageView compass;
	/**
	 * Taken from the intent in onCreate and overwritten when 美食 is picked; every compass request
	 * sends the current industry and tag pair.
	 */
	private String industry = "";
	private String tag = "";
	private Animation animation;
	private HomeBO homeBO;
	/**
	 * Built near the end of setViewListener; the classification button only shows it.
	 */
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// One animation object is shared by all three request triggers; setAnimation attaches it
		// and the handler's clearAnimation stops it.
		animation = AnimationUtils.loadAnimation(this, R.anim.retateleft);
		
		industry = getIntent().getStringExtra("industry");
		tag = getIntent().getStringExtra("tag");
		
		String shopListData = getIntent().getStringExtra("shopData");
		
		// Replaces the inherited handler, so replies to connShopDetailCompass reach the compass
		// handler below.
		mHandler = new DiscountShopListCompassHandler(this);
		homeBO = HomeBO.getInstance();
		
		//是否推荐多个商家
		if(discountShopDetailBO.getCompassShowState(this).equals("推荐单个商家"))
			compass_more.setChecked(false);
		else
			compass_more.setChecked(true);
		
		try {
			JSONArray array = new JSONArray(shopListData);
			// The flag is set before items are added, and only a non-empty array is added;
			// malformed shopData is printed and the list stays empty.
			shopListAdapter.flag = "显示推荐";
			if(array.length() > 0)
				shopListAdapter.addJsonObject(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		// Hides the parent's address, tabs and loading prompts, and shows the compass bar instead.
		compass_relat.setVisibility(View.VISIBLE);
		myAddress.setVisibility(View.GONE);
		tabLinear.setVisibility(View.GONE);
		progressbarBottom.setVisibility(View.GONE);
		promptProgressbar.setVisibility(View.GONE);
		promptText.setVisibility(View.GONE);
		
		classification.setBackgroundResource(R.drawable.discountshop_detail_compass_change);
		compass = (ImageView) findViewById(R.id.discountshop_list_Compass);
		detailComp = (RelativeLayout) findViewById(R.id.discountshop_list_comp);
	}

	@Override
	protected void setViewListener() {
		super.setViewListener();
		
		//罗盘单个还是多个推荐
		compass_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToggleButton toggle = (ToggleButton)v;
				// By the time onClick runs the toggle has already flipped, so the checked state is
				// the new choice that is stored before a fresh request.
				if(toggle.isChecked())
					discountShopDetailBO.editCompassShowState(DiscountShopListCompassActivity.this, "推荐多个商家");
				else
					discountShopDetailBO.editCompassShowState(DiscountShopListCompassActivity.this, "推荐单个商家");
				
				// The overlay is shown before the request; only the handler hides it again.
				detailComp.setVisibility(View.VISIBLE);
				compass.setAnimation(animation);
				discountShopDetailBO.connShopDetailCompass(DiscountShopListCompassActivity.this, mHandler, industry, tag);
			}
		});
		
		//再次推荐
		compass_again.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				detailComp.setVisibility(View.VISIBLE);
				compass.setAnimation(animation);
				discountShopDetailBO.connShopDetailCompass(DiscountShopListCompassActivity.this, mHandler, industry, tag);
			}
		});
		
		classification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is assigned later in this same method, so it already exists when a
				// click arrives.
				dialog.show();
			}
		});
		
		//分类选项
		dialog =  new ListDiaLog(this, R.array.detailClass, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Reads the same array resource the dialog was built from, so position arg2 picks
				// the tapped label.
				String[] stringArray = getResources().getStringArray(R.array.detailClass);
				String choss = stringArray[arg2];
				if(choss.equals("美食")){
					detailComp.setVisibility(View.VISIBLE);
					compass.setAnimation(animation);
					// Only this entry stays on this screen, switching to that industry and
					// clearing tag; every other label goes to homeBO.OpenWhereDial.
					industry = "美食";
					tag = "";
					discountShopDetailBO.connShopDetailCompass(DiscountShopListCompassActivity.this, mHandler, industry, tag);
				}else{
					homeBO.OpenWhereDial(DiscountShopListCompassActivity.this, choss);
				}
				dialog.dismiss();
			}
		});
		
		//点击列表
		shoplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Stores the tapped row in the inherited shopData field.
				shopData = shopListAdapter.getItem(arg2);
				try {
					// shopSort chooses which detail screen opens; a row without that key throws,
					// the error is printed and nothing opens.
					String shopSort = shopData.getString("shopSort");
					String data = shopData.toString();
					if(shopSort.equals("优惠券")){
						couponShopDetailBO.openDetail(DiscountShopListCompassActivity.this, data);
					}else{
						discountShopDetailBO.openCompassDetail(DiscountShopListCompassActivity.this, data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void setViewValue() {
		super.setViewValue();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	private class DiscountShopListCompassHandler extends BaseHandler{

		public DiscountShopListCompassHandler(Activity context) {
			super(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
			// Code 13 carries the recommendation JSON, which is passed on with the current
			// industry and tag.
			case 13:
				String data = bundle.getString("data");
				try {
					discountShopDetailBO.openCompassDetail(DiscountShopListCompassActivity.this, data, "com.valrabex.insertHistory", industry, tag, "close");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// Runs after the switch for every message code, so the overlay is hidden after any
			// reply.
			compass.clearAnimation();
			detailComp.setVisibility(View.GONE);
		}
	}
}
