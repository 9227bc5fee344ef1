/*
 * Shows the landlord's house listings with paging, pull-to-refresh and an empty state, and is the
 * entry point for publishing a new house. The list view's refresh and load-more callbacks both
 * call load(type). Type 0 restarts at page 1 and replaces houseList; any other type asks for the
 * next page and appends to it. The shared page counter is stepped back when a load-more fails, and
 * the json field skips a response identical to the last one. The add buttons check the logged-in
 * user's profile before choosing a screen, and tapping a row fetches that house's details before
 * opening it.
 */
package com.fenvaro.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.activity.LandlordDataActivity;
import com.fenvaro.activity.MainActivity;
import com.fenvaro.activity.PublishListActivity;
import com.fenvaro.activity.PublishStep1Activity;
import com.fenvaro.entity.House;
import com.fenvaro.entity.User;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HousePage extends LinearLayout{

	MainActivity activity;

	LinearLayout linearLayout;
	CustomListView listView;
	
	MyAdaper myAdaper;
	/**
	 * Shared with the adapter by reference and only changed in place, so notifyDataSetChanged is
	 * enough to redraw.
	 */
	List<House> houseList = new ArrayList<House>();
	/**
	 * The last page requested, taken back when a load-more fails. It starts at 1 and every refresh
	 * resets it to 1.
	 */
	int page = 1;
	/**
	 * Raw info payload of the last accepted response; a later response with the same payload is
	 * neither appended nor used to reset the list.
	 */
	String json;
	
	public HousePage(Context context) {
		super(context);
		this.activity = (MainActivity)context;
		linearLayout = (LinearLayout)activity.mInflater.inflate(R.layout.page_house, null, false);
		listView = (CustomListView)linearLayout.findViewById(R.id.listView);
		
		myAdaper = new MyAdaper(houseList);
		listView.setAdapter(myAdaper);
		// Load-more passes 1 and refresh passes 0; load() treats every non-zero type as load-more.
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener(){

			@Override
			public void onLoadMore() {
				load(1);
			}});
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				load(0);
			}});
		
		// Both buttons share one listener, so they send the user to the same screen under the same
		// profile check.
		linearLayout.findViewById(R.id.addNew).setOnClickListener(new OnClickListenerAdd());
		linearLayout.findViewById(R.id.function).setOnClickListener(new OnClickListenerAdd());
    	
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(linearLayout,layoutParams);
	}
	
	public void load(final int type){
		if(!LoginUtil.isLogin()){
			return;
		}
		// With page at 3, for example, a load-more sends page 4 and a refresh sends page 1.
		if(type == 0){
			page = 1;
		}else{
			page ++;
		}
		
		RequestParams params = new RequestParams(Constants.mainServer + "getHouseService");
		params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
		params.addBodyParameter("token", LoginUtil.getLoginUser().token);
		params.addBodyParameter("page", String.valueOf(page));
		
		x.http().post(params, new Callback.CommonCallback<String>(){

			@Override
			public void onSuccess(String result) {
				ReturnInfo returnInfo = ReturnInfo.getReturn(result);
		    	// Returning here on an identical payload means nothing is appended, and on a
		    	// refresh the old rows and empty-state views stay as they were.
		    	if(returnInfo.info.equals(json)){
		    		return;
		    	}
		        json = returnInfo.info;
		        try{
			        List<House> newList = GsonUtil.fromJson(json, new TypeToken<List<House>>(){}.getType());
					// Only a refresh clears the list and picks between list and empty state. Zero
					// rows hide the list and show the activity's newLayout; any rows do the
					// reverse.
					if(type == 0){
						houseList.clear();
						if(newList.size() == 0){
							listView.setVisibility(View.GONE);
							activity.getView(R.id.newLayout).setVisibility(View.VISIBLE);
						}else{
							listView.setVisibility(View.VISIBLE);
							activity.getView(R.id.newLayout).setVisibility(View.GONE);
						}
					}
					houseList.addAll(newList);
					myAdaper.notifyDataSetChanged();
		        }catch(Exception e){
		        	LogPrint.printe(e);
		        }
		        
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Undoes the increment of a failed load-more so the next attempt asks for the same
				// page again; a refresh leaves page at 1.
				if(type != 0){
					page --;
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// Ends the list's refreshing or loading-more state after any outcome.
				listView.loadOver();
			}});
	}
	
	/**
	 * Requires eight profile fields (nick_name, email, language_id, birthplace, live_year,
	 * landlord_identity_id, header, passport) to be non-null and non-empty. If all are set,
	 * publishing starts at PublishStep1Activity. Otherwise LandlordDataActivity opens with from
	 * set to add_new_house.
	 */
	class OnClickListenerAdd implements OnClickListener{

		@Override
		public void onClick(View v) {
			boolean isLoadlordDataOver = true;
			User self = LoginUtil.getLoginUser();
			if(self.nick_name == null || self.nick_name.equals("")){
    			isLoadlordDataOver = false;
    		}
			if(self.email == null || self.email.equals("")){
    			isLoadlordDataOver = false;
    		}
			if(self.language_id == null || self.language_id.equals("")){
    			isLoadlordDataOver = false;
    		}
			if(self.birthplace == null || self.birthplace.equals("")){
    			isLoadlordDataOver = false;
    		}
			if(self.live_year == null || self.live_year.equals("")){
    			isLoadlordDataOver = false;
    		}
			if(self.landlord_identity_id == null || self.landlord_identity_id.equals("")){
    			isLoadlordDataOver = false;
    		}
			if(self.header == null || self.header.equals("")){
    			isLoadlordDataOver = false;
    		}
			if(self.passport == null || self.passport.equals("")){
    			isLoadlordDataOver = false;
    		}
			
			if(isLoadlordDataOver){
				Intent it = new Intent(activity, PublishStep1Activity.class);
				activity.startActivity(it);
			}else{
				Intent it = new Intent(activity, LandlordDataActivity.class);
				it.putExtra("from", "add_new_house");
				activity.startActivity(it);
			}
		}}
	
	class MyAdaper extends BaseAdapter{
		
		List<House> list;
		public MyAdaper(List<House> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(view == null){
				view = activity.mInflater.inflate(R.layout.item_house_page_house, null);
			}
			final House house = list.get(position);

			x.image().bind((ImageView)view.findViewById(R.id.picture), house.picture_fm + "!roomsmall");
			((TextView)view.findViewById(R.id.name)).setText(house.name);
			// rent_type 0, 1 and 2 map to whole-unit, single-room and bed rental labels; any other
			// value sets no text.
			if(house.rent_type == 0){
				((TextView)view.findViewById(R.id.rent_type)).setText("整套出租");
			}else if(house.rent_type == 1){
				((TextView)view.findViewById(R.id.rent_type)).setText("单间出租");
			}else if(house.rent_type == 2){
				((TextView)view.findViewById(R.id.rent_type)).setText("床位出租");
			}
			// is_approve 0 to 3 map to editing, submitted for review, review failed and approved
			// labels.
			if(house.is_approve == 0){
				((TextView)view.findViewById(R.id.status)).setText("编辑中");
			}else if(house.is_approve == 1){
				((TextView)view.findViewById(R.id.status)).setText("提交审核");
			}else if(house.is_approve == 2){
				((TextView)view.findViewById(R.id.status)).setText("审核未通过");
			}else if(house.is_approve == 3){
				((TextView)view.findViewById(R.id.status)).setText("审核通过");
			}
			
			view.setOnClickListener(new android.view.View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The row's house is fetched again by id, and the id from that response, not
					// the row's, is passed on to PublishListActivity.
					RequestParams params = new RequestParams(Constants.mainServer + "getHouseDetail");
					params.addBodyParameter("house_id", house.id);
					
					x.http().post(params, new Callback.CommonCallback<String>(){

						@Override
						public void onCancelled(CancelledException arg0) {
						}

						// A failed fetch opens nothing and shows no message.
						@Override
						public void onError(Throwable arg0, boolean arg1) {
						}

						@Override
						public void onFinished() {
						}

						@Override
						public void onSuccess(String result) {
							ReturnInfo returnInfo = ReturnInfo.getReturn(result);
							String rs = returnInfo.info;
							try{
								// This local house shadows the row's house; if parsing fails the
								// error is logged and no screen opens.
								House house = GsonUtil.fromJson(rs, House.class);
								Intent it = new Intent(activity, PublishListActivity.class);
								it.putExtra("house_id", house.id);
								activity.startActivity(it);
							}catch(Exception e){
								LogPrint.printe(e);
							}
						}});
				}});
			return view;
		}
		
	}

}
