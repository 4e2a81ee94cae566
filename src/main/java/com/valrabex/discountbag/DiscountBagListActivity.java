/*
 * Shows the stored discount bags, newest first. When the activity is started with a "params"
 * bundle, it also asks DiscountBagBO to claim a discount. The inner handler reacts to results:
 * what 3 carries the SMS JSON, what 4 reloads the list, and arg1 500 deletes the bag whose key is
 * in arg2. Tapping an item either hands an expired bag to handleExpiredDiscountBag or opens a shop
 * detail screen chosen by shopSort. setViewValue rereads the whole list from the local database
 * each time it runs.
 */
package com.valrabex.discountbag;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;
import com.valrabex.couponshop.CouponShopDetailBO;
import com.valrabex.discountshop.DiscountShopDetailBO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能简述： 模块名称：聚优惠包 此类描述的是：聚优惠包列表
 */
public class DiscountBagListActivity extends BaseActivity {
	private Button back; // 返回
	private ListView discountListView; // 优惠包列表的listView
	private DiscountBagAdapter discountBagAdapter; // 优惠包列表的适配器
	private Bundle params; // 请求领取优惠券需要的参数

	private DiscountBagBO discountBagBO;
	private DiscountBagHandler mHandler;
	private DiscountShopDetailBO detailBO;
	private CouponShopDetailBO couponShopDetailBO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must stay first. discountListView is assigned only in initView, and the setAdapter call
		// below needs it already assigned.
		super.onCreate(savedInstanceState);

		discountBagBO = DiscountBagBO.getInstance();
		detailBO = DiscountShopDetailBO.getInstance();
		couponShopDetailBO = CouponShopDetailBO.getInstance();

		mHandler = new DiscountBagHandler(this);
		discountBagAdapter = new DiscountBagAdapter(this);
		discountListView.setAdapter(discountBagAdapter);

		// Without this extra, no claim request is made and the screen only lists stored bags.
		params = getIntent().getBundleExtra("params");
		if (params != null) {
			// 请求领取优惠券的网络请求
			discountBagBO.connReceiveDiscount(this, mHandler, params);
		}
	}

	@Override
	protected void initView() {
		/** 优惠包列表的Activity */
		setContentView(R.layout.discountlibrary_list);

		/** "优惠包列表" ListView */
		discountListView = (ListView) findViewById(R.id.discountlibrary_list_listview);
		discountListView.setSelector(R.color.full_alpha);

		/** 返回按钮 */
		back = (Button) findViewById(R.id.discountlibrary_list_back);

	}

	@Override
	protected void setViewListener() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DiscountBagListActivity.this.finish();
			}
		});

		discountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				DiscountBag discountBag = discountBagAdapter.getItem(position);
				// Expiry is decided from the stored sendDateTime text.
				boolean isExpired = discountBagBO.isExpired(discountBag.getSendDateTime());
				if (isExpired) {
					discountBagBO.handleExpiredDiscountBag(DiscountBagListActivity.this,
							mHandler, discountBag);
				} else {
					String shopSort = discountBag.getShopSort();
					// Only these two literal labels open a screen. Any other shopSort value,
					// including empty, does nothing on tap.
					if (shopSort.equals("长期折扣")) {
						// Both branches pass the stored shopData and the same action string.
						detailBO.openDetail(DiscountBagListActivity.this, discountBag.getShopData(),
								"com.valrabex.discountshopdetail.fromDiscountBag");
					} else if (shopSort.equals("优惠券")) {
						couponShopDetailBO.openDetail(DiscountBagListActivity.this,
								discountBag.getShopData(), "com.valrabex.discountshopdetail.fromDiscountBag");
					}
				}
			}
		});
	}

	@Override
	protected void setViewValue() {
		// Reads the list fresh from the database. The handler calls this after deletes and SMS
		// updates so the adapter shows the current rows.
		List<DiscountBag> discountList = discountBagBO.getDiscountBagList(appInfo.getSqlHelper());
		discountBagAdapter.setList(discountList);
		// Scrolls to the top only when there is at least one row.
		if (discountList.size() > 0) {
			discountListView.setSelection(0);
		}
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
	 * 功能简述：处理网络返回的数据
	 */
	private class DiscountBagHandler extends BaseHandler {

		public DiscountBagHandler(Context context) {
			super(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();

			// arg1 is checked separately from what, so one message can act in both switches.
			switch (msg.arg1) {
			// 确认删除过期的优惠包
			case 500: {
				// For code 500, arg2 carries the key of the bag to delete.
				int key = msg.arg2;
				discountBagBO.deleteDiscountBag(appInfo.getSqlHelper(), key);
				setViewValue();
				break;
			}
			default:
				break;
			}

			switch (msg.what) {
			// 请求获取短信内容的返回信息
			case 3:
				// The data string is JSON whose "state" field chooses the branch below.
				String result = b.getString("data");
				try {
					JSONObject jsonData = new JSONObject(result);
					String state = jsonData.getString("state");
					// arg2 is the key of the bag row that this SMS result belongs to.
					int key = msg.arg2;
					if (state.equals("success")) {
						String smsContent = jsonData.getString("result");
						// Stores the returned SMS text for that key, then reloads the list to show
						// it.
						discountBagAdapter.updateLastDiscountBagSmsContent(smsContent, key);
						setViewValue();
						Toast.makeText(context, "领取折扣成功", Toast.LENGTH_SHORT).show();
					} else if (state.equals("error")) {
						String errorPrompt = jsonData.getString("errorPrompt");
						// On "error" the bag row is removed so the failed claim is not left in the
						// list, and the server's errorPrompt is shown.
						discountBagBO.deleteDiscountBag(appInfo.getSqlHelper(), key);
						setViewValue();
						Toast.makeText(context, errorPrompt, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Logs the raw response on every path, including after a parse failure.
				Log.i("短信内容", b.getString("data"));
				break;

			case 4:
				// Code 4 only reloads the list from the database.
				setViewValue();
				break;

			default:
				break;
			}
		}
	}
}
