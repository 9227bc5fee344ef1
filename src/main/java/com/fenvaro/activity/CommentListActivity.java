/*
 * Lists the reviews for one house: load posts the house_id extra to the comment list service,
 * parses the returned info into a list of Orders and appends it to ordersList. The adapter holds
 * that same list instance, so notifyDataSetChanged is enough to show the new rows. Each row shows
 * the guest's name, avatar, time, text and stars, plus the landlord's reply when one exists. After
 * each request, whether it succeeded or failed, the list view is told that loading is over.
 */
package com.fenvaro.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.Orders;
import com.fenvaro.util.Constants;
import com.fenvaro.util.DateUtil;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.Xutils;
import com.fenvaro.widget.CustomListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommentListActivity extends BaseActivity {

	CustomListView listView;
	MyAdaper myAdaper;
	/**
	 * This one list instance is shared with the adapter, so it is only ever appended to and never
	 * replaced.
	 */
	List<Orders> ordersList=new ArrayList<Orders>();
	String house_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		house_id=getIntent().getStringExtra("house_id");
		//返回
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView=(CustomListView) findViewById(R.id.listView);
		myAdaper=new MyAdaper(ordersList);
		listView.setAdapter(myAdaper);
		load();
	}
	
	public void load(){//加载
		RequestParams params=new RequestParams(Constants.mainServer+"getCommentListService");
		params.addBodyParameter("house_id", house_id);
		x.http().post(params,new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				ReturnInfo returnInfo=ReturnInfo.getReturn(result);
				String rs=returnInfo.info;
				try {
					List<Orders> newList=GsonUtil.fromJson(rs, new TypeToken<List<Orders>>(){}.getType());
					// Rows are appended, so calling load again adds the same reviews a second time
					// rather than replacing them.
					ordersList.addAll(newList);
					myAdaper.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
			}
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}
			@Override
			public void onFinished() {
				// onFinished runs after both success and error, so the list's loading state is
				// always cleared.
				listView.loadOver();
			}
		});
	}
	
	//适配器
	class MyAdaper extends BaseAdapter{
		List<Orders> list;
		public MyAdaper(List<Orders> list) {
			this.list=list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View layout=convertView;
			// A recycled row is reused and only inflated when none is given.
			if(layout==null){
				layout=mInflater.inflate(R.layout.item_comment_list_activity_comment, null);
			}
			// ordersList is the same instance as the adapter's list, so positions match getCount.
			Orders orders=ordersList.get(position);
			((TextView)layout.findViewById(R.id.name)).setText(orders.user.show_name_all);
			((TextView)layout.findViewById(R.id.time)).setText(DateUtil.sdfAll.format(new Date(orders.quest_comment_time)));
			((TextView)layout.findViewById(R.id.coment)).setText(orders.quest_comment);
			String point="";
			// One star per guest point; for example 3 gives "★★★".
			for(int i=0;i<orders.quest_comment_point;i++){
				point=point+"★";
			}
			((TextView)layout.findViewById(R.id.point)).setText(point);
			x.image().bind((ImageView)layout.findViewById(R.id.header),orders.user.header,Xutils.imageOptions);
			// The reply block is set both ways because a recycled row may still be visible from an
			// earlier item that had a reply.
			if(orders.landlord_comment!=null){
				layout.findViewById(R.id.landlord).setVisibility(View.VISIBLE);
				((TextView)layout.findViewById(R.id.lanlord_coment)).setText(orders.landlord_comment);
			}else{
				layout.findViewById(R.id.landlord).setVisibility(View.GONE);
			}
			return layout;
		}
	}
}
