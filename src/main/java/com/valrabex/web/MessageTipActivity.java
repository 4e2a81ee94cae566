/*
 * Shows a web page in a WebView with a progress bar and a back button. initView loads the address
 * passed in the url extra, as AdvisoryBO sends it. Without that extra it loads the message page
 * keyed by the user's uuid. The WebViewClient shows the progress bar when a page starts and hides
 * it when it finishes.
 */
package com.valrabex.web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.valrabex.R;
import com.valrabex.base.BaseActivity;

/**
 * 消息页面；由AdvisoryBO打开时显示商家的咨询页面
 */
public class MessageTipActivity extends BaseActivity {
	/** AdvisoryBO传入的页面地址 */
	public static final String EXTRA_URL = "url";

	private Button back;
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_messagetip);
		back = (Button) findViewById(R.id.message_back);
		webView = (WebView) findViewById(R.id.web_message_tip);
		progressBar = (ProgressBar) findViewById(R.id.messagetip_progress);

		// With a WebViewClient set, followed links also load inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		String url = getIntent().getStringExtra(EXTRA_URL);
		// No extra means the screen was opened as the plain message page.
		if (url == null) {
			url = "http://newserver.example/messagetip.do?usertoken="
					+ appInfo.getUserInfo().getUuid();
		}
		webView.loadUrl(url);
	}

	@Override
	protected void setViewListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void setViewValue() {
	}
}
