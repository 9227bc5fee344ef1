/*
 * Lists the logged-in user's saved listings, fetched from the server page by page. Each onResume
 * calls load(0), which restarts at page 1 and replaces the list; any other argument moves to the
 * next page and appends it. A reply whose info text equals the last one applied is skipped. Each
 * row shows the listing's picture, owner avatar, price, type, stars and service tags. Tapping a
 * row fetches its house details and opens the detail screen.
 */
package com.fenvaro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.Collection;
import com.fenvaro.entity.House;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.Xutils;
import com.fenvaro.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CollectionActivity extends BaseActivity {
	CustomListView listView;
	/**
	 * Shared with the adapter and changed in place.
	 */
	List<Collection> collectionList = new ArrayList<>();
	MyAdaper myAdaper;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (CustomListView) findViewById(R.id.listView);
		myAdaper = new MyAdaper(collectionList);
		listView.setAdapter(myAdaper);
		
	}
    /**
     * The page most recently requested; load moves it before the request is made.
     */
    int page = 1;
    /**
     * Raw info text of the last reply that was applied, used to skip identical replies; it starts
     * as null.
     */
    String json;
    
    /**
     * For example, load(0) asks for page 1 and a later load(1) asks for page 2. The page number
     * has already moved even if that request fails.
     */
    public void load(final int type){
    	if(type==0){
    		page = 1;
    	}else{
    		page ++;
    	}
    	RequestParams params = new RequestParams(Constants.mainServer+"getCollectionListService");
		params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
		params.addBodyParameter("token", LoginUtil.getLoginUser().token);
		params.addBodyParameter("page", String.valueOf(page));
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				ReturnInfo returnInfo = ReturnInfo.getReturn(result);
				// The first reply always passes because json is null. After that, a reload that
				// returns the same text leaves the list untouched, and so does a next page whose
				// text matches the previous reply.
				if(!returnInfo.info.equals(json)){
					json = returnInfo.info;
					try {
						List<Collection> newList = GsonUtil.fromJson(json, new TypeToken<List<Collection>>(){}.getType());
						// Type 0 clears first, so a reload replaces the list; other types append
						// to it.
						if(type==0){
							collectionList.clear();
						}
						collectionList.addAll(newList);
						
						myAdaper.notifyDataSetChanged();
					} catch (Exception e) {
						LogPrint.printe(e);
					}
				}
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {}
			@Override
			public void onCancelled(CancelledException arg0) {}
			@Override
			public void onFinished() {}
		});
    }
	@Override
	public void onResume() {
		// Runs on every resume, including the first after onCreate, so this one call both loads
		// the list at start and refreshes it on return from the detail screen.
		load(0);
		super.onResume();
	}
	class MyAdaper extends BaseAdapter{
		List<Collection> list;
    	public MyAdaper(List<Collection> list){
    		this.list = list;
    	}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View layout;
			if(arg1 == null){
				layout = mInflater.inflate(R.layout.item_house_list_activity_house, null);
			}else{
				layout = arg1;
			}
			final Collection collection = list.get(arg0);
			ImageView picture_fm = (ImageView)layout.findViewById(R.id.picture_fm);
			TextView price = (TextView)layout.findViewById(R.id.price);
			ImageView header = (ImageView)layout.findViewById(R.id.header);
			TextView name = (TextView)layout.findViewById(R.id.name);
			TextView type = (TextView)layout.findViewById(R.id.type);
			TextView point = (TextView)layout.findViewById(R.id.point);
			GridLayout serviceLayout = (GridLayout)layout.findViewById(R.id.serviceLayout);
			
			// URLs are trimmed before their size suffix is appended.
			x.image().bind(picture_fm, collection.rent.picture_fm.trim()+"!wapbig",Xutils.imageOptions);
			x.image().bind(header, collection.user.header.trim()+"!middle",Xutils.imageOptions);
			
			
			price.setText("$"+collection.rent.common_price+" / 晚");
			name.setText(collection.rent.name);
			// A rent_type outside 0 to 2 sets no text, so a recycled row keeps its old label.
			switch (collection.rent.rent_type) {
			case 0:
				type.setText("整套出租");
				break;
			case 1:
				type.setText("单间出租");
				break;
			case 2:
				type.setText("床位出租");
				break;
			}
			String pointCount ="";
			// One star for each point. For example, point 3 gives "★★★", and 0 or less gives an
			// empty string.
			for(int i=0;i<collection.rent.point;i++){
				pointCount+="★";
			}
			point.setText(pointCount);
			
			// Cleared first because a recycled row still holds the previous listing's tags.
			serviceLayout.removeAllViews();
			for (int i = 0; i < collection.userServiceList.size(); i++) {
				TextView textView = new TextView(activity);
				textView.setBackgroundColor(Color.parseColor("#CCCCCC"));
				// DensityUtil.dip2px turns dp into pixels: 3dp padding, plus 5dp right and bottom
				// margins between tags.
				textView.setPadding(DensityUtil.dip2px(3), DensityUtil.dip2px(3), DensityUtil.dip2px(3), DensityUtil.dip2px(3));
				textView.setTextColor(Color.parseColor("#FFFFFF"));
				textView.setTextSize(13);
				GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
				layoutParams.setMargins(0, 0, DensityUtil.dip2px(5),DensityUtil.dip2px(5));
				textView.setLayoutParams(layoutParams);
				textView.setText(collection.userServiceList.get(i).name);
				serviceLayout.addView(textView);
			}
			
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					RequestParams params = new RequestParams(Constants.mainServer+"getHouseDetail");
					// Same house-id choice as in the chat screen: the rent's own id when isHouse
					// is set, otherwise its house_id.
					if(collection.rent.isHouse){
						params.addBodyParameter("house_id", collection.rent.id);
					}else{
						params.addBodyParameter("house_id", collection.rent.house_id);
					}
					x.http().post(params, new Callback.CommonCallback<String>() {
						@Override
						public void onCancelled(CancelledException arg0) {}
						@Override
						public void onError(Throwable arg0, boolean arg1) {}
						@Override
						public void onFinished() {}
						@Override
						public void onSuccess(String result) {
							ReturnInfo returnInfo =ReturnInfo.getReturn(result);
							String rs = returnInfo.info;
							try {
								House house = GsonUtil.fromJson(rs, House.class);
								Intent it = new Intent(activity, HouseDetailActivity.class);
								it.putExtra("house", GsonUtil.toJson(house));
								startActivity(it);
							} catch (Exception e) {
								LogPrint.printe(e);
							}
						}
					});
				}
			});
			return layout;
		}
		
	}
}
