/*
 * Small file helpers: read an asset as UTF-8 text, find a file on external storage, and drain an
 * input stream into bytes. getFromAssets builds on read, which always closes the stream it is
 * given, so callers need not close it.
 */
package com.valrabex.tools;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtensil {

	/**
	 * 读取assets中的文本(UTF-8)，读不到时返回""
	 */
	public static String getFromAssets(Context context, String name) {
		try {
			return new String(read(context.getAssets().open(name)), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 储存卡上的文件，没有储存卡时返回null
	 */
	public static File getStorageFile(String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = Environment.getExternalStorageDirectory();
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, name);
	}

	/**
	 * 读完输入流并关闭
	 */
	public static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 8 KB chunks; an empty stream gives an empty array, not null.
			byte[] buff = new byte[8 * 1024];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
