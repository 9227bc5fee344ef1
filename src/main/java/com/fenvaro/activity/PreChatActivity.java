/*
 * Lets the user ask a chat partner about room availability before entering the chat. The partner
 * arrives as JSON in the "chatMate" intent extra and supplies the title. Two date rows open a date
 * picker that writes the chosen day into their TextView, and a counter steps up or down. Save
 * checks both dates and posts a composed message to the sendChatService endpoint. On an "ok"
 * status it opens ChatActivity with the same partner JSON and closes itself.
 */
package com.fenvaro.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvaro.R;
import com.fenvaro.entity.ChatMate;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.ToastUtil;
import com.fenvaro.widget.MyDatePickDialog;

import java.util.Calendar;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PreChatActivity extends BaseActivity{
	/**
	 * Decoded from the intent in onCreate and stays null if parsing fails; the save request reads
	 * its he_id.
	 */
	public ChatMate chatMate;
	
	MyDatePickDialog myDatePickDialog;
	LinearLayout in_time_btn,out_time_btn;
	TextView in_time,out_time;
    TextView count;
    ImageView add,reduce;
    ProgressDialog progressDialog;
    
    String timeSelect = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_chat);
		
		// Parsing and the title update share one try, so a malformed or absent extra only logs the
		// exception and leaves the title unchanged.
		try{
			chatMate = GsonUtil.fromJson(getIntent().getStringExtra("chatMate"), ChatMate.class);
			getTextView(R.id.title).setText(chatMate.heUser.show_name_all);
		}catch(Exception e){
			LogPrint.printe(e);
		}
		
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("正在提交");
		progressDialog.setMessage("请稍后");
		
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
		
		count = getTextView(R.id.count);
		add = getImageView(R.id.add);
		reduce = getImageView(R.id.reduce);
		add.setOnClickListener(new OnClickListenerAdd());
		reduce.setOnClickListener(new OnClickListenerReduce());
		
		// Each date row gets its own listener bound to the TextView it fills, so one listener
		// class serves both check-in and check-out.
		in_time_btn.setOnClickListener(new OnClickListenerDate(in_time));
		out_time_btn.setOnClickListener(new OnClickListenerDate(out_time));
		
		getButton(R.id.save).setOnClickListener(new OnClickListenerSave());
	}
	
	class OnClickListenerAdd implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The counter's text is the only store of its value, so each click reads it back and
			// parses it.
			int c = Integer.parseInt(count.getText().toString());
			c++;
			count.setText(String.valueOf(c));
		}
	}
	
	class OnClickListenerReduce implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int c = Integer.parseInt(count.getText().toString());
			// One is the floor: reducing from 1 returns without touching the text, so 2 goes to 1
			// and then stays there.
			if(c == 1){
				return;
			}
			c--;
			count.setText(String.valueOf(c));
		}
	}
	
	class OnClickListenerSave implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Both dates are required and are checked in order, so with both empty only the
			// check-in message shows.
			if(in_time.getText().toString().equals("")){
				ToastUtil.showShortMsg(activity, "入住日期未填写");
			}else if(out_time.getText().toString().equals("")){
				ToastUtil.showShortMsg(activity, "退房日期未填写");
			}else{
				progressDialog.show();
				// The message names both dates, asks whether a room is free in that span, and then
				// appends whatever was typed in the descr field.
				String content = "◆你好，我想在" + in_time.getText().toString() + "入住，在"+ out_time.getText().toString() +"离开，";
				content+="这段时间有房吗？";
				content+=getEditText(R.id.descr).getText().toString();
				RequestParams params = new RequestParams(Constants.mainServer+"sendChatService");
				// The logged-in user's id goes out both as sender and as user_id, alongside their
				// token.
				params.addBodyParameter("from_id", LoginUtil.getLoginUser().id);
				params.addBodyParameter("to_id", chatMate.he_id);
				params.addBodyParameter("content", content);
				params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
				params.addBodyParameter("token", LoginUtil.getLoginUser().token);
				x.http().post(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						ReturnInfo returnInfo = ReturnInfo.getReturn(result);
						// Only a status of "ok" moves on. The chatMate is re-serialised so
						// ChatActivity receives it under the same extra key this activity read.
						if(returnInfo.status.equals("ok")){
							Intent it = new Intent(activity,ChatActivity.class);
							it.putExtra("chatMate", GsonUtil.toJson(chatMate));
							startActivity(it);
							finish();
						}else{
							ToastUtil.showShortMsg(activity, "发送失败");
						}
					}
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						ToastUtil.showShortMsg(activity, "发送失败");
					}
					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}
					@Override
					public void onFinished() {
						// Runs after success or error alike, so the progress dialog shown before
						// the post is dismissed whichever way the request ends.
						progressDialog.dismiss();
					}
				});
			}
		}
	}
	
	class OnClickListenerDate implements View.OnClickListener{
		TextView view;
		public OnClickListenerDate(TextView view){
			super();
			this.view = view;
		}
		@Override
		public void onClick(View v) {
			// The picker opens on the current date. MONTH is zero-based and is passed straight
			// through, as the dialog expects.
			Calendar mycalendar=Calendar.getInstance(Locale.CHINA); 
            int year=mycalendar.get(Calendar.YEAR); 
            int month=mycalendar.get(Calendar.MONTH); 
            int day = mycalendar.get(Calendar.DAY_OF_MONTH); 
            MyDatePickDialog dpd = new MyDatePickDialog(activity,new OnDateSetListenerImp(view) , year, month, day);
            dpd.show();
		}
	}
	
	class OnDateSetListenerImp implements DatePickerDialog.OnDateSetListener{
		TextView view;
		public OnDateSetListenerImp(TextView view){
			super();
			this.view = view;
		}
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// Inside onDateSet the DatePicker parameter hides the view field, so the text write is
			// done in updateDate, where view means the target TextView.
			updateDate(myyear, monthOfYear, dayOfMonth);
		}
		private void updateDate(int myyear, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, hence the +1. For year Y, monthOfYear 0 and dayOfMonth 5
			// give "Y-1-5", with no zero padding.
			view.setText(myyear + "-" + (monthOfYear+1)+ "-" + dayOfMonth);					
		}
	}
}
