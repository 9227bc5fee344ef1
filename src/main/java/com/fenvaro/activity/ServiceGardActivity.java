/*
 * Manages a list of service offers, each with a location, a duration in hours, a price and a car
 * flag, shown as rows in container. load fills the rows from the server; the add and edit forms in
 * ServiceGardActivityAdd return an offer as JSON through onActivityResult, where request code 100
 * appends a row and 110 updates the row whose tag equals the offer id. The row labels themselves
 * hold the data: OnClickListenerSave reads them back, strips the display suffixes and posts the
 * rebuilt list. setGardButton switches between the row list and the empty-state view after rows
 * are added or removed.
 */
package com.fenvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.ServiceGard;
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

public class ServiceGardActivity extends BaseActivity {
    /**
     * Holds one inflated item view per offer; each row's tag is its offer id, which an edit result
     * uses to find the row again.
     */
    LinearLayout container;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_gard);
        container= (LinearLayout) findViewById(R.id.container);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both the add button and the function view open the same add form with request code 100.
        getView(R.id.add).setOnClickListener(new OnClickListenerAdd());
        getView(R.id.function).setOnClickListener(new OnClickListenerAdd());
        getView(R.id.ok).setOnClickListener(new OnClickListenerSave());
        load();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as backing out of the form, change nothing here.
        if (resultCode==RESULT_OK)
        {
            if (requestCode==100)
            {
                try{
                    // An added offer arrives with a freshly generated id from the form, so its tag
                    // does not clash with rows already shown.
                    ServiceGard gard=GsonUtil.fromJson(data.getStringExtra("json"),ServiceGard.class);
                    View view=makeView(R.layout.item_service_gard_activity_gard);
                    view.findViewById(R.id.delete).setOnClickListener(new OnClickListenerDelete(view));
                    ((TextView)view.findViewById(R.id.local)).setText(gard.local);
                    ((TextView)view.findViewById(R.id.service_time)).setText(gard.service_time+"小时");
                    ((TextView)view.findViewById(R.id.price)).setText("$"+gard.price);
                    // Anything but 1 is shown as 否 and stored as 0 on the object, so the label and
                    // the object handed to the edit listener agree.
                    if (gard.has_car==1) {
                        ((TextView)view.findViewById(R.id.has_car)).setText("是");
                    }else{
                        gard.has_car=0;
                        ((TextView)view.findViewById(R.id.has_car)).setText("否");
                    }
                    // The row's click listener keeps this parsed object, so a later edit starts
                    // from these values.
                    view.setOnClickListener(new OnClickListenerEdit(gard));
                    view.setTag(gard.id);
                    container.addView(view);
                    setGardButton();
                }catch (Exception e){LogPrint.printe(e);}

            }
            if (requestCode==110)
            {
                try{
                    ServiceGard gard=GsonUtil.fromJson(data.getStringExtra("json"),ServiceGard.class);
                    View view=null;
                    // Linear search for the row whose tag equals the returned id; if none matches,
                    // view stays null and no row is changed.
                    for (int i=0;i<container.getChildCount();i++)
                    {
                        if (container.getChildAt(i).getTag().equals(gard.id))
                        {
                            view= container.getChildAt(i);
                            break;
                        }
                    }
                    if (view!=null)
                    {
                        // The row is updated in place, keeping its position and tag, and its edit
                        // listener is replaced so the next edit opens with the new values.
                        view.findViewById(R.id.delete).setOnClickListener(new OnClickListenerDelete(view));
                        ((TextView)view.findViewById(R.id.local)).setText(gard.local);
                        ((TextView)view.findViewById(R.id.service_time)).setText(gard.service_time+"小时");
                        ((TextView)view.findViewById(R.id.price)).setText("$"+gard.price);
                        if (gard.has_car==1) {
                            ((TextView)view.findViewById(R.id.has_car)).setText("是");
                        }else{
                            gard.has_car=0;
                            ((TextView)view.findViewById(R.id.has_car)).setText("否");
                        }
                        view.setOnClickListener(new OnClickListenerEdit(gard));
                    }
                    setGardButton();
                }catch (Exception e){LogPrint.printe(e);}

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows containerView when at least one row exists and addView otherwise; it is called after
     * every change to container.
     */
    public void setGardButton()
    {
        if (container.getChildCount()!=0)
        {
            getView(R.id.containerView).setVisibility(View.VISIBLE);
            getView(R.id.addView).setVisibility(View.GONE);
        }else{
            getView(R.id.containerView).setVisibility(View.GONE);
            getView(R.id.addView).setVisibility(View.VISIBLE);
        }
    }
    private void load()
    {
        RequestParams params=new RequestParams(Constants.mainServer+"getServiceGardService");
        params.addBodyParameter("user_id",LoginUtil.getLoginUser().id);
        params.addBodyParameter("token",LoginUtil.getLoginUser().token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                ReturnInfo ri=ReturnInfo.getReturn(s);
                String rs=ri.info;
                try {
                    List<ServiceGard> list=GsonUtil.fromJson(rs,new TypeToken<List<ServiceGard>>(){}.getType());
                    // Rows are appended to whatever container already holds rather than replacing
                    // it.
                    if (list!=null&&list.size()>0)
                    {
                        for (int i=0;i<list.size();i++)
                        {
                            View view=makeView(R.layout.item_service_gard_activity_gard);
                            ((TextView)view.findViewById(R.id.local)).setText(list.get(i).local);
                            ((TextView)view.findViewById(R.id.service_time)).setText(list.get(i).service_time+"小时");
                            ((TextView)view.findViewById(R.id.price)).setText("$"+list.get(i).price);
                            if (list.get(i).has_car==1) {
                                ((TextView)view.findViewById(R.id.has_car)).setText("是");
                            }else{
                                ((TextView)view.findViewById(R.id.has_car)).setText("否");
                            }
                            view.findViewById(R.id.delete).setOnClickListener(new OnClickListenerDelete(view));
                            view.setOnClickListener(new OnClickListenerEdit(list.get(i)));
                            // The tag is the offer id from the server, the same key an edit result
                            // is matched against.
                            view.setTag(list.get(i).id);
                            container.addView(view);
                        }
                    }
                    // Called inside the try even for an empty or null list, so an empty result
                    // shows the add view; a parse error skips it and leaves the layout as
                    // inflated.
                    setGardButton();
                }
                catch (Exception e){LogPrint.printe(e);}
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Without the stored list on screen, Save would replace it with the rows shown.
                ToastUtil.showShortMsg(activity,"加载失败");
                getView(R.id.ok).setEnabled(false);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    class OnClickListenerAdd implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            Intent it=new Intent(activity,ServiceGardActivityAdd.class);
            startActivityForResult(it, 100);
        }
    }
    /**
     * Keeps the row it was built for and removes that row from its parent; the removal only
     * reaches the server when Save posts the remaining rows.
     */
    class OnClickListenerDelete implements View.OnClickListener
    {
        View parent;
        public OnClickListenerDelete(View parent)
        {
            this.parent=parent;
        }
        @Override
        public void onClick(View v) {
            ((LinearLayout)parent.getParent()).removeView(parent);
            setGardButton();
        }
    }
    /**
     * Passes the row's offer to the form as JSON under the json extra, which puts the form into
     * edit mode, and waits for request code 110.
     */
    class OnClickListenerEdit implements View.OnClickListener
    {
        ServiceGard serviceGard;
        public OnClickListenerEdit(ServiceGard serviceGard)
        {
            this.serviceGard=serviceGard;
        }
        @Override
        public void onClick(View v) {
            Intent it=new Intent(activity,ServiceGardActivityAdd.class);
            it.putExtra("json", GsonUtil.toJson(serviceGard));
            startActivityForResult(it,110);
        }
    }
    /**
     * Rebuilds every offer from the visible labels rather than from stored objects, so the label
     * formats set in onActivityResult and load must stay in step with the parsing here. For
     * example a row showing 3小时 and $120 yields service_time 3 and price 120.
     */
    class OnClickListenerSave implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            List<ServiceGard> list=new ArrayList<ServiceGard>();
            for (int i=0;i<container.getChildCount();i++)
            {
                LinearLayout view=(LinearLayout)container.getChildAt(i);
                ServiceGard s=new ServiceGard();
                s.local=((TextView)view.findViewById(R.id.local)).getText().toString();
                s.service_time=Integer.parseInt(((TextView)view.findViewById(R.id.service_time)).getText().toString().replace("小时",""));
                s.price=Integer.parseInt(((TextView)view.findViewById(R.id.price)).getText().toString().replace("$",""));
                // Only the exact label 是 counts as having a car; any other text saves 0.
                if (((TextView)view.findViewById(R.id.has_car)).getText().toString().equals("是")) {
                    s.has_car=1;
                }else{
                    s.has_car=0;
                }
                list.add(s);
            }

            // Posts the rows in screen order; an ok status closes the screen, any other status
            // leaves it open without a message.
            RequestParams params=new RequestParams(Constants.mainServer+"saveServiceGardService");
            params.addBodyParameter("user_id",LoginUtil.getLoginUser().id);
            params.addBodyParameter("token",LoginUtil.getLoginUser().token);
            params.addBodyParameter("listStr",GsonUtil.toJson(list));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    ReturnInfo r= ReturnInfo.getReturn(s);
                    if (r.status.equals("ok"))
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
