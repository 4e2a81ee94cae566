/*
 * Shows a list of shop JSON records as recycled list rows, one record per row. Callers fill the
 * backing list through addJsonObject, setList or clearList, and each change redraws the list.
 * getView reuses a Holder kept in the row's tag and fills it with text, image, rating and distance
 * from the record. It also wires the row's two buttons to the discount-bag, coupon-detail or
 * advisory business objects. The flag passed to setList picks the row style: a flag starting with
 * "显示推荐" gives recommendation rows with a reason line, and any other flag gives rows grouped under
 * distance section headers by the record's "block" value.
 */
package com.valrabex.discountshop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrabex.R;
import com.valrabex.couponshop.CouponShopDetailBO;
import com.valrabex.discountbag.DiscountBagBO;
import com.valrabex.imagecache.ImageCacheManager;
import com.valrabex.tools.HttpRequester;
import com.valrabex.view.RoundedCornerImageView;
import com.valrabex.web.AdvisoryBO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountShopListAdapter extends BaseAdapter {

	/** JSONObject */
	private List<JSONObject> jsonList = null;
	private LayoutInflater inflater = null;
	private DiscountShopListActivity context = null;
	/**
	 * Row mode read by getView; it starts empty, so rows use the sectioned style until setList
	 * passes a flag that begins with "显示推荐".
	 */
	public String flag = "";
	private DiscountBagBO discountBagBO;

	private CouponShopDetailBO couponShopDetailBO;
	
	private AdvisoryBO advisoryBO;

	/** 图片缓存管理员 */
	private ImageCacheManager cacheManager;
	/**
	 * The pattern "#.0" keeps one decimal digit, so a distance of 6500 metres divided by 1000
	 * prints as "6.5".
	 */
	private DecimalFormat decimalFormat;

	public DiscountShopListAdapter(DiscountShopListActivity context) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		discountBagBO = DiscountBagBO.getInstance();
		couponShopDetailBO = CouponShopDetailBO.getInstance();
		advisoryBO = AdvisoryBO.getInstance();
		jsonList = new ArrayList<JSONObject>();
		// The image cache comes from the activity's app info, so the adapter shares it with the
		// rest of the app.
		cacheManager = context.appInfo.imageCacheManager;
		decimalFormat = new DecimalFormat("#.0");
	}

	@Override
	public int getCount() {
		return jsonList != null ? jsonList.size() : 0;
	}

	@Override
	public JSONObject getItem(int position) {

		JSONObject jsonObject = null;
		// An out-of-range position gives null instead of throwing, which includes -1 when getView
		// looks at the row above the first one.
		if (jsonList != null && position >= 0 && jsonList.size() > position) {
			jsonObject = jsonList.get(position);
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id names a different record after the list changes.
		return position;
	}

	/**
	 * Appends each element to the current list for paging. If an element is not an object, the
	 * JSONException is raised after the earlier elements were already added. A null array leaves
	 * the list unchanged and sends no notify.
	 */
	public void addJsonObject(JSONArray jsonArray) throws JSONException {
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				if (jsonList != null) {
					jsonList.add(jsonArray.getJSONObject(i));
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 更新List列表
	 * 
	 * @param listData
	 *            更新数据
	 */
	public void setList(List<JSONObject> listData, String flag) {
		// Keeps the caller's list object itself, so later changes the caller makes to that list
		// show up on the next redraw.
		jsonList = listData;
		this.flag = flag;
		notifyDataSetChanged();
	}

	public void clearList() {
		// Clears in place, so a list handed in through setList is also emptied for its caller.
		if (jsonList != null){
			jsonList.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		// A view is inflated and its children looked up only when no recycled view is offered;
		// otherwise the cached Holder from the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.discountshop_list_item, null);
			holder = new Holder();

			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.discountshop_list_item_relat);
			holder.section = (TextView) convertView
					.findViewById(R.id.discountshop_list_item_section);
			holder.image = (RoundedCornerImageView) convertView
					.findViewById(R.id.discountshop_list_item_image);
			holder.distance = (TextView) convertView
					.findViewById(R.id.discountshop_list_item_distance);
			holder.distanceLinear = (LinearLayout) convertView.findViewById(R.id.discountshop_list_item_distanceLinear);
			holder.shopname = (TextView) convertView
					.findViewById(R.id.discountshop_list_item_shopname);
			holder.discountValue = (TextView) convertView
					.findViewById(R.id.discountshop_list_item_discount_value);
			holder.peopleValue = (TextView) convertView
					.findViewById(R.id.discountshop_list_item_people_value);
			holder.address = (TextView) convertView
					.findViewById(R.id.discountshop_list_item_address_text);
			holder.receiveDiscount = (Button) convertView
					.findViewById(R.id.discountshop_list_receive_discount);
			
			holder.heatindex = (RatingBar) convertView.findViewById(R.id.discountshop_list_item_heatIndex);
			holder.discountText = (TextView) convertView.findViewById(R.id.discountshop_list_item_discount_text);
			holder.reason = (TextView) convertView.findViewById(R.id.discountshop_list_item_reason);
			holder.quan = (ImageView) convertView.findViewById(R.id.discountshop_list_item_quan);
			
			holder.listBooking = (LinearLayout) convertView.findViewById(R.id.discountshop_list_booking);
			
			// This runs only when a view is first inflated, so the flag at that moment sets the
			// shop name's layout. The margins are in raw pixels, and the new params replace any
			// layout rules from the XML.
			if(!flag.startsWith("显示推荐")){
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(6, 13, 0, 13);
				holder.shopname.setLayoutParams(lp);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final JSONObject jsonObject = getItem(position);
		// A missing shown key reads as empty, so every step still binds this row and a recycled
		// view keeps no older values or click listeners.
		try {
			holder.shopname.setText(jsonObject.optString("shopName"));
			// A coupon-type record shows the coupon icon in place of the discount text and value.
			if(jsonObject.optString("shopSort").equals("优惠券")){
				holder.discountText.setVisibility(View.GONE);
				holder.discountValue.setVisibility(View.GONE);
				holder.quan.setVisibility(View.VISIBLE);
			}else{
				holder.quan.setVisibility(View.GONE);
				holder.discountText.setVisibility(View.VISIBLE);
				holder.discountValue.setVisibility(View.VISIBLE);
			}
			holder.discountValue.setText(jsonObject.optString("discountRate"));
			holder.peopleValue.setText(jsonObject.optString("takeCount") + "人已领");
			holder.address.setText(interceptionString(jsonObject
					.optString("address"), 8));
			HttpRequester.downloadImage(jsonObject.optString("smallShopImage"),
					holder.image, cacheManager);
			
			// Scales a 0–100 heat index to a five-star rating; for example, 60 gives 5 × 60 / 100
			// = 3.0 stars.
			float hotNumber = 5.0f * jsonObject.optInt("heatIndex") / 100.0f;
			holder.heatindex.setRating(hotNumber);

			// A missing "Distance" key gives null, which distanceTransform returns unchanged, so
			// the distance text is cleared.
			holder.distance.setText(distanceTransform(jsonObject.optString("Distance", null)));
			
			if(!flag.startsWith("显示推荐")){
				// A header shows on the first row, or wherever a row's block differs from the row
				// above. For example, blocks 1500, 1500, 2000 give headers on rows 0 and 2.
				JSONObject pre = getItem(position - 1);
				int tempBlock = jsonObject.optInt("block");
				if(tempBlock != 0){
					if (pre == null) {
						holder.section.setText(getBlock(tempBlock));
						holder.layout.setVisibility(View.VISIBLE);
					} else {
						int preTempBlock = pre.optInt("block");
						if (tempBlock != preTempBlock) {
							holder.section.setText(getBlock(tempBlock));
							holder.layout.setVisibility(View.VISIBLE);
						} else {
							holder.layout.setVisibility(View.GONE);
						}
					}
				}
			}else{
				// History mode hides the distance line.
				if(flag.contains("历史记录")){
					if(holder.distanceLinear.getVisibility() == View.VISIBLE){
						holder.distanceLinear.setVisibility(View.GONE);
					}
				}
				holder.reason.setVisibility(View.VISIBLE);
				// Fixed phrases are stripped from the server's reason text before it is shown.
				String reason = jsonObject.optString("Reason");
				if(reason != null){
					reason = reason.replace("恭喜您，","").replace("这可是", "").replace("哦", "");
					if(reason.equals("非常火")){
						reason = "非常红火";
						// The rewritten reason is stored back into the record held in the list, so
						// a later bind of this row shows it directly.
						jsonObject.put("Reason", reason);
					}
					holder.reason.setText(reason);
				}
			}

			// The listener is set again on each bind so the click acts on this row's record.
			// "CouponAmount" of 1 claims the discount directly; any other value opens the detail
			// screen with the whole record as JSON text. A missing key throws, and the exception
			// is only printed.
			holder.receiveDiscount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if(jsonObject.getInt("CouponAmount") == 1){
							discountBagBO.receiveDiscount(context, jsonObject, 0);
						}else{
							couponShopDetailBO.openDetail(context,
									jsonObject.toString());							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			// The booking area opens the advisory screen with the shop id, city and name; a
			// missing key stops the click and only prints the exception.
			holder.listBooking.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						advisoryBO.openAdvisory(jsonObject.getInt("shopID"),
								jsonObject.getString("City"), jsonObject.getString("shopName"), context);
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 只显示前面几个字符
	 * 
	 * @param old
	 * @param maxLength
	 * @return
	 */
	private String interceptionString(String old, int maxLength) {
		// Cuts to maxLength UTF-16 units, e.g. a 10-character address with maxLength 8 becomes its first 8
		// characters plus "...".
		return old.length() > maxLength ? old.substring(0, maxLength) + "..." : old;
	}

	/**
	 * 距离的转换计算
	 * 
	 * @param distance
	 *            /米
	 * @return /距离字符串（米、千米）
	 */
	private String distanceTransform(String distance) {
		// Takes the distance in metres as text. Below 5000 it keeps the number and adds "米" (e.g.
		// "850" becomes "850米"). From 5000 up to 10000 it shows kilometres with one decimal (e.g.
		// "6500" becomes "6.5公里"). From 10000 up it shows the fixed "> 10公里".
		if (distance != null) {
			float mDistance = Float.parseFloat(distance);
			if (mDistance < 5000) {
				distance = distance + "米";
			} else if (mDistance < 10000) {
				mDistance = mDistance / 1000;
				distance = decimalFormat.format(mDistance)
						+ "公里";
			} else {
				distance = "> 10公里";
			}
		}
		return distance;
	}
	
	/**
	 * Turns a block threshold into a header label. getView never passes 0 here; any value not
	 * listed, such as 1000 or 3500, gets "3000米以外".
	 */
	private String getBlock(int block){
		String blockStr;
		switch(block){
			case 0:
				blockStr = "";
				break;
			case 1500:
				blockStr = "1500米以内";
				break;
			case 2000:
				blockStr = "1500-2000米以内";
				break;
			case 2500:
				blockStr = "2000-2500米以内";
				break;
			case 3000:
				blockStr = "2500-3000米以内";
				break;
			default:
				blockStr = "3000米以外";
				break;
		}
		return blockStr;
	}

	/**
	 * Caches the child views found once per inflated row, so a rebind needs no findViewById calls.
	 */
	static class Holder {
		RelativeLayout layout;
		TextView section;
		RoundedCornerImageView image;
		TextView distance;
		LinearLayout distanceLinear;
		TextView shopname;
		TextView discountValue;
		TextView peopleValue;
		TextView address;
		Button receiveDiscount;
		RatingBar heatindex;
		TextView discountText;
		ImageView quan;
		TextView reason;
		LinearLayout listBooking;
	}
}
