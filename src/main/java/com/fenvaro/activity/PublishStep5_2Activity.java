/*
 * Lists the rooms already saved for a house and lets the user add a room or open one before moving
 * on to step 6. On every resume, load() posts the house id and rebuilds the room rows from the
 * answer, so rooms added or edited in PublishAddActivity appear on return. The last answer text is
 * kept in json so that an unchanged answer skips the rebuild. Both add buttons first post to
 * publishAddPreService and pass its info on as the room for PublishAddActivity, while tapping a
 * row passes that existing room instead.
 */
package com.fenvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.House;
import com.fenvaro.entity.Room;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.ToastUtil;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PublishStep5_2Activity extends BaseActivity {

	House house;
	LinearLayout imgContainer;
	List<Room> roomList;
	/**
	 * Raw info text of the last room list rendered; compared with each new answer in load().
	 */
	String json;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_step5_2);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				PublishStep5_2Activity.this.finish();
			}});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Cancel steps back to step 4 and hands over the current house.
				Intent it = new Intent(activity,PublishStep4Activity.class);
				it.putExtra("house", GsonUtil.toJson(house));
				startActivity(it);
				PublishStep5_2Activity.this.finish();
				}});
		try{
			house = GsonUtil.fromJson(getIntent().getStringExtra("house"), House.class);
		}catch(Exception e){
			LogPrint.printe(e);
		}
		
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// roomList stays null until a load succeeds, so the check only blocks once an
				// empty list has been received; while it is null the user can go on.
				if(roomList!=null && roomList.size()==0){
					ToastUtil.showShortMsg(activity, "至少要有一个单间");
				}else{
					Intent it = new Intent(activity, PublishStep6Activity.class);
					it.putExtra("house", GsonUtil.toJson(house));
					startActivity(it);
					PublishStep5_2Activity.this.finish();
				}
			}
		});
		// Both buttons share one listener and behave the same.
		findViewById(R.id.add).setOnClickListener(new OnClickListenerAdd());
		findViewById(R.id.addNew).setOnClickListener(new OnClickListenerAdd());
		try{
			house = GsonUtil.fromJson(getIntent().getStringExtra("house"), House.class);
		}catch(Exception e){
			LogPrint.printe(e);
		}

		imgContainer = (LinearLayout)findViewById(R.id.imgContainer);
	}
	
	public void load(){
		RequestParams requestParams = new RequestParams(Constants.mainServer + "getRoomListByHouse");
		requestParams.addBodyParameter("house_id",house.id);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
            	ReturnInfo returnInfo = ReturnInfo.getReturn(result);
            	// An answer identical to the one already rendered leaves the current rows in
            	// place.
            	if(returnInfo.info.equals(json))return;
            	json = returnInfo.info;
            	
    			try{
    				roomList = GsonUtil.fromJson(json, new TypeToken<List<Room>>() {}.getType());
    				// Old rows are removed first, so each load replaces the list rather than
    				// appending to it.
    				imgContainer.removeAllViews();
    				for(int i=0;i<roomList.size();i++){
    					Room room = roomList.get(i);
     					LinearLayout roomView = (LinearLayout)mInflater.inflate(R.layout.item_public_step5_2_activity_room,null);
    					((TextView)roomView.findViewById(R.id.name)).setText(room.name);
    					// Each row gets its own listener that holds that row's Room.
    					roomView.setOnClickListener(new OnClickListenerRoom(room));
    					
    					imgContainer.addView(roomView);
    				}
    				// An empty list hides the scroll view and shows newLayout instead; any rooms
    				// reverse this.
    				if(roomList.size()==0){
    					getView(R.id.imgScrollView).setVisibility(View.GONE);
    					getView(R.id.newLayout).setVisibility(View.VISIBLE);
    				}else{
    					getView(R.id.imgScrollView).setVisibility(View.VISIBLE);
    					getView(R.id.newLayout).setVisibility(View.GONE);
    				}
    			}catch(Exception e){
    				// Forget the text, so that the next resume renders the same answer again.
    				json = null;
    				ToastUtil.showShortMsg(activity, "加载失败");
    			}
           }
            public void onError(Throwable ex, boolean isOnCallback) {
            	ToastUtil.showShortMsg(activity, "加载失败");
            }
            public void onCancelled(Callback.CancelledException cex) {}
            public void onFinished() {}
        });
	}
	
	public void onResume(){
		// Loading here, not in onCreate, refreshes the list each time the user returns from adding
		// or editing a room.
		load();
		super.onResume();
	}
	
	
	class OnClickListenerAdd implements View.OnClickListener{
		public void onClick(View view) {
			RequestParams requestParams = new RequestParams(Constants.mainServer + "publishAddPreService");
	        x.http().post(requestParams, new Callback.CommonCallback<String>() {
	            public void onSuccess(String result) {
	            	ReturnInfo returnInfo = ReturnInfo.getReturn(result);
	    			if(returnInfo.status.equals("ok")){
	    				Intent it = new Intent(activity, PublishAddActivity.class);
		    			// The server's info text is passed on as the room string as it stands,
		    			// without being parsed here.
		    			it.putExtra("room",returnInfo.info);
						it.putExtra("house", GsonUtil.toJson(house));
	    				startActivity(it);
	    			}
	            }
	            public void onError(Throwable ex, boolean isOnCallback) {
	            	ToastUtil.showShortMsg(activity, "添加失败");
	            }
	            public void onCancelled(Callback.CancelledException cex) {}
	            public void onFinished() {}
	        });
		}
	}
	/**
	 * Opens the editor for one existing room, sent as JSON together with the house.
	 */
	class OnClickListenerRoom implements View.OnClickListener{
		Room room;
		public OnClickListenerRoom(Room room){
			this.room = room;
		}
		public void onClick(View view) {
			Intent it = new Intent(activity, PublishAddActivity.class);
			it.putExtra("house", GsonUtil.toJson(house));
			it.putExtra("room",GsonUtil.toJson(room));
			startActivity(it);
		}
	}
}
