/*
 * Edits one airport pickup entry and returns it to the caller as JSON. If the intent carries a
 * "json" extra, onCreate parses it into serviceAirport, sets isAdd to false and fills the four
 * fields; otherwise the form starts empty. On OK the entry is filled from the form and sent back
 * with RESULT_OK, while back and cancel finish with no result.
 */
package com.fenvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.fenvaro.R;
import com.fenvaro.entity.ServiceAirpord;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.ToastUtil;

import java.util.UUID;

public class ServiceAirpordActivityAdd extends BaseActivity{
	ServiceAirpord serviceAirport;
	/**
	 * Stays true unless a "json" extra arrived, so only a new entry gets a fresh UUID and an
	 * edited one keeps its id.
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
				serviceAirport=GsonUtil.fromJson(json, ServiceAirpord.class);
			}catch(Exception e)
			{
				LogPrint.printe(e);
			}
			isAdd=false;
			getEditText(R.id.airport).setText(serviceAirport.airport);
			getEditText(R.id.car).setText(serviceAirport.car);
			getEditText(R.id.price).setText(String.valueOf(serviceAirport.price));
			getEditText(R.id.seat_count).setText(String.valueOf(serviceAirport.seat_count));
		}
		
		getButton(R.id.ok).setOnClickListener(new OnClickListenerAdd());
	}
	class OnClickListenerAdd implements OnClickListener{
		public void onClick(View arg0) {
			// Checks run in form order and stop at the first empty field with a toast, so nothing
			// is returned until all four hold text.
			if(getEditText(R.id.airport).getText().toString().equals(""))
			{
				ToastUtil.showShortMsg(activity, "接送机场未填写完整");
				return;
			}
			if(getEditText(R.id.car).getText().toString().equals(""))
			{
				ToastUtil.showShortMsg(activity, "车型未填写完整");
				return;
			}
			if(getEditText(R.id.price).getText().toString().equals(""))
			{
				ToastUtil.showShortMsg(activity, "价格未填写完整");
				return;
			}
			if(getEditText(R.id.seat_count).getText().toString().equals(""))
			{
				ToastUtil.showShortMsg(activity, "座位数未填写完整");
				return;
			}
			if(isAdd)
			{
				serviceAirport=new ServiceAirpord();
				serviceAirport.id=UUID.randomUUID().toString();
			}
			serviceAirport.airport=getEditText(R.id.airport).getText().toString();
			serviceAirport.car=getEditText(R.id.car).getText().toString();
			// A null from getInt ends the handler with the screen still open and no result set,
			// even though airport and car were already assigned.
			Integer price=getInt(getEditText(R.id.price), "价格未填写完整");
			if(price==null) return;
			serviceAirport.price=price;
			Integer seat_count=getInt(getEditText(R.id.seat_count), "座位数未填写完整");
			if(seat_count==null) return;
			serviceAirport.seat_count=seat_count;
			Intent it=new Intent();
			// The caller reads the entry back under the same "json" key that carried it in.
			it.putExtra("json", GsonUtil.toJson(serviceAirport));
	        setResult(RESULT_OK, it);
	        finish();
		}
	}
}
