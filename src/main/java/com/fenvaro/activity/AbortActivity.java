/*
 * Fills the About screen once, when it is created: a back button that closes it, the installed
 * version read through CheckVersion, and the support phone and email from Constants.
 */
package com.fenvaro.activity;

import android.os.Bundle;
import android.view.View;

import com.fenvaro.R;
import com.fenvaro.util.CheckVersion;
import com.fenvaro.util.Constants;

/**
 * About screen: app version and customer-service contacts.
 */
public class AbortActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abort);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// getVersion returns a double, so the label shows a versionName "2.1" as 2.1 and an
		// unreadable one as 1.0.
		getTextView(R.id.version).setText("版本：" + CheckVersion.getVersion(activity));
		getTextView(R.id.phone).setText(Constants.managerPhone);
		getTextView(R.id.email).setText(Constants.managerEmail);
	}

}
