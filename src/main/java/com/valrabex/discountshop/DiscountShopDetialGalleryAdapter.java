/*
 * Shows a shop's photo album. Each row is a JSONObject whose "ImageName" string is handed to
 * HttpRequester.downloadImage, together with the activity's image cache manager. Rows arrive in
 * bulk through addJsonObject, or one URL at a time through addURL, and both of these refresh the
 * view. getView reuses inflated rows through a Holder tag and records every ImageView it binds, so
 * that clearImageCache can later recycle the bitmaps those views show.
 */
package com.valrabex.discountshop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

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
 * 商家详情页面相册
 * 
 */

public class DiscountShopDetialGalleryAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	
	/**
	 * Taken from the activity's appInfo and passed to every download started in getView.
	 */
	private ImageCacheManager cacheManager;

	/**
	 * Rows in display order; getView expects each one to carry an "ImageName" string.
	 */
	private List<JSONObject> list;

	private Context mContext;

	/**
	 * Takes a BaseActivity rather than a plain Context because it reads appInfo.imageCacheManager
	 * from it.
	 */
	public DiscountShopDetialGalleryAdapter(BaseActivity context) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		list = new ArrayList<JSONObject>();
		cacheManager = context.appInfo.imageCacheManager;
		imageCache = new ArrayList<ImageView>();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public JSONObject getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends every element in order, then notifies once for the whole batch; a null array changes
	 * nothing. A non-object element makes getJSONObject throw part way, leaving the earlier
	 * elements added but not yet shown.
	 */
	public void addJsonObject(JSONArray array) throws JSONException {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				addOneJsonObject(array.getJSONObject(i));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not notify the view, so a caller adding single rows this way must call
	 * notifyDataSetChanged itself.
	 */
	public void addOneJsonObject(JSONObject one) {
		if (list != null)
			list.add(one);
	}

	/**
	 * Wraps a bare URL into the same shape as server rows, so a string u becomes {"ImageName": u}
	 * and getView reads it like any other row.
	 */
	public void addURL(String url) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("ImageName", url);
		if (list != null) {
			list.add(obj);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Every ImageView that getView binds is appended on each call, so a reused view can appear
	 * many times.
	 */
	private ArrayList<ImageView> imageCache;

	/**
	 * The list is not emptied here, so repeated calls revisit the same views; the isRecycled check
	 * skips bitmaps already freed. The cast assumes each drawable is a BitmapDrawable.
	 */
	public void clearImageCache() {
		for (int i = 0; i < imageCache.size(); i++) {
			ImageView imageView = imageCache.get(i);
			if (null != imageView) {
				BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
				if (null != bd && !bd.getBitmap().isRecycled()) {
					bd.getBitmap().recycle();
				}
			}
		}
	}

	/**
	 * Keeps the two child views found once per inflated row, so reused rows skip findViewById.
	 */
	static class Holder {
		ImageView image;
		ProgressBar progressBar;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		JSONObject one = getItem(position);
		if (view == null) {
			view = inflater.inflate(R.layout.photolibrary_item, null);
			holder = new Holder();
			holder.image = (ImageView) view
					.findViewById(R.id.photolibrary_image);
			holder.progressBar = (ProgressBar) view
					.findViewById(R.id.photolibrary_progress);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// The progress bar is made visible before getString, so a row without "ImageName" logs the
		// exception and keeps its spinner showing.
		try {
			holder.progressBar.setVisibility(View.VISIBLE);
			HttpRequester.downloadImage(one.getString("ImageName"),holder.image, cacheManager);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		imageCache.add(holder.image);
		return view;
	}
}
