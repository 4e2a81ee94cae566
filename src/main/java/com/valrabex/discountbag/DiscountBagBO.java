/*
 * Coordinates the discount-bag feature between screens, the local database and the server.
 * Claiming a discount first makes sure the user has a phone number. It then increments the shop's
 * take count, stores a new entry, and opens the list screen with the city, shop, coupon and new
 * row key. connReceiveDiscount reads those same keys from a params bundle and hands the server
 * reply to the caller's handler, tagged with the row key. Expired entries are either requested
 * again under their existing key or deleted, and the remaining methods wrap the data-access
 * singleton for storage and network calls. A single lazily created instance is shared by every
 * caller.
 */
package com.valrabex.discountbag;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;
import com.valrabex.base.NetworkCallback;
import com.valrabex.tools.DataBaseSQLhelper;
import com.valrabex.tools.MobclickAgent;
import com.valrabex.view.InputDiaLog;
import com.valrabex.view.OkCancelDiaLog;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 * <p>Title: DiscountBagBO</p>  
 * <p>Description: 折扣包 的 业务逻辑</p>  
 */
public class DiscountBagBO {
	private static DiscountBagBO discountBO;
	private DiscountBagDAO discountBagDAO;
	
	private DiscountBagBO(){
		discountBagDAO = DiscountBagDAO.getInstance();
	}
	
	/**
	 * Created on the first call and reused afterwards, so the adapter and screens share one
	 * data-access object.
	 */
	public static DiscountBagBO getInstance() {
		if (discountBO == null) {
			discountBO = new DiscountBagBO();
		}
		return discountBO;
	}
	
	/** 打开折扣包 */
	public void openDiscountBag(BaseActivity context){
		Intent discountBagListInt = new Intent(context,DiscountBagListActivity.class);
		context.startActivity(discountBagListInt);
	}
	
	/** 转发短信 */
	public void forwardingMessage(BaseActivity context, String SmsContent){
		// The chooser lets the user pick the sending app; the message body goes in the sms_body
		// extra with a fixed invitation suffix appended.
		Uri smsToUri = Uri.parse("tel:10086");
		Intent sendIntent = new Intent(Intent.ACTION_SEND,smsToUri);
        
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Share");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        sendIntent.putExtra("sms_body", SmsContent+"想永久打折点此  http://www.shop.example/1  下载");
		
		context.startActivity(Intent.createChooser(sendIntent,context.getTitle()));
	}
	
	/** 打开折扣包 */
	public void openDiscountBag(BaseActivity context, JSONObject shopData, int couponId){
		MobclickAgent.onSmsEvent(context);
		
		Intent discountBagListInt = new Intent(context,DiscountBagListActivity.class);
		// If any JSON lookup below throws, the rest of the block is skipped: key stays 0 and no
		// params are attached, but the list screen is still started.
		int key = 0;//存入的最后一条数据的键值
		
		try {
			// Mutates the caller's object, so the stored shop JSON already carries the incremented
			// count; a missing takeCount throws before anything is stored.
			shopData.put("takeCount",shopData.getInt("takeCount")+1);
			// 把取折扣的信息保存到数据库
			key = insertDiscountBag(context.appInfo.getSqlHelper(), shopData);
			 
			Bundle params = new Bundle();
			params.putString("city", shopData.getString("City"));
			params.putInt("shopid", shopData.getInt("shopID"));
			params.putInt("couponid", couponId);
			params.putInt("key", key);
			discountBagListInt.putExtra("params", params);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		context.startActivity(discountBagListInt);
	}
	
	/** 领取优惠 */
	public void receiveDiscount(final BaseActivity context, final JSONObject shopData, final int couponId){
		final BaseHandler mHandler = new BaseHandler(context){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				switch (msg.what) {
				case 3:/* 普通提示 */
					String message = data.getString("message");
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					break;
					
				default:
					break;
				}
			}
		};
		
		// A phone number is required before claiming; when one is already stored, the dialog is
		// skipped.
		if (context.appInfo.getUserInfo().getPhone().equals("")) {
			final InputDiaLog diaLog = new InputDiaLog(context);
			
			diaLog.setOkListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message = new Message();
					Bundle data = new Bundle();
					// Validation feedback goes through the handler as message 3, which shows its
					// text as a short toast; the dialog stays open so the user can retry.
					if (diaLog.getEditText().getText().toString().trim().equals("")) {
						data.putString("message", "请输入手机号码");
						message.setData(data);
						message.what = 3;
						mHandler.sendMessage(message);
						return ;
					}
					
					// After trimming, the input must be exactly 11 characters; only the length is
					// checked.
					if (diaLog.getEditText().getText().toString().trim().length() != 11) {
						data.putString("message", "请输入正确的手机号码");
						message.setData(data);
						message.what = 3;
						mHandler.sendMessage(message);
						return ;
					}
					
					// The number is saved both in memory and in the database before the dialog
					// closes and the claim continues.
					context.appInfo.getUserInfo().setPhone(diaLog.getEditText().getText().toString().trim());
					
					discountBagDAO.updateUserInfoOfPhone(context.appInfo.getSqlHelper(), diaLog.getEditText().getText().toString().trim(), context.appInfo.getUserInfo().getKey());
					
					diaLog.dismiss();
					
					openDiscountBag(context, shopData, couponId);
				}
			});
			diaLog.setTitle("请输入电话号码");
			diaLog.show();
			
		}else{
			openDiscountBag(context, shopData, couponId);
		}
	}
	
	/** 接受折扣，连接服务器 */
	public void connReceiveDiscount(BaseActivity context, final BaseHandler handler, Bundle params){
		final int key;
		
		String terminaltype = "android系统,型号：" + Build.MODEL+",版本:"+Build.VERSION.RELEASE;
		String city = params.getString("city");
		int shopId = params.getInt("shopid", 0);
		// Missing ids default to 0; the re-claim path for expired entries puts no coupon id, so 0
		// is sent for it.
		int couponid = params.getInt("couponid", 0);
		key = params.getInt("key", 0);

		// With no city in the params, the user's current city is sent instead.
		if (city == null) {
			city = context.appInfo.getUserInfo().getCutoverCity();
		}
		
		NetworkCallback callback = new NetworkCallback() {
			@Override
			public void progress(int readed, int total) {
			}
			
			@Override
			public void preConnNetwork() {
			}
			
			@Override
			public void afterConnNetwork(Message msg) {
				// The server reply is passed on as message 3 with the row key in arg2, so the
				// caller's handler can tell which stored entry it belongs to.
				msg.what = 3;/* 处理短信内容 */
				msg.arg2 = key;
				handler.sendMessage(msg);
			}
		};
		
		try {
			discountBagDAO.receiveDiscount(callback, city, context.appInfo.getUserInfo().getPhone(), shopId, terminaltype, context.appInfo.getUserInfo().getLongitude(), context.appInfo.getUserInfo().getLatitude(), couponid);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	/** 获取分享内容并分享 */
	public void receiveSms(final BaseActivity context, String city, int shopid, final int couponid, String shopName){
		final Handler h = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The reply is JSON text under the data key. Only a state of success triggers
				// sharing, any other state asks the user to share again, and malformed JSON is
				// only logged.
				String str = msg.getData().getString("data");
				
				try {
					JSONObject jsonObject = new JSONObject(str);
					
					if (jsonObject.getString("state").equals("success")) {
						String pcontentforclient = jsonObject.getString("pcontentforclient");
						
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
				        sendIntent.setType("image/*");
				        sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Share");
				        // The shared text is the server-supplied content followed by a fixed
				        // instruction and invitation.
				        sendIntent.putExtra(Intent.EXTRA_TEXT, pcontentforclient + "到店后先出示此凭证。想永久打折点此 http://www.shop.example/1");
				        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        
						context.startActivity(Intent.createChooser(sendIntent,context.getTitle()));
					} else {
						Toast.makeText(context, "请重新分享", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		NetworkCallback callback = new NetworkCallback() {
			
			@Override
			public void progress(int readed, int total) {
			}
			
			@Override
			public void preConnNetwork() {
			}
			
			@Override
			public void afterConnNetwork(Message msg) {
				h.sendMessage(msg);
			}
		};
		
		try {
			discountBagDAO.receiveSms(callback, city, shopid, shopName, couponid);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/** 点击已到期的优惠券处理事件 */
	public void handleExpiredDiscountBag(final BaseActivity context, final BaseHandler mHandler, final DiscountBag bag){
		final OkCancelDiaLog cancelDiaLog = new OkCancelDiaLog(context);
		
		cancelDiaLog.setOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelDiaLog.dismiss();
				/** 再次领取 */
				Bundle params = new Bundle();
				
				params.putString("city", bag.getCity());
				params.putInt("shopid", bag.getShopID());
				params.putInt("key", bag.getKey());
				try {
					// The stored entry is first rewritten from its own saved shop JSON, then
					// requested again under the same key, so the reply comes back tagged with this
					// row.
					updateDiscountBag(context.appInfo.getSqlHelper(), bag.getShopData(), bag.getKey());
					connReceiveDiscount(context, mHandler, params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		cancelDiaLog.setCancelListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/** 删除 */
				discountBagDAO.deleteDiscountBag(context.appInfo.getSqlHelper(), bag.getKey());
				
				// The row is deleted before message 4 is sent, so a reload triggered by that
				// message no longer sees the entry.
				Message message = new Message();
				message.what = 4;
				mHandler.sendMessage(message);//重新刷新列表
				
				cancelDiaLog.dismiss();
			}
		});
		
		cancelDiaLog.setMessage("折扣已过期，请重新领取");
		cancelDiaLog.setOkTv("重新领取");
		cancelDiaLog.setCancelTv("删除折扣 ");
		cancelDiaLog.setTitle("折扣提示");
		
		cancelDiaLog.show();	
	}
	
	/** 折扣是否过期 */
	public boolean isExpired(String sendDateTime){
		Date date = new Date();
		// Only year, month and day are compared below, so an entry stays valid through the whole
		// of its own day.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:ss:mm", Locale.CHINA);
		 
		try {
			Date discountDate = simpleDateFormat.parse(sendDateTime);
			
			 // A later month in the same year, a later day in the same month, or any later year
			 // counts as expired. For example, with the same year and month, today on day 12
			 // against a stored day 10 returns true, while day 10 on both returns false.
			 if (date.getYear() == discountDate.getYear()
						&& date.getMonth() > discountDate.getMonth()) {
					return true;
				}
				
				if (date.getYear() == discountDate.getYear()
						&& date.getMonth() == discountDate.getMonth()
						&& date.getDate() > discountDate.getDate()
						) {
					return true;
				}
				
				/** 过年了 */
				if (date.getYear() > discountDate.getYear()) {
					return true;
				}
				
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// A string that fails to parse falls through to false, so such an entry is shown as not
		// expired.
		return false;
	}
	
	/** 把折扣的信息保存在数据库*/
	public int insertDiscountBag(DataBaseSQLhelper sqLhelper , JSONObject shopData) throws JSONException{
		// Each listed JSON key must be present, or a JSONException aborts the insert; the send
		// time and received text keep their empty defaults.
		DiscountBag discountBag = new DiscountBag();

		discountBag.setShopName(shopData.getString("shopName"));
		discountBag.setAddress(shopData.getString("address"));
		discountBag.setContact(shopData.getString("contacts"));
		discountBag.setDiscountContent(shopData.getString("discountContent"));
		discountBag.setDiscountRate(shopData.getString("discountRate"));
		discountBag.setMobile(shopData.getString("mobilePhone"));
		discountBag.setShopID(shopData.getInt("shopID"));
		discountBag.setShopData(shopData.toString());
		discountBag.setCity(shopData.getString("City"));
		discountBag.setShopSort(shopData.getString("shopSort"));
		
		// Returns the key the data layer assigns, which becomes the row's identity for later
		// updates and deletes.
		return discountBagDAO.insertDiscountBag(sqLhelper, discountBag);
	}
	
	/** 跟新数据 */
	public void updateDiscountBag(DataBaseSQLhelper sqLhelper , String shopDatastr, int key) throws JSONException{
		DiscountBag discountBag = new DiscountBag();
		discountBag.setKey(key);
		// Rebuilds the entry from stored JSON text, so the same keys as in insertDiscountBag must
		// be present; the key set above identifies the row.
		JSONObject shopData = new JSONObject(shopDatastr);
		
		discountBag.setShopName(shopData.getString("shopName"));
		discountBag.setAddress(shopData.getString("address"));
		discountBag.setContact(shopData.getString("contacts"));
		discountBag.setDiscountContent(shopData.getString("discountContent"));
		discountBag.setDiscountRate(shopData.getString("discountRate"));
		discountBag.setMobile(shopData.getString("mobilePhone"));
		discountBag.setCity(shopData.getString("City"));
		discountBag.setShopID(shopData.getInt("shopID"));
		discountBag.setShopData(shopData.toString());
		discountBag.setShopSort(shopData.getString("shopSort"));
		
        discountBagDAO.updateDiscountBag(sqLhelper, discountBag);
	}
	
	/** 跟新指定键的数据的送有码内容 */
	public void updateDiscountBagSmsContent(DataBaseSQLhelper sqLhelper , String smsContent, int key){
		discountBagDAO.updateDiscountBagSmsContent(sqLhelper, smsContent, key);
	}
	
	/** 获取最后插入的一条数据 */
	public DiscountBag getLastDiscountBag(DataBaseSQLhelper sqLhelper){
		return discountBagDAO.getLastDiscountBag(sqLhelper);
	}
	
	/** 删除一条记录 */
	public void deleteDiscountBag(DataBaseSQLhelper sqLhelper, int key){
		discountBagDAO.deleteDiscountBag(sqLhelper, key);
	}
	
	/** 获取折扣包列表 */
	public List<DiscountBag> getDiscountBagList(DataBaseSQLhelper sqLhelper){
		return discountBagDAO.getDiscountBagList(sqLhelper);
	}
}
