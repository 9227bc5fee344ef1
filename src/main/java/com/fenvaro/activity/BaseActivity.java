/*
 * Gives every screen shared state and small helpers. onCreate sets the shared fields: the activity
 * itself, a layout inflater and the display width. The typed look-ups cast findViewById results,
 * and getInt reads an int from a text field. Subclasses must call super.onCreate before using
 * activity, mInflater or screenWidth, which stay null or zero until then.
 */
package com.fenvaro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvaro.util.ToastUtil;

/**
 * Base of every screen: shared fields and typed view look-ups.
 */
public class BaseActivity extends Activity {

	/**
	 * The same object as this, so anonymous listeners and pages can reach the screen.
	 */
	public Activity activity;
	public LayoutInflater mInflater;
	/**
	 * Display width in pixels.
	 */
	public int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		mInflater = LayoutInflater.from(this);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Inflates with no parent, so the root's layout_ attributes have no effect until the view is
	 * added somewhere.
	 */
	public View makeView(int layoutId) {
		return mInflater.inflate(layoutId, null);
	}

	public View getView(int id) {
		return findViewById(id);
	}

	/**
	 * Each typed look-up casts without checking: an id of another view type throws
	 * ClassCastException, and an id that is not there gives null.
	 */
	public LinearLayout getLinearLayout(int id) {
		return (LinearLayout) findViewById(id);
	}

	public EditText getEditText(int id) {
		return (EditText) findViewById(id);
	}

	public TextView getTextView(int id) {
		return (TextView) findViewById(id);
	}

	public Button getButton(int id) {
		return (Button) findViewById(id);
	}

	public ImageView getImageView(int id) {
		return (ImageView) findViewById(id);
	}

	public GridLayout getGridLayout(int id) {
		return (GridLayout) findViewById(id);
	}

	public FrameLayout getFrameLayout(int id) {
		return (FrameLayout) findViewById(id);
	}

	public CheckBox getCheckBox(int id) {
		return (CheckBox) findViewById(id);
	}

	public RadioButton getRadioButton(int id) {
		return (RadioButton) findViewById(id);
	}

	/**
	 * The whole number in editText, or null after a toast of msg when its text is not one that fits
	 * an int.
	 */
	public Integer getInt(EditText editText, String msg) {
		try {
			// A blank field, "1.5" or "3000000000" each throw NumberFormatException and land in
			// the catch.
			return Integer.parseInt(editText.getText().toString());
		} catch (NumberFormatException e) {
			ToastUtil.showShortMsg(activity, msg);
			return null;
		}
	}
}
