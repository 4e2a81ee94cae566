/*
 * Singleton that runs the error-report flow between ErrorCorrectionActivity and
 * ErrorCorrectionDAO. openErrorCorrection starts the screen with a shop id. getInformationError
 * turns the checkbox states into a comma-separated label string. sendErrorCorrection fills in
 * missing fields, requires at least one category or a remark, and hands off to the DAO with a
 * callback that forwards the reply Message to the caller's handler.
 */
package com.valrabex.release;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;
import com.valrabex.base.NetworkCallback;

import java.io.UnsupportedEncodingException;

public class ErrorCorrectionBO {
	/**
	 * Created on the first getInstance call and reused afterwards; the constructor also fetches
	 * the DAO singleton.
	 */
	private static ErrorCorrectionBO errorCorrectionBO;
	private static ErrorCorrectionDAO errorCorrectionDAO;
	private ErrorCorrectionBO(){
		errorCorrectionDAO=ErrorCorrectionDAO.getInstance();
	}
	
	public static ErrorCorrectionBO getInstance() {
		if (errorCorrectionBO == null) {
			errorCorrectionBO = new ErrorCorrectionBO();
		}
		return errorCorrectionBO;
	}

	
	/**
	 * The shop id travels as the "shopid" extra, which ErrorCorrectionActivity.onCreate reads
	 * back.
	 */
	public void openErrorCorrection(BaseActivity activity, int shopId){
		Intent intent = new Intent(activity,ErrorCorrectionActivity.class);
		intent.putExtra("shopid", shopId);
		activity.startActivity(intent);
	}
	
	/**
	 * 获取错误信息
	 */
	public String getInformationError(ErrorCorrectionActivity activity) {
		// Each checked box appends its label plus a comma, and unbound (null) boxes count as
		// unchecked.
		StringBuffer informationError = new StringBuffer();
		String infoError = "";
		if (activity.nameError != null && activity.nameError.isChecked()) {
			informationError.append("名称错误,");
		}
		if (activity.telephoneError != null && activity.telephoneError.isChecked()) {
			informationError.append("电话错误,");
		}
		if (activity.addressError != null && activity.addressError.isChecked()) {
			informationError.append("地址错误,");
		}
		if (activity.mapError != null && activity.mapError.isChecked()) {
			informationError.append("地图错误,");
		}
		if (activity.discountError != null && activity.discountError.isChecked()) {
			informationError.append("折扣错误,");
		}
		if (activity.shopNone != null && activity.shopNone.isChecked()) {
			informationError.append("商家不存在,");
		}
		if (activity.shopLie != null && activity.shopLie.isChecked()) {
			informationError.append("商家不认账,");
		}
		// Drops the trailing comma. With name and map checked the buffer is "名称错误,地图错误," (10
		// chars) and the result is its first 9. With nothing checked the length is 0 and "" is
		// returned.
		if (informationError.length() > 1) {
			infoError = informationError.substring(0,informationError.length() - 1);
		}
		return infoError;

	}
	
	public void sendErrorCorrection(BaseActivity activity, BaseHandler handler, Bundle data){
		String informationError = data.getString("informationerror");
		String other = data.getString("other");
		// The activity never sets city or the contact keys, so city falls back to the user's
		// switched city and the others become empty strings before encoding.
		String city = data.getString("city");
		String submitter = data.getString("submitter");
		String contactPhone = data.getString("contactphone");
		String contactQQ = data.getString("contactqq");
		String contactMail = data.getString("contactmail");
		// getInt yields 0 when "shopid" is absent.
		int shopId = data.getInt("shopid");
		if (city == null) {
			city = activity.appInfo.getUserInfo().getCutoverCity();
		}
		if (submitter == null) {
			submitter = "";
		}
		if (contactPhone == null) {
			contactPhone = "";
		}
		if (contactQQ == null) {
			contactQQ = "";
		}
		if (contactMail == null) {
			contactMail = "";
		}
		NetworkCallback callback = new NetworkCallback() {
			@Override
			public void progress(int progress, int lenght) {
			}

			@Override
			public void preConnNetwork() {
			}

			@Override
			public void afterConnNetwork(Message message) {
				// Only the finished reply matters here; the progress and pre-connect hooks do
				// nothing.
				handler.sendMessage(message);
			}
		};
		try {
			// A remark of only spaces counts as empty, but a non-blank remark is sent untrimmed.
			if (informationError.equals("") && other.trim().equals("")) {
				Toast.makeText(activity, "请指出一个错误", Toast.LENGTH_SHORT).show();
			} else{
				errorCorrectionDAO.sendErrorCorrection(shopId, city, informationError, other, submitter, contactPhone, contactQQ, contactMail, callback);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}	
}
