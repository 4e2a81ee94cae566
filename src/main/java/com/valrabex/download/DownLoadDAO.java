/*
 * Gets the target file from FileUtensil.getStorageFile and hands the URL, file and callback to
 * HttpRequester; when no file is available it throws IOException, which DownLoadBO turns into an
 * error message.
 */
package com.valrabex.download;

import com.valrabex.base.NetworkCallback;
import com.valrabex.tools.FileUtensil;
import com.valrabex.tools.HttpRequester;

import java.io.File;
import java.io.IOException;

public class DownLoadDAO {
	private static DownLoadDAO downLoadDAO;

	private DownLoadDAO() {
	};

	public static DownLoadDAO getInstance() {
		if (downLoadDAO == null) {
			downLoadDAO = new DownLoadDAO();
		}
		return downLoadDAO;
	}

	public void downLoadFile(String url, String fileName,
			NetworkCallback callback) throws IOException {
		File file = FileUtensil.getStorageFile(fileName);
		if (file != null) {
			HttpRequester.downLoadFile(url, file, callback);
		} else {
			throw new IOException();
		}
	}
}
