/*
 * Shows the backend's customer-service chat page in a WebView, with a back button that closes the
 * screen.
 */
package com.fenvaro.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvaro.R;
import com.fenvaro.util.Constants;

/**
 * Customer-service chat, a server-hosted web page.
 */
public class OnlineChatActivity extends BaseActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinechat);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.webView);
		// Scripts are turned on for the page, and the plain WebViewClient keeps link taps inside
		// this WebView instead of handing them to a browser.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// mainServer is read when the screen opens, so a server set by MyApplication at start-up
		// applies here.
		webView.loadUrl(Constants.mainServer + "onlineChat");
	}

}
