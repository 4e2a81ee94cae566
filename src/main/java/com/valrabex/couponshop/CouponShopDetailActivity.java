/*
 * Shows one coupon shop's details, built from a JSON string passed in the intent extra "shopData",
 * with a tab that switches between the shop's coupon list and its profile text. onCreate parses
 * that string into shopData, which setViewValue and the click handlers then read for the shop ID,
 * name, city and take count. onCreate also asks CouponShopDetailBO for the coupon list; the reply
 * reaches CouponHandler, which appends it to CouponShopDetailAdapter. Leaving through the back
 * button or the back key returns the take count with RESULT_OK, and a toggle stores a push
 * preference and starts or stops PositionServiceNew to match.
 */
package com.valrabex.couponshop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valrabex.R;
import com.valrabex.baidumap.MapViewBO;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;
import com.valrabex.discountbag.DiscountBagBO;
import com.valrabex.discountshop.DiscountShopDetailBO;
import com.valrabex.imagecache.ImageCacheManager;
import com.valrabex.positionservice.PositionServiceNew;
import com.valrabex.release.ErrorCorrectionBO;
import com.valrabex.tools.HttpRequester;
import com.valrabex.tools.MobclickAgent;
import com.valrabex.view.NotScrollListView;
import com.valrabex.web.AdvisoryBO;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券商家详细
 * 
 */
public class CouponShopDetailActivity extends BaseActivity{
	private TextView shopname, shopAddress, shopTel, price, tel, heatIndex, subscriber, hours, traffic, characteristic, service, environment;
	private Button back;
	private CouponShopDetailAdapter detailAdapter;
    private ToggleButton positionButton;
	private RadioGroup radiogroup;

	private LinearLayout shopSetailLner;
	private LinearLayout takecountLinear, booking,mobileLinear,recovery_layout;
	private ImageView shopImage,recovery;
	private ProgressBar progressBar;
	private DecimalFormat decimalFormat;
	private ImageCacheManager cacheManager;
	private TextView bookingText,businessesProfile,distanceText,recoveryTxt;
	private NotScrollListView list;
	/**
	 * Shop record parsed in onCreate from the "shopData" extra; setViewValue and the click
	 * handlers read their fields from it.
	 */
	private JSONObject shopData;
	private CouponHandler mHandler;
	private RelativeLayout positionLayout;

	public MapViewBO mapViewBO;
	private DiscountBagBO discountBagBO;
	private ErrorCorrectionBO errorCorrectionBO;
	private AdvisoryBO advisoryBO;
	protected DiscountShopDetailBO discountShopDetailBO;
	private CouponShopDetailBO couponShopDetailBO;

	/**
	 * Carries "shopid" and "url"; it is built in onCreate, sent to connShopPhotoLibrary, and sent
	 * again when the shop image is tapped.
	 */
	private Bundle photoLibraryParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "#.0" pattern keeps one decimal place, which distanceTransform uses for kilometre
		// values, e.g. 7.5f gives "7.5".
		decimalFormat = new DecimalFormat("#.0");
		cacheManager = appInfo.imageCacheManager;
		String shopDataStr = getIntent().getStringExtra("shopData");
		MobclickAgent.YHQEvent(this);
		mHandler = new CouponHandler(this);
		discountShopDetailBO = DiscountShopDetailBO.getInstance();
		discountBagBO = DiscountBagBO.getInstance();
		couponShopDetailBO = CouponShopDetailBO.getInstance();
		mapViewBO = MapViewBO.getInstance();
		advisoryBO = AdvisoryBO.getInstance();
		// The adapter gets the raw string and parses its own copy of the shop, which it needs for
		// coupon actions. The list view must already have been found by initView when this line
		// runs.
		detailAdapter = new CouponShopDetailAdapter(this, shopDataStr);
		list.setAdapter(detailAdapter);
		errorCorrectionBO = ErrorCorrectionBO.getInstance();
		try {
			shopData = new JSONObject(shopDataStr);
			photoLibraryParam = new Bundle();

			photoLibraryParam.putInt("shopid", shopData.getInt("shopID"));
			photoLibraryParam.putString("url", shopData.getString("middleShopImage"));
			discountShopDetailBO.connShopPhotoLibrary(this, photoLibraryParam);
			// The reply arrives asynchronously as a Message on mHandler, where CouponHandler fills
			// the adapter.
			couponShopDetailBO.connCouponList(shopData.getInt("shopID"), mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// CouponShopDetailBO.openDetail always sets comeFrom to 1. The position toggle row is made
		// visible only for that value; the default of 0 leaves its visibility unchanged.
		if (getIntent().getIntExtra("comeFrom", 0) == 1) {
			positionLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.yhq_discountshop_detail);
		shopname = (TextView) findViewById(R.id.yhq_shopname);
		shopAddress = (TextView) findViewById(R.id.yhq_shop_address);
		shopTel = (TextView) findViewById(R.id.yhq_yhq_shop_tel);
		shopImage = (ImageView) findViewById(R.id.yhq_discountshop_detail_shop_image);
		back = (Button) findViewById(R.id.yhq_discountshop_detail_back);
		price = (TextView) findViewById(R.id.yhq_discountshop_detail_price_text);
		takecountLinear = (LinearLayout) findViewById(R.id.yhq_discountshop_detail_takecount_button);
		mobileLinear = (LinearLayout) findViewById(R.id.yhq_discountshop_detail_mobile_linear);
		recoveryTxt=(TextView) findViewById(R.id.yhq_discountshop_detail_recovery_txt);
		recovery=(ImageView) findViewById(R.id.yhq_discountshop_detail_recovery);
		tel = (TextView) findViewById(R.id.service_tel);
		// The number is underlined so it reads as tappable. The tel click handler later reads this
		// same text back as the number to call.
		tel.setText(Html.fromHtml("<u>400-0000000</u>"));
		heatIndex = (TextView) findViewById(R.id.heat_value_text);
		subscriber = (TextView) findViewById(R.id.yhq_detail_subscriber_value);
		
		recovery_layout=(LinearLayout) findViewById(R.id.yhq_detail_recovery_layout);

		list = (NotScrollListView) findViewById(R.id.yhq_list);
		radiogroup = (RadioGroup) findViewById(R.id.yhq_discountshop_radiogroup);
		shopSetailLner = (LinearLayout) findViewById(R.id.yhq_discountshop_shopdetail);
		characteristic = (TextView) findViewById(R.id.discountshop_detail_characteristic_text);
		environment = (TextView) findViewById(R.id.discountshop_detail_environment);
		service = (TextView) findViewById(R.id.discountshop_detail_service);
		hours = (TextView) findViewById(R.id.discountshop_detail_hours);
		traffic = (TextView) findViewById(R.id.discountshop_detail_traffic);
		businessesProfile = (TextView) findViewById(R.id.discountshop_detail_businesses_profile);
		progressBar = (ProgressBar) findViewById(R.id.yhq_progress);
		booking = (LinearLayout) findViewById(R.id.yhq_discountshop_detail_booking);
		bookingText = (TextView) findViewById(R.id.yhq_booking_text);
		TextPaint bookingTextPaint = bookingText.getPaint();
		// Fake bold draws the booking label heavier without needing a bold typeface.
		bookingTextPaint.setFakeBoldText(true);
		distanceText = (TextView) findViewById(R.id.yhq_detail_distance_text);
		positionButton  = (ToggleButton) findViewById(R.id.couponshop_detail_position_button);
        Boolean isPush = getIsPushNotification();        
		// The toggle is the inverse of the stored flag: checked means push is off. Because the
		// stored value defaults to true, the toggle starts unchecked on first run.
		positionButton.setChecked(!isPush);
		positionLayout = (RelativeLayout) findViewById(R.id.couponshop_detail_position);
	}
	@Override
	protected void setViewListener() {
		booking.setOnClickListener((new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					advisoryBO.openAdvisory(shopData.getInt("shopID"), shopData.getString("City"), shopData.getString("shopName"), CouponShopDetailActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
		// Sends the same result as the back key in onKeyDown: an intent with "takeCount" from
		// shopData. If that field is missing, the result is still sent, just without the extra.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				try {
					i.putExtra("takeCount", shopData.getInt("takeCount"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setResult(RESULT_OK, i);
				finish();
			}
		});
		subscriber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					discountShopDetailBO.openSubscriber(CouponShopDetailActivity.this, shopData.getInt("shopID"), shopData.getString("shopName"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Opens the same subscriber screen as tapping the subscriber count text.
		takecountLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 领取计数器
				try {
					discountShopDetailBO.openSubscriber(CouponShopDetailActivity.this, shopData.getInt("shopID"), shopData.getString("shopName"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		shopAddress.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// The whole shop record is passed as a JSON string, so the map screen gets
					// every field, not just the address.
					mapViewBO.openBaiDuShopMapView(CouponShopDetailActivity.this,shopData.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		radiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The coupon tab shows the list and hides the details panel. The details tab does
				// the reverse and also hides the progress bar, so the spinner isn't left showing
				// over the details.
				switch (checkedId) {
				case R.id.yhq_discountshop_detail_yhq:
					shopSetailLner.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					break;
				case R.id.yhq_discountshop_detail_shopdetail:
					shopSetailLner.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					list.setVisibility(View.GONE);
					break;
				}
			}
		});
		shopTel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is the displayed text that setViewValue filled from "telephone".
				// Blank text starts nothing, and ACTION_DIAL only opens the dialer with the number
				// filled in.
				String phone_number = shopTel.getText().toString();
				phone_number = phone_number.trim();
				if (phone_number != null && !phone_number.equals("")) {
					// 用intent启动拨打电话
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_number));
					startActivity(intent);
				}
			}
		});
		// Same behaviour as tapping the shop phone text.
		mobileLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone_number = shopTel.getText().toString();
				phone_number = phone_number.trim();
				if (phone_number != null && !phone_number.equals("")) {
					// 用intent启动拨打电话
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_number));
					startActivity(intent);
				}
			}
		});
		// The layout and the text next to it (below) both open error correction for this shop ID.
		recovery_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					errorCorrectionBO.openErrorCorrection(CouponShopDetailActivity.this,shopData.getInt("shopID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		recoveryTxt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					errorCorrectionBO.openErrorCorrection(CouponShopDetailActivity.this,shopData.getInt("shopID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		tel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tel_number = tel.getText().toString();
				tel_number = tel_number.trim();
				if (tel_number != null && !tel_number.equals("")) {
				//用intent启动拨打电话
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel_number));
				startActivity(intent);
				}
			}
		});
		shopImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the bundle built in onCreate, so the photo screen gets the same shop ID
				// and image URL as the preloaded library.
				discountShopDetailBO.openPhoto(CouponShopDetailActivity.this, photoLibraryParam);
			}
		});
		positionButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ToggleButton checkState = (ToggleButton)v;
				// A checked toggle stores false and stops PositionServiceNew; an unchecked toggle
				// stores true and starts it.
				if(checkState.isChecked()){
					setIsPushNotification(false);
				}else {
					setIsPushNotification(true);
				}
			}
		});
	}
	
	@Override
	protected void setViewValue() {
		try {
	   		shopname.setText(shopData.getString("shopName"));
            shopAddress.setText(shopData.getString("address"));
            shopTel.setText(shopData.getString("telephone"));
            String avgprice = shopData.getString("avgprice");
            // A zero average price is shown as a dash, giving "人均：￥-" instead of "人均：￥0".
            if (avgprice.equals("0")) {
            	avgprice = "-";
            }
            price.setText("人均：￥" + avgprice);
            subscriber.setText(shopData.getString("takeCount") + "人已领");
            heatIndex.setText(shopData.getString("heatIndex"));
            hours.setText(shopData.getString("shopHours"));
            characteristic.setText(shopData.getString("feature"));
            environment.setText(shopData.getString("atmosphere"));
            traffic.setText(shopData.getString("transit"));
            service.setText(shopData.getString("service"));
            // The two full-width spaces indent the first line of the introduction, Chinese style.
            businessesProfile.setText("　　" + shopData.getString("introduce"));
    		HttpRequester.downloadImage(shopData.getString("smallShopImage"), shopImage, cacheManager);
    		// The raw distance string is turned into a display label; see distanceTransform for
    		// the ranges.
    		distanceText.setText(distanceTransform(shopData.getString("Distance")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 安卓返回事件
	 * @param keyCode
	 * @param event
	 * @return 是否处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the back button and returns true to consume the
		// event. Every other key goes to the superclass, whose return value is passed on.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			try {
				i.putExtra("takeCount", shopData.getInt("takeCount"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setResult(RESULT_OK, i);
			finish();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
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
	/**
	 * Treats the input as metres. Under 5000 it keeps the raw text and adds "米" ("3200" →
	 * "3200米"). From 5000 up to 10000 it divides by 1000 and formats to one decimal ("7500" →
	 * "7.5公里"). At 10000 or more it gives "> 10公里". Null comes back unchanged, and text that isn't
	 * a number makes parseFloat throw NumberFormatException.
	 */
	private String distanceTransform(String distance) {
		// 距离换算
		if (distance != null) {
			float distanceValue = Float.parseFloat(distance);
			if (distanceValue < 5000f) {
				distance = distance + "米";
			} else if (distanceValue < 10000f) {
				distanceValue = distanceValue / 1000f;
				distance = decimalFormat.format(distanceValue) + "公里";
			} else {
				distance = "> 10公里";
			}
		}
		return distance;
	}
	

	/**
	 * 
	 * 优惠劵商家详细页面handler，处理优惠劵列表数据
	 * 
	 *
	 */
	private class CouponHandler extends BaseHandler{
		public CouponHandler(Context context) {
			super(context);
		}
		@Override
		public void handleMessage(Message msg) {
			// The network layer puts the response body in the bundle under "data", as a JSON
			// object with "state" and "result".
			Bundle bundle = msg.getData();
			String data = bundle.getString("data");
			try {
				JSONObject jsonObject = new JSONObject(data);
				String state = jsonObject.getString("state");
				System.out.println("data:" + data);
				// Only "success" is handled. Any other state leaves the list hidden and the
				// progress bar visible.
				if (state.equals("success")) {// 网络请求成功
					JSONArray array = jsonObject.getJSONArray("result");
					// New coupons are appended, not swapped in, so each delivered message adds to
					// what the adapter already holds. An empty result only stops the spinner.
					if (array.length() > 0) {
						list.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						detailAdapter.addJsonObject(array);
					}else{
						progressBar.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Uses the same preference file and key as getIsPushNotification. commit() writes
	 * synchronously, so the logged read-back already shows the new value. True starts
	 * PositionServiceNew and false stops it.
	 */
	public void setIsPushNotification(Boolean isPush) {
		// The file name and key must match getIsPushNotification.
		SharedPreferences sp = getSharedPreferences("IsPushNotification", Context.MODE_PRIVATE);

		if (sp == null) {
			Log.v("GPSTEST", "sp为  null");
		}
		sp.edit().putBoolean("IsPush", isPush)
				.commit();
		
		Log.i("dev", "aa"+getIsPushNotification().toString());
		if(isPush){
			//开启推送服务
		    Intent i = new Intent(this, PositionServiceNew.class);
		    startService(i);
		}else {
			Intent i = new Intent(this, PositionServiceNew.class);
			stopService(i);
		}
	}
	
	/**
	 * Returns true when nothing has been saved yet, so push counts as on by default.
	 */
	public Boolean getIsPushNotification() {
		SharedPreferences sp = getSharedPreferences("IsPushNotification", Context.MODE_PRIVATE);
		return sp.getBoolean("IsPush",true);
	}
}
