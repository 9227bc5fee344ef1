/*
 * Edits one person's name, card type, card number and phone. An incoming "person" JSON extra
 * pre-fills the form, and the card type is chosen from a two-item dialog. Saving returns a new
 * Person as JSON under "person" with RESULT_OK, but only when all four fields are non-empty. Back
 * and cancel finish with no result.
 */
package com.fenvaro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvaro.R;
import com.fenvaro.entity.Person;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.StringUtils;
import com.fenvaro.util.ToastUtil;

public class PersonEditActivity extends BaseActivity {

	EditText person_name;
	TextView person_card_type;
	EditText person_card;
	EditText person_phone;

	Person person;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_edit);
		getView(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		getView(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		getView(R.id.ok).setOnClickListener(new OnClickListenerSave());
		getTextView(R.id.person_card_type).setOnClickListener(new OnClickListenerSelect());

		person_name = getEditText(R.id.person_name);
		person_card_type = getTextView(R.id.person_card_type);
		person_card = getEditText(R.id.person_card);
		person_phone = getEditText(R.id.person_phone);

		// JSON that fails to parse is logged and the form stays as laid out; an empty card type
		// keeps the view's existing text.
		if (getIntent().getStringExtra("person") != null) {
			try {
				person = GsonUtil.fromJson(getIntent().getStringExtra("person"), Person.class);
				person_name.setText(person.person_name);
				if (!StringUtils.isEmpty(person.person_card_type)) {
					person_card_type.setText(person.person_card_type);
				}
				person_card.setText(person.person_card);
				person_phone.setText(person.person_phone);
			} catch (Exception e) {
				LogPrint.printe(e);
			}
		}

	}

	class OnClickListenerSave implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Only exactly empty text is rejected, so a field holding just spaces counts as
			// filled.
			if (!person_name.getText().toString().equals("") && !person_card_type.getText().toString().equals("")
					&& !person_card.getText().toString().equals("") && !person_phone.getText().toString().equals("")) {
				// A fresh Person is built, so any field of the incoming person that this form does
				// not show is not carried into the result.
				person = new Person();
				person.person_name = person_name.getText().toString();
				person.person_card_type = person_card_type.getText().toString();
				person.person_card = person_card.getText().toString();
				person.person_phone = person_phone.getText().toString();

				Intent it = new Intent();
				it.putExtra("person", GsonUtil.toJson(person));
				setResult(RESULT_OK, it);
				finish();
			} else {
				ToastUtil.showShortMsg(activity, "填写未完成");
			}
		}
	}

	class OnClickListenerSelect implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// which indexes this array, so choosing the second entry sets the label to
			// cardTypes[1].
			final String[] cardTypes = { "身份证", "护照" };
			new AlertDialog.Builder(activity).setTitle("选择证件").setItems(cardTypes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					person_card_type.setText(cardTypes[which]);
				}
			}).show();
		}
	}

}
