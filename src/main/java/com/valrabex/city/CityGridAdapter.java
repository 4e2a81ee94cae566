/*
 * Feeds a list of city names into a two-column grid and highlights at most one cell as the chosen
 * city. The highlighted index is first found by matching a city name against the list in
 * initSelect. It is later changed by setSelect, or recomputed when setList swaps in a new list,
 * and both call notifyDataSetChanged so the grid redraws. getCount pads an odd-length list with an
 * empty string by adding to the list object it was given.
 */
package com.valrabex.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrabex.R;

import java.util.List;

/**
 * 城市列表gridview的适配器
 *
 */
public class CityGridAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<String> list;
	/**
	 * Index of the highlighted cell; -1 matches no position, so nothing is highlighted.
	 */
	private int select = -1;
	private Context context;
	
	public CityGridAdapter(Context context) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public CityGridAdapter(Context context,List<String> list, String selectCityName) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		initSelect(selectCityName);
	}
	
	
	
	@Override
	public int getCount() {
		int count = 0;
		if(list != null){
			// 奇数个时补一个空项，使两列网格对齐
			if(list.size() > 0 && list.size() % 2 != 0){
				// For example, 5 cities become 6 entries, so the last row has two cells. The entry
				// is added to the same list the caller passed in, so later calls see an even size
				// and add nothing more.
				list.add("");
			}
			count = list.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		// Returns null for positions past the end; getView calls toString on the result, so it
		// depends on positions staying below getCount.
		if(list != null && list.size() > position){
			object = list.get(position);
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelect(int select){
		this.select = select;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 初始化选择项
	 * @param cityName
	 */
	private void initSelect(String cityName){
		// With a null list the previous selection is left as it was.
		if(list != null){
			boolean isHave = false;
			//有则为true 没有则false
			for(int i=0;i<list.size();i++){
				String city = list.get(i);
				if(city.equals(cityName)){
					this.select = i;
					isHave = true;
					break;
				}
			}
			if(!isHave){
				this.select = -1;
			}
		}
	}
	
	public void setList(List<String> tempList,String cityName){
		this.list = tempList;
		initSelect(cityName);
		this.notifyDataSetChanged();
	}
	
	static class Holder{
		TextView cityName;
	}
	
	

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		  Holder viewHolder = null;
		
		  // A recycled view already carries its Holder in the tag, so the lookup by id happens
		  // only once per inflated view.
		  if (null == view){   
			  view = inflater.inflate(R.layout.change_city_list_item, null);  
			   viewHolder = new Holder();
			   viewHolder.cityName = (TextView) view.findViewById(R.id.change_city_item_button);
			   view.setTag(viewHolder);  
		  } else {  
			   viewHolder = (Holder) view.getTag();  
		  } 
		  
		   // The selected state is set in both branches because a recycled view keeps the state it
		   // had at its previous position.
		   if(this.select == position){
			   viewHolder.cityName.setSelected(true);
		   }
		   else{
			   viewHolder.cityName.setSelected(false);
		   }
		   viewHolder.cityName.setText(getItem(position).toString()); 
		  return view;
	}

}
