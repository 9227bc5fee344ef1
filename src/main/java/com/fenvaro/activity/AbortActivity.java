package com.fenvaro.activity;

import android.content.Intent;
import android.net.Uri;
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

		getTextView(R.id.version).setText("版本：" + CheckVersion.getVersion(activity));
		getTextView(R.id.phone).setText(Constants.managerPhone);
		getTextView(R.id.email).setText(Constants.managerEmail);
		getTextView(R.id.phone).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Constants.managerPhone));
				startActivity(it);
			}
		});
	}

}
