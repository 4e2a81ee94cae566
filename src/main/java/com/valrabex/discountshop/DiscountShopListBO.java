/*
 * Opens the shop list, classification and history screens with parameter bundles, and runs list
 * queries through the list DAO from a lazily made single instance. switchQuery resets the list
 * activity's adapter and progress views, sets page 1 and the sort type of the tapped tab, and then
 * calls connListData. connListData fills any missing parameter from the user's info or a fixed
 * default. It then calls the DAO with a callback that posts the result to the caller's handler as
 * message 1. deleteHistory clears the stored history and the adapter only after the user confirms
 * in a dialog.
 */
package com.valrabex.discountshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseApplication;
import com.valrabex.base.NetworkCallback;
import com.valrabex.view.OkCancelDiaLog;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 优惠商家、推荐、历史记录、按条件搜索列表业务逻辑对象
 */
public class DiscountShopListBO {

	private static DiscountShopListBO listBO;
	private DiscountShopListDAO listDAO = DiscountShopListDAO.getInstance();

	private DiscountShopListBO() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance after that.
	 */
	public static DiscountShopListBO getInstance() {
		if (listBO == null) {
			listBO = new DiscountShopListBO();
		}
		return listBO;
	}

	public void openClassification(BaseActivity activity, String industry) {
		Intent intent = new Intent(activity,
				DiscountShopClassificationActivity.class);
		// If the target screen is already in the task, the screens above it are closed instead of
		// a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("industry", industry);
		activity.startActivity(intent);
	}

	/**
	 * @param activity
	 * @param bundle
	 * @param flag 
	 * bundle : 部分参数在Bundle中，缺失的参数通过程序计算出来 city(城市) ； 搜索关键字 ； 页面类型；
	 */
	public void openList(Context activity, Bundle bundle, String flag) {
		Intent intent = new Intent(activity, DiscountShopListActivity.class);
		// The bundle travels as one "params" extra and the mode as "flag". openSearchList passes
		// "搜索", while the tag, industry and map openers pass an empty string.
		intent.putExtra("params", bundle);
		intent.putExtra("flag", flag);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	
	/**
	 * 打开历史记录界面
	 * @param activity
	 */
	public void openHistoryList(Context activity){
		// No clear-top flag here, so repeated calls stack more history screens.
		Intent intent = new Intent(activity, DiscountShopHistoryActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * @param activity
	 * @param keyWords
	 * @param industry
	 */
	public void openTagList(BaseActivity activity, String keyWords,
			String industry) {
		Bundle bundle = new Bundle();
		bundle.putString("keywords", keyWords);
		bundle.putString("industry", industry);
		openList(activity, bundle, "");
	}

	/**
	 * @param activity
	 * @param industry
	 */
	public void openIndustryList(BaseActivity activity, String industry) {
		Bundle bundle = new Bundle();
		bundle.putString("industry", industry);
		openList(activity, bundle, "");
	}
	
	/**
	 * 按关键字搜索，关键字为空时提示输入
	 */
	public void openSearchList(BaseActivity activity, String keyWords) {
		// Only an exactly empty keyword shows the toast and opens nothing; a keyword of spaces is
		// still searched.
		if (keyWords.equals("")) {
			Toast.makeText(activity, "请输入关键字查询", Toast.LENGTH_SHORT).show();
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("keywords", keyWords);
			openList(activity, bundle, "搜索");
		}
	}
	
	
	/**
	 * 地图按区域查询
	 * @param context
	 * @param lat
	 * @param lng
	 * @param industry
	 */
	public void openMapSearchList(Context context, float lat, float lng, String industry){
		Bundle bundle = new Bundle();
		// Stored coordinates make connListData search around this map point instead of the user's
		// own location.
		bundle.putFloat("lng", lng);
		bundle.putFloat("lat", lat);
		bundle.putString("industry",industry);
		openList(context, bundle, "");
	}

	
	public void switchQuery(List<View> group, View select, DiscountShopListActivity shopListActivity, Bundle query){
		// The old rows are cleared and isDataEnd is reset before the request, so the new first
		// page does not join the earlier results.
		setSelect(group, select);
		if (shopListActivity.shopListAdapter != null) {
			shopListActivity.shopListAdapter.clearList();
		}
		shopListActivity.isDataEnd = false;
		shopListActivity.noBusiness.setVisibility(View.GONE);
		shopListActivity.shoplistView.setVisibility(View.VISIBLE);
		if(shopListActivity.promptText != null && shopListActivity.promptProgressbar != null){
			shopListActivity.promptText.setVisibility(View.VISIBLE);
			shopListActivity.promptProgressbar.setVisibility(View.VISIBLE);
			shopListActivity.progressbarBottom.setVisibility(View.GONE);
		}
		// The caller's bundle is changed in place. A tab other than the three listed keeps
		// whatever sort type the bundle already held.
		query.putInt("pagenumber", 1);
		if(select.getId() == R.id.discountshop_list_recently){
			query.putString("sorttype", "distance");
		}else if(select.getId() == R.id.discountshop_list_hotest){
			query.putString("sorttype", "hot");
		}else if(select.getId() == R.id.discountshop_list_latest){
			query.putString("sorttype", "discount");
		}
		// Without a handler no request is made, and the list stays cleared with the loading prompt
		// showing.
		if(shopListActivity.mHandler != null){
			this.connListData(shopListActivity.appInfo, shopListActivity.mHandler, query);
		}
	}
	/**
	 * Only the view that is the same object as select is marked selected and focusable; all others
	 * are cleared, so one tab is highlighted.
	 */
	public void setSelect(List<View> group, View select) {
		for (int i = 0; i < group.size(); i++) {
			View view = group.get(i);
			if (select == view) {
				view.setFocusable(true);
				view.setSelected(true);
			} else {
				view.setFocusable(false);
				view.setSelected(false);
			}
		}
	}

	/**
	 * 连接网络获取优惠商家列表
	 * 
	 * @param baseApplication
	 * @param handler
	 * @param params
	 *            bundle city(城市) lng(经度) lat(纬度) keywords(关键字) sorttype(排序类型)
	 *            pagesize(每页条数) pagenumber(页数)
	 */
	public void connListData(final BaseApplication baseApplication,
			final Handler handler, Bundle params) {

		String city = params.getString("city");
		String keyWords = params.getString("keywords");
		String sortType = params.getString("sorttype");
		String industry = params.getString("industry");
		// Missing values get defaults: longitude and latitude from the user's location, 15 rows
		// per page and page 1. The string parameters are filled in just below.
		float lng = params.getFloat("lng", baseApplication.getUserInfo()
				.getLongitude());
		float lat = params.getFloat("lat", baseApplication.getUserInfo()
				.getLatitude());
		int pagesize = params.getInt("pagesize", 15);
		int pagenumber = params.getInt("pagenumber", 1);

		// 判断获取可能为空的参数
		if (city == null) {
			// City falls back to the user's switched city, keywords to empty, sort to "distance"
			// and industry to "全部".
			city = baseApplication.getUserInfo().getCutoverCity();
		}
		if (keyWords == null) {
			keyWords = "";
		}
		if (sortType == null) {
			sortType = "distance";
		}
		if(industry == null){
			industry = "全部";
		}

		NetworkCallback networkCallback = new NetworkCallback() {

			@Override
			public void progress(int totalSize, int loadedSize) {
			}

			@Override
			public void preConnNetwork() {
			}

			@Override
			public void afterConnNetwork(Message msg) {
				// The message from the network layer is reused and marked 1 so the list screen's
				// handler can tell it is a list result.
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};

		// 网络连接
		try {
			// An UnsupportedEncodingException from the DAO is caught and only printed here.
			listDAO.connListData(networkCallback, sortType, city, industry, lng, lat,
					keyWords, pagesize, pagenumber);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除历史记录
	 * @param activity
	 * @param listAdapter
	 */
	public void deleteHistory(final DiscountShopHistoryActivity activity, final DiscountShopListAdapter listAdapter){

		// On OK, the stored history is deleted first, then the adapter is cleared and the
		// empty-state view shown, and only then is the dialog closed.
		final OkCancelDiaLog cancelDiaLog = new OkCancelDiaLog(activity);
		cancelDiaLog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listDAO.deleteHistory(activity.appInfo.getSqlHelper());
				listAdapter.clearList();
				activity.showNoBussiness();
				cancelDiaLog.dismiss();
			}
		});
		cancelDiaLog.setTitle("清除历史记录");
		cancelDiaLog.setMessage("您确定要清除历史记录？");
		cancelDiaLog.show();
	}
}
