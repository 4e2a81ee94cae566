/*
 * Downloads an APK through the shared DownLoadDAO and reports to a BaseHandler. Progress arrives
 * as messages with what 5 that carry progressValue and size, and the end arrives as what 6 with a
 * state string. A successful download is installed only when its package name and signatures equal
 * those of the running app; otherwise the state is rewritten to error before the message is sent.
 * An IOException from the DAO becomes the same what 6 error message.
 */
package com.valrabex.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.valrabex.base.BaseHandler;
import com.valrabex.base.NetworkCallback;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class DownLoadBO {
	private static DownLoadBO downLoadBO;
	
	private DownLoadDAO downLoadDAO;
	
	private DownLoadBO() {
		this.downLoadDAO = DownLoadDAO.getInstance();
	}
	
	public static DownLoadBO getInstance() {
		if (downLoadBO == null) {
			downLoadBO = new DownLoadBO();
		}
		return downLoadBO;
	}
	
	/**
	 * If the DAO throws, the handler receives the finished message with state "error".
	 */
	public void downLoadFile(Context context, String url, 
			String fileName, final BaseHandler handler) {
		// The handler hears the outcome only after any install attempt, because sendMessage runs
		// after the signature check and installationAPK.
		NetworkCallback callback = new NetworkCallback() {
			public void preConnNetwork() {
			}

			public void afterConnNetwork(Message msg) {
				// 6: download finished (state "success" or other)
				msg.what = 6;
				Bundle data = msg.getData();
				String state = data.getString("state");
				if (state.equals("success")) {
					String filePath = data.getString("filePath");
					if (isSignedAsThisApp(context, filePath)) {
						installationAPK(context, filePath);
					} else {
						data.putString("state", "error");
					}
				}
				handler.sendMessage(msg);
			}

			public void progress(int progressValue, int size) {
				try {
					// Each progress report waits half a second on whichever thread calls it, so
					// every update is posted 500 ms late.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				// 5: progress update
				msg.what = 5;
				Bundle b = new Bundle();
				b.putInt("progressValue", progressValue);
				b.putInt("size", size);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		};
		try {
			downLoadDAO.downLoadFile(url, fileName, callback);
		} catch (IOException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.getData().putString("state", "error");
			callback.afterConnNetwork(msg);
		}
	}
	
	private boolean isSignedAsThisApp(Context context, String filePath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Rejects an archive that cannot be parsed, has no signatures or belongs to another
			// package; Arrays.equals then needs the same signatures in the same order. Any
			// exception, such as the app's own package lookup failing, yields false.
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public void installationAPK(Context context, String filePath) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		// NEW_TASK is needed because the context may be a Service rather than an Activity, as
		// DownLoadService passes itself.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}
}
