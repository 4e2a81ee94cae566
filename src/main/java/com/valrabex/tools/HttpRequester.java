/*
 * Runs network work on one shared pool of five threads: API calls, external GET/POST requests,
 * image downloads and file downloads. Each public method queues a task that calls preConnNetwork
 * on the callback, does the request through the private helpers, and then gives afterConnNetwork a
 * Message whose Bundle holds the body and error text, or the state and file path for downloads.
 * These callbacks run on the pool thread, not the caller's; only downloadImage posts its result
 * back through a Handler. A non-200 reply is not an error: its body becomes a "{code:N}" string
 * instead.
 */
package com.valrabex.tools;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.valrabex.base.NetworkCallback;
import com.valrabex.imagecache.ImageCacheManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequester {
	private final static int POOL_SIZE = 5; // 声明最大线程数
	/**
	 * Shared by every request; at most five run at once and the rest wait in the pool's queue.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(POOL_SIZE); // 创建固定大小线程池

	/**
	 * 请求某个APT接口
	 * @param method 接口地址
	 * @param callback 请求前后时候的动作
	 */
	public static void connNetworkData(final String method,final NetworkCallback callback) {
		sExecutor.execute(new Runnable(){
			@Override
			public void run() {
				// Both start empty so the Bundle always carries both keys, even after a failure.
				String erroeMessage = "";
				String data = "";
				Message message = new Message();
				if(callback != null){ callback.preConnNetwork(); }
				try {
					data = getHttpJSON(method);
				} catch (Exception e) {
					erroeMessage = e.getMessage(); e.printStackTrace();
					// arg1 500 marks a thrown failure only; a non-200 reply does not throw, so
					// arg1 stays 0 and data holds "{code:N}".
					message.arg1 = 500;
				}finally{
					if(callback != null){
						Bundle map = new Bundle();
						map.putString("erroeMessage", erroeMessage);
						map.putString("data", data);
						message.setData(map);
						callback.afterConnNetwork(message);
					}
				}
			} 
		});
	}
	
	/**
	 * 请求外部地址
	 * @param url 请求路径
	 * @param getOrPost 请求方式
	 * @param callback 请求前后时候的动作
	 */
	public static void connExternalNetworkData(final String url,final String getOrPost,final NetworkCallback callback) {
		sExecutor.execute(new Runnable(){
			@Override
			public void run() {
				String erroeMessage = "";
				String data = "";
				Message message = new Message();
				if(callback != null){ callback.preConnNetwork(); }
				try {
					// Same flow as connNetworkData, but the full URL and method go to
					// requestExternal instead of the fixed host.
					data = requestExternal(url, getOrPost);
				} catch (Exception e) {
					erroeMessage = e.getMessage(); e.printStackTrace();
					message.arg1 = 500;
				}finally{
					if(callback != null){
						Bundle map = new Bundle();
						map.putString("erroeMessage", erroeMessage);
						map.putString("data", data);
						message.setData(map);
						callback.afterConnNetwork(message);
					}
				}
			} 
		});
	}
	
	/**
	 * 图片下载
	 * @param urls 图片路径
	 * @param imageView
	 * @param cacheManager
	 */
	public static void downloadImage(final String urls, final ImageView imageView, final ImageCacheManager cacheManager){
		// new Handler() binds to the Looper of the thread calling downloadImage, so the caller
		// needs a Looper (normally the UI thread), and handleMessage then runs on that thread.
		final Handler mhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bitmap bitmap = (Bitmap) msg.obj;
				if (null != bitmap) {
					if(imageView != null){
						BitmapDrawable bitmapDrawable = (BitmapDrawable)imageView.getDrawable(); 
					    // The view's old bitmap is recycled before the new one is set so its pixel
					    // memory is freed at once; one already recycled is left alone.
					    if(bitmapDrawable!=null&&!bitmapDrawable.getBitmap().isRecycled()){ 
					    	bitmapDrawable.getBitmap().recycle();      
					    }
					}
					imageView.setImageBitmap(bitmap);
				}
			}
		};
	    
		sExecutor.execute(new Runnable(){
			@Override
			public void run() {
				try {
					URL url = new URL(urls);
					// A null bitmap from the cache manager still reaches the Handler and is
					// ignored there; a malformed URL is only logged, so the view keeps its image.
					Bitmap bitmap = cacheManager.downlaodImage(url);
					Message message = new Message();
					message.obj = bitmap;
					mhandler.sendMessage(message);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * @Title: downLoadFile 
	 * @Description: 下载文件
	 * @param @param url 文件路径
	 * @param @param file 目标文件路径
	 * @param @param callback    设定文件 
	 * @return void    返回类型 
	 * @throws
	 */
	public static void downLoadFile(final String url, final File file, final NetworkCallback callback){
		sExecutor.execute(new Runnable(){
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream out = null;
				BufferedOutputStream bos = null;
				Message message = new Message();
				String state = "success";
				HttpURLConnection conn = null;
				// size comes from Content-Length and is -1 when the server sends none; progress
				// receives it unchanged.
				int size = 0,len = 0;
				byte[] buff = null;
				if(callback != null){ callback.preConnNetwork(); }
				try {
					conn = getConnection(url,"GET");
					size = conn.getContentLength();
					if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
						is = conn.getInputStream();
			            out = new FileOutputStream(file);
			            bos = new BufferedOutputStream(out);
			            // progress gets each read's byte count, not a running total: a 100 KB body
			            // might report 30720, 30720, 30720, 10240 against size 102400.
			            buff = new byte[30*1024];
			            while( (len = is.read(buff)) != -1){
			                   bos.write(buff,0,len);
			                   if(callback != null) callback.progress(len, size);
			            }
					} else {
						// A non-200 reply sets "error" without ever creating the file.
						state = "error";
					}
				} catch (Exception e) {
					e.printStackTrace();
					state = "error";
				}finally{
					// The buffered wrapper is closed before out so its remaining bytes are flushed
					// into the file first.
					try {
						if(is != null) is.close();
			            if(bos != null) bos.close();
			            if(out != null) out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(conn != null) conn.disconnect();
					if(callback != null){
						Bundle map = new Bundle();
						map.putString("state", state);
						// filePath is added even on error, so receivers must check state before
						// using the file.
						if(file != null) map.putString("filePath", file.getAbsolutePath());
						message.setData(map);
						callback.afterConnNetwork(message);
					}
				}
			}
		});
	}
	
	/**
	 * 请求外部地址，返回响应内容；非200时返回状态码.
	 * @param url 请求路径
	 * @param getOrPost 请求方式
	 * @return
	 * @throws Exception
	 */
	private static String requestExternal(String url,String getOrPost) throws Exception{
		HttpURLConnection conn = null;
		InputStream is = null;
		int len = 0; 
		byte[] buff = null;
		StringBuilder result = new StringBuilder();
		try {
			conn = getConnection(url,getOrPost);
			if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
				is = conn.getInputStream();
				buff = new byte[30*1024];
				// Bytes are decoded once at the end, so a character split across two reads stays whole.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while( (len = is.read(buff)) != -1){
					bytes.write(buff,0,len);
				}
				result.append(bytes.toString());
			} else{
				result.append("{code:"+conn.getResponseCode()+"}");
			}
		} catch (Exception e) {
			// The exception passes on unchanged; the finally block still closes the stream and
			// disconnects.
			throw e;
		}finally{
			if(is != null) is.close();
			if(conn != null){
				Log.i("关闭网络连接", url);
				conn.disconnect();
			}
		}
		return result.toString();
	}
	
	/**
	 * 获取网络连接.
	 * @param urls 请求路径
	 * @param getOrPost 请求方式
	 * @return
	 * @throws Exception
	 */
	private static HttpURLConnection getConnection(String urls, String getOrPost) throws Exception {
		URL url = null; String params = null;
		boolean isPost =  getOrPost!=null&&getOrPost.toLowerCase().equals("post");
		if (isPost && urls.indexOf("?") != -1) {
			url = new URL(urls.substring(0, urls.indexOf("?")));
			params = urls.substring(urls.indexOf("?") + 1);
		}
		if (url == null)url = new URL(urls);
		Log.i("访问网络地址",url.toString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the connect timeout is set (5000 ms); no read timeout is set here.
		conn.setRequestMethod(getOrPost);
		conn.setConnectTimeout(5000);
		OutputStreamWriter s_out;
		if (!isPost) {
			// Only GET requests get this fixed User-Agent header.
			conn.addRequestProperty("User-Agent", "J2me/MIDP2.0");
		} else {
			if (params != null) {
				// setDoOutput must come before getOutputStream, and getOutputStream already
				// connects, so the later connect() has no further effect for a POST with a body.
				conn.setDoOutput(true);
				s_out = new OutputStreamWriter(conn.getOutputStream());
				s_out.write(params);
				s_out.flush();
				s_out.close();
			}
		}
		conn.connect();
		return conn;
	}

	/**
	 * 
	 * @Title: getHttpJSON 
	 * @Description: 得到服务器信息 
	 * @param @param url URL 地址
	 * @param @return
	 * @param @throws Exception    设定文件 
	 * @return String    返回参数
	 */
	private static String getHttpJSON(String url) throws Exception {
		// 用get方法发送url 获取返回值		
		HttpGet httpRequest =new HttpGet("http://newserver.example"+url);
		// The path passed to connNetworkData is appended to a fixed base host, so "/list" requests
		// that host plus "/list".
		HttpClient httpclient = new DefaultHttpClient();
		// 与HttpURLConnection一样遵从JVM的代理设置(http.proxyHost/http.proxyPort)
		if (System.getProperty("http.proxyHost") != null) {
			// When http.proxyPort is not set, the proxy port falls back to 80.
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80)));
		}
		httpclient.getParams().setParameter("http.connection.timeout", 5000);
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				// UTF-8 is used only when the entity names no charset, unlike requestExternal,
				// which always uses the platform default.
				return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}else {
				return "{code:"+httpResponse.getStatusLine().getStatusCode()+"}";
			}
		} finally {
			// Each call makes its own client, so it is shut down here and its connection released.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
