/*
 * Builds the landlord's profile page: avatar, display name, verification label, and links to the
 * data, money, service, find and abort screens. load() fills the avatar, name and label from the
 * logged-in user and does nothing when no one is logged in. Switching to the tenant version and
 * logging out both store AppType as quest in the local database and call
 * activity.reSetType(false). Logout also clears the login first and then shows the main page.
 * Tapping the avatar opens a single-image picker whose result comes back to the activity under
 * request code 20.
 */
package com.fenvaro.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvaro.R;
import com.fenvaro.activity.AbortActivity;
import com.fenvaro.activity.FindActivity;
import com.fenvaro.activity.LandlordDataActivity;
import com.fenvaro.activity.LandlordMoneyActivity;
import com.fenvaro.activity.LandlordServiceActivity;
import com.fenvaro.activity.MainActivity;
import com.fenvaro.entity.SetMap;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.Xutils;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.xutils.ex.DbException;
import org.xutils.x;

public class LandlordMePage extends LinearLayout{
	
	MainActivity activity;

	LinearLayout linearLayout;
	public FrameLayout loginOut;
	FrameLayout changeType;
	TextView is_approve;
	
	public ImageView header;
	
	public LandlordMePage(Context context) {
		super(context);
		this.activity = (MainActivity)context;
		linearLayout = (LinearLayout)activity.mInflater.inflate(R.layout.page_landlord_me, null, false);
		loginOut = (FrameLayout)linearLayout.findViewById(R.id.loginOut);
		loginOut.setOnClickListener(new OnClickListenerLoginOut());
		changeType = (FrameLayout)linearLayout.findViewById(R.id.changeType);
		changeType.setOnClickListener(new OnClickListenerChangeType());
		is_approve = (TextView)linearLayout.findViewById(R.id.is_approve);
		
		header = (ImageView)linearLayout.findViewById(R.id.header);
		header.setOnClickListener(new OnClickListenerHeader());
		
		linearLayout.findViewById(R.id.find).setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, FindActivity.class);
				activity.startActivity(it);
			}});
		linearLayout.findViewById(R.id.abort).setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, AbortActivity.class);
				activity.startActivity(it);		
			}});
		linearLayout.findViewById(R.id.landlord_data).setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, LandlordDataActivity.class);
				activity.startActivity(it);
			}});
		linearLayout.findViewById(R.id.user_money).setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, LandlordMoneyActivity.class);
				activity.startActivity(it);
			}});
		linearLayout.findViewById(R.id.landlord_serivce).setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, LandlordServiceActivity.class);
				activity.startActivity(it);
			}});
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(linearLayout,layoutParams);
	}
	
	public void load(){
		if(!LoginUtil.isLogin()){
			return;
		}
		
		// Reads LoginUtil.getLoginUser() on each call rather than keeping a copy, so calling
		// load() again shows the current user; the avatar URL gets the !middle suffix appended.
		x.image().bind((ImageView)linearLayout.findViewById(R.id.header), LoginUtil.getLoginUser().header + "!middle");
		((TextView)linearLayout.findViewById(R.id.name)).setText(LoginUtil.getLoginUser().show_name_all);
		// Only is_approve equal to 1 shows the verified label; every other value shows unverified.
		if(LoginUtil.getLoginUser().is_approve == 1){
			is_approve.setText("已认证");
		}else{
			is_approve.setText("未认证");
		}
	}
	
	class OnClickListenerChangeType implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("切换");
			builder.setMessage("确认切换为房客版?");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					SetMap setMap = new SetMap("AppType", "quest");
					// If the save fails the error is only logged, and the activity is still
					// switched on the next line.
					try {
						Xutils.db.saveOrUpdate(setMap);
					} catch (DbException e) {
						LogPrint.printe(e);
					}
					activity.reSetType(false);
				}});
			builder.setNegativeButton("取消", null);
			builder.show();
		}}
	
	class OnClickListenerLoginOut implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("注销");
			builder.setMessage("确认注销?");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Login is cleared before the type is stored and the activity switched; the
					// main page and its button are shown last.
					LoginUtil.loginOut();
					SetMap setMap = new SetMap("AppType", "quest");
					try {
						Xutils.db.saveOrUpdate(setMap);
					} catch (DbException e) {
						LogPrint.printe(e);
					}
					activity.reSetType(false);
					activity.showView(activity.mainPage, activity.mainPageBtn);
				}});
			builder.setNegativeButton("取消", null);
			builder.show();
		}}
	
	
	class OnClickListenerHeader implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
	    	// whether show camera
	    	intent.putExtra("show_camera", true);
	    	// max select image amount
	    	intent.putExtra("max_select_count", 1);
	    	// select mode (single)
	    	intent.putExtra("select_count_mode", 0);
	    	
	    	// Started from the activity rather than this view, so the picked image is delivered to
	    	// MainActivity's onActivityResult with request code 20.
	    	activity.startActivityForResult(intent, 20);
		}}
	
}
