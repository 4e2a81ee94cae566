/*
 * Backs the coupon list in CouponShopDetailActivity. Rows are JSON coupon objects, appended by
 * addJsonObject when the activity's handler receives the server result. getView reuses row views
 * through a Holder kept in each view's tag and lays each row out by its "CouponSort". Each row's
 * buttons send that coupon's CouponID, together with a shop record parsed from the activity's
 * string, to DiscountBagBO to claim it or send it by SMS.
 */
package com.valrabex.couponshop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrabex.R;
import com.valrabex.discountbag.DiscountBagBO;
import com.valrabex.imagecache.ImageCacheManager;
import com.valrabex.tools.HttpRequester;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponShopDetailAdapter extends BaseAdapter {

	private DiscountBagBO discountBagBO;
	private List<JSONObject> list;
	private LayoutInflater inflater = null;
	private CouponShopDetailActivity mContext;
	private ImageCacheManager cacheManager;
	/**
	 * The adapter's own parse of the activity's shop string; it stays null if parsing fails. The
	 * claim and share buttons read it.
	 */
	private JSONObject shopData;

	public CouponShopDetailAdapter(CouponShopDetailActivity context, String shopDataStr) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		cacheManager = context.appInfo.imageCacheManager;
		list = new ArrayList<JSONObject>();
		discountBagBO = DiscountBagBO.getInstance();
		try {
			this.shopData = new JSONObject(shopDataStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return (null == list) ? 0 : list.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return (null == list) ? null : list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends every element in order, so passing the same array twice duplicates rows. A
	 * JSONException part way through leaves the earlier elements added without a redraw. A null
	 * argument is ignored.
	 */
	public void addJsonObject(JSONArray newList) throws JSONException {
		if((null == newList) || (null == list)){
			return;
		}
		for (int index = 0; index < newList.length(); index++) {
			JSONObject couponItem = newList.getJSONObject(index);
			list.add(couponItem);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A view is inflated only when there is none to recycle. The Holder stored in the tag
		// saves repeating findViewById for reused rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.yhq_discountshop_list_litem, null);
			holder = new Holder();
			holder.shopName = (TextView) convertView.findViewById(R.id.yhq_shopname);
			holder.start = (TextView) convertView.findViewById(R.id.yhq_listitem_supply_start);
			holder.image = (ImageView) convertView.findViewById(R.id.yhq_listitem_image);
			holder.description = (TextView) convertView.findViewById(R.id.yhq_listitem_description);
			holder.receiveDiscount = (ImageButton) convertView.findViewById(R.id.discountshop_list_item_receive_discount);
			holder.share = (LinearLayout) convertView.findViewById(R.id.yhq_share);
			holder.verifacation = (TextView)convertView.findViewById(R.id.yhq_verifacation);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final JSONObject jsonObject = getItem(position);
		try {
			// "文字" hides the image and shows the text, "图片" loads the image and clears the text,
			// and "图文" shows both. Any other value leaves the image and text as the last item
			// bound to this recycled row set them.
			String couponSort = jsonObject.getString("CouponSort");
			if (couponSort.equals("文字")) {
				holder.image.setVisibility(View.GONE);
				holder.description.setText("　　" + jsonObject.getString("CouponContent"));
			} else if (couponSort.equals("图片")) {
				holder.image.setVisibility(View.VISIBLE);
				HttpRequester.downloadImage(jsonObject.getString("CouponImgURL"), holder.image, cacheManager);
				holder.description.setText("");
			} else if (couponSort.equals("图文")) {
				holder.image.setVisibility(View.VISIBLE);
				HttpRequester.downloadImage(jsonObject.getString("CouponImgURL"), holder.image, cacheManager);
				holder.description.setText("　　" + jsonObject.getString("CouponContent"));
			}
			holder.start.setText("有效期：到" + jsonObject.getString("EndDate"));
			holder.shopName.setText(jsonObject.getString("CouponTitle"));
			// The listeners are set again on every bind because each one captures this position's
			// jsonObject. Recycled rows would otherwise act on the coupon they showed before.
			holder.receiveDiscount.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						discountBagBO.receiveDiscount(mContext, shopData, jsonObject.getInt("CouponID"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			holder.share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						discountBagBO.receiveSms(mContext, shopData.getString("City"), shopData.getInt("shopID"), jsonObject.getInt("CouponID"), shopData.getString("shopName"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			holder.verifacation.setText(jsonObject.getString("VerificationCode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class Holder {
		TextView shopName, start,verifacation, description;
		ImageView image;
		LinearLayout share;
		ImageButton receiveDiscount;
	}

}
