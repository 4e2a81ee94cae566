/*
 * Single-method contract: execute performs a download and returns a CacheInfo.
 */
package com.valrabex.imagecache;

/**
 * 定义下载接口
 *
 */
public interface IDownload {

	CacheInfo execute();
}
