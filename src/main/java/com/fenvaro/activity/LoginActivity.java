/*
 * Collects a login name and password and posts them with phone_type "0" to the login service. On
 * status "ok" it stores the returned user, registers it for push and closes. A progress dialog
 * built in onCreate is shown just before the request and dismissed when the request finishes. The
 * register and find links open their screens and finish this one.
 */
package com.fenvaro.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class LoginActivity extends BaseActivity {
	
	EditText login_name;
	EditText login_pass;
	Button submit;
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		login_name = (EditText)findViewById(R.id.login_name);
		login_pass = (EditText)findViewById(R.id.login_pass);
		submit = (Button)findViewById(R.id.submit);
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("请稍候");
		progressDialog.setMessage("正在登录");
		submit.setOnClickListener(new OnClickListenerLogin());
		getTextView(R.id.regist).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity,RegistActivity.class);
				startActivity(it);
				finish();
			}
		});
		getTextView(R.id.find).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity,FindActivity.class);
				startActivity(it);
				finish();
			}
		});
	}
	
	
	
	/**
	 * Reads the fields assigned in onCreate, so it is attached only after those lookups.
	 */
	class OnClickListenerLogin implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The checks compare the raw text, so whitespace-only input passes; an empty field
			// shows an alert and returns before the dialog appears.
			if(login_name.getText().toString().equals("")){
				ToastUtil.showAlert(activity, "登录名未填写");
				return;
			}
			if(login_pass.getText().toString().equals("")){
				ToastUtil.showAlert(activity, "密码未填写");
				return;
			}
			progressDialog.show();
			RequestParams params = new RequestParams(Constants.mainServer+"loginService");
			params.addBodyParameter("login_name",login_name.getText().toString());
			params.addBodyParameter("login_pass",login_pass.getText().toString());
			params.addBodyParameter("phone_type","0");
			x.http().post(params, new Callback.CommonCallback<String>() {
				
				@Override
				public void onSuccess(String result) {
					ReturnInfo returnInfo = ReturnInfo.getReturn(result);
					if(returnInfo.status.equals("ok")){
						try {
							// If parsing throws, nothing is saved; if push registration throws,
							// the user is already saved. In both cases the exception is logged and
							// the screen still finishes.
							User user = GsonUtil.fromJson(returnInfo.info, User.class);
							LoginUtil.saveLoginUser(user);
							LoginUtil.registPush(user.id,activity);
						} catch (Exception e) {
							LogPrint.printe(e);
						}
						finish();
					}else{
						ToastUtil.showShortMsg(activity, "登录失败，请检查");
					}
				}
				
				@Override
				public void onFinished() {
					// Dismissing here closes the dialog after success, error or cancellation
					// alike.
					progressDialog.dismiss();
				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
				}
				
				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}
			});
		}
	}
}
