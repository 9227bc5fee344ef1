/*
 * Lets the signed-in user see and change which services they offer. On open, load fetches the user
 * record from the server, stores it as the login user, and ticks the matching checkboxes. The ok
 * button turns five checkboxes into 1/0 flags on the login user and posts the whole user as JSON.
 * Four rows open separate service screens, and back and cancel just close. Both requests send the
 * stored user id and token, and errors or cancellations are silently ignored.
 */
package com.fenvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvaro.R;
import com.fenvaro.entity.User;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LandlordServiceActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landlord_service);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getView(R.id.service_food).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity,ServiceFoodActivity.class);
				startActivity(it);
			}
		});
		
		
		getView(R.id.service_airpord).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity,ServiceAirpordActivity.class);
				startActivity(it);
			}
		});
		

		getView(R.id.service_car).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity,ServiceCarActivity.class);
				startActivity(it);
			}
		});
		
		

		getView(R.id.service_gard).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity,ServiceGardActivity.class);
				startActivity(it);
			}
		});
		
		
		
		
		getView(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final User user = LoginUtil.getLoginUser();
				// Each checkbox maps to an int flag, checked giving 1 and unchecked 0; for
				// example, only child ticked yields service_child=1 and the other four flags 0.
				if(getCheckBox(R.id.service_child).isChecked()){
					user.service_child=1;
				}else{
					user.service_child=0;
				}
				if(getCheckBox(R.id.service_buy).isChecked()){
					user.service_buy=1;
				}else{
					user.service_buy=0;
				}
				if(getCheckBox(R.id.service_medical).isChecked()){
					user.service_medical=1;
				}else{
					user.service_medical=0;
				}
				if(getCheckBox(R.id.service_emigrant).isChecked()){
					user.service_emigrant=1;
				}else{
					user.service_emigrant=0;
				}
				if(getCheckBox(R.id.service_property).isChecked()){
					user.service_property=1;
				}else{
					user.service_property=0;
				}
				// The id and token are read again from LoginUtil rather than from the edited user,
				// so they come from whatever the store returns at this moment.
				RequestParams params = new RequestParams(Constants.mainServer+"saveUserServiceService");
				params.addBodyParameter("user_id",LoginUtil.getLoginUser().id);
				params.addBodyParameter("token",LoginUtil.getLoginUser().token);
				// The whole user object, not just the five flags, is serialized under userStr.
				params.addBodyParameter("userStr",GsonUtil.toJson(user));
				x.http().post(params, new Callback.CommonCallback<String>() {
					
					@Override
					public void onSuccess(String result) {
						ReturnInfo returnInfo = ReturnInfo.getReturn(result);
						// The edited user is saved locally and the screen closed only when the
						// server answers "ok"; any other status leaves the screen open with no
						// message.
						if(returnInfo.status.equals("ok")){
							LoginUtil.saveLoginUser(user);
							finish();
						}
					}
					
					@Override
					public void onFinished() {
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}
					
					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}
				});
			}
		});
		// Called after every listener is attached, so the boxes can be toggled before the response
		// arrives, and the response's ticks are then applied on top.
		load();
	}
	
	private void load() {
		RequestParams params = new RequestParams(Constants.mainServer+"getUserData");
		params.addBodyParameter("user_id",LoginUtil.getLoginUser().id);
		params.addBodyParameter("token",LoginUtil.getLoginUser().token);
		x.http().post(params, new Callback.CommonCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				ReturnInfo returnInfo = ReturnInfo.getReturn(result);
				if(returnInfo.status.equals("ok")){
					try {
						// A parse failure is caught below and logged, leaving every checkbox as it
						// was.
						User user = GsonUtil.fromJson(returnInfo.info,User.class);
						LoginUtil.saveLoginUser(user);
						// The boxes are filled from what the store returns after saving, not
						// directly from the parsed object.
						user = LoginUtil.getLoginUser();
						// Only a value of 1 ticks a box; 0 or any other value leaves it as the
						// layout or the user set it, because nothing here unticks.
						if(user.service_child==1){
							getCheckBox(R.id.service_child).setChecked(true);
						}
						if(user.service_buy==1){
							getCheckBox(R.id.service_buy).setChecked(true);
						}
						if(user.service_medical==1){
							getCheckBox(R.id.service_medical).setChecked(true);
						}
						if(user.service_emigrant==1){
							getCheckBox(R.id.service_emigrant).setChecked(true);
						}
						if(user.service_property==1){
							getCheckBox(R.id.service_property).setChecked(true);
						}
					} catch (Exception e) {
						LogPrint.printe(e);
					}
				}
			}
			
			@Override
			public void onFinished() {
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
