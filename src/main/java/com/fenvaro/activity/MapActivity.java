/*
 * Lets the user pick a location on a server-hosted map page. The WebView loads selectLatlng with
 * the incoming "latlng" extra, and the page reports choices through the "demo" JavaScript bridge,
 * which updates the address and coordinate labels. OK returns both values, with their display
 * prefixes stripped, as RESULT_OK extras; cancel finishes with no result.
 */
package com.fenvaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvaro.R;
import com.fenvaro.util.Constants;

public class MapActivity extends BaseActivity {

	WebView web;
	TextView latlng;
	TextView addr;

	/**
	 * Created on the UI thread; bridge calls arrive on a WebView background thread, so label
	 * updates are posted through this handler.
	 */
	final Handler myHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent();
				// Returns whatever the labels currently hold, minus the display prefix that
				// getValue adds.
				it.putExtra("addr", addr.getText().toString().replace("地址：", ""));
				it.putExtra("latlng", latlng.getText().toString().replace("坐标：", ""));
				setResult(RESULT_OK, it);
				finish();
			}
		});

		latlng = getTextView(R.id.latlng);
		addr = getTextView(R.id.addr);

		final JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
		web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(Constants.mainServer + "selectLatlng?latlng=" + getIntent().getStringExtra("latlng"));
		// The bridge is exposed to page script under the name "demo"; the page calls getValue
		// through it.
		web.addJavascriptInterface(myJavaScriptInterface, "demo");

	}

	public class JavaScriptInterface {

		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * The type argument selects the label to update; any type other than "addr" or "latlng" is
		 * ignored. The raw value is also kept as the view's tag.
		 */
		@JavascriptInterface
		public void getValue(final String value, final String type) {

			myHandler.post(new Runnable() {
				public void run() {
					if (type.equals("addr")) {
						addr.setText("地址：" + value);
						addr.setTag(value);
					}
					if (type.equals("latlng")) {
						latlng.setText("坐标：" + value);
						latlng.setTag(value);
					}
				}
			});
		}
	}

}
