/*
 * Manages the signed-in user's list of car services. load fetches the stored list and adds one row
 * per car to container, and each row can be edited or deleted. Adding and editing go through
 * ServiceCarActivityAdd with request codes 100 and 110, and onActivityResult appends a row or
 * updates the row whose tag matches the returned id. Save rebuilds a ServiceCar list from the text
 * shown in the rows and posts it as the whole list. setGardButton reruns after each change to swap
 * between the list and the empty view.
 */
package com.fenvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.ServiceCar;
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

public class ServiceCarActivity extends BaseActivity {
	/**
	 * Holds one row view per car, and its children are the only source Save reads from.
	 */
	LinearLayout container;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_service_car);
		container=(LinearLayout)findViewById(R.id.container);
		findViewById(R.id.back).setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Both the header control and the empty-state add view open the same add screen.
		getView(R.id.function).setOnClickListener(new OnClickListenerAdd());
		getView(R.id.add).setOnClickListener(new OnClickListenerAdd());
		
		getButton(R.id.ok).setOnClickListener(new OnClickListenerSave());
		
		load();
	}
	/**
	 * Shows containerView when at least one row exists and addView when container is empty;
	 * deleting the last row, for example, hides the list and shows the add prompt.
	 */
	public void setGardButton()
	{
		if(container.getChildCount()!=0){
			getView(R.id.containerView).setVisibility(View.VISIBLE);
			getView(R.id.addView).setVisibility(View.GONE);
		}else{
			getView(R.id.containerView).setVisibility(View.GONE);
			getView(R.id.addView).setVisibility(View.VISIBLE);
		}
	}
	class OnClickListenerAdd implements OnClickListener{
		public void onClick(View arg0) {
			Intent it=new Intent(activity,ServiceCarActivityAdd.class);
			startActivityForResult(it, 100);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; back and cancel in the add screen set no result, so nothing
        // changes.
        if (resultCode == RESULT_OK) {
        	// Request code 100 means a new car, so a fresh row is built and appended at the end.
        	if (requestCode == 100) {
        		try
        		{
        		ServiceCar serviceCar=GsonUtil.fromJson(data.getStringExtra("json"), ServiceCar.class);
				View view=makeView(R.layout.item_service_car_activity_car);
				((TextView)view.findViewById(R.id.car)).setText(serviceCar.car);
				((TextView)view.findViewById(R.id.seat_count)).setText(String.valueOf(serviceCar.seat_count));
				((TextView)view.findViewById(R.id.base_price)).setText("$"+serviceCar.base_price);
				((TextView)view.findViewById(R.id.service_time)).setText(serviceCar.service_time+"小时");
				// safety 1 shows 是 and any other value shows 否, and Save maps 是 back to 1 and
				// anything else to 0.
				if(serviceCar.safety==1)
				{
					((TextView)view.findViewById(R.id.safety)).setText("是");
				}
				else
				{
					((TextView)view.findViewById(R.id.safety)).setText("否");
				}
				view.findViewById(R.id.delete).setOnClickListener(new OnClickListenerDelete(view));
				view.setOnClickListener(new OnClickListenerEdit(serviceCar));
				// The tag holds the car id so a later edit result can find this row again.
				view.setTag(serviceCar.id);
				container.addView(view);
				setGardButton();
           		}catch(Exception e)
           		{
           			LogPrint.printe(e);
           		}
           	}
        	// Request code 110 means an edited car; the row is found by comparing each row's tag
        	// with the returned id, and if none matches the screen is left as it was.
        	if (requestCode == 110) {
        		try
        		{
        		ServiceCar serviceCar=GsonUtil.fromJson(data.getStringExtra("json"), ServiceCar.class);
        		View view=null;
        		for(int i=0;i<container.getChildCount();i++)
        		{
        			if(container.getChildAt(i).getTag().equals(serviceCar.id))
        			{
        				view=container.getChildAt(i);
        				break;
        			}
        		}
        		if(view!=null)
        		{
        			((TextView)view.findViewById(R.id.car)).setText(serviceCar.car);
    				((TextView)view.findViewById(R.id.seat_count)).setText(String.valueOf(serviceCar.seat_count));
    				((TextView)view.findViewById(R.id.base_price)).setText("$"+serviceCar.base_price);
    				((TextView)view.findViewById(R.id.service_time)).setText(serviceCar.service_time+"小时");
    				if(serviceCar.safety==1)
    				{
    					((TextView)view.findViewById(R.id.safety)).setText("是");
    				}
    				else
    				{
    					((TextView)view.findViewById(R.id.safety)).setText("否");
    				}
    				// The listeners are rebuilt so delete and edit use the updated car rather than
    				// the one captured earlier.
    				view.findViewById(R.id.delete).setOnClickListener(new OnClickListenerDelete(view));
    				view.setOnClickListener(new OnClickListenerEdit(serviceCar));
    				view.setTag(serviceCar.id);
        		}
				setGardButton();
           		}catch(Exception e)
           		{
           			LogPrint.printe(e);
           		}
           	}
        }
        super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Keeps the row it was built for and removes that row from its parent, which is container.
	 */
	class OnClickListenerDelete implements OnClickListener{
		View parent;
		public OnClickListenerDelete(View view)
		{
			parent=view;
		}
		public void onClick(View view) {
			((LinearLayout)parent.getParent()).removeView(parent);
			setGardButton();
		}
	}
	/**
	 * Captures the car as it was when the row was built or last updated and passes it as the
	 * "json" extra, so the add screen opens in edit mode.
	 */
	class OnClickListenerEdit implements OnClickListener{
		ServiceCar serviceCar;
		public OnClickListenerEdit(ServiceCar serviceCar)
		{
			this.serviceCar=serviceCar;
		}
		public void onClick(View arg0) {
			Intent it=new Intent(activity,ServiceCarActivityAdd.class);
			it.putExtra("json", GsonUtil.toJson(serviceCar));
			startActivityForResult(it, 110);
		}
	}
	class OnClickListenerSave implements OnClickListener{
		public void onClick(View arg0) {
			List<ServiceCar> list=new ArrayList<ServiceCar>();
			for(int i=0;i<container.getChildCount();i++)
			{
				// Each row is read back from its text views, so the formats used when rendering
				// must match the parsing below.
				LinearLayout view=(LinearLayout)container.getChildAt(i);
				ServiceCar serviceCar=new ServiceCar();
				serviceCar.car=((TextView)view.findViewById(R.id.car)).getText().toString();
				serviceCar.seat_count=Integer.parseInt(((TextView)view.findViewById(R.id.seat_count)).getText().toString());
				// Display prefixes and suffixes are stripped before parsing, e.g. "$120" gives
				// base_price 120 and "4小时" gives service_time 4.
				serviceCar.base_price=Integer.parseInt(((TextView)view.findViewById(R.id.base_price)).getText().toString().replace("$", ""));
				serviceCar.service_time=Integer.parseInt(((TextView)view.findViewById(R.id.service_time)).getText().toString().replace("小时", ""));
				
				if(((TextView)view.findViewById(R.id.safety)).getText().toString().equals("是"))
				{
					serviceCar.safety=1;
				}
				else
				{
					serviceCar.safety=0;
				}
				
				list.add(serviceCar);
			}
			
			// The body carries the user id, the token and the list as JSON in listStr. The screen
			// closes only when the returned status is "ok". Errors and cancels leave it open, and
			// an error shows 保存失败.
			RequestParams params = new RequestParams(Constants.mainServer+"saveServiceCarService");
			params.addBodyParameter("user_id",LoginUtil.getLoginUser().id);
			params.addBodyParameter("token",LoginUtil.getLoginUser().token);
			params.addBodyParameter("listStr",GsonUtil.toJson(list));
			x.http().post(params, new Callback.CommonCallback<String>(){
				public void onSuccess(String result) {
					ReturnInfo returnInfo=ReturnInfo.getReturn(result);
					if(returnInfo.status.equals("ok"))
					{
						finish();
					}
				}
				public void onCancelled(CancelledException ex) {}
				public void onError(Throwable ex, boolean isOnCallback) {
					ToastUtil.showShortMsg(activity, "保存失败");
				}
				public void onFinished() {}
			});
			
		}
	}
	/**
	 * Called once from onCreate after the listeners are set; posts the user id and token and
	 * expects the car list as JSON in the info field of the reply.
	 */
	private void load() {
		RequestParams params = new RequestParams(Constants.mainServer+"getServiceCarService");
		params.addBodyParameter("user_id",LoginUtil.getLoginUser().id);
		params.addBodyParameter("token",LoginUtil.getLoginUser().token);
		x.http().post(params, new Callback.CommonCallback<String>(){
			public void onSuccess(String result) {
				ReturnInfo returnInfo=ReturnInfo.getReturn(result);
				String rs=returnInfo.info;
				
				try{
				    // TypeToken supplies the generic List<ServiceCar> type that a plain class
				    // literal cannot express.
				    List<ServiceCar> list = GsonUtil.fromJson(rs,new TypeToken<List<ServiceCar>>(){}.getType());
				    // Rows are built the same way as in the add path so Save can parse them alike;
				    // setGardButton runs only when a list was parsed.
				    if(list!=null){
				    	for(int i=0;i<list.size();i++)
				    	{
				    		View view=makeView(R.layout.item_service_car_activity_car);
							((TextView)view.findViewById(R.id.car)).setText(list.get(i).car);
							((TextView)view.findViewById(R.id.seat_count)).setText(String.valueOf(list.get(i).seat_count));
							((TextView)view.findViewById(R.id.base_price)).setText("$"+list.get(i).base_price);
							((TextView)view.findViewById(R.id.service_time)).setText(list.get(i).service_time+"小时");
							if(list.get(i).safety==1)
							{
								((TextView)view.findViewById(R.id.safety)).setText("是");
							}
							else
							{
								((TextView)view.findViewById(R.id.safety)).setText("否");
							}
							view.findViewById(R.id.delete).setOnClickListener(new OnClickListenerDelete(view));
							view.setOnClickListener(new OnClickListenerEdit(list.get(i)));
							view.setTag(list.get(i).id);
							container.addView(view);
				    	}
				    	setGardButton();
					}
				}catch(Exception e)
				{
					// Parse or rendering failures are only logged, and rows added before the
					// failure stay on screen.
					LogPrint.printe(e);
				}
			}
			public void onCancelled(CancelledException ex) {}
			// Without the stored list on screen, Save would replace it with the rows shown.
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtil.showShortMsg(activity, "加载失败");
				getButton(R.id.ok).setEnabled(false);
			}
			public void onFinished() {}
		});
	}
}
