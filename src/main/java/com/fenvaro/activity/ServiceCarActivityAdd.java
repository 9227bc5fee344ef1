/*
 * Edits one car service entry and returns it to the caller as JSON under "json". A "json" extra on
 * the intent switches to edit mode, parses the car and fills the four text fields and the safety
 * checkbox. On OK every field must hold text and parse through getInt before the result is set
 * with RESULT_OK, while back and cancel finish with no result.
 */
package com.fenvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.fenvaro.R;
import com.fenvaro.entity.ServiceCar;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.ToastUtil;

import java.util.UUID;

public class ServiceCarActivityAdd extends BaseActivity{
	ServiceCar serviceCar;
	/**
	 * Stays true unless a "json" extra arrived, so only a new car gets a fresh UUID and an edited
	 * one keeps the id that ServiceCarActivity matches rows by.
	 */
	boolean isAdd=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_service_airport_add);
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
		
		findViewById(R.id.cancel).setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
		
		String json=this.getIntent().getStringExtra("json");
		if(json!=null)
		{
			try
			{
				serviceCar=GsonUtil.fromJson(json, ServiceCar.class);
			}catch(Exception e)
			{
				LogPrint.printe(e);
			}
			isAdd=false;
			getEditText(R.id.car).setText(serviceCar.car);
			getEditText(R.id.seat_count).setText(String.valueOf(serviceCar.seat_count));
			getEditText(R.id.base_price).setText(String.valueOf(serviceCar.base_price));
			getEditText(R.id.service_time).setText(String.valueOf(serviceCar.service_time));
			// safety 1 checks the box and any other value clears it.
			if(serviceCar.safety==1)
			{
				getCheckBox(R.id.safety).setChecked(true);
			}
			else
			{
				getCheckBox(R.id.safety).setChecked(false);
			}
		}
		
		getButton(R.id.ok).setOnClickListener(new OnClickListenerAdd());
	}
	class OnClickListenerAdd implements OnClickListener{
		public void onClick(View arg0) {
			// Checks stop at the first empty field with a toast, in form order.
			if(getEditText(R.id.car).getText().toString().equals(""))
			{
				ToastUtil.showShortMsg(activity, "车型未填写完整");
				return;
			}
			if(getEditText(R.id.seat_count).getText().toString().equals(""))
			{
				ToastUtil.showShortMsg(activity, "座位数未填写完整");
				return;
			}
			if(getEditText(R.id.base_price).getText().toString().equals(""))
			{
				ToastUtil.showShortMsg(activity, "基础报价未填写完整");
				return;
			}
			if(getEditText(R.id.service_time).getText().toString().equals(""))
			{
				ToastUtil.showShortMsg(activity, "服务时长未填写完整");
				return;
			}
			if(isAdd)
			{
				serviceCar=new ServiceCar();
				serviceCar.id=UUID.randomUUID().toString();
			}
			serviceCar.car=getEditText(R.id.car).getText().toString();
			// Each number is parsed in turn, and a null from getInt ends the handler with no
			// result, leaving the screen open.
			Integer seat_count=getInt(getEditText(R.id.seat_count), "座位数未填写完整");
			if(seat_count==null) return;
			serviceCar.seat_count=seat_count;
			Integer base_price=getInt(getEditText(R.id.base_price), "基础报价未填写完整");
			if(base_price==null) return;
			serviceCar.base_price=base_price;
			Integer service_time=getInt(getEditText(R.id.service_time), "服务时长未填写完整");
			if(service_time==null) return;
			serviceCar.service_time=service_time;
			// The checkbox is stored as 1 or 0, the two values ServiceCarActivity renders.
			if(getCheckBox(R.id.safety).isChecked())
			{
				serviceCar.safety=1;
			}
			else
			{
				serviceCar.safety=0;
			}
			
			
			Intent it=new Intent();
			it.putExtra("json", GsonUtil.toJson(serviceCar));
	        setResult(RESULT_OK, it);
	        finish();
		}
	}
}
