/*
 * Builds the tenant "me" page inside MainActivity. It inflates page_quest_me into itself and wires
 * its rows to the profile, collection, find and about screens, to an avatar picker, to a switch to
 * the landlord app type, and to log-out. load fills the avatar and name from the stored login user
 * and returns early when nobody is logged in, so the page keeps its old content until load runs
 * again. Both confirm dialogs write the AppType row in the local DB and then call
 * MainActivity.reSetType; log-out also shows the main page.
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
import com.fenvaro.activity.CollectionActivity;
import com.fenvaro.activity.FindActivity;
import com.fenvaro.activity.MainActivity;
import com.fenvaro.activity.QuestDataActivity;
import com.fenvaro.entity.SetMap;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.Xutils;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The tenant profile page, the twin of LandlordMePage.
 */
public class QuestMePage extends LinearLayout{
	
	/**
	 * The constructor casts its context, so the page must be created by a MainActivity; any other
	 * context throws ClassCastException.
	 */
	MainActivity activity;

	LinearLayout linearLayout;
	public FrameLayout loginOut;
	FrameLayout changeType;
	
	public ImageView header;
	
	public QuestMePage(Context context) {
		super(context);
		this.activity = (MainActivity)context;
		// Inflated with no parent and then added below with MATCH_PARENT on both axes, so the
		// layout root's own size attributes are replaced.
		linearLayout = (LinearLayout)activity.mInflater.inflate(R.layout.page_quest_me, null, false);
		loginOut = (FrameLayout)linearLayout.findViewById(R.id.loginOut);
		loginOut.setOnClickListener(new OnClickListenerLoginOut());
		changeType = (FrameLayout)linearLayout.findViewById(R.id.changeType);
		changeType.setOnClickListener(new OnClickListenerChangeType());
		
		header = (ImageView)linearLayout.findViewById(R.id.header);
		header.setOnClickListener(new OnClickListenerHeader());
		
		// Each of these four rows starts its screen with no extras and waits for no result.
		linearLayout.findViewById(R.id.quest_data).setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, QuestDataActivity.class);
				activity.startActivity(it);
			}});
		linearLayout.findViewById(R.id.myCollection).setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, CollectionActivity.class);
				activity.startActivity(it);
			}});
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
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(linearLayout,layoutParams);
	}
	
	public void load(){
		// With no login user, the avatar and name keep what they showed before.
		if(!LoginUtil.isLogin()){
			return;
		}
		
		// getLoginUser parses the stored row on each call, so this line and the next each read a
		// separate copy; the suffix is appended to the stored header address as it is.
		x.image().bind(header, LoginUtil.getLoginUser().header + "!middle");
		((TextView)linearLayout.findViewById(R.id.name)).setText(LoginUtil.getLoginUser().show_name_all);
	}
	
	class OnClickListenerChangeType implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Confirming only changes the app type; unlike log-out, the login stays.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("切换");
			builder.setMessage("确认切换为房东版?");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					SetMap setMap = new SetMap("AppType", "landlord");
					try {
						// saveOrUpdate overwrites the single AppType row, since name is its key. A
						// DB failure is only logged, and reSetType still runs.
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
					// The login row is deleted before the rebuild, so isLogin is already false
					// when reSetType runs.
					LoginUtil.loginOut();
					// Log-out always sets the app type back to the tenant side.
					SetMap setMap = new SetMap("AppType", "quest");
					try {
						Xutils.db.saveOrUpdate(setMap);
					} catch (DbException e) {
						LogPrint.printe(e);
					}
					activity.reSetType(false);
					// After the rebuild, switches MainActivity to its main page and that page's
					// button.
					activity.showView(activity.mainPage, activity.mainPageBtn);
				}});
			builder.setNegativeButton("取消", null);
			builder.show();
		}}
	
	
	class OnClickListenerHeader implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
	    	// Offers the camera beside the gallery and allows one image; select_count_mode is
	    	// passed as 0.
	    	intent.putExtra("show_camera", true);
	    	intent.putExtra("max_select_count", 1);
	    	intent.putExtra("select_count_mode", 0);
	    	// The result goes to MainActivity.onActivityResult (request 20).
	    	activity.startActivityForResult(intent, 20);
		}}
	
}
