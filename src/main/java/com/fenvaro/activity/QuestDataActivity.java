/*
 * Shows the logged-in user's profile for editing and saves it back. onCreate posts the stored id
 * and token to getUserData. On an ok reply the returned JSON replaces the stored login user, and
 * that stored user then fills the text fields, the sex radio buttons and the header image. The
 * save listener copies the fields back onto the stored user, derives the display names, posts the
 * whole user as JSON with the same id and token, and stores it locally only after the server
 * answers ok.
 */
package com.fenvaro.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.fenvaro.R;
import com.fenvaro.entity.User;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.StringUtils;
import com.fenvaro.util.ToastUtil;
import com.fenvaro.util.Xutils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class QuestDataActivity extends BaseActivity {
	
	/**
	 * Created once in onCreate and shown only while the save request runs; the save callback's
	 * onFinished dismisses it whether the request succeeds or fails.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quest_data);
		

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("正在保存");
		progressDialog.setMessage("请稍后");
		
		getButton(R.id.save).setOnClickListener(new OnClickListenerSave());
		
		RequestParams params = new RequestParams(Constants.mainServer + "getUserData");
		params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
		params.addBodyParameter("token", LoginUtil.getLoginUser().token);
		x.http().post(params, new Callback.CommonCallback<String>(){
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				
			}
			@Override
			public void onFinished() {
				
			}
			@Override
			public void onSuccess(String arg0) {
				// Only a reply with status ok changes anything; errors, cancels and other statuses
				// leave the fields as the layout defines them.
				ReturnInfo returnInfo = ReturnInfo.getReturn(arg0);
				if(returnInfo.status.equals("ok")){
					
					// 存储数据
					try {
						// If parsing or saving fails, the error is only logged and the form is
						// filled from whatever user LoginUtil already held.
						LoginUtil.saveLoginUser(GsonUtil.fromJson(returnInfo.info,User.class));
					}catch(Exception e){
						LogPrint.printe(e);
					}
					
					User user = LoginUtil.getLoginUser();
					
					getEditText(R.id.nick_name).setText(user.nick_name);
					getEditText(R.id.true_name).setText(user.true_name);
					getEditText(R.id.id_card).setText(user.id_card);
					getEditText(R.id.email).setText(user.email);
					getEditText(R.id.phone).setText(user.phone);
					getEditText(R.id.qq).setText(user.qq);
					getEditText(R.id.weixin).setText(user.weixin);
					// Only 0 selects the woman button; any other value selects man, matching the
					// save side, which writes 0 or 1.
					if(user.sex == 0){
						getRadioButton(R.id.woman).setChecked(true);
					}else{
						getRadioButton(R.id.man).setChecked(true);
					}
					
					// The header path gets the !middle suffix appended before it is bound to the
					// image view.
					x.image().bind(
							getImageView(R.id.header), 
							user.header+"!middle",
							Xutils.imageOptions);
					
					// Only the contact field the account was not registered with stays editable: a
					// login type of 邮箱 locks email and frees phone, and any other type locks phone
					// and frees email.
					if("邮箱".equals(user.login_type)){
						getEditText(R.id.email).setEnabled(false);
						getEditText(R.id.phone).setEnabled(true);
					}else{
						getEditText(R.id.email).setEnabled(true);
						getEditText(R.id.phone).setEnabled(false);
					}
					
				}
			}
		});
	}
	
	class OnClickListenerSave implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			
			// The edits are written onto the user returned by LoginUtil before the server replies;
			// the local store is only written again on an ok reply.
			final User user = LoginUtil.getLoginUser();
			user.nick_name = getEditText(R.id.nick_name).getText().toString();
			user.true_name = getEditText(R.id.true_name).getText().toString();
			user.id_card = getEditText(R.id.id_card).getText().toString();
			user.email = getEditText(R.id.email).getText().toString();
			user.phone = getEditText(R.id.phone).getText().toString();
			user.qq = getEditText(R.id.qq).getText().toString();
			user.weixin = getEditText(R.id.weixin).getText().toString();
			// 性别
			if(getRadioButton(R.id.woman).isChecked()){
				user.sex = 0;
			}else{
				user.sex = 1;
			}
			
			// Display name priority is a non-empty nick name, else a non-empty true name, else the
			// login name; for example nick "" and true "Li" give show_name_all "Li".
			if(user.nick_name != null && !user.nick_name.equals("")){
				user.show_name_all = user.nick_name;
			}else if(user.true_name != null && !user.true_name.equals("")){
				user.show_name_all = user.true_name;
			}else{
				user.show_name_all = user.login_name;
			}
			// show_name is the short form of show_name_all, passed through StringUtils.limitString
			// with a limit of 8.
			user.show_name = StringUtils.limitString(8, user.show_name_all);
			
			progressDialog.show();
			
			RequestParams params = new RequestParams(Constants.mainServer + "saveQuestData");
			// The full user object is sent as JSON under userStr, alongside the id and token that
			// identify the session.
			params.addBodyParameter("userStr", GsonUtil.toJson(user));
			params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
			params.addBodyParameter("token", LoginUtil.getLoginUser().token);
			x.http().post(params, new Callback.CommonCallback<String>(){
				@Override
				public void onCancelled(Callback.CancelledException arg0) {
					
				}
				@Override
				public void onError(Throwable arg0, boolean arg1) {
					ToastUtil.showShortMsg(activity, "保存失败");
				}
				@Override
				public void onFinished() {
					progressDialog.dismiss();
				}
				@Override
				public void onSuccess(String arg0) {
					ReturnInfo returnInfo = ReturnInfo.getReturn(arg0);
					// On any status other than ok nothing is shown and the screen stays open with
					// the edits.
					if(returnInfo.status.equals("ok")){
						LoginUtil.saveLoginUser(user);
						finish();
					}
				}
			});
		}
		
	}

}
