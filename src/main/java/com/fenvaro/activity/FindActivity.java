/*
 * Drives an account recovery screen where the user enters a login name, a password and a
 * verification code. The send button posts the login name and the chosen account type to sendCode.
 * On an ok status it disables itself and starts a 60-second countdown on an AsyncTask that counts
 * down through the shared time field. The submit button checks the three fields, shows a progress
 * dialog and posts them to findService. It closes the screen on ok and otherwise shows the
 * server's error text.
 */
package com.fenvaro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvaro.R;
import com.fenvaro.util.Constants;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FindActivity extends BaseActivity{
	EditText login_name;
	EditText login_pass;
	EditText code;
	Button sendCode;
	
	Button submit;
	Button phone_type;
	
	/**
	 * The chosen entry becomes the phone_type button's text, and the send handler posts that text
	 * as login_type.
	 */
	String[] types = {"中国 0086","美国 001","邮箱"};
	
	/**
	 * Created once in onCreate, shown by the submit handler and dismissed in onFinished.
	 */
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_find);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		login_name = (EditText)findViewById(R.id.login_name);
		login_pass = (EditText)findViewById(R.id.login_pass);
		code = (EditText)findViewById(R.id.code);
		sendCode = (Button)findViewById(R.id.sendCode);
		submit = (Button)findViewById(R.id.submit);

		phone_type = (Button)findViewById(R.id.phone_type);
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("请稍候");
		progressDialog.setMessage("正在提交");
		
		phone_type.setOnClickListener(new OnClickListenerType());
		sendCode.setOnClickListener(new OnClickListenerSend());
		submit.setOnClickListener(new OnClickListenerFind());
	}
	
	class OnClickListenerType implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("请选择帐号类型");
			builder.setItems(types, new DialogInterface.OnClickListener() {  
		        @Override
		        public void onClick(DialogInterface dialog, int which) {  
		        	// which is the index of the tapped item in types.
		        	phone_type.setText(types[which]);
		        }  
		    });
			builder.show();
		}
		
	}	

	/**
	 * time is written on the worker thread and read on the UI thread in onProgressUpdate. It is
	 * reset to 60 at the start of each run.
	 */
	int time = 60;
	class AsyncTaskTime extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			time = 60;
			try {
				// Each pass sleeps one second, decrements and publishes 0, so the first tick shows
				// (59) and the loop ends after 60 ticks at 0. An interruption is logged and falls
				// through to the final publish.
				while(time > 0){
					Thread.sleep(1000);
					time--;
					publishProgress(0);
				}
			} catch (Exception e) {
				LogPrint.printe(e);
			}
			// Progress value 1 marks the end of the countdown; it is published even when the loop
			// was cut short by an exception.
			publishProgress(1);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// 0 means a countdown tick that only refreshes the label; any other value restores the
			// button's colour, text and enabled state.
			if(values[0] == 0){
				sendCode.setText("已发送(" + time + ")");
			}else{
				sendCode.setBackgroundColor(Color.parseColor("#ff5a5f"));
				sendCode.setText("发送验证码");
				sendCode.setEnabled(true);
			}
		}
	}
	
	class OnClickListenerFind implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Empty checks run in order (login name, password, code), and only the first missing
			// field is reported.
			if(login_name.getText().toString().equals("")){
				ToastUtil.showAlert(activity, "登录名未填写");
			}else if(login_pass.getText().toString().equals("")){
				ToastUtil.showAlert(activity, "密码未填写");
			}else if(code.getText().toString().equals("")){
				ToastUtil.showAlert(activity, "验证码未填写");
			}else{
				progressDialog.show();
				
				RequestParams params = new RequestParams(Constants.mainServer + "findService");
				params.addBodyParameter("login_name", login_name.getText().toString());
				params.addBodyParameter("login_pass", login_pass.getText().toString());
				params.addBodyParameter("code", code.getText().toString());
				// login_type is fixed to "0" here, unlike the send handler, which posts the
				// selected type text.
				params.addBodyParameter("login_type", "0");
				
				x.http().post(params, new Callback.CommonCallback<String>() {
					
					@Override
					public void onSuccess(String result) {
						ReturnInfo returnInfo = ReturnInfo.getReturn(result);
						if(returnInfo.status.equals("ok")){
							finish();
						}else{
							ToastUtil.showAlert(activity, returnInfo.error);
						}
					}
					
					@Override
					public void onFinished() {
						// Dismissing in onFinished closes the dialog after success, a non-ok
						// status or an error alike.
						progressDialog.dismiss();
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						ToastUtil.showShortMsg(activity, "提交失败");
					}
					
					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}
				});
			}
		}
		
	}
	
	class OnClickListenerSend implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(login_name.getText().toString().equals("")){
				ToastUtil.showShortMsg(activity, "登录名未填写");
			}else{
				RequestParams params = new RequestParams(Constants.mainServer + "sendCode");
				params.addBodyParameter("login_name", login_name.getText().toString());
				params.addBodyParameter("login_type", phone_type.getText().toString());
				
				x.http().post(params, new Callback.CommonCallback<String>() {
					
					@Override
					public void onSuccess(String result) {
						ReturnInfo returnInfo = ReturnInfo.getReturn(result);
						// Any other status leaves the button enabled and shows nothing.
						if(returnInfo.status.equals("ok")){
							sendCode.setBackgroundColor(Color.parseColor("#DDDDDD"));
							sendCode.setText("已发送(60)");
							// Disabling the button blocks further send requests until the
							// countdown re-enables it.
							sendCode.setEnabled(false);
							// The thread-pool executor lets the countdown run alongside other
							// AsyncTasks instead of queuing on the serial executor.
							new AsyncTaskTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
					
					@Override
					public void onFinished() {
						progressDialog.dismiss();
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						ToastUtil.showShortMsg(activity, "发送失败");
					}
					
					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}
				});
			}
		}
		
	}
}
