/*
 * Collects a custom lodging service request (destination, check-in and check-out dates, contact
 * details, a remark and two groups of checkbox services) and posts it to the server's
 * addCustomService endpoint. Each date row opens a date picker seeded with today's date, and the
 * picked date is written into that row's TextView. The save handler reads those TextViews back as
 * the date strings. On save, every field is copied into the activity's fields and checked in a
 * fixed order, stopping at the first missing required value with a toast. Only after all checks
 * pass are the checked service labels joined and the request sent asynchronously through xUtils.
 */
package com.fenvaro.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvaro.R;
import com.fenvaro.util.Constants;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.StringUtils;
import com.fenvaro.util.ToastUtil;
import com.fenvaro.widget.MyDatePickDialog;

import java.util.Calendar;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The String fields hold the values read by the latest save tap and are overwritten on every tap
 * of the ok button.
 */
public class CustomActivity extends BaseActivity{
	TextView in_time;
	TextView out_time;
	
	LinearLayout in_time_btn;
	LinearLayout out_time_btn;
	
	String timeSelect;
	String destination;
	String in_time_str;
	String out_time_str;
	
	String name;
	String phone;
	String email;
	String weixin;
	
	/**
	 * service_normal joins checked labels from checkLayout1 and checkLayout2, and service_special
	 * joins those from checkLayout3 to checkLayout5; each is the empty string when nothing in its
	 * group is checked.
	 */
	String service_normal;
	String service_special;
	String remark;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		in_time = getTextView(R.id.in_time);
		out_time = getTextView(R.id.out_time);
		
		in_time_btn = getLinearLayout(R.id.in_time_btn);
		out_time_btn = getLinearLayout(R.id.out_time_btn);
		
		// Each listener keeps its own TextView, so one listener class serves both date rows.
		in_time_btn.setOnClickListener(new OnClickListenerDate(in_time));
		out_time_btn.setOnClickListener(new OnClickListenerDate(out_time));
		
		getButton(R.id.ok).setOnClickListener(new OnClickListenerSave());
	}
	
	class OnClickListenerDate implements View.OnClickListener{
		TextView textView;

		public OnClickListenerDate(TextView textView) {
			super();
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {
			// Calendar months are zero-based, so month is passed to the dialog in that form and
			// shifted only when the result is displayed.
			Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
			int year = mycalendar.get(Calendar.YEAR);
			int month = mycalendar.get(Calendar.MONTH);
			int day = mycalendar.get(Calendar.DAY_OF_MONTH);
			// The same TextView is handed to the date-set listener, so the chosen date lands in
			// the row that was tapped.
			MyDatePickDialog dpd = new MyDatePickDialog(activity, new OnDateSetListenerImp(textView),year,month,day);
			dpd.show();
		}
	}
	
	class OnDateSetListenerImp implements DatePickerDialog.OnDateSetListener{
		TextView textView;
		
		public OnDateSetListenerImp(TextView textView) {
			super();
			this.textView = textView;
		}

		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			updateDate(myyear, monthOfYear, dayOfMonth);
		}

	    // 当DatePickerDialog关闭时，更新日期显示
	    private void updateDate(int myyear, int monthOfYear,int dayOfMonth) {
	    	// monthOfYear is zero-based, hence the +1: a pick in the first month gives month 1,
	    	// and neither month nor day is zero-padded, giving text such as Y-1-5.
	    	textView.setText(new StringBuilder().append(myyear).append("-").
	    			append(monthOfYear + 1).append("-").append(dayOfMonth).toString());
	    }
	}
	
	class OnClickListenerSave implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			destination = getEditText(R.id.destination).getText().toString();
			// The dates are read back from the TextViews the date picker writes, so the posted
			// format is the year-month-day text built in updateDate.
			in_time_str = getTextView(R.id.in_time).getText().toString();
			out_time_str = getTextView(R.id.out_time).getText().toString();
			
			name = getEditText(R.id.name).getText().toString();
			phone = getEditText(R.id.phone).getText().toString();
			email = getEditText(R.id.email).getText().toString();
			weixin = getEditText(R.id.weixin).getText().toString();
			remark = getEditText(R.id.remark).getText().toString();
			
			// Destination, both dates, name, phone and email are required in that order; weixin
			// and remark may be empty and are still posted.
			if(StringUtils.isEmpty(destination)){
				ToastUtil.showShortMsg(activity, "目的地未填写");
			}else if(StringUtils.isEmpty(in_time_str)){
				ToastUtil.showShortMsg(activity, "入住时间未选择");
			}else if(StringUtils.isEmpty(out_time_str)){
				ToastUtil.showShortMsg(activity, "退房时间未选择");
			}else if(StringUtils.isEmpty(name)){
				ToastUtil.showShortMsg(activity, "姓名未填写");
			}else if(StringUtils.isEmpty(phone)){
				ToastUtil.showShortMsg(activity, "电话未填写");
			}else if(StringUtils.isEmpty(email)){
				ToastUtil.showShortMsg(activity, "邮箱未填写");
			}else{
				service_normal = "";
				// Each checkLayout must keep CheckBox views at child index 0 and 1, since both
				// children are cast to CheckBox here without a type check.
				if(((CheckBox)getLinearLayout(R.id.checkLayout1).getChildAt(0)).isChecked()){
					service_normal += ((CheckBox)getLinearLayout(R.id.checkLayout1).getChildAt(0)).getText().toString() + ",";
				}
				if(((CheckBox)getLinearLayout(R.id.checkLayout1).getChildAt(1)).isChecked()){
					service_normal += ((CheckBox)getLinearLayout(R.id.checkLayout1).getChildAt(1)).getText().toString() + ",";
				}
				if(((CheckBox)getLinearLayout(R.id.checkLayout2).getChildAt(0)).isChecked()){
					service_normal += ((CheckBox)getLinearLayout(R.id.checkLayout2).getChildAt(0)).getText().toString() + ",";
				}
				if(((CheckBox)getLinearLayout(R.id.checkLayout2).getChildAt(1)).isChecked()){
					service_normal += ((CheckBox)getLinearLayout(R.id.checkLayout2).getChildAt(1)).getText().toString() + ",";
				}
				// Every appended label ends with a comma, so the last character is dropped:
				// checking labels A and B gives "A,B," and then "A,B". The empty case is skipped
				// because substring would fail on length -1.
				if(!service_normal.equals("")){
					service_normal = service_normal.substring(0, service_normal.length() - 1);
				}
				
				service_special = "";
				if(((CheckBox)getLinearLayout(R.id.checkLayout3).getChildAt(0)).isChecked()){
					service_special += ((CheckBox)getLinearLayout(R.id.checkLayout3).getChildAt(0)).getText().toString() + ",";
				}
				if(((CheckBox)getLinearLayout(R.id.checkLayout3).getChildAt(1)).isChecked()){
					service_special += ((CheckBox)getLinearLayout(R.id.checkLayout3).getChildAt(1)).getText().toString() + ",";
				}
				if(((CheckBox)getLinearLayout(R.id.checkLayout4).getChildAt(0)).isChecked()){
					service_special += ((CheckBox)getLinearLayout(R.id.checkLayout4).getChildAt(0)).getText().toString() + ",";
				}
				if(((CheckBox)getLinearLayout(R.id.checkLayout4).getChildAt(1)).isChecked()){
					service_special += ((CheckBox)getLinearLayout(R.id.checkLayout4).getChildAt(1)).getText().toString() + ",";
				}
				if(((CheckBox)getLinearLayout(R.id.checkLayout5).getChildAt(0)).isChecked()){
					service_special += ((CheckBox)getLinearLayout(R.id.checkLayout5).getChildAt(0)).getText().toString() + ",";
				}
				if(((CheckBox)getLinearLayout(R.id.checkLayout5).getChildAt(1)).isChecked()){
					service_special += ((CheckBox)getLinearLayout(R.id.checkLayout5).getChildAt(1)).getText().toString() + ",";
				}
				if(!service_special.equals("")){
					service_special = service_special.substring(0, service_special.length() - 1);
				}
				
				// The endpoint name is appended to Constants.mainServer, and every form value is
				// sent as a POST body parameter.
				RequestParams params = new RequestParams(Constants.mainServer + "addCustomService");
				
				
				params.addBodyParameter("destination", destination);
				params.addBodyParameter("in_time", in_time_str);
				params.addBodyParameter("out_time", out_time_str);
				
				params.addBodyParameter("name", name);
				params.addBodyParameter("phone", phone);
				params.addBodyParameter("email", email);
				params.addBodyParameter("weixin", weixin);
				params.addBodyParameter("service_normal", service_normal);
				
				params.addBodyParameter("service_special", service_special);
				params.addBodyParameter("remark", remark);
				// onFinished and onCancelled are left empty, so a cancelled request gives no
				// feedback and leaves the form as it was.
				x.http().post(params, new Callback.CommonCallback<String>() {
					
					@Override
					public void onSuccess(String result) {
						ReturnInfo returnInfo = ReturnInfo.getReturn(result);
						// Only status "ok" shows the toast and closes the screen. Any other
						// status, or an error callback, leaves the form open with a failure toast.
						if(returnInfo.status.equals("ok")){
							ToastUtil.showShortMsg(activity, "订单已添加成功");
							finish();
						}else{
							ToastUtil.showShortMsg(activity, "提交失败");
						}
					}
					
					@Override
					public void onFinished() {
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// A network or parsing error shows the same failure toast as a non-ok
						// status, so the two cases look alike to the user.
						ToastUtil.showShortMsg(activity, "提交失败");
					}
					
					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}
				});
			}
		}
	}
}
