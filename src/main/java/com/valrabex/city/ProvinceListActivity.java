/*
 * Shows the open cities of the province named by the provinceName extra in a grid, and switches
 * the user's city on a tap. onCreate asks CityListBO for the list, passing a ProvinceHandler. That
 * handler runs on the main thread: it hides the progress bar, parses the JSON reply and gives the
 * cities, plus the current switched city, to CityGridAdapter. A tap sends the tapped item to
 * CityListBO.changeCity.
 */
package com.valrabex.city;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某省份已开通的城市，点击切换城市
 */
public class ProvinceListActivity extends BaseActivity {
	private String province;
	private TextView title;
	private Button back;
	private ProgressBar progressBar;
	private GridView cityGrid;
	private CityGridAdapter cityGridAdapter;
	private CityListBO cityListBO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cityListBO = CityListBO.getInstance();
		province = getIntent().getStringExtra("provinceName");
		// A missing extra becomes "", so neither the title nor the request receives null.
		if (province == null) {
			province = "";
		}
		cityGridAdapter = new CityGridAdapter(this);
		// cityGrid is assigned only in initView, so this line requires initView to have run inside
		// super.onCreate.
		cityGrid.setAdapter(cityGridAdapter);
		// Sent after the adapter is attached, so the reply always has an adapter to fill.
		cityListBO.connCityListByProvince(new ProvinceHandler(this), province);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.change_city_province_list);
		title = (TextView) findViewById(R.id.change_city_province);
		back = (Button) findViewById(R.id.change_city_back);
		progressBar = (ProgressBar) findViewById(R.id.change_city_province_progressbar);
		cityGrid = (GridView) findViewById(R.id.change_city_cityList);
	}

	@Override
	protected void setViewListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 补齐的空项会被changeCity拒绝
				cityListBO.changeCity(ProvinceListActivity.this, (String) cityGridAdapter.getItem(position));
			}
		});
	}

	@Override
	protected void setViewValue() {
		title.setText(province);
	}

	private class ProvinceHandler extends BaseHandler {

		public ProvinceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Hidden first, so the spinner stops even when the reply can't be parsed.
			progressBar.setVisibility(View.GONE);
			List<String> cities = new ArrayList<String>();
			try {
				// A malformed reply or a missing state, result or City field throws JSONException.
				// Cities added before the failing element are kept.
				JSONObject json = new JSONObject(msg.getData().getString("data"));
				// Any state other than success is treated as no cities.
				if (json.getString("state").equals("success")) {
					JSONArray array = json.getJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						cities.add(array.getJSONObject(i).getString("City"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (cities.size() == 0) {
				// arg1 of 500 picks the network-failure text. Any other empty result shows that
				// the province has no open city yet.
				Toast.makeText(context, msg.arg1 == 500 ? "网络连接失败，请稍后再试" : "该省份暂未开通城市",
						Toast.LENGTH_SHORT).show();
			}
			// Called even with an empty list, which clears the grid.
			cityGridAdapter.setList(cities, appInfo.getUserInfo().getCutoverCity());
		}
	}
}
