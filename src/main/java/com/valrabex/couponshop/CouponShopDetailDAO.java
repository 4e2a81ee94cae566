/*
 * Lazily created singleton that builds the shop-coupon query path for a shop id and passes it to
 * HttpRequester along with the caller's callback.
 */
package com.valrabex.couponshop;

import com.valrabex.base.NetworkCallback;
import com.valrabex.tools.HttpRequester;

public class CouponShopDetailDAO {
	private static CouponShopDetailDAO detailDAO;

	private CouponShopDetailDAO() {
	}

	public static CouponShopDetailDAO getInstance() {
		if (detailDAO == null)
			detailDAO = new CouponShopDetailDAO();
		return detailDAO;
	}

	/**
	 * 查询商铺的优惠券列表
	 */
	public void connCouponList(int shopId, NetworkCallback callback) {
		// The int id is appended as decimal digits, so no encoding is needed; shopId 42 ends the
		// path with &shopid=42.
		String method = "/openprocedure.do?procedureName=PShopCoupons_Sel&licensekey=&shopid=" + shopId;
		HttpRequester.connNetworkData(method, callback);
	}
}
