/*
 * Shows the hotel search results for a city, one page at a time. onCreate reads the search from
 * the extras ("cityID", "cityName", "minprice", "maxprice", "hn", "inTime", "leaveTime") and, when
 * a city id is present, requests page 1 through HotelBookingBO with HotelHandler as the reply
 * target. Scrolling to the last row shows the progress bar and requests the next page. The handler
 * appends each "reqdata" array to HotelBookingListAdapter and hides the bar again. The visible bar
 * serves as the in-flight flag, and the page counter is kept in this activity's own Intent extras.
 * Tapping a hotel opens HotelBookingDetail.
 */
package com.valrabex.hotelbooking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelBookingList extends BaseActivity {

	private Button back;
	private Button latest;
	private Button recently;
	private Button map;
	private List<View> group;
	private ListView listView;
	private HotelBookingBO hotelBookingBO;
	private ProgressBar progressBar;
	private HotelBookingListAdapter listAdapter;
    HotelHandler handler = null;
    private String cityName = null;
    private String cityID = null;
    private int minprice = 0;
    private int maxprice = 0;
    private String hn = null;
    private String inTime = null;
    private String leaveTime = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listAdapter = new HotelBookingListAdapter(this);	
		// This needs listView to be already bound by initView at this point.
		listView.setAdapter(listAdapter);
        handler = new HotelHandler(this); 
        hotelBookingBO = HotelBookingBO.getInstance();
     
        group = new ArrayList<View>();
        group.add(latest);
        group.add(recently);
        Bundle  bundle = getIntent().getExtras();
        if(bundle  != null){
        	cityID = bundle.getString("cityID");
        	cityName = bundle.getString("cityName");
        	// Bundle.getInt gives 0 when a key is absent, so a missing price bound is sent as 0.
        	minprice = bundle.getInt("minprice");
        	maxprice = bundle.getInt("maxprice");
        	hn = bundle.getString("hn");
        	inTime = bundle.getString("inTime");
        	leaveTime = bundle.getString("leaveTime");
            // Without a city id no request is made and the list stays empty; the scroll trigger
            // below also needs at least one row, so nothing loads at all.
            if(cityID != null){
            	hotelBookingBO.getHotelListByCity(cityID, 1, 0, hn, minprice, maxprice, handler);
            }
        }
       
        
	}

	@Override
	protected void initView() {
		setContentView(R.layout.hotelbooking_list);
		back = (Button) findViewById(R.id.hotel_back);
		listView = (ListView) findViewById(R.id.hotelbooking_list_view);
		progressBar = (ProgressBar) findViewById(R.id.hotelbooking_list_prompt_progressbar);
	}

	@Override
	protected void setViewListener() {
	
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listAdapter != null){
					JSONObject data  = listAdapter.getItem(position);
					try {
						 // The extra keys here are the ones HotelBookingDetail reads. A row
						 // missing "ID", "HotelName" or "Address" only logs the exception and
						 // opens nothing.
						 int hid = data.getInt("ID");
						 Intent intent = new Intent(HotelBookingList.this,HotelBookingDetail.class);
						 intent.putExtra("hid", hid);
						 intent.putExtra("hname", data.getString("HotelName"));
						 intent.putExtra("haddress", data.getString("Address"));
						 intent.putExtra("inTime", inTime);
						 intent.putExtra("leaveTime", leaveTime);
						 startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This fires on every scroll callback while the last row is visible, so the bar
				// check below keeps it to one request at a time. Requiring totalItemCount > 0
				// stops an empty list, where both sides can be -1, from triggering a request.
				if (totalItemCount > 0 && view.getLastVisiblePosition() == totalItemCount - 1) {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
						// 滚动到底部时加载下一页，第一页已在onCreate中请求
						getIntent().putExtra("pagenumber",getIntent().getIntExtra("pagenumber",1)+1);
						// The value was stored on the line above, so the default 0 here is not
						// used.
						hotelBookingBO.getHotelListByCity(cityID, getIntent().getIntExtra("pagenumber",0),
									0, hn,minprice, maxprice, handler);
					}
				} else if (view.getLastVisiblePosition() == totalItemCount - 1) {
					if (progressBar.getVisibility() == View.GONE){
						progressBar.getVisibility();
					}
				}
			}
		});

	}

	@Override
	protected void setViewValue() {
	}


	/**处理消息**/
	private	class HotelHandler  extends BaseHandler{
		public HotelHandler(Context  context){
			super(context);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.v("hotel",msg.toString());
			String data = msg.getData().getString("data");
			Log.v("hotel",data);
			JSONObject  jsonObject;
			try {
				// 创建一个JSONObject对象，将json转为对象化
				jsonObject = new JSONObject(data);
				System.out.println("data:"+data);
				// 获取reqdata 数组对象
				JSONArray array = jsonObject.getJSONArray("reqdata");
				Log.v("hotel",array.toString());
				// Both branches hide the bar, so a later bottom scroll can request again. A reply
				// that fails to parse hides it too and takes back its page number.
				if(array.length()>0){
					listView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					// Each page is appended after the rows already shown.
					listAdapter.addJsonObject(array);
				}else{
					progressBar.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// For example, a failed page 3 takes the counter from 3 back to 2, so the next
				// bottom scroll asks for page 3 again.
				getIntent().putExtra("pagenumber",getIntent().getIntExtra("pagenumber",1)-1);
				progressBar.setVisibility(View.GONE);
			}
		}
	}

}
