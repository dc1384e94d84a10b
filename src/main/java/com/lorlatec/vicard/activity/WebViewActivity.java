package com.lorlatec.vicard.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sinosecu.vicard.activity.R;

/**
 * 网页界面：显示 Intent 里 lodeString 给出的网址
 */
public class WebViewActivity extends VicardBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		WebView webView = (WebView) findViewById(R.id.webview);
		// 链接在本界面里打开，不跳到浏览器
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("lodeString"));
	}
}
