/*
 * Lets the user pick a city, either from a hot-city tab or a province tab, both shown in one grid
 * through one CityGridAdapter. The string field Currentpage records which tab is active, and it
 * decides what a tap on a grid cell does. In the hot-city tab a tap highlights the cell and
 * switches the city. In the province tab a tap opens that province's city list. Typed input is
 * passed to CityListBO.inputCityChange, and CityListBO.setSelectTab keeps the tab buttons and
 * their arrow markers in step.
 */
package com.valrabex.city;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市的类
 *
 */
public class CityListActivity extends BaseActivity {
	/**目前城市**/
	private TextView currentCity;
	/**目前这个页面 是选的什么存储 **/
	private String Currentpage = "hotCity";
	/**热门城市按钮**/
	private LinearLayout hotCity;
	/**热门城市左边向上的标识**/
	private ImageView hotCityUp;
	
	/**省份按钮**/
	private LinearLayout province;
	/**省份左边向上的标识**/
	private ImageView provinceUp;
	private GridView cityGrid;//城市列表
	private CityListBO cityListBO;
	public CityGridAdapter cityGridAdapter;
	private List<String> hotCityLst;
	private List<String> provinceLst;
	/**手动输入框**/
	private AutoCompleteTextView cityEdit;
	/**提交按钮**/
	private Button okButton;
	/**警示语**/
	private TextView explain;
	/**点击按钮列表**/
	private List<View> tapGroup;
	/**点击后选中按钮列表**/
	private List<View> selectGroup;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate uses hotCityUp, provinceUp, hotCity and province after super.onCreate, so those
		// views must already have been found by initView at that point.
		cityListBO = CityListBO.getInstance();
		selectGroup = new ArrayList<View>();
		tapGroup = new ArrayList<View>();
		hotCityLst = cityListBO.getHotCityList();
		provinceLst = cityListBO.getProvinces(CityListActivity.this);
		selectGroup.add(hotCityUp);
		selectGroup.add(provinceUp);
		tapGroup.add(hotCity);
		tapGroup.add(province);
		// The screen opens on the hot-city tab, matching the initial value of Currentpage.
		cityListBO.setSelectTab(selectGroup, hotCityUp);
		cityListBO.setSelectTab(tapGroup, hotCity);
		// Highlights the user's current cutover city if it appears in the hot list.
		cityGridAdapter = new CityGridAdapter(CityListActivity.this,hotCityLst, appInfo.getUserInfo().getCutoverCity());
		cityGrid.setAdapter(cityGridAdapter);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.change_city_list);
		cityGrid = (GridView)findViewById(R.id.city_list_cityList);
		// A fully transparent selector leaves the highlight to the item's own selected state,
		// which the adapter sets.
		cityGrid.setSelector(R.color.full_alpha);
		currentCity = (TextView) findViewById(R.id.city_list_top_currentCity);
		cityEdit = (AutoCompleteTextView) findViewById(R.id.city_autoedit_text);
		okButton = (Button) findViewById(R.id.city_autoedit_button);
		hotCity = (LinearLayout) findViewById(R.id.city_list_hot_linear);
		province = (LinearLayout) findViewById(R.id.city_list_province_linear);
		hotCityUp = (ImageView) findViewById(R.id.city_list_hot_updown);
		provinceUp = (ImageView) findViewById(R.id.city_list_province_updown);
		explain = (TextView) findViewById(R.id.city_list_explain);
		Button back = (Button)findViewById(R.id.city_list_top_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	protected void setViewListener() {
		cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// A tap on the padding cell gives an empty name. In the hot tab that cell still
				// gets highlighted, but changeCity returns false for an empty name and does
				// nothing. In the province tab openCityListByProvince also does nothing.
				String name = (String)cityGridAdapter.getItem(position);
				if(Currentpage.equals("hotCity")){
					cityGridAdapter.setSelect(position);
					cityListBO.changeCity(CityListActivity.this,name);
				}
				else if(Currentpage.equals("province")){
					//按省份搜索
					cityListBO.openCityListByProvince(CityListActivity.this,name);
				}				
			}
		});
		hotCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityListBO.setSelectTab(selectGroup,hotCityUp);
				cityListBO.setSelectTab(tapGroup,v);
				// setList re-matches the highlight against the cutover city each time the tab
				// changes.
				cityGridAdapter.setList(hotCityLst,appInfo.getUserInfo().getCutoverCity());
				Currentpage = "hotCity";
			}
		});
		
		province.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityListBO.setSelectTab(selectGroup,provinceUp);
				cityListBO.setSelectTab(tapGroup, v);
				// Currentpage is updated after the list swap; the grid click listener reads it to
				// choose its branch.
				cityGridAdapter.setList(provinceLst,appInfo.getUserInfo().getCutoverCity());
				Currentpage = "province";
			}
		});
		
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cityName = cityEdit.getText().toString();
				// Empty input only shows a prompt. Otherwise the text is tried first as a city and
				// then as a province, and the toast appears only when neither matches.
				if(!cityName.equals("")){
					boolean isHave = cityListBO.inputCityChange(CityListActivity.this, cityName);
					if(!isHave){
						Toast.makeText(CityListActivity.this, "没有找到您输入的城市，可以输入省份试试", Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(CityListActivity.this, "请输入城市或省份", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	@Override
	protected void setViewValue() {
		if(currentCity != null){
			currentCity.setText(appInfo.getUserInfo().getCity());
		}
		// Shows whatever count appInfo holds at this moment; CityListBO.getCityCount is what
		// stores a fetched count there.
		explain.setText("目前已开通"+appInfo.getCityCount()+"个城市");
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
		// The city broadcast action is added to the inherited filter and the receiver is given the
		// current-city label before super.onResume runs.
		intentFilter.addAction("com.valrabex.cityBroadcast");
		myReceiver.setTextView(currentCity);
		super.onResume();
	}

}
