/*
 * Form for creating or editing one service offer, returned to the caller as JSON. When the
 * starting intent carries a json extra the form is filled from it and isAdd is cleared; pressing
 * OK checks the fields, writes them into the offer and finishes with RESULT_OK and the offer under
 * the json extra.
 */
package com.fenvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvaro.R;
import com.fenvaro.entity.ServiceGard;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.ToastUtil;

import java.util.UUID;

public class ServiceGardActivityAdd extends BaseActivity {
    /**
     * Stays true unless a json extra arrives, and decides whether OK makes a new offer or updates
     * the one passed in.
     */
    boolean isAdd=true;
    ServiceGard serviceGard;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_gard_add);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String json=getIntent().getStringExtra("json");
        if (json!=null)
        {
            try {
                // The parsed offer keeps its id, which the caller uses to find the row to update.
                serviceGard=GsonUtil.fromJson(json,ServiceGard.class);
            }catch (Exception e){LogPrint.printe(e);}
            isAdd=false;
            getEditText(R.id.local).setText(serviceGard.local);
            getEditText(R.id.service_time).setText(String.valueOf(serviceGard.service_time));
            getEditText(R.id.price).setText(String.valueOf(serviceGard.price));
            if (serviceGard.has_car==1)
            {
                getCheckBox(R.id.has_car).setChecked(true);
            }else{
                getCheckBox(R.id.has_car).setChecked(false);
            }
        }
        getButton(R.id.ok).setOnClickListener(new OnClickListenerAdd());
    }
    class OnClickListenerAdd implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // Only emptiness is checked here. A service time or price that parseInt cannot read
            // is rejected below with the same message.
            if (getEditText(R.id.local).getText().toString().equals(""))
            {
                ToastUtil.showShortMsg(activity,"服务位置未填写完整");
                return;
            }
            if (getEditText(R.id.service_time).getText().toString().equals(""))
            {
                ToastUtil.showShortMsg(activity,"服务时长未填写完整");
                return;
            }
            if (getEditText(R.id.price).getText().toString().equals(""))
            {
                ToastUtil.showShortMsg(activity,"价格未填写完整");
                return;
            }
            // A new offer gets a random UUID as its id so the caller can match its row when it is
            // edited later.
            if (isAdd) {
                serviceGard = new ServiceGard();
                serviceGard.id=UUID.randomUUID().toString();
            }
            // Fields are written into serviceGard one at a time, so when a number cannot be read
            // the method returns with no result sent back.
            serviceGard.local=getEditText(R.id.local).getText().toString();
            Integer service_time=getInt(getEditText(R.id.service_time),"服务时长未填写完整");
            if(service_time==null) return;
            serviceGard.service_time=service_time;
            Integer price=getInt(getEditText(R.id.price),"价格未填写完整");
            if(price==null) return;
            serviceGard.price=price;
            if (getCheckBox(R.id.has_car).isChecked())
            {
                serviceGard.has_car=1;
            }else{
                serviceGard.has_car=0;
            }

            // The caller reads the json extra in onActivityResult; leaving through back or cancel
            // returns no result, so the caller changes nothing.
            Intent it=new Intent();
            it.putExtra("json",GsonUtil.toJson(serviceGard));
            setResult(RESULT_OK,it);
            finish();
        }
    }
}
