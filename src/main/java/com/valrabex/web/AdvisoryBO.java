/*
 * Builds the advisory page address for a shop and opens it in MessageTipActivity through the url
 * extra. getInstance creates one shared instance on first use, without locking.
 */
package com.valrabex.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.content.Context;
import android.content.Intent;

/**
 * 商家咨询：在MessageTipActivity中打开商家的咨询页面
 */
public class AdvisoryBO {
	private static AdvisoryBO advisoryBO;

	private AdvisoryBO() {
	}

	public static AdvisoryBO getInstance() {
		if (advisoryBO == null) {
			advisoryBO = new AdvisoryBO();
		}
		return advisoryBO;
	}

	/**
	 * 打开商家咨询页面
	 */
	public void openAdvisory(int shopId, String city, String shopName, Context context) {
		try {
			// City and shop name are URL-encoded as UTF-8 and must not be null; shopId is added as
			// it is.
			String url = "http://newserver.example/advisory.do?shopid=" + shopId
					+ "&city=" + URLEncoder.encode(city, "UTF-8")
					+ "&shopname=" + URLEncoder.encode(shopName, "UTF-8");
			Intent intent = new Intent(context, MessageTipActivity.class);
			intent.putExtra(MessageTipActivity.EXTRA_URL, url);
			context.startActivity(intent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
