/*
 * Fetches images by URL through an in-memory cache of raw bytes, evicting the least recently used
 * entries once a byte budget is exceeded. downlaodImage checks the cache, downloads through
 * HttpDownload up to tries times on a miss, and decodes the bytes into a new Bitmap. It caches the
 * bytes only when they decode. memory and memorySize are shared state, guarded by the instance
 * lock in getMemory, putMemory and setMax_Memory; trim is only called while that lock is held.
 */
package com.valrabex.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valrabex.tools.FileUtensil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片缓存：memory(手机内存)。
 * 缓存的是图片字节，每次调用都解码出新的Bitmap(调用方会回收旧图)。
 */
public class ImageCacheManager {
	/** 下载失败时最多尝试的次数 */
	private final int tries;
	private long max_Memory = 4 * 1024 * 1024;
	private long memorySize = 0;
	/** 按访问顺序排列，最久未用的在前 */
	private final LinkedHashMap<String, byte[]> memory = new LinkedHashMap<String, byte[]>(16, 0.75f, true);

	private ImageCacheManager(int tries) {
		// Zero or a negative count still gives one download attempt on a miss.
		this.tries = Math.max(1, tries);
	}

	/**
	 * @param tries 下载失败时最多尝试的次数
	 * @param mode memory
	 */
	public static ImageCacheManager getImageCacheService(Context context, int tries, String mode) {
		return new ImageCacheManager(tries);
	}

	public synchronized void setMax_Memory(long max_Memory) {
		this.max_Memory = max_Memory;
		trim();
	}

	/**
	 * 取图片：先缓存，后网络。失败返回null
	 */
	public Bitmap downlaodImage(URL url) {
		String key = url.toString();
		byte[] data = getMemory(key);
		// Stops at the first non-null result; with tries 3 and two failed attempts, the third
		// attempt's bytes are used.
		for (int i = 0; data == null && i < tries; i++) {
			CacheInfo info = new HttpDownload(url).execute();
			if (info != null) {
				data = info.getData();
			}
		}
		if (data == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return null;// 不是图片，不缓存
		}
		// A cache hit is put back as well; the size change is then zero, and the entry stays at
		// the recent end.
		putMemory(key, data);
		return bitmap;
	}

	private synchronized byte[] getMemory(String key) {
		return memory.get(key);
	}

	private synchronized void putMemory(String key, byte[] data) {
		byte[] old = memory.put(key, data);
		// Replacing a key adds only the difference: 3 KB old and 5 KB new adds 2 KB.
		memorySize += data.length - (old == null ? 0 : old.length);
		trim();
	}

	/** 超出上限时移除最久未用的 */
	private void trim() {
		Iterator<Map.Entry<String, byte[]>> it = memory.entrySet().iterator();
		// The map is in access order, so iteration starts at the least recently used entry; with a
		// 4 MB cap and 4.5 MB stored, the oldest entries go until the total is at or under the
		// cap.
		while (memorySize > max_Memory && it.hasNext()) {
			memorySize -= it.next().getValue().length;
			it.remove();
		}
	}

	/**
	 * 用HttpURLConnection下载(遵循JVM的代理设置)
	 */
	private static class HttpDownload implements IDownload {
		private final URL url;

		HttpDownload(URL url) {
			this.url = url;
		}

		@Override
		public CacheInfo execute() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				// Any final status other than 200 counts as a failed attempt, and the caller may
				// try again.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				return new CacheInfo(FileUtensil.read(conn.getInputStream()));
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (conn != null) {
					// Runs on success too, after read has drained and closed the stream.
					conn.disconnect();
				}
			}
		}
	}
}
