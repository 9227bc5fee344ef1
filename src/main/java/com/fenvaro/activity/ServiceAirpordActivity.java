/*
 * Manages the user's airport service offers as rows in container. load() posts the user id and
 * token, builds one row per returned item and tags each row with its item id. Adding and editing
 * go through ServiceAirpordActivityAdd with request codes 100 and 110, and the JSON each returns
 * becomes a new row or refreshes the row whose tag equals the returned id. Save keeps no model
 * list: it reads car, seats, price and airport back out of the row TextViews and posts them as one
 * JSON list. setGardButton runs after rows are added, refreshed or removed, to swap between the
 * list and the empty add view.
 */
package com.fenvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.ServiceAirpord;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ServiceAirpordActivity extends BaseActivity {
	
	/**
	 * Holds one row view per service; its children are the only source read by Save and by the
	 * edit lookup.
	 */
	LinearLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_airport);
		
		container = (LinearLayout) findViewById(R.id.container);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		getView(R.id.function).setOnClickListener(new OnClickListenerAdd());
		getView(R.id.add).setOnClickListener(new OnClickListenerAdd());
		getButton(R.id.ok).setOnClickListener(new OnClickListenerSave());
		
		load();
	}
	
	/**
	 * With at least one row the list panel shows and the add prompt hides; with none it is the
	 * reverse, so deleting the last row brings the add prompt back.
	 */
	public void setGardButton(){
		if(container.getChildCount() != 0){
			getView(R.id.containerView).setVisibility(View.VISIBLE);
			getView(R.id.addView).setVisibility(View.GONE);
		}else{
			getView(R.id.containerView).setVisibility(View.GONE);
			getView(R.id.addView).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results other than RESULT_OK, such as backing out of the add screen, change nothing.
		if(resultCode == RESULT_OK){
			// 新增
			if(requestCode == 100){
				try {
					ServiceAirpord serviceAirpord = GsonUtil.fromJson(data.getStringExtra("json"), 
							ServiceAirpord.class);
					View view = makeView(R.layout.item_service_airport_activity_airport);
					((TextView) view.findViewById(R.id.car)).setText(serviceAirpord.car);
					((TextView) view.findViewById(R.id.seat_count)).setText(String.valueOf(serviceAirpord.seat_count));
					((TextView) view.findViewById(R.id.price)).setText("$"+serviceAirpord.price);
					((TextView) view.findViewById(R.id.airport)).setText(String.valueOf(serviceAirpord.airport));
					view.findViewById(R.id.delete).setOnClickListener(new OnClickListenerDelete(view));
					view.setOnClickListener(new OnClickListenerEdit(serviceAirpord));
					// 对应向上服务的id
					view.setTag(serviceAirpord.id);
					
					container.addView(view);
					setGardButton();
				}catch(Exception e){
					LogPrint.printe(e);
				}
			}
			// 编辑
			if(requestCode == 110){
				try {
					ServiceAirpord serviceAirpord = GsonUtil.fromJson(data.getStringExtra("json"), 
							ServiceAirpord.class);
					View view = null;
					for (int i = 0; i < container.getChildCount(); i++) {
						if(container.getChildAt(i).getTag().equals(serviceAirpord.id)){
							view = container.getChildAt(i);
							break;
						}
					}
					// If no row carries that id, the result is dropped and the list is left
					// unchanged.
					if(view != null){
						((TextView) view.findViewById(R.id.car)).setText(serviceAirpord.car);
						((TextView) view.findViewById(R.id.seat_count)).setText(String.valueOf(serviceAirpord.seat_count));
						((TextView) view.findViewById(R.id.price)).setText("$"+serviceAirpord.price);
						((TextView) view.findViewById(R.id.airport)).setText(String.valueOf(serviceAirpord.airport));
						view.findViewById(R.id.delete).setOnClickListener(new OnClickListenerDelete(view));
						// A fresh edit listener is attached so the next edit starts from the
						// updated values rather than the object captured when the row was built.
						view.setOnClickListener(new OnClickListenerEdit(serviceAirpord));
						// 对应向上服务的id
						view.setTag(serviceAirpord.id);
					}
					setGardButton();
				}catch(Exception e){
					LogPrint.printe(e);
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void load(){
		
		RequestParams params = new RequestParams(Constants.mainServer + "getServiceAirportService");
		params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
		params.addBodyParameter("token", LoginUtil.getLoginUser().token);
		x.http().post(params, new Callback.CommonCallback<String>(){
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				// Without the stored list on screen, Save would replace it with the rows shown.
				ToastUtil.showShortMsg(activity, "加载失败");
				getButton(R.id.ok).setEnabled(false);
			}
			@Override
			public void onFinished() {
				
			}
			@Override
			public void onSuccess(String arg0) {
				ReturnInfo returnInfo = ReturnInfo.getReturn(arg0);
				// The status is not checked here; info is parsed directly, and a null list leaves
				// the container empty, while a parse failure is only logged.
				String rs = returnInfo.info;
				try {
					List<ServiceAirpord> list = GsonUtil.fromJson(rs, new TypeToken<List<ServiceAirpord>>() {}.getType());
					if(list != null){
						for (int i = 0; i < list.size(); i++) {
							View view = makeView(R.layout.item_service_airport_activity_airport);
							((TextView) view.findViewById(R.id.car)).setText(list.get(i).car);
							((TextView) view.findViewById(R.id.seat_count)).setText(String.valueOf(list.get(i).seat_count));
							((TextView) view.findViewById(R.id.price)).setText("$"+list.get(i).price);
							((TextView) view.findViewById(R.id.airport)).setText(String.valueOf(list.get(i).airport));
							view.findViewById(R.id.delete).setOnClickListener(new OnClickListenerDelete(view));
							view.setOnClickListener(new OnClickListenerEdit(list.get(i)));
							// The tag carries the service id so a later edit result can find this
							// row.
							view.setTag(list.get(i).id);
							container.addView(view);
						}
					}
					setGardButton();
				}catch(Exception e){
					LogPrint.printe(e);
				}
			}
		});
		
	}
	
	class OnClickListenerEdit implements View.OnClickListener{
		
		/**
		 * Captured when the row is built or refreshed and sent as JSON to the edit screen.
		 */
		ServiceAirpord serviceAirpord;
		
		public OnClickListenerEdit(ServiceAirpord serviceAirpord) {
			this.serviceAirpord = serviceAirpord;
		}

		@Override
		public void onClick(View arg0) {
			Intent it = new Intent(activity, ServiceAirpordActivityAdd.class);
			it.putExtra("json", GsonUtil.toJson(serviceAirpord));
			startActivityForResult(it, 110);
		}
		
	}
	
	class OnClickListenerDelete implements View.OnClickListener{
		
		View parent;

		// 要删除的控件
		public OnClickListenerDelete(View view) {
			// parent is the whole row, not the delete button that receives the click.
			parent = view;
		}

		@Override
		public void onClick(View view) {
			((LinearLayout) parent.getParent()).removeView(parent);
			setGardButton();
		}	
	}
	
	class OnClickListenerAdd implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			Intent it = new Intent(activity, ServiceAirpordActivityAdd.class);
			startActivityForResult(it, 100);
		}
	}
	
	class OnClickListenerSave implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			
			List<ServiceAirpord> list = new ArrayList<ServiceAirpord>();
			
			for (int i = 0; i < container.getChildCount(); i++) {
				
				// The cast requires each row layout's root to be a LinearLayout.
				LinearLayout view = (LinearLayout) container.getChildAt(i);
				
				String car = ((TextView) view.findViewById(R.id.car)).getText().toString();
				String seat_count = ((TextView) view.findViewById(R.id.seat_count)).getText().toString();
				// Rows display price with a leading $, so it is stripped before parsing back to
				// int; for example, a label of $120 becomes 120.
				String price = ((TextView) view.findViewById(R.id.price)).getText().toString().replace("$", "");
				String airport = ((TextView) view.findViewById(R.id.airport)).getText().toString();
				
				ServiceAirpord serviceAirpord = new ServiceAirpord();
				serviceAirpord.car = car;
				// Both numbers come from row labels, so they must hold plain integers for parseInt
				// to succeed.
				serviceAirpord.seat_count = Integer.parseInt(seat_count);
				serviceAirpord.price = Integer.parseInt(price);
				// The objects are rebuilt from screen text each time, so what the rows show is
				// exactly what is sent.
				serviceAirpord.airport = airport;
				
				list.add(serviceAirpord);
			}
			
			RequestParams params = new RequestParams(Constants.mainServer + "saveServiceAirportService");
			params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
			params.addBodyParameter("token", LoginUtil.getLoginUser().token);
			// The whole list goes in one request; an empty container sends an empty JSON list.
			params.addBodyParameter("listStr", GsonUtil.toJson(list));
			x.http().post(params, new Callback.CommonCallback<String>(){
				@Override
				public void onCancelled(Callback.CancelledException arg0) {
					
				}
				@Override
				public void onError(Throwable arg0, boolean arg1) {
					ToastUtil.showShortMsg(activity, "保存失败");
				}
				@Override
				public void onFinished() {
					
				}
				@Override
				public void onSuccess(String arg0) {
					ReturnInfo returnInfo = ReturnInfo.getReturn(arg0);
					// The screen closes only on ok; other statuses leave it open with no message.
					if(returnInfo.status.equals("ok")){
						finish();
					}
				}
			});
			
		}
		
	}
	
}
