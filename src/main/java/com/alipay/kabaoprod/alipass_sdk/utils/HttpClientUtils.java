/*
 * Sends one form-encoded POST through HttpURLConnection and returns the response body as a UTF-8
 * string, whether the status is a success or an error.
 */
package com.alipay.kabaoprod.alipass_sdk.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpClientUtils {

	/**
	 * POST 已拼好的表单串，返回应答正文。
	 * 用 HttpURLConnection：遵循 JVM 的 http.proxyHost/http.proxyPort 设置，且不受 android-all 里
	 * 旧版 org.apache.http 类的影响
	 */
	public static String sendHttpPost(String url, String params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(params.getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream throws for codes of 400 and above, so those are read from the error
			// stream instead. A 500 therefore returns the server's body text rather than an
			// IOException.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			try (InputStream body = in) {
				// getErrorStream can be null when there is no body; that case yields an empty
				// string.
				return body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			// Runs even when writing or reading throws, so the connection is always released.
			conn.disconnect();
		}
	}
}
