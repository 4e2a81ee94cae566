/*
 * Singleton that runs the new-listing flow. openRelease starts ReleaseActivity. sendRelease checks
 * the required fields, then calls ReleaseDAO with a callback that forwards the server's reply
 * Message to the caller's handler.
 */
package com.valrabex.release;

import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.valrabex.base.BaseActivity;
import com.valrabex.base.BaseHandler;
import com.valrabex.base.NetworkCallback;

import java.io.UnsupportedEncodingException;

public class ReleaseBO {
	private static ReleaseBO releaseBO;
	private static ReleaseDAO releaseDAO;
	private ReleaseBO(){
		releaseDAO=ReleaseDAO.getInstance();
	}
	
	/**
	 * Created on the first call and reused; the constructor also fetches the DAO singleton.
	 */
	public static ReleaseBO getInstance() {
		if (releaseBO == null) {
			releaseBO = new ReleaseBO();
		}
		return releaseBO;
	}

	/**
	 * No extras are passed; the release form starts empty.
	 */
	public void openRelease(BaseActivity activity){
		Intent intent = new Intent(activity,ReleaseActivity.class);
		activity.startActivity(intent);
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
	 */
	public void sendRelease(BaseActivity activity, BaseHandler handler, String shopName, String address, String telephone, String mobilePhone, String contacts, String feature, String releaser, String releaserMobile) {
		NetworkCallback callback = new NetworkCallback() {
			@Override
			public void progress(int progress, int lenght) {
			}
			
			@Override
			public void preConnNetwork() {
			}
			
			@Override
			public void afterConnNetwork(Message message) {
				// Forwards the finished reply; the progress and pre-connect hooks do nothing.
				handler.sendMessage(message);
			}
		};
		try {
			// Only the shop name and telephone are required, checked in that order, so a blank
			// name is reported even when the telephone is also blank. Fields of only spaces count
			// as blank.
			if (shopName.trim().equals("")) {
				Toast.makeText(activity, "请填写商家名称", Toast.LENGTH_SHORT).show();
			} else if (telephone.trim().equals("")) {
				Toast.makeText(activity, "请填写联系电话", Toast.LENGTH_SHORT).show();
			} else {
				releaseDAO.sendRelease(shopName, address, telephone, mobilePhone, contacts, feature, releaser, releaserMobile, callback);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}	
}
