/*
 * Lists discount shops page by page and opens their detail screens. initView finds the views;
 * onCreate then builds the adapter, reads the "params" bundle and the "flag" extra, creates
 * ListHandler and starts the first query through switchQuery on the "recently" tab. Scrolling to
 * the last row increments "pagenumber" and calls connListData. ListHandler parses the reply,
 * appends rows and sets isDataEnd on the last page. Picking a category (request 102) re-runs the
 * query with the new keywords and industry. A detail screen returning request 103 writes its
 * takeCount back into shopData.
 */
package com.valrabex.discountshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;
import com.valrabex.couponshop.CouponShopDetailBO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠商家列表
 * 
 */

public class DiscountShopListActivity extends BaseActivity {
    
    public ListView shoplistView;               // 优惠商家列表ListView
    protected ProgressBar promptProgressbar;    // 显示正在加载中的图标
    protected ProgressBar progressbarBottom;    // 底部获取更多的进度条
    protected TextView promptText;              // 显示当前状态(如正在加载，获取更多)
    protected Button back;               		// 返回
    protected Button classification;            // 分类选择按钮
    protected ImageView recently;               // 最近
    protected ImageView hotest;                 // 最热
    protected ImageView latest;                  // 最新
    protected List<View> group;					// 按钮组
    protected ToggleButton compass_more;		// 切换到指南针按钮
    protected Button compass_again;             // 重新定位按钮
    protected RelativeLayout compass_relat;	    // 定位显示布局
    public ImageView noBusiness;                // 无法显示信息时
    protected ImageView discountshopLogo;  		// 优惠商家标题
    protected TextView myAddress;               // 我在 
    protected LinearLayout tabLinear;           // 三个标签的布局 
    
    
    /**
     * The row from the most recent item click; onActivityResult updates its takeCount when a
     * detail screen returns.
     */
    protected JSONObject shopData; // 优惠商家栏目数据
    protected DiscountShopListAdapter shopListAdapter;  // 优惠商家栏目适配器
    /**
     * Receives the paged list replies that connListData delivers and passes them to ListHandler.
     */
    public BaseHandler mHandler;   // 本类全局handler
    protected DiscountShopListBO discountShopListBO;    // 接口请求类
    protected DiscountShopDetailBO discountShopDetailBO; //商家详情接口类
    protected CouponShopDetailBO couponShopDetailBO; //优惠券详情接口类
    /**
     * Query arguments shared by switchQuery, connListData and the category picker; when null, no
     * query or paging is started.
     */
    protected Bundle params; 
    /**
     * Becomes true once the requested page equals the server's ppagecount, which stops the scroll
     * listener from asking for more pages.
     */
    protected boolean isDataEnd = false;
    /**
     * Only the value "搜索" is checked; it hides the sort tabs and the category button.
     */
    private String flag;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// shoplistView is used right after super.onCreate, so it must already have been found by
		// initView at that point.
		shopListAdapter = new DiscountShopListAdapter(this);
		shoplistView.setAdapter(shopListAdapter);
		params = getIntent().getBundleExtra("params");
		flag = getIntent().getStringExtra("flag");
		mHandler = new ListHandler(this);
		discountShopListBO = DiscountShopListBO.getInstance();
		discountShopDetailBO = DiscountShopDetailBO.getInstance();
		couponShopDetailBO = CouponShopDetailBO.getInstance();
		// The three sort tabs in fixed order; switchQuery gets the whole group together with the
		// tab being selected.
		group = new ArrayList<View>();
		group.add(recently);
		group.add(hotest);
		group.add(latest);
		
		if(flag != null){
			if(flag.equals("搜索")){
				tabLinear.setVisibility(View.GONE);
				classification.setVisibility(View.GONE);
			}
		}
		
		if(params != null){
			// The first load always selects the "recently" tab.
			discountShopListBO.switchQuery(group, recently, this, params);
		}
		
    }

    @Override
    protected void initView() {
		setContentView(R.layout.disountshop_list);
	
		shoplistView = (ListView) findViewById(R.id.discountshop_list_view);
		promptText = (TextView) findViewById(R.id.discountshop_list_prompt_text);
		promptProgressbar = (ProgressBar) findViewById(R.id.discountshop_list_prompt_progressbar);
		progressbarBottom = (ProgressBar) findViewById(R.id.discountshop_list_prompt_progressbar_bottom);
		back = (Button) findViewById(R.id.discountshop_list_back);
		classification = (Button) findViewById(R.id.discountshop_list_classification);
		recently = (ImageView) findViewById(R.id.discountshop_list_recently);
		hotest = (ImageView) findViewById(R.id.discountshop_list_hotest);
		latest = (ImageView) findViewById(R.id.discountshop_list_latest);
		myAddress = (TextView) findViewById(R.id.discountshop_list_myAddress);
		compass_relat = (RelativeLayout) findViewById(R.id.discountshop_list_compass_relat);
		compass_more = (ToggleButton) findViewById(R.id.discountshop_list_compass_more);
		compass_again = (Button) findViewById(R.id.discountshop_list_compass_again);
		noBusiness = (ImageView) findViewById(R.id.discountshop_list_no_business);
		discountshopLogo = (ImageView) findViewById(R.id.discountshop_list_logo);
		tabLinear = (LinearLayout) findViewById(R.id.discountshop_list_tab_linear);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 102 is the request code that the category button uses to launch the picker.
			if(requestCode == 102){
				String keywords = data.getStringExtra("tabname");          // 选择的分类名
				String industry = data.getStringExtra("industry");         // 返回的行业码
				
				params.putString("keywords", keywords);
				params.putString("industry", industry);
				
				discountShopListBO.switchQuery(group, recently, this, params);
			}else{
				try {
				// 更新领取数量
				if(requestCode == 103 && data != null && shopData != null){
					// The current count is the fallback, so a reply without "takeCount" leaves the
					// row unchanged; a row that lacks the key throws and the exception is only
					// logged.
					int takeCount = data.getIntExtra("takeCount", shopData.getInt("takeCount"));
					shopData.put("takeCount", takeCount);
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    @Override
	protected void setViewListener() {
		// 返回
    	back.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			finish();
    		}
    	});
		// 分类选择监听器
		classification.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DiscountShopListActivity.this, DiscountShopClassificationActivity.class); 
				if(params != null){
					String industry = params.getString("industry");
					intent.putExtra("industry", industry);
				}
				startActivityForResult(intent, 102);
			}
		});
		
		// 子项点击监听器
		shoplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				shopData = shopListAdapter.getItem(position);
				
				try {
					String shopSort = shopData.getString("shopSort");
					String shopString = shopData.toString();
					if(shopSort.equals("优惠券")){
		    			couponShopDetailBO.openDetail(DiscountShopListActivity.this, shopString);
					}else{
		    			discountShopDetailBO.openDetail(DiscountShopListActivity.this, shopString);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		//滚动条滚动监听器
		shoplistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads more only when rows exist, the last row is visible and no load is in
				// flight (the bottom spinner is hidden), and the last page has not been reached.
				// For example, with 20 rows, last visible position 19 triggers a load.
				if (totalItemCount > 0
						&& view.getLastVisiblePosition() == totalItemCount - 1
						&& progressbarBottom.getVisibility() == View.GONE
						&& !isDataEnd) {
					// 下移加载数据
					if(params != null){
						progressbarBottom.setVisibility(View.VISIBLE);
						// An unset page counts as 1, so the first scroll load asks for page 2.
						params.putInt("pagenumber", params.getInt("pagenumber",1) + 1);
						// The reply comes back asynchronously through mHandler, which hides the
						// bottom spinner again and so re-enables this trigger.
						discountShopListBO.connListData(appInfo, mHandler, params);
					}
				} else if (view.getLastVisiblePosition() == totalItemCount - 1
						&& progressbarBottom.getVisibility() == View.GONE) {
				}
			}
		});
		
		// 切换排序标签
		recently.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The tapped view tells switchQuery which of the three tabs to mark and sort by.
				discountShopListBO.switchQuery(group, v, DiscountShopListActivity.this, params);
			}
		});
		
		hotest.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				discountShopListBO.switchQuery(group, v, DiscountShopListActivity.this, params);
			}
		});
		
		latest.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				discountShopListBO.switchQuery(group, v, DiscountShopListActivity.this, params);
			}
		});
    }

    @Override
    protected void setViewValue() {
    	String address = appInfo.getUserInfo().getAddress();
    	if(!address.equals("")){
    		myAddress.setText("我在："+address);
    	}
		if (shopListAdapter != null)
			shopListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
		super.onDestroy();
		// Only requests a collection after the screen is gone; the printout just logs the request.
		System.gc();
		System.out.println("提醒回收内存");
    }

    @Override
    protected void onPause() {
    	super.onPause();
	}

    @Override
    protected void onResume() {
		// Configured before super.onResume, so any use of the receiver and filter by the base
		// class already sees this label and the address action.
		myReceiver.setTextView(myAddress);
		intentFilter.addAction("com.valrabex.addressBroadcast");
    	super.onResume();
    }
      
    /**
     * An inner class, so it updates this activity's views and paging state directly.
     */
    private class ListHandler extends BaseHandler {
		public ListHandler(Activity a) {
		    super(a);
		}
	
		@Override
		public void handleMessage(final Message msg) {
		    super.handleMessage(msg);
		    Bundle data = msg.getData();
		    // Only what == 1 (a successful request) is handled; all other messages are ignored.
		    switch (msg.what) {
			// 请求成功后的消息
			case 1:
			    try {
	    	    	// All loading indicators are hidden before parsing, so they stop even when the
	    	    	// reply fails to parse or is not a success.
	    	    	promptText.setVisibility(View.GONE);
	    			promptProgressbar.setVisibility(View.GONE);
	    			progressbarBottom.setVisibility(View.GONE);
			    	JSONObject obj = new JSONObject(data.getString("data"));
			    	// Any state other than "success" adds no rows and leaves the end flag
			    	// unchanged.
			    	if(obj.getString("state").equals("success"))
			    	{
			    	    JSONArray array = new JSONArray(obj.getString("result"));
			    	    int ppagecount = obj.getInt("ppagecount");
			    	    // The page just requested is compared with the server's page count; for
			    	    // example, pagenumber 3 with ppagecount 3 marks the end. A bundle without
			    	    // "pagenumber" reads as 0.
			    	    if (params != null && params.getInt("pagenumber") == ppagecount) {
			    	    	isDataEnd = true;
			    	    }
			    	    // Empty pages are skipped, so the adapter is not refreshed for nothing.
			    	    if (array.length() > 0){
			    	    	shopListAdapter.addJsonObject(array);
			    	    }
			    	    // When nothing has loaded at all, the list is swapped for the no-business
			    	    // image.
			    	    if (shopListAdapter.getCount() == 0) {
			    	    	shoplistView.setVisibility(View.GONE);
			    	    	noBusiness.setVisibility(View.VISIBLE);
			    	    }
			    	}
	    		} catch (JSONException e) {
	    		    e.printStackTrace();
	    		}
	    		break;
			default:
				break;
		    }
		}
    }
}
