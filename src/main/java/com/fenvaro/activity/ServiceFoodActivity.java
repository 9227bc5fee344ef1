/*
 * Edits up to three fixed meal-service slots, numbered 0 to 2, each made of a checkbox, a price
 * field and a note field. onCreate binds the views and calls load, which posts the user id and
 * token to the server and fills each slot whose stored entry carries that slot number. Pressing OK
 * runs OnClickListenerOk, which turns every checked slot into a ServiceFood, posts the whole list
 * as JSON and closes the screen once the server answers ok.
 */
package com.fenvaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.ServiceFood;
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

public class ServiceFoodActivity extends BaseActivity {
    /**
     * Slot widgets share the suffixes 0, 1 and 2, and that suffix is also the name value sent to
     * and read from the server for the slot.
     */
    CheckBox food_name0,food_name1,food_name2;
    EditText food_price0,food_price1,food_price2,food_mark0,food_mark1,food_mark2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_food);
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
        // Registered before the fields are bound, but the listener only reads them when tapped, by
        // which time onCreate has assigned them all.
        findViewById(R.id.ok).setOnClickListener(new OnClickListenerOk());

        food_name0= (CheckBox) findViewById(R.id.food_name0);
        food_name1= (CheckBox) findViewById(R.id.food_name1);
        food_name2= (CheckBox) findViewById(R.id.food_name2);

        food_price0= (EditText) findViewById(R.id.food_price0);
        food_price1= (EditText) findViewById(R.id.food_price1);
        food_price2= (EditText) findViewById(R.id.food_price2);

        food_mark0= (EditText) findViewById(R.id.food_mark0);
        food_mark1= (EditText) findViewById(R.id.food_mark1);
        food_mark2= (EditText) findViewById(R.id.food_mark2);
        // Runs after every field is assigned because the response callback writes straight into
        // them.
        load();
    }
    private void load()
    {
        // Asks for the stored entries; the reply is unwrapped by ReturnInfo and its info string is
        // parsed as a JSON list of ServiceFood.
        RequestParams params=new RequestParams(Constants.mainServer+"getServiceFoodService");
        params.addBodyParameter("user_id",LoginUtil.getLoginUser().id);
        params.addBodyParameter("token",LoginUtil.getLoginUser().token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                ReturnInfo ri=ReturnInfo.getReturn(s);
                String rs=ri.info;
                // A parse failure is only logged, so the slots stay unchecked and blank while OK
                // stays enabled.
                try {
                    List<ServiceFood> list=GsonUtil.fromJson(rs,new TypeToken<List<ServiceFood>>(){}.getType());
                    if (list!=null)
                    {
                        // Each entry is routed by its name value: 0, 1 and 2 fill the matching
                        // slot, any other value is ignored, and if two entries share a value the
                        // later one overwrites the earlier. For example an entry with name 1 and
                        // price 30 checks food_name1 and shows 30 in food_price1.
                        for (int i=0;i<list.size();i++)
                        {
                            if (list.get(i).name==0)
                            {
                                food_name0.setChecked(true);
                                food_price0.setText(String.valueOf(list.get(i).price));
                                food_mark0.setText(list.get(i).descr);
                            }
                            if (list.get(i).name==1)
                            {
                                food_name1.setChecked(true);
                                food_price1.setText(String.valueOf(list.get(i).price));
                                food_mark1.setText(list.get(i).descr);
                            }
                            if (list.get(i).name==2)
                            {
                                food_name2.setChecked(true);
                                food_price2.setText(String.valueOf(list.get(i).price));
                                food_mark2.setText(list.get(i).descr);
                            }
                        }
                    }
                }
                catch (Exception e){LogPrint.printe(e);}
            }
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Without the stored entries on screen, Save would replace them with the slots shown.
                ToastUtil.showShortMsg(activity,"加载失败");
                findViewById(R.id.ok).setEnabled(false);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Builds the list to save from the slots in the order 0, 1, 2 and stops at the first checked
     * slot with an empty or unreadable price, showing a toast and sending nothing. Unchecked slots
     * are left out, so if none are checked an empty list is posted.
     */
    class OnClickListenerOk implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            List<ServiceFood> list=new ArrayList<ServiceFood>();
            if (food_name0.isChecked())
            {
                if (food_price0.getText().toString().equals(""))
                {
                    ToastUtil.showShortMsg(activity,"价格未填写完整");
                    return;
                }
                ServiceFood sf=new ServiceFood();
                // The slot number goes into name so that load can put the entry back into the same
                // slot.
                sf.name=0;
                // A price that is not a whole number fitting the int field aborts the save with the same toast.
                Integer price=getInt(food_price0,"价格未填写完整");
                if(price==null) return;
                sf.price=price;
                // The note may be empty; only the price is required for a checked slot.
                sf.descr=food_mark0.getText().toString();
                list.add(sf);
            }
            if (food_name1.isChecked())
            {
                if (food_price1.getText().toString().equals(""))
                {
                    ToastUtil.showShortMsg(activity,"价格未填写完整");
                    return;
                }
                ServiceFood sf=new ServiceFood();
                sf.name=1;
                Integer price=getInt(food_price1,"价格未填写完整");
                if(price==null) return;
                sf.price=price;
                sf.descr=food_mark1.getText().toString();
                list.add(sf);
            }
            if (food_name2.isChecked())
            {
                if (food_price2.getText().toString().equals(""))
                {
                    ToastUtil.showShortMsg(activity,"价格未填写完整");
                    return;
                }
                ServiceFood sf=new ServiceFood();
                sf.name=2;
                Integer price=getInt(food_price2,"价格未填写完整");
                if(price==null) return;
                sf.price=price;
                sf.descr=food_mark2.getText().toString();
                list.add(sf);
            }
            // Sends the complete list in one request, with the same user id and token that load
            // uses.
            RequestParams params=new RequestParams(Constants.mainServer+"saveServiceFoodService");
            params.addBodyParameter("user_id",LoginUtil.getLoginUser().id);
            params.addBodyParameter("token",LoginUtil.getLoginUser().token);
            params.addBodyParameter("listStr",GsonUtil.toJson(list));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    ReturnInfo ri=ReturnInfo.getReturn(s);
                    // Any status other than ok leaves the screen open with no message; only a
                    // transport error shows the save-failed toast.
                    if (ri.status.equals("ok"))
                    {
                        finish();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    ToastUtil.showShortMsg(activity,"保存失败");
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
