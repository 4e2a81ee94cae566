/*
 * Shows previously viewed shops by reusing the shop list screen with its paging parts switched
 * off. initView hides the sort tabs and loading prompts and turns the category button into a "清除"
 * button, which clears the history through discountShopListBO.deleteHistory. setViewValue fills
 * the adapter from discountShopDetailBO.selectHistory instead of a network query. Item clicks open
 * coupon entries with openDetail and all other entries with openCompassDetail. onResume swaps in
 * the empty-list image when no history rows exist.
 */
package com.valrabex.discountshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valrabex.R;

import org.json.JSONException;

/**
 * 优惠商家历史记录
 * 
 */

public class DiscountShopHistoryActivity extends DiscountShopListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // The parent looks up every view here, so it must run before the fields below are touched.
        super.initView();
    	tabLinear.setVisibility(View.GONE);
    	promptText.setVisibility(View.GONE);
    	promptProgressbar.setVisibility(View.GONE);
    	// The category button is reused as the clear-history button; its new click handler is set
    	// in setViewListener.
    	classification.setBackgroundResource(R.drawable.discountshop_history_list_clear_button);
    	classification.setText("清除");
    	discountshopLogo.setImageResource(R.drawable.history_title);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    }
    
    @Override
    protected void setViewListener() {
        // The parent first wires every listener; this method then replaces only the
        // category-button and item-click handlers, so the back, scroll and sort-tab handlers
        // remain the parent's.
        super.setViewListener();
        classification.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// The adapter is passed so the clearing call can act on the rows currently shown.
        		discountShopListBO.deleteHistory(DiscountShopHistoryActivity.this, shopListAdapter);
        	}
        });
     // 子项点击监听器
    	shoplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			shopData = shopListAdapter.getItem(position);
				try {
					String shopSort = shopData.getString("shopSort");
					String shopString = shopData.toString();
					// Rows whose shopSort is the coupon label open the coupon detail; any other
					// value opens the compass-style shop detail rather than the parent's
					// openDetail.
					if(shopSort.equals("优惠券")){
		    			couponShopDetailBO.openDetail(DiscountShopHistoryActivity.this, shopString);
					}else{
		    			discountShopDetailBO.openCompassDetail(DiscountShopHistoryActivity.this, shopString);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    	});
    }

    @Override
    protected void setViewValue() {
        // The parent sets the address label and refreshes the adapter; the adapter contents are
        // then replaced with the stored history.
        super.setViewValue();
        if (shopListAdapter != null) {
        	shopListAdapter.setList(discountShopDetailBO.selectHistory(this), "显示推荐历史记录");
        }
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
        super.onResume();
	        // Runs after the parent's resume, so the empty check sees the list that setViewValue
	        // loaded.
	        showNoBussiness();
    }
    
    /**
     * 无数据时提示
     */
    protected void showNoBussiness() {
		// The list is only hidden here and never shown again by this method, so rows added later
		// stay hidden until the screen is rebuilt.
		if (shopListAdapter.getCount() == 0) {
			shoplistView.setVisibility(View.GONE);
			noBusiness.setVisibility(View.VISIBLE);
		}
	}
}
