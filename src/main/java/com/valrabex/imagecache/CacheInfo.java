/*
 * Holds the bytes of one downloaded image; HttpDownload returns it, or null for a failed attempt.
 */
package com.valrabex.imagecache;

/**
 * 一次下载的结果：图片的字节
 */
public class CacheInfo {
	private byte[] data;

	public CacheInfo(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
