/*
 * Lets the user tick the house's amenities and surrounding facilities for a listing being
 * published, then saves the ticks and moves on to the next step. The house arrives as JSON in the
 * "house" extra, and the same extra carries it to whichever screen follows. On create,
 * AsyncTaskLoad fetches two dictionary lists and builds one checkbox per entry, tagged with the
 * entry's id and pre-checked from the house's saved id strings. The save listener reads the ticks
 * back from those same two grids, so it relies on every child there being a checkbox whose tag
 * holds an id.
 */
package com.fenvaro.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.Dict;
import com.fenvaro.entity.House;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.StringUtils;
import com.fenvaro.util.ToastUtil;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PublishStep4Activity extends BaseActivity {

	ProgressDialog progressDialog;
	House house;
	/**
	 * Filled by AsyncTaskLoad on a background thread and read in onProgressUpdate; they stay null
	 * when either fetch fails.
	 */
	List<Dict> houseSet;
	List<Dict> aroundSet;
	GridLayout houseSetContainer;
	GridLayout aroundSetContainer;
	StateListDrawable drawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_step4);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				PublishStep4Activity.this.finish();
			}});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Cancel steps back to step 3 and hands over the current house so that screen can
				// show its values again.
				Intent it = new Intent(activity,PublishStep3Activity.class);
				it.putExtra("house", GsonUtil.toJson(house));
				startActivity(it);
				PublishStep4Activity.this.finish();
				}});
		
		houseSetContainer = (GridLayout) findViewById(R.id.houseSetContainer);
		aroundSetContainer = (GridLayout) findViewById(R.id.aroundSetContainer);
		
		// Shown when a save starts and dismissed in the save callback's onFinished.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("正在保存");
		progressDialog.setMessage("请稍后");
		
		getButton(R.id.ok).setOnClickListener(new OnClickListenerSave());
		try{
			house = GsonUtil.fromJson(getIntent().getStringExtra("house"), House.class);
		}catch(Exception e){
			// A missing or unreadable extra is only logged here; the screen still goes on to load.
			LogPrint.printe(e);
		}
		// THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of queueing
		// behind them on the default serial executor.
		new AsyncTaskLoad().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	class AsyncTaskLoad extends AsyncTask<String, String, String>{
		/**
		 * Both dictionaries are fetched one after the other with blocking posts on this background
		 * thread. Any failure is only printed, and no checkbox is built.
		 */
		protected String doInBackground(String... params) {
			try {
				RequestParams requestParams = new RequestParams(Constants.mainServer + "getDictService");
		        requestParams.addBodyParameter("dictName","dict_house_set");
				String result = x.http().postSync(requestParams, String.class);
				
				ReturnInfo returnInfo = ReturnInfo.getReturn(result);
				houseSet = GsonUtil.fromJson(returnInfo.info, new TypeToken<List<Dict>>() {}.getType());
				
				
				RequestParams requestParams1 = new RequestParams(Constants.mainServer + "getDictService");
				requestParams1.addBodyParameter("dictName","dict_around_set");
				String result1 = x.http().postSync(requestParams1, String.class);
				
				returnInfo = ReturnInfo.getReturn(result1);
				aroundSet = GsonUtil.fromJson(returnInfo.info, new TypeToken<List<Dict>>() {}.getType());
				
			} catch (Throwable e) {e.printStackTrace(); return null;}
			// Checkboxes are built in onProgressUpdate, which runs on the UI thread, once both
			// fetches above succeeded.
			publishProgress();
			return null;
		}
		protected void onProgressUpdate(String... value) {
			for(int i=0;i<houseSet.size();i++){
				CheckBox box = (CheckBox)makeView(R.layout.widget_check_box);
				box.setText(houseSet.get(i).name);
				
				box.setTag(houseSet.get(i).id);
				// A box is pre-checked when its id is one of the ids in the saved comma-separated
				// string for this house.
				if(StringUtils.containsId(house.house_set_id, houseSet.get(i).id)){
					box.setChecked(true);
				}
				
				houseSetContainer.addView(box);
				// Each box is made 110 dp wide, converted to pixels for the screen density, so the
				// boxes line up in the grid.
				box.getLayoutParams().width=DensityUtil.dip2px(110);
			}
			for(int i=0;i<aroundSet.size();i++){
				CheckBox box = (CheckBox)makeView(R.layout.widget_check_box);
				box.setText(aroundSet.get(i).name);
				
				box.setTag(aroundSet.get(i).id);
				if(StringUtils.containsId(house.around_set_id, aroundSet.get(i).id)){
					box.setChecked(true);
				}
				
				aroundSetContainer.addView(box);
				box.getLayoutParams().width=DensityUtil.dip2px(110);
			}
		}
	}
	
	class OnClickListenerSave implements View.OnClickListener{
		public void onClick(View view) {
			progressDialog.show();
			// The id string is rebuilt from scratch on every save; ticks on ids 3 and 7 give
			// "3,7," and the trailing comma is then cut to "3,7".
			house.house_set_id = "";
			for(int i=0;i<houseSetContainer.getChildCount();i++){
				CheckBox box = (CheckBox)houseSetContainer.getChildAt(i);
				if(box.isChecked()){
					house.house_set_id += box.getTag().toString() +",";
				}
			}
			// With nothing ticked the string stays empty, and the length check keeps substring
			// from running on it.
			if(house.house_set_id.length()>0)house.house_set_id = house.house_set_id.substring(0, house.house_set_id.length()-1);
			
			house.around_set_id = "";
			for(int i=0;i<aroundSetContainer.getChildCount();i++){
				CheckBox box = (CheckBox)aroundSetContainer.getChildAt(i);
				if(box.isChecked()){
					house.around_set_id += box.getTag().toString() +",";
				}
			}
			if(house.around_set_id.length()>0)house.around_set_id = house.around_set_id.substring(0, house.around_set_id.length()-1);
			
			RequestParams requestParams = new RequestParams(Constants.mainServer + "publishStep4Service");
	        requestParams.addBodyParameter("user_id",LoginUtil.getLoginUser().id);
	        requestParams.addBodyParameter("token",LoginUtil.getLoginUser().token);
	        // The whole house is sent as JSON, so values set in earlier steps go to the server
	        // again along with the new id strings.
	        requestParams.addBodyParameter("houseStr", GsonUtil.toJson(house));
	        x.http().post(requestParams, new Callback.CommonCallback<String>() {
	            public void onSuccess(String result) {
	                ReturnInfo returnInfo = ReturnInfo.getReturn(result);
	                // Any other status keeps the user on this screen and shows no message.
	                if(returnInfo.status.equals("ok")){
	                	// rent_type 0 leads to PublishStep5Activity; any other value leads to
	                	// PublishStep5_2Activity, the screen that lists single rooms.
	                	if(house.rent_type == 0){
	                		Intent it = new Intent(activity,PublishStep5Activity.class);
		    				it.putExtra("house", GsonUtil.toJson(house));
		    				startActivity(it);
	                	}else{
	                		Intent it = new Intent(activity,PublishStep5_2Activity.class);
		    				it.putExtra("house", GsonUtil.toJson(house));
		    				startActivity(it);
	                	}
	    				PublishStep4Activity.this.finish();
	                }
	            }
	            public void onError(Throwable ex, boolean isOnCallback) {
	            	ToastUtil.showShortMsg(activity, "保存失败");
	            }
	            public void onCancelled(Callback.CancelledException cex) {}
	            // Dismissing here rather than in onSuccess or onError closes the dialog however
	            // the request ends.
	            public void onFinished() {
	            	progressDialog.dismiss();
	            	}
	        });
		}
	}
}
