/*
 * Shows and edits the deposit and policy percentages and a written rule for a house, then saves
 * them in one post. Each of the four buttons shows its value as text such as "60%" and takes a new
 * one from a dialog built by OnClickListenerPersent; the save listener parses that text back into
 * the house. Front money is stored on the house as a fraction (0.6 for "60%") while the policy
 * values are stored as whole percents. The rule text is edited in RuleWriteActivtiy and comes back
 * through onActivityResult under request code 100.
 */
package com.fenvaro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvaro.R;
import com.fenvaro.entity.House;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PublishStep6Activity extends BaseActivity {

	House house;
	Button front_money_short;
	Button front_money_long;
	Button policy_short;
	Button policy_long;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_step6);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				PublishStep6Activity.this.finish();
			}});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Cancel steps back to the room list of step 5 and hands over the current house.
				Intent it = new Intent(activity,PublishStep5_2Activity.class);
				it.putExtra("house", GsonUtil.toJson(house));
				startActivity(it);
				PublishStep6Activity.this.finish();
			}});
		getView(R.id.rule).setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Intent it = new Intent(activity,RuleWriteActivtiy.class);
				it.putExtra("rule", house.rule);
				// Request code 100 is the one onActivityResult checks before taking the returned
				// rule.
				startActivityForResult(it, 100);
			}});
		
		front_money_short = getButton(R.id.front_money_short);
		// The argument sets the lower end of the offered range; 50 gives the choices 100% down to
		// 60%.
		front_money_short.setOnClickListener(new OnClickListenerPersent(50));
		
		front_money_long = getButton(R.id.front_money_long);
		front_money_long.setOnClickListener(new OnClickListenerPersent(20));
		
		policy_short = getButton(R.id.policy_short);
		policy_short.setOnClickListener(new OnClickListenerPersent(30));
		
		policy_long = getButton(R.id.policy_long);
		policy_long.setOnClickListener(new OnClickListenerPersent(60));
		
		try{
			house = GsonUtil.fromJson(getIntent().getStringExtra("house"), House.class);
		}catch(Exception e){
			LogPrint.printe(e);
		}
		getButton(R.id.ok).setOnClickListener(new OnClickListenerSave());
		
		// load reads the house fields, so it runs only after the house has been parsed above.
		load();
	}
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK && requestCode == 100){
			// A result other than RESULT_OK leaves the earlier rule in place.
			house.rule = data.getStringExtra("rule");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void load(){
		// The stored fraction is multiplied by 100 and cut to an int, so 0.2 shows as "20%".
		front_money_short.setText((int)(house.front_money_short*100.0) + "%");
		front_money_long.setText((int)(house.front_money_long*100.0) + "%");
		policy_short.setText(house.policy_short + "%");
		policy_long.setText(house.policy_long + "%");
	}
	
	
	class OnClickListenerPersent implements View.OnClickListener{
		
		int mini;
		public OnClickListenerPersent(int mini){
			this.mini = mini;
		}
		public void onClick(final View btn) {
			// Choices step down by 10 from 100%, and (100-mini)/10 sets how many: mini 20 gives 8
			// items, 100% to 30%, and mini 60 gives 4 items, 100% to 70%.
			final String[] strs = new String[(100-mini)/10];
			for(int i=0;i<(100-mini)/10;i++){
				strs[i] = String.valueOf(100-i*10) + "%";
			}
			new AlertDialog.Builder(activity).setTitle("百分比")
		    .setItems(strs, new DialogInterface.OnClickListener() {
		        // Picking only changes the button's text; the house takes the value from that text
		        // when saving.
		        public void onClick(DialogInterface dialog, int which) {
		        	((Button)btn).setText(strs[which]);
		        }
		    })
		    .show();
		}
	}
	class OnClickListenerSave implements View.OnClickListener{
		public void onClick(View view) {
			// Stripping "%" and dividing by 100 turns "60%" into 0.6, the same form load()
			// multiplies back.
			house.front_money_short = Double.parseDouble(front_money_short.getText().toString().replace("%", ""))/100;
			house.front_money_long = Double.parseDouble(front_money_long.getText().toString().replace("%", ""))/100;
			// Policy values are kept as whole numbers, so "30%" is stored as 30.
			house.policy_short = Integer.parseInt(policy_short.getText().toString().replace("%", ""));
			house.policy_long = Integer.parseInt(policy_long.getText().toString().replace("%", ""));
			RequestParams requestParams = new RequestParams(Constants.mainServer + "publishStep6Service");
	        requestParams.addBodyParameter("user_id",LoginUtil.getLoginUser().id);
	        requestParams.addBodyParameter("token",LoginUtil.getLoginUser().token);
	        requestParams.addBodyParameter("houseStr", GsonUtil.toJson(house));
	        x.http().post(requestParams, new Callback.CommonCallback<String>() {
	            public void onSuccess(String result) {
	                ReturnInfo returnInfo = ReturnInfo.getReturn(result);
	                if(returnInfo.status.equals("ok")){
	                	// On success the screen only closes; no next step is opened here, and a
	                	// non-ok status keeps the user here with no message.
	                	PublishStep6Activity.this.finish();
	                }
	            }
	            public void onError(Throwable ex, boolean isOnCallback) {
	            	ToastUtil.showShortMsg(activity, "保存失败");
	            }
	            public void onCancelled(Callback.CancelledException cex) {}
	            public void onFinished() {}
	        });

		}
	}
}
