/*
 * Shows the detail screen for one shop, built from a JSON string passed in the launching Intent
 * under "shopData". onCreate parses that string into shopData, then asks the detail BO to preload
 * the shop's photo library and to fetch a verification code. The code reply comes back through
 * DetailHandler, which writes its message into the verification text. setViewValue fills the views
 * from shopData fields, and setViewListener connects each tappable view to a BO or system intent
 * keyed by shopID, City and shopName. A push flag kept in SharedPreferences drives the position
 * toggle and starts or stops the position service.
 */
package com.valrabex.discountshop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valrabex.R;
import com.valrabex.baidumap.MapViewBO;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;
import com.valrabex.couponshop.CouponShopDetailBO;
import com.valrabex.discountbag.DiscountBagBO;
import com.valrabex.imagecache.ImageCacheManager;
import com.valrabex.positionservice.PositionServiceNew;
import com.valrabex.release.ErrorCorrectionBO;
import com.valrabex.tools.HttpRequester;
import com.valrabex.tools.MobclickAgent;
import com.valrabex.view.RoundedCornerImageView;
import com.valrabex.view.UnderlineButton;
import com.valrabex.web.AdvisoryBO;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountShopDetailActivity extends BaseActivity {
	
	private Button back;
	private LinearLayout share;
	
	private TextView shopName;
	private TextView shopDiscount;
	private TextView shopPrice;
	private LinearLayout shopMobile;
	private UnderlineButton shopMobileTxt;
	private LinearLayout shopTakeCount;
	private UnderlineButton shopTakeCountTxt;
	private RoundedCornerImageView shopImage;
	private TextView shopAddress;
	private TextView shopDiscountContent;
	private TextView tel;
	
	private AdvisoryBO advisoryBO;
	
	private TextView shopHours;
	private TextView shopEnvironment;
	private TextView shopTraffic;
	private TextView shopBusinessesProfile;
	private TextView shopCharacteristic;
	private TextView heatIndex;
	private TextView service;
	private ImageButton receiveDiscount;
	private RatingBar heatIndexRat;
	private TextView error;
	private TextView verifacation;
	private LinearLayout error_layout;
	private ErrorCorrectionBO errorCorrectionBO;
	
	RelativeLayout discountContentlinear;//优惠内容
	RelativeLayout shopMap;
	private TextView tags;
	private String  industry;//行业类型
	protected TextView distanceText;
	
	/**
	 * Parsed once in onCreate; setViewValue and every listener read their keys (shopID, shopName,
	 * City, takeCount and the display fields) from this object.
	 */
	protected JSONObject shopData;
	protected String shopDataStr;

	protected Button select;
	
	protected ToggleButton compassMore;
	protected RelativeLayout compassRelat;
	protected Button compassHistory;
	protected Button compassAgain;
	
	protected RelativeLayout promptRelat;
	protected TextView prompt;
	protected TextView before_prompt;
	
	protected RelativeLayout positionRelat;
	protected ToggleButton positionButton;
	protected Button postionNear;
	
	private int position;
	
	private HomeCityTagAdapter repastAdapter = null;
	
	private ImageCacheManager cacheManager;
	
	protected DiscountShopDetailBO discountShopDetailBO;
	protected CouponShopDetailBO couponShopDetailBO;
	public MapViewBO mapViewBO ;
	
	private DetailHandler mHandler;
	
	private DecimalFormat decimalFormat;
	
	private DiscountBagBO discountBagBO;
	
	private LinearLayout booking;
	
	private TextView bookingText;
	
	/**
	 * Built in onCreate with the shop id and middle image URL, then reused by the shop image
	 * click, so the photo screen gets the same parameters as the preload request.
	 */
	private Bundle photoLibraryParam;
	
	private DiscountShopListBO listBO;
	
	@Override
	protected void initView() {
		setContentView(R.layout.discountshop_detail);
		
		back = (Button)findViewById(R.id.discountshop_detail_back);
		shopImage = (RoundedCornerImageView)this.findViewById(R.id.discountshop_detail_product_image);
		shopName = (TextView)this.findViewById(R.id.discountshop_detail_shopname);
		shopDiscount = (TextView)this.findViewById(R.id.discountshop_detail_discount_text);
		shopPrice = (TextView)this.findViewById(R.id.discountshop_detail_price_text);
		shopMobile = (LinearLayout)this.findViewById(R.id.discountshop_detail_mobile_linear);
		shopMobileTxt = (UnderlineButton)this.findViewById(R.id.discountshop_detail_mobile_text);
		shopTakeCount = (LinearLayout)this.findViewById(R.id.discountshop_detail_takecount_button);
		shopTakeCountTxt = (UnderlineButton)this.findViewById(R.id.discountshop_detail_subscriber_value);
		shopDiscountContent = (TextView)this.findViewById(R.id.discountshop_detail_discountcontent_text);
		shopAddress = (TextView)this.findViewById(R.id.discountshop_detail_address_text);
		shopMap = (RelativeLayout)this.findViewById(R.id.discountshop_detail_map);
		shopHours = (TextView)this.findViewById(R.id.discountshop_detail_hours);
		shopEnvironment = (TextView)this.findViewById(R.id.discountshop_detail_environment);
		shopTraffic = (TextView)this.findViewById(R.id.discountshop_detail_traffic);
		shopBusinessesProfile = (TextView)this.findViewById(R.id.discountshop_detail_businesses_profile);
		shopCharacteristic = (TextView)this.findViewById(R.id.discountshop_detail_characteristic_text);
		receiveDiscount = (ImageButton)findViewById(R.id.discountshop_detail_receive_discount);
		heatIndex = (TextView)findViewById(R.id.discountshop_detail_heat_value_text);
		heatIndexRat = (RatingBar)findViewById(R.id.discountshop_detail_heatIndex);
		service = (TextView)findViewById(R.id.discountshop_detail_service);
		discountContentlinear = (RelativeLayout)findViewById(R.id.discountshop_detail_discountcontent);
		error =(TextView)findViewById(R.id.discountshop_detail_recovery);
		tags =(TextView)findViewById(R.id.discountshop_detail_tags);
		error_layout = (LinearLayout)findViewById(R.id.discountshop_detail_recovery_layout);
		tel = (TextView)findViewById(R.id.service_tel);
		// The number is wrapped in u tags only to render it underlined; the tel click handler
		// reads back the rendered text, so the tags are not part of the dialed string.
		tel.setText(Html.fromHtml("<u>"+"400-0000000"+"</u>"));
		
		prompt = (TextView)findViewById(R.id.discountshop_detail_prompt);
		promptRelat = (RelativeLayout)findViewById(R.id.discountshop_detail_prompt_relat);
		compassRelat = (RelativeLayout)findViewById(R.id.discountshop_detail_compass_relat);
		compassHistory = (Button)findViewById(R.id.discountshop_detail_compass_history);
		compassAgain = (Button)findViewById(R.id.discountshop_detail_compass_again);
		compassMore = (ToggleButton)findViewById(R.id.discountshop_detail_compass_more);
		select = (Button)findViewById(R.id.discountshop_detail_select);
		distanceText = (TextView)findViewById(R.id.discountshop_detail_distance_text);
		before_prompt = (TextView)findViewById(R.id.discountshop_detail_before_prompt);
		TextPaint prompt_textPaint = prompt.getPaint(); 
		prompt_textPaint.setFakeBoldText(true);
		TextPaint before_prompt_textPaint = before_prompt.getPaint(); 
		before_prompt_textPaint.setFakeBoldText(true);
		
		share = (LinearLayout)this.findViewById(R.id.share);
		booking = (LinearLayout)this.findViewById(R.id.discountshop_detail_booking);
		
		bookingText = (TextView)this.findViewById(R.id.booking_text);
		TextPaint booking_textPaint = bookingText.getPaint(); 
		booking_textPaint.setFakeBoldText(true);
		
		 verifacation = (TextView)this.findViewById(R.id. discountshop_detail_verifacation);
		
		positionRelat = (RelativeLayout)findViewById(R.id.discountshop_detail_position);
		positionButton = (ToggleButton)findViewById(R.id.discountshop_detail_position_button);
		postionNear = (Button)findViewById(R.id.discountshop_detail_position_near);
		
		// The toggle is checked when push is off: a stored true (also the default) shows it
		// unchecked, and its click listener writes the inverse of the checked state back.
		Boolean isPush = getIsPushNotification();
		positionButton.setChecked(!isPush);
		positionRelat.setVisibility(View.VISIBLE);
		
		repastAdapter = new HomeCityTagAdapter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.DetailEvent(this);
		// The "#.0" pattern keeps one decimal, so 7.5 formats as "7.5"; distanceTransform is the
		// only user.
		decimalFormat=new DecimalFormat("#.0");//保留一位小数
		cacheManager = appInfo.imageCacheManager;
		mHandler = new DetailHandler(this);
		mapViewBO = MapViewBO.getInstance();
		discountBagBO = DiscountBagBO.getInstance();
		discountShopDetailBO = DiscountShopDetailBO.getInstance();
		errorCorrectionBO = ErrorCorrectionBO.getInstance();
		listBO = DiscountShopListBO.getInstance();
		advisoryBO = AdvisoryBO.getInstance();
		// Opening from the discount bag hides the receive button; receiveDiscount must already be
		// bound by initView at this point.
		String from = getIntent().getStringExtra("from");
		if(from != null && from.equals("com.valrabex.discountshopdetail.fromDiscountBag")){
			receiveDiscount.setVisibility(View.GONE);
		}
		shopDataStr = getIntent().getStringExtra("shopData");
		Log.v("wjf", "get-------" + shopDataStr);
		
		try {
			// If the string is not valid JSON, the rest of this block is skipped, so neither the
			// photo library nor the verification request is sent.
			shopData = new JSONObject(shopDataStr);
			//店铺图片库
			photoLibraryParam = new Bundle();
			photoLibraryParam.putInt("shopid", shopData.getInt("shopID"));
			photoLibraryParam.putString("url", shopData.getString("middleShopImage"));
			discountShopDetailBO.connShopPhotoLibrary(this,photoLibraryParam);
			// The reply is delivered to mHandler, whose handleMessage updates the verification
			// text.
			discountShopDetailBO.getVerificationCode(this,mHandler,shopData.getInt("shopID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void setViewListener() {
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				try {
					// The 0 argument is passed through unchanged; its meaning lies in the bag BO.
					discountBagBO.receiveSms(DiscountShopDetailActivity.this,
							shopData.getString("City"),shopData.getInt("shopID"), 0, shopData.getString("shopName"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		booking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					advisoryBO.openAdvisory(shopData.getInt("shopID"), shopData.getString("City"),shopData.getString("shopName"), DiscountShopDetailActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		
		shopMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					 // The map screen gets the whole shop record as a JSON string; the address
					 // text opens the same view.
					 mapViewBO.openBaiDuShopMapView(DiscountShopDetailActivity.this,shopData.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		shopAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mapViewBO.openBaiDuShopMapView(DiscountShopDetailActivity.this,shopData.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same result as the back key: takeCount is returned so the caller can refresh its
				// count, and RESULT_OK is set even if the key is missing.
				Intent data = new Intent();
				try {
					data.putExtra("takeCount", shopData.getInt("takeCount"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		shopMobileTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone_number = shopMobileTxt.getText().toString();
				phone_number = phone_number.trim();
				
				if (phone_number != null && !phone_number.equals(""))
				{
					// ACTION_CALL places the call directly rather than opening the dialer, unlike
					// the service number handler below.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_number));
					startActivity(intent);
				}
				
			}
		});
		
		receiveDiscount.setOnClickListener(new View.OnClickListener() {  //领卡
			@Override
			public void onClick(View v) {
				// Passes the whole shop JSON object rather than single fields.
				discountBagBO.receiveDiscount(DiscountShopDetailActivity.this, shopData ,0);
			}
		});
		
		shopImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				discountShopDetailBO.openPhoto(DiscountShopDetailActivity.this, photoLibraryParam);
			}
		});
		
		
		shopTakeCountTxt.setOnClickListener(new View.OnClickListener() {  //订阅
			@Override
			public void onClick(View v) {
				try {
					discountShopDetailBO.openSubscriber(DiscountShopDetailActivity.this, shopData.getInt("shopID"), shopData.getString("shopName"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		shopTakeCount.setOnClickListener(new View.OnClickListener() {  //订阅
			@Override
			public void onClick(View v) {
				try {
					discountShopDetailBO.openSubscriber(DiscountShopDetailActivity.this, shopData.getInt("shopID"), shopData.getString("shopName"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		error_layout.setOnClickListener(new View.OnClickListener() {  //纠错
			@Override
			public void onClick(View v) {
				try {
					errorCorrectionBO.openErrorCorrection(DiscountShopDetailActivity.this,shopData.getInt("shopID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String tel_number = tel.getText().toString();
				tel_number = tel_number.trim();
				
				if (tel_number != null && !tel_number.equals(""))
				{
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// confirms the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel_number));
					startActivity(intent);
				}
			}
		});
		
		postionNear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Searches around the user's stored latitude and longitude with the 全部 filter.
				listBO.openMapSearchList(DiscountShopDetailActivity.this, appInfo.getUserInfo().getLatitude(), appInfo.getUserInfo().getLongitude(),"全部");
			}
		});
		
		positionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToggleButton toggleButton = (ToggleButton)v;
				// Checked means push off, matching how initView set the toggle from the stored
				// flag.
				if (toggleButton.isChecked()) {
					 setIsPushNotification(false);
				} else {
					setIsPushNotification(true);
				}
			}
		});
	}

	@Override
	protected void setViewValue() {
		try {
			shopName.setText(shopData.getString("shopName"));
			shopDiscount.setText(shopData.getString("discountRate"));
			String avgprice = shopData.getString("avgprice");
			// A zero average price is shown as a dash, so "0" becomes "人均：￥-".
			if(avgprice.equals("0")){
				avgprice = "-";
			}
			shopPrice.setText("人均：￥" + avgprice);
			shopMobileTxt.setText(shopData.getString("telephone"));
			shopTakeCountTxt.setText(shopData.getString("takeCount")+"人已领");
			String discountContent = shopData.getString("discountContent");
			// An empty discount text falls back to the rate plus 折, for example a rate of "8.5"
			// shows "8.5折".
			if(discountContent.equals("")){
				discountContent = shopData.getString("discountRate")+"折";
			}
			shopDiscountContent.setText(discountContent);
			shopAddress.setText(shopData.getString("address"));
			shopHours.setText(shopData.getString("shopHours"));
			shopCharacteristic.setText(shopData.getString("feature"));
			shopEnvironment.setText(shopData.getString("atmosphere"));
			shopTraffic.setText(shopData.getString("transit"));
			service.setText(shopData.getString("service"));
			//功能:商家介绍
			shopBusinessesProfile.setText("　　" + shopData.getString("introduce"));
			//功能:特色
			tags.setText(shopData.getString("tags"));
			
			
			// heatIndex is read as an int on a 0 to 100 scale and mapped to five stars: 80 gives
			// 5*80/100f = 4.0 stars.
			int heatValue = shopData.getInt("heatIndex");
			heatIndex.setText(heatValue+"");
			HttpRequester.downloadImage(shopData.getString("smallShopImage"), shopImage, cacheManager);
			float hotNumber=5*heatValue/100f;
			heatIndexRat.setRating(hotNumber);
			
			//添加离用户距离的转换
			distanceText.setText(distanceTransform(shopData.getString("Distance")));
			}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The back key returns takeCount exactly as the back button does and consumes the event; every
	 * other key goes to the superclass and its result is returned.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent data = new Intent();
			try {
				data.putExtra("takeCount", shopData.getInt("takeCount"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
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
	
	//开启推送通知
	public  void setIsPushNotification(Boolean isPush) {
		// The preference file and key must match getIsPushNotification, which reads the same
		// "IsPush" entry.
		SharedPreferences sp = getSharedPreferences("IsPushNotification",Context.MODE_PRIVATE);// MODE_PRIVATE 创建文件可以由创建文件的应用读写。  
		if (sp == null)
			Log.v("GPSTEST", "sp为  null");
		
			// commit writes synchronously, so the read on the next line already sees the new
			// value.
			sp.edit().putBoolean("IsPush", isPush).commit();// 提交数据保存
			
			
		
		Log.i("wjf", "aa"+getIsPushNotification().toString());
		// The stored flag is applied at once: true starts the position service, false stops it.
		if(isPush){
		
			Intent intent = new Intent(DiscountShopDetailActivity.this,PositionServiceNew.class);
			startService(intent);
		}else{
			Intent intent = new Intent(DiscountShopDetailActivity.this,PositionServiceNew.class);
			stopService(intent);
		}
		
	}
	 // 得到是否推送通知状态信息
		public  Boolean getIsPushNotification(){
			SharedPreferences sp = getSharedPreferences("IsPushNotification",Context.MODE_PRIVATE );
			// With nothing stored yet, push is treated as on.
			return sp.getBoolean("IsPush", true);
		}
	
	 /**
	  * Converts a metre string for display: below 5000 the raw string gets 米 ("1234" gives
	  * "1234米"), below 10000 it is divided by 1000 and formatted ("7500" gives "7.5公里"), and
	  * anything else gives "> 10公里". A null input is returned as null, and a non-numeric string
	  * throws NumberFormatException out of this method.
	  */
	 private String distanceTransform(String distance) {
		if(distance!=null ){
			float distanceValue = Float.parseFloat(distance);
			if (distanceValue<5000) {
				distance = distance + "米";
				return distance;
			}else if(distanceValue<10000){
				distanceValue=distanceValue/1000;
				distance = decimalFormat.format(distanceValue) + "公里";
				return distance;
				
			}else{
				distance = "> 10公里";
				return distance;
			}
		}else{
			return distance;
		}
	}
	
	/**
	 * Presence is tested by looking up the package info; NameNotFoundException means it is not
	 * installed, so the result stays false.
	 */
	private boolean isAlipayClientExist() {
		boolean installed =false;
		try {
			getPackageManager().getPackageInfo(
					"com.eg.android.AlipayGphone",0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return installed;
	}
	
	/**
	 * Returns true only when that same package is installed with a versionCode above 31; a missing
	 * package gives false.
	 */
	private boolean is31Higher() {
		
		boolean isHigher = false;
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(
					"com.eg.android.AlipayGphone", 0);
			if(packageInfo.versionCode>31){
				isHigher =true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isHigher;
	}
	
	/**
	 * Three outcomes: with the client installed and new enough, a deep link is sent; if it is
	 * installed but older, or missing, a dialog offers downloadApk on OK, and No only closes the
	 * dialog.
	 */
	public void sendApplipass(){
		
		//存在支付宝钱包直接调支付宝wallet，否则提示下载
		if(isAlipayClientExist() ){
			if(is31Higher()){
				Intent aliIntent = new Intent();  
		        // Each query value is passed through Uri.encode so characters such as : and / in
		        // the content path do not break the link's parameters.
		        String schemaStr = "alipays://platformapi/addalipass" + "?appId="+ Uri.encode("YOUR_APP_ID") + "&sourceId=" + Uri.encode("dingding") +"&path="+ Uri.encode("content://com.dingding.dingdingdemo/test001.alipass");
		        aliIntent.setData(Uri.parse(schemaStr));
		        Log.v("wjf", Uri.parse(schemaStr).toString());
		        startActivity(aliIntent);
			}else{
				// Reached when the client exists but fails the version check.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("版本太老，你是升级不升级?")
				       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   downloadApk();
				           }
				       })
				       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				             
				           }
				       });
				builder.show();
			}
	  }else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("未安装,要下载安装?")
			       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   downloadApk();
			           }
			       })
			       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			             
			           }
			       });
			builder.show();
	  }
	}
	
	private void downloadApk(){
		
		
	}
	
	/**
	 * Receives the verification code reply requested in onCreate; the response JSON is carried as
	 * a string under "data" in the message bundle.
	 */
	class DetailHandler extends BaseHandler {
		
		public DetailHandler(Context context) {
			super(context);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = msg.getData().getString("data");
			try {
				JSONObject json = new JSONObject(data);
				// Only a "success" state updates the text; any other state, or unparsable data,
				// leaves the view unchanged.
				if(json.getString("state").equals("success")){
					String Pmsg = json.getString("pmsg");
					if(verifacation!=null){
						verifacation.setText(Pmsg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			
		}
	}
}
