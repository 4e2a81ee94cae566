/*
 * Backs a gallery of shop cards with an in-memory list of JSON objects. editList replaces the list
 * and notifies the view, and getView binds each object's shopName, discountRate and
 * middleShopImage fields to a recycled card, loading the image through HttpRequester with a shared
 * image cache.
 */
package com.valrabex.discountshop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.imagecache.ImageCacheManager;
import com.valrabex.tools.HttpRequester;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺列表适配器
 * 
 */
public class HomeDetialGalleryAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context mContext;
	private List<JSONObject> list;
	private ImageCacheManager cacheManager;

	public HomeDetialGalleryAdapter(BaseActivity context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<JSONObject>();
		// The cache manager is captured once here, so the activity's appInfo and its
		// imageCacheManager must already exist when the adapter is built.
		cacheManager = context.appInfo.imageCacheManager;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public JSONObject getItem(int position) {
		// Returns null for a position past the end instead of throwing, and getView checks for
		// that before binding.
		return list != null && list.size() > position ? list.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces all items. A null array empties the list.
	 */
	public void editList(JSONArray jsonArray) throws JSONException {
		if (jsonArray != null && list != null) {
			list.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getJSONObject(i));
			}
			notifyDataSetChanged();
		} else {
			list.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * 名称截取
	 * 
	 * @param old
	 * @return
	 */
	private String interceptionString(String old, int maxLength) {
		// Example: with maxLength 8, a 10-character name becomes its first 8 characters plus "...".
		// Names of 8 characters or fewer are unchanged.
		return old.length() > maxLength ? old.substring(0, maxLength) + "..." : old;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		Holder holder;
		// Inflation and view lookups happen only for a new row; a recycled row reuses the Holder
		// stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_home_grallery,
					null);
			holder = new Holder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.home_grallery_image);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.home_grallery_name);
			holder.discount = (TextView) convertView
					.findViewById(R.id.home_grallery_discount);
			holder.bottom = (LinearLayout) convertView
					.findViewById(R.id.home_grallery_bottom);
			// Alpha 200 of 255 makes the bottom strip's background partly see-through; it is set
			// once per inflated row.
			holder.bottom.getBackground().setAlpha(200);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		JSONObject jsonObject = getItem(position);
		if (jsonObject != null) {
			try {
				holder.shopName.setText(interceptionString(
						jsonObject.getString("shopName"), 8));
				holder.discount.setText(jsonObject.getString("discountRate"));
				HttpRequester.downloadImage(
						jsonObject.getString("middleShopImage"), holder.image,
						cacheManager);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Keeps a row's child views so findViewById runs only once per inflated row.
	 */
	static class Holder {
		LinearLayout bottom;
		TextView shopName;
		TextView discount;
		ImageView image;
	}
}
