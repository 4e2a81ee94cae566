/*
 * Opens the coupon shop detail screen and fetches a shop's coupon list through
 * CouponShopDetailDAO, handing the network result to a BaseHandler.
 */
package com.valrabex.couponshop;

import android.content.Intent;
import android.os.Message;

import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;
import com.valrabex.base.NetworkCallback;

public class CouponShopDetailBO{
	private static CouponShopDetailBO detailBO;
	private CouponShopDetailDAO couponShopDetailDAO;
	
	private CouponShopDetailBO() {
		this.couponShopDetailDAO = CouponShopDetailDAO.getInstance();
	}
	
	/**
	 * Creates the instance on first call and returns that same instance on every later call.
	 */
	public static CouponShopDetailBO getInstance(){
		if (detailBO==null) {
			detailBO = new CouponShopDetailBO();
		}
		return detailBO;
	}
	
	/**
	 * Sets comeFrom to 1, which makes the detail screen show its position toggle. Only the first
	 * "from" value is kept. Request code 103 is the code the caller's onActivityResult will get
	 * along with the returned takeCount.
	 */
	public void openDetail(BaseActivity context,String shopData,String... from){
		Intent intent = new Intent(context, CouponShopDetailActivity.class);
		intent.putExtra("shopData", shopData);
		intent.putExtra("comeFrom", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (from.length>0) {
			intent.putExtra("from", from[0] );
		}
		context.startActivityForResult(intent, 103);
	}
	/**
	 * 网络处理--发送请求并得到返回值关联handler
	 * @param shopId
	 */
	public void connCouponList(int shopId,final BaseHandler handler) {
		// Only afterConnNetwork does anything: it forwards the Message to the handler, so the
		// reply is processed wherever that handler runs. The start and progress hooks are empty.
		NetworkCallback callBack = new NetworkCallback() {
			@Override
			public void preConnNetwork() {
			}
			@Override
			public void afterConnNetwork(Message msg) {
				handler.sendMessage(msg);
			}
			@Override
			public void progress(int arg0, int arg1) {
			}
		};
		couponShopDetailDAO.connCouponList(shopId,callBack);
	}

}
