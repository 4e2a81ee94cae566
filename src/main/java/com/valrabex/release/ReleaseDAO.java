/*
 * Builds the request path for the server procedure PTempShops_Ins2, which receives a new shop
 * listing, and hands it to HttpRequester with the caller's callback. The class holds no state
 * beyond its lazily created single instance. Validation happens earlier in ReleaseBO, so this
 * class encodes whatever strings it is given.
 */
package com.valrabex.release;

import com.valrabex.base.NetworkCallback;
import com.valrabex.tools.HttpRequester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReleaseDAO {
	private ReleaseDAO() {
	}
	
	private static ReleaseDAO releaseDAO;
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static ReleaseDAO getInstance() {
		if (releaseDAO == null) {
			releaseDAO = new ReleaseDAO();
		}
		return releaseDAO;
	}
/**
 * 发布商家信息
 * @param shopName
 * @param address
 * @param telephone
 * @param mobilePhone
 * @param contacts
 * @param feature
 * @param releaser
 * @param releaserMobile
 * @throws UnsupportedEncodingException 
 */
	public void sendRelease(String shopName, String address, String telephone, String mobilePhone, String contacts, String feature, String releaser, String releaserMobile, NetworkCallback callback) throws UnsupportedEncodingException {
		// Every value except procedureName and the empty licensekey is UTF-8 URL-encoded,
		// including the fixed source label "移动应用" added by this method rather than the caller. A
		// telephone "010 123" becomes "010+123".
		String method = "/openprocedure.do?procedureName=PTempShops_Ins2&licensekey=" + "&shopname="+ URLEncoder.encode(shopName, "UTF-8") + "&address="+ URLEncoder.encode(address, "UTF-8") + "&telephone="+ URLEncoder.encode(telephone, "UTF-8") + "&mobilephone="+ URLEncoder.encode(mobilePhone, "UTF-8") + "&contacts="+ URLEncoder.encode(contacts, "UTF-8") + "&feature="+ URLEncoder.encode(feature, "UTF-8")+ "&source="+ URLEncoder.encode("移动应用", "UTF-8") + "&releaser="+ URLEncoder.encode(releaser, "UTF-8") + "&releasermobile="+ URLEncoder.encode(releaserMobile, "UTF-8");
		HttpRequester.connNetworkData(method, callback);
	}
}
