/*
 * Runs account registration: the user picks an account type, requests a verification code, then
 * submits login name, password and code. The text on phone_type is sent as login_type with both
 * the code request and the registration, so the type picker drives both. A successful code request
 * disables sendCode and starts AsyncTaskTime, which counts the shared time field down from 60 on a
 * background thread and updates the button label through onProgressUpdate until it re-enables the
 * button. A successful registration stores the returned user, registers push for its id and closes
 * the screen.
 */
package com.fenvaro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvaro.R;
import com.fenvaro.entity.User;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegistActivity extends BaseActivity {
	
	EditText login_name;
	EditText login_pass;
	EditText code;
	Button sendCode;
	Button submit;
	Button phone_type;
	
	/**
	 * Shown for the registration request and carries a registering message.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Seconds left in the resend countdown; written by AsyncTaskTime on its background thread and
	 * read on the UI thread to build the button label.
	 */
	int time = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		
		login_name = (EditText) findViewById(R.id.login_name);
		login_pass = (EditText) findViewById(R.id.login_pass);
		code = (EditText) findViewById(R.id.code);
		sendCode = (Button) findViewById(R.id.sendCode);
		submit = (Button) findViewById(R.id.submit);
		phone_type = (Button) findViewById(R.id.phone_type);
		
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("请稍候");
		progressDialog.setMessage("正在注册");
		
		phone_type.setOnClickListener(new OnClickListenerType());
		sendCode.setOnClickListener(new OnClickListenerSend());
		submit.setOnClickListener(new OnClickListenerRegist());
		
		getTextView(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(activity, LoginActivity.class);
				startActivity(it);
				// Finishing here keeps this screen off the back stack once the other screen opens;
				// the find link below does the same.
				finish();
			}
		});
		
		// 找回密码
		getTextView(R.id.find).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(activity, FindActivity.class);
				startActivity(it);
				finish();
			}
		});
		
	}
	
	/**
	 * Each entry is both the label shown on phone_type after selection and the login_type value
	 * sent to the server.
	 */
	String[] types = new String[]{"中国 0086","美国 001","邮箱"};
	
	class OnClickListenerType implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);  
			builder.setTitle("请选择帐号类型");  
			
			builder.setItems(types, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index of the tapped entry in types, so the button text becomes
					// exactly one of the three strings.
					phone_type.setText(types[which]);
				}
			});
			
			builder.show();
		}
		
	}
	
	class OnClickListenerRegist implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			
			// Fields are checked in order and only the first empty one is reported;
			// whitespace-only input counts as filled.
			if(login_name.getText().toString().equals("")){
				
				ToastUtil.showAlert(activity, "登录名未填写");
				
			}else if(login_pass.getText().toString().equals("")){
				
				ToastUtil.showAlert(activity, "密码未填写");
				
			}else if(code.getText().toString().equals("")){
				
				ToastUtil.showAlert(activity, "验证码未填写");
				
			}else{
				
				progressDialog.show();
				
				RequestParams params = new RequestParams(Constants.mainServer + "registService");
				params.addBodyParameter("login_name", login_name.getText().toString());
				params.addBodyParameter("login_pass", login_pass.getText().toString());
				params.addBodyParameter("code", code.getText().toString());
				params.addBodyParameter("login_type", phone_type.getText().toString());
				x.http().post(params, new Callback.CommonCallback<String>(){
					@Override
					public void onCancelled(Callback.CancelledException arg0) {
						
					}
					@Override
					public void onError(Throwable arg0, boolean arg1) {
						ToastUtil.showShortMsg(activity, "注册失败");
					}
					@Override
					public void onFinished() {
						progressDialog.dismiss();
					}
					@Override
					public void onSuccess(String arg0) {
						ReturnInfo returnInfo = ReturnInfo.getReturn(arg0);
						if(returnInfo.status.equals("ok")){
							
							// 注册成功
							
							try {
								// A parse or save failure here is only logged; the success toast
								// and finish still follow, so the screen closes even if no user
								// was stored.
								User user = GsonUtil.fromJson(returnInfo.info, User.class);
								LoginUtil.saveLoginUser(user);
								// 注册推送
								LoginUtil.registPush(user.id,activity);
							}catch(Exception e){
								LogPrint.printe(e);
							}
							
							ToastUtil.showShortMsg(activity, "注册成功");
							finish();
						}else{
							// Any other status shows the server's error text in an alert and keeps
							// the form for another try.
							ToastUtil.showAlert(activity, returnInfo.error);
						}
					}
				});
			}
			
		}
		
	}
	
	class OnClickListenerSend implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			
			// Only the login name is required to request a code; the password and code fields are
			// not checked here.
			if(login_name.getText().toString().equals("")){
				
				ToastUtil.showShortMsg(activity, "登录名未填写");
				
			}else{
				
				// 发送验证码
				RequestParams params = new RequestParams(Constants.mainServer + "sendCode");
				params.addBodyParameter("login_name", login_name.getText().toString());
				params.addBodyParameter("login_type", phone_type.getText().toString());
				x.http().post(params, new Callback.CommonCallback<String>(){
					@Override
					public void onCancelled(Callback.CancelledException arg0) {
						
					}
					@Override
					public void onError(Throwable arg0, boolean arg1) {
						ToastUtil.showShortMsg(activity, "发送失败");
					}
					@Override
					public void onFinished() {
						progressDialog.dismiss();
					}
					@Override
					public void onSuccess(String arg0) {
						ReturnInfo returnInfo = ReturnInfo.getReturn(arg0);
						if(returnInfo.status.equals("ok")){
							
							// 验证码发送成功
							sendCode.setBackgroundColor(Color.parseColor("#DDDDDD"));
							// The label starts at 60 to match the countdown's starting value
							// before the first tick lands.
							sendCode.setText("已发送(60)");
							sendCode.setEnabled(false);
							
							// Running on the thread pool executor lets the countdown run in
							// parallel instead of queuing behind other AsyncTasks on the serial
							// executor.
							new AsyncTaskTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				});
			}
			
		}
		
	}
	
	class AsyncTaskTime extends AsyncTask<Integer, Integer, Integer>{
		
		@Override
		protected Integer doInBackground(Integer... arg0) {
			// Reset at the start of each run, so every countdown begins from 60 seconds.
			time = 60; 
			
			try {
				// Each pass sleeps one second, decrements time and posts progress 0; for example,
				// after the first pass time is 59 and the label reads 已发送(59). After 60 passes the
				// loop ends.
				while (time>0) {
					Thread.sleep(1000);
					time--;
					publishProgress(0);
				}
			}catch(Exception e){
				LogPrint.printe(e);
			}
			
			// Sent after the loop or after a caught exception, so the button is restored and
			// re-enabled in both cases.
			publishProgress(1);
			return null;
		}
		
		@Override  
        protected void onProgressUpdate(Integer... values) {
			// Progress 0 means a tick; any other value means the countdown is over.
			if(values[0] == 0){
				// time:剩余多少秒
				sendCode.setText("已发送("+time+")");
			}else{
				// 倒计时结束
				sendCode.setBackgroundColor(Color.parseColor("#ff5a5f"));
				sendCode.setText("发送验证码");
				sendCode.setEnabled(true);
			}
		}
		
	}

}
