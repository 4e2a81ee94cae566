/*
 * Shows a shop's subscriber list and loads it one page at a time. onCreate requests page 1 for the
 * "shopid" extra; the scroll listener asks for the next page when the list rests at its last row.
 * SubscriberHandler parses each code 8 reply, appends the "result" rows to the adapter and marks
 * the end once pageNumber equals "ppagecount". The progress bar doubles as the in-flight flag: it
 * is shown when a page is requested and hidden when a reply arrives.
 */
package com.valrabex.discountshop;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅列表
 */
public class DiscountShopSubscriberActivity extends BaseActivity {

	private TextView shopname;
	private Button back;
	private ListView listView;
	private ProgressBar progressBar;
	
	private SubscriberHandler mHandler;
	private DiscountShopDetailBO discountShopDetailBO;

	/**
	 * pageNumber is the last page requested; it starts at 1 for the first request in onCreate.
	 */
	private int shopId, pageNumber = 1;
	/**
	 * Once set it is never cleared, so no later scroll requests more pages.
	 */
	private boolean isEnd = false;

	private DiscountShopSubscriberAdapter shopSubscriberAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mHandler = new SubscriberHandler(this);
		discountShopDetailBO = DiscountShopDetailBO.getInstance();
		
		// Defaults to 0 when the extra is missing.
		shopId = getIntent().getIntExtra("shopid", 0);
		
		discountShopDetailBO.connShopSubscriber(this, mHandler, shopId, pageNumber);
		
		shopSubscriberAdapter = new DiscountShopSubscriberAdapter(this);
		listView.setAdapter(shopSubscriberAdapter);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.receive_discount_view);
		
		shopname = (TextView) findViewById(R.id.receive_discount_view_shopname);
		listView = (ListView) findViewById(R.id.receive_discount_view_list);
		progressBar = (ProgressBar) findViewById(R.id.receive_discount_view_progress);
		back = (Button) findViewById(R.id.receive_discount_view_back);
	}

	@Override
	protected void setViewListener() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int count = view.getCount();
				// For example, with 20 rows the last visible position must be 19; a visible
				// progress bar means a request is pending, so a second idle event does not send a
				// duplicate.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition()==count-1 
						&& progressBar.getVisibility()==View.GONE && !isEnd) {
					progressBar.setVisibility(View.VISIBLE);
					// Increments before the request, so the handler's comparison sees the page
					// just asked for.
					pageNumber++;
					discountShopDetailBO.connShopSubscriber(DiscountShopSubscriberActivity.this, mHandler, shopId, pageNumber);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void setViewValue() {
		String str = getIntent().getStringExtra("shopname");
		// Without the extra the layout's own text stays.
		if (str != null) {
			shopname.setText(str);
		}
	}

	
	private class SubscriberHandler extends BaseHandler{

		public SubscriberHandler(Context context) {
			super(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 8:
				String data = bundle.getString("data");
				// Hidden before parsing, so a failed parse still lets the next scroll request
				// again.
				progressBar.setVisibility(View.GONE);
				try {
					JSONObject object = new JSONObject(data);
					JSONArray array = object.getJSONArray("result");
					int pagecount = object.getInt("ppagecount");
					// For example, with ppagecount 3 the reply for page 3 sets isEnd; the test is
					// equality only, so a count of 0 never ends paging.
					if (pageNumber == pagecount) {
						isEnd = true;
					}
					if(array.length() > 0){
						shopSubscriberAdapter.addJsonObject(array);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The page did not load, so the next scroll asks for it again.
					pageNumber--;
				}
				
				Log.i("返回的数据", data);
				break;

			// Other codes are ignored here after the base handler has seen them.
			default:
				break;
			}
		}
	}

}
