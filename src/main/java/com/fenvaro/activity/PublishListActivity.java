/*
 * Hub screen for a house listing being published: it shows one entry per publishing step and a
 * button that submits the listing for review or saves it. On each resume it reloads the house from
 * getHouseDetail. It then picks which step entries are visible from rent_type and the button label
 * from is_approve, and only after that wires the step entries to open their step activity with the
 * house as JSON. The confirm path posts to approveService and may route the user to
 * LandlordServiceActivity. The cancel button fetches the house again and opens its detail page.
 */
package com.fenvaro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvaro.R;
import com.fenvaro.entity.House;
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

public class PublishListActivity extends BaseActivity{

	/**
	 * Read from the intent once in onCreate and sent with every request on this screen.
	 */
	String house_id;
	House house;
	/**
	 * Last raw house JSON received; load compares against it to skip re-parsing an unchanged
	 * response.
	 */
	String json;

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_list);
		
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("正在保存");
		progressDialog.setMessage("请稍后");
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ok).setOnClickListener(new OnClickListenerSave());
		findViewById(R.id.cancel).setOnClickListener(new OnClickListenerHouse());
		
		try{
			house_id = getIntent().getStringExtra("house_id");
		}catch(Exception e){
			LogPrint.printe(e);
		}
	}

	/**
	 * Returns true when the user has at least one service flag equal to 1, or when the user is
	 * null, so a null user is never redirected to service setup.
	 */
	private boolean hasService(User user){
		if(user == null){
			return true;
		}
		if(user.service_food == 1 || user.service_airpord == 1 || user.service_car == 1 || user.service_gard == 1 || user.service_child ==1 || user.service_buy == 1 || user.service_medical == 1 || user.service_emigrant == 1 || user.service_property == 1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Binds each step entry, including step52, to a listener carrying its step number. In this
	 * class it is called only once a house has loaded, because every target screen receives that
	 * house.
	 */
	public void enableAll(){
		getFrameLayout(R.id.step1).setOnClickListener(new OnClickListenerGo(1));
		getFrameLayout(R.id.step2).setOnClickListener(new OnClickListenerGo(2));
		getFrameLayout(R.id.step3).setOnClickListener(new OnClickListenerGo(3));
		getFrameLayout(R.id.step4).setOnClickListener(new OnClickListenerGo(4));
		getFrameLayout(R.id.step5).setOnClickListener(new OnClickListenerGo(5));
		getFrameLayout(R.id.step52).setOnClickListener(new OnClickListenerGo(52));
		getFrameLayout(R.id.step6).setOnClickListener(new OnClickListenerGo(6));
	}

	/**
	 * Removing the listeners keeps the entries from opening a step with stale or missing house
	 * data while a reload is in flight.
	 */
	public void disableAll(){
		getFrameLayout(R.id.step1).setOnClickListener(null);
		getFrameLayout(R.id.step2).setOnClickListener(null);
		getFrameLayout(R.id.step3).setOnClickListener(null);
		getFrameLayout(R.id.step4).setOnClickListener(null);
		getFrameLayout(R.id.step5).setOnClickListener(null);
		getFrameLayout(R.id.step52).setOnClickListener(null);
		getFrameLayout(R.id.step6).setOnClickListener(null);
	}
	
	public void load(){
		// Entries are disabled before the request and re-enabled in onFinished, so they stay inert
		// until the response arrives.
		disableAll();
		RequestParams params = new RequestParams(Constants.mainServer + "getHouseDetail");
		params.addBodyParameter("house_id", house_id);
		x.http().post(params,new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				ReturnInfo returnInfo = ReturnInfo.getReturn(result);
				// json is null on the first load, so the first response is parsed. Later, an
				// identical info string returns early and leaves house and the layout as they
				// were, while onFinished still re-enables the entries.
				if(returnInfo.info.equals(json)){
					return;
				}
				json = returnInfo.info;
				try{
					house = GsonUtil.fromJson(json, House.class);
					// rent_type 0 shows step5 alone; any other value hides step5 and shows step52
					// and step6, so only one of the two paths is offered.
					if(house.rent_type == 0){
						getFrameLayout(R.id.step52).setVisibility(View.GONE);
						getFrameLayout(R.id.step6).setVisibility(View.GONE);
						getFrameLayout(R.id.step5).setVisibility(View.VISIBLE);
					}else{
						getFrameLayout(R.id.step52).setVisibility(View.VISIBLE);
						getFrameLayout(R.id.step6).setVisibility(View.VISIBLE);
						getFrameLayout(R.id.step5).setVisibility(View.GONE);
					}
					// is_approve 0 or 2 labels the button for submitting for review, and any other
					// value labels it for saving. OnClickListenerSave applies the same test to its
					// confirm message.
					if(house.is_approve == 0||house.is_approve == 2){
						getButton(R.id.ok).setText("提交审核");
					}else{
						getButton(R.id.ok).setText("保存");
					}
				}catch(Exception e){
					LogPrint.printe(e);
				}
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtil.showShortMsg(activity, "加载失败");
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}
			
			@Override
			public void onFinished() {
				// house stays non-null after any successful parse in this or an earlier load, so a
				// failed reload still re-enables the entries with the last good house.
				if(house != null){
					enableAll();
				}
			}
		});
	}

	@Override
	public void onResume() {
		// Loading here rather than in onCreate refreshes the screen each time a step activity
		// returns.
		load();
		super.onResume();
	}

	class OnClickListenerHouse implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			//进入房源详情页面
			RequestParams params = new RequestParams(Constants.mainServer + "getHouseDetail");
			params.addBodyParameter("house_id", house_id);
			x.http().post(params,new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					ReturnInfo returnInfo = ReturnInfo.getReturn(result);
					// Fetched afresh into a local variable, so the detail page gets the server's
					// current copy without replacing the field used by the step entries.
					String rs = returnInfo.info;
					try{
						House house = GsonUtil.fromJson(rs, House.class);
						Intent it = new Intent(activity,HouseDetailActivity.class);
						it.putExtra("house", GsonUtil.toJson(house));
						startActivity(it);
					}catch(Exception e){
						LogPrint.printe(e);
					}
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					ToastUtil.showShortMsg(activity, "加载失败");
				}
				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}
				@Override
				public void onFinished() {
				}
			});
		}
	}

	class OnClickListenerGo implements View.OnClickListener{
		int step;

		public OnClickListenerGo(int step){
			this.step = step;
		}

		@Override
		public void onClick(View v) {
			// Each step opens its own activity but gets the same payload: the whole house
			// serialised under the "house" extra.
			Intent it = null;
			switch(step){
			case 1:
				it = new Intent(activity,PublishStep1Activity.class);
				it.putExtra("house", GsonUtil.toJson(house));
				break;
			case 2:
				it = new Intent(activity,PublishStep2Activity.class);
				it.putExtra("house", GsonUtil.toJson(house));
				break;
			case 3:
				it = new Intent(activity,PublishStep3Activity.class);
				it.putExtra("house", GsonUtil.toJson(house));
				break;
			case 4:
				it = new Intent(activity,PublishStep4Activity.class);
				it.putExtra("house", GsonUtil.toJson(house));
				break;
			case 5:
				it = new Intent(activity,PublishStep5Activity.class);
				it.putExtra("house", GsonUtil.toJson(house));
				break;
			case 52:
				it = new Intent(activity,PublishStep5_2Activity.class);
				it.putExtra("house", GsonUtil.toJson(house));
				break;
			case 6:
				it = new Intent(activity,PublishStep6Activity.class);
				it.putExtra("house", GsonUtil.toJson(house));
				break;
			}
			startActivity(it);
		}
	}

	class OnClickListenerSave implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Ignores clicks until a house has loaded, since the confirm message depends on its
			// is_approve.
			if(house == null) return;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("注意");
			if(house.is_approve == 0||house.is_approve == 2){
				builder.setMessage("确认提交审核?");
			}else{
				builder.setMessage("确认保存?");
			}
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					progressDialog.show();
					RequestParams params = new RequestParams(Constants.mainServer + "approveService");
					params.addBodyParameter("house_id", house_id);
					// Sends only the house id plus the logged-in user's id and token; no edited
					// house fields go with this request.
					params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
					params.addBodyParameter("token",LoginUtil.getLoginUser().token);
					x.http().post(params,new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							ReturnInfo returnInfo = ReturnInfo.getReturn(result);
							if(returnInfo.status.equals("ok")){
								// After a successful submit, a landlord with no service flag set
								// is sent to LandlordServiceActivity; in both cases this screen
								// then closes.
								if(!hasService(LoginUtil.getLoginUser())){
									Intent it = new Intent(activity,LandlordServiceActivity.class);
									startActivity(it);
								}
								finish();
							}else{
								ToastUtil.showShortMsg(activity, "保存失败");
							}
						}
						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							ToastUtil.showShortMsg(activity, "保存失败");
						}
						@Override
						public void onCancelled(Callback.CancelledException cex) {
						}
						@Override
						public void onFinished() {
							// Dismisses the progress dialog shown on confirm, whichever way the
							// request ends.
							progressDialog.dismiss();
						}
					});
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
	}
}
