/*
 * Edits one house rule text. The caller's "rule" extra prefills the field, and OK returns the text
 * under "rule" with RESULT_OK. Back finishes without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.fenvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvaro.R;

/**
 * Edits a house rule: the "rule" extra in, the edited "rule" back with RESULT_OK.
 */
public class RuleWriteActivtiy extends BaseActivity {
	EditText rule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_rule);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rule = getEditText(R.id.rule);
		// With no extra, the field keeps its layout default.
		if (getIntent().getStringExtra("rule") != null) {
			rule.setText(getIntent().getStringExtra("rule"));
		}
		getButton(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// An emptied field sends "" rather than null.
				it.putExtra("rule", rule.getText().toString());
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}

}
