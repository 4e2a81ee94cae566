/*
 * Builds the request path that calls the server procedure pShopErrorInfoSubmit_Ins with a shop
 * error report and passes it to HttpRequester with the caller's callback. Each string parameter is
 * URL-encoded as UTF-8, and the shop id is appended as a number. The class holds no state apart
 * from its lazily created single instance.
 */
package com.valrabex.release;

import com.valrabex.base.NetworkCallback;
import com.valrabex.tools.HttpRequester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ErrorCorrectionDAO {
	private ErrorCorrectionDAO() {
	}

	private static ErrorCorrectionDAO errorCorrectionDAO;
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static ErrorCorrectionDAO getInstance() {
		if (errorCorrectionDAO == null) {
			errorCorrectionDAO = new ErrorCorrectionDAO();
		}
		return errorCorrectionDAO;
	}
	
	
	/**
	 * 报错
	 * @throws UnsupportedEncodingException 
	 */
	public void sendErrorCorrection(int shopId, String city,String informationError, String remark,String submitter, String contactPhone,String contactQQ, String contactMail, NetworkCallback callback) throws UnsupportedEncodingException {
		// Values are encoded with URLEncoder, so a remark "no sign" is sent as "no+sign".
		// licensekey is left empty, and shopId is appended unencoded because it is an int.
		String method = "/openprocedure.do?procedureName=pShopErrorInfoSubmit_Ins&licensekey=" + "&city="+ URLEncoder.encode(city,"UTF-8") + "&shopid="+ shopId + "&informationerror="+ URLEncoder.encode(informationError,"UTF-8") + "&remark="+ URLEncoder.encode(remark,"UTF-8") + "&submitter="+ URLEncoder.encode(submitter,"UTF-8") + "&contactphone="+ URLEncoder.encode(contactPhone,"UTF-8") + "&contactqq="+ URLEncoder.encode(contactQQ,"UTF-8") + "&contactmail="+ URLEncoder.encode(contactMail,"UTF-8");
		HttpRequester.connNetworkData(method, callback);
	}
}
