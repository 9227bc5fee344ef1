/*
 * Runs the first step of publishing a house listing: the user picks a rent type, a house type,
 * check-in and check-out times, and four counts, then sends them to the server. onCreate wires
 * every view and listener, and if the launching intent carries a "house" JSON extra, load() fills
 * the controls from it through setRentSelect and setHouseSelect. The fields rent_type and
 * house_type hold the current choices, which the type listener updates and the save listener
 * reads. The single time picker uses the shared whichTime field to decide which TextView receives
 * the chosen time. On a successful save the id returned by the server is stored in house and
 * passed to PublishListActivity.
 */
package com.fenvaro.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvaro.R;
import com.fenvaro.entity.House;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PublishStep1Activity extends BaseActivity {
    /**
     * Shown just before the request is posted and dismissed in the callback's onFinished.
     */
    ProgressDialog progressDialog;
    /**
     * One dialog serves both time buttons, and whichTime routes its result to the right TextView.
     */
    TimePickerDialog timePickerDialog;
    /**
     * Set by OnClickListenerSelectTime right before the picker is shown, so onTimeSet always sees
     * the key of the button that opened it.
     */
    String whichTime;
    LinearLayout rent_type0,rent_type1,rent_type2,house_type0,house_type1,house_type2;
    ImageView add_room_count,add_bathroom_count,add_live_count,add_station_count,
            cut_room_count,cut_bathroom_count,cut_live_count,cut_station_count;
    TextView in_time, out_time, room_count, bathroom_count, live_count, station_count;
    /**
     * Values 0 to 2 match the suffix of the option layouts; only rent_type 0 makes count_layout
     * visible.
     */
    int rent_type = 0, house_type = 0;
    /**
     * Null for a new listing, or parsed from the intent extra when editing; on save it is created
     * if still null, and its id is replaced by the server's reply.
     */
    House house;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_step1);

        // Back and cancel both close the screen without sending anything.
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

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在保存");
        progressDialog.setMessage("请稍后");

        in_time = getTextView(R.id.in_time);
        // Each time button gets its own listener carrying the key string that onTimeSet compares
        // against.
        getLinearLayout(R.id.in_time_btn).setOnClickListener(new OnClickListenerSelectTime("in_time"));
        out_time = getTextView(R.id.out_time);
        getLinearLayout(R.id.out_time_btn).setOnClickListener(new OnClickListenerSelectTime("out_time"));
        room_count = getTextView(R.id.room_count);
        bathroom_count = getTextView(R.id.bathroom_count);
        live_count = getTextView(R.id.live_count);
        station_count = getTextView(R.id.station_count);

        // Opens at 12:00 in 24-hour mode. The result is zero-padded to HH:mm, so h=9, m=5 becomes
        // "09:05".
        timePickerDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int h, int m) {
                // Only the two keys passed to OnClickListenerSelectTime are handled; any other
                // whichTime value would leave both fields unchanged.
                if (whichTime.equals("in_time")) {
                    in_time.setText(String.format("%02d", h) + ":" + String.format("%02d", m));
                }

                if (whichTime.equals("out_time")) {
                    out_time.setText(String.format("%02d", h) + ":" + String.format("%02d", m));
                }
            }
        }, 12, 0, true);

        getButton(R.id.ok).setOnClickListener(new OnClickListenerSave());
        rent_type0 = (LinearLayout) findViewById(R.id.rent_type0);
        rent_type0.setOnClickListener(new OnClickListenerType());
        rent_type1 = (LinearLayout) findViewById(R.id.rent_type1);
        rent_type1.setOnClickListener(new OnClickListenerType());
        rent_type2 = (LinearLayout) findViewById(R.id.rent_type2);
        rent_type2.setOnClickListener(new OnClickListenerType());
        house_type0 = (LinearLayout) findViewById(R.id.house_type0);
        house_type0.setOnClickListener(new OnClickListenerType());
        house_type1 = (LinearLayout) findViewById(R.id.house_type1);
        house_type1.setOnClickListener(new OnClickListenerType());
        house_type2 = (LinearLayout) findViewById(R.id.house_type2);
        house_type2.setOnClickListener(new OnClickListenerType());

        // Every plus or minus button is bound to its count TextView with a step of +1 or -1.
        add_room_count = (ImageView) findViewById(R.id.add_room_count);
        add_room_count.setOnClickListener(new OnClickListenerAddCount(room_count,1));
        cut_room_count = (ImageView) findViewById(R.id.cut_room_count);
        cut_room_count.setOnClickListener(new OnClickListenerAddCount(room_count,-1));
        add_bathroom_count = (ImageView) findViewById(R.id.add_bathroom_count);
        add_bathroom_count.setOnClickListener(new OnClickListenerAddCount(bathroom_count,1));
        cut_bathroom_count = (ImageView) findViewById(R.id.cut_bathroom_count);
        cut_bathroom_count.setOnClickListener(new OnClickListenerAddCount(bathroom_count,-1));
        add_live_count = (ImageView) findViewById(R.id.add_live_count);
        add_live_count.setOnClickListener(new OnClickListenerAddCount(live_count,1));
        cut_live_count = (ImageView) findViewById(R.id.cut_live_count);
        cut_live_count.setOnClickListener(new OnClickListenerAddCount(live_count,-1));
        add_station_count = (ImageView) findViewById(R.id.add_station_count);
        add_station_count.setOnClickListener(new OnClickListenerAddCount(station_count,1));
        cut_station_count = (ImageView) findViewById(R.id.cut_station_count);
        cut_station_count.setOnClickListener(new OnClickListenerAddCount(station_count,-1));

        // A missing extra means a new listing, so house stays null until save.
        String houseStr = getIntent().getStringExtra("house");

        if (houseStr != null) {
            // If parsing throws, house stays null and save creates a new one. An exception from
            // load is caught here too, which leaves house set but the form only partly filled.
            try {
                house = GsonUtil.fromJson(houseStr, House.class);
                load();
            } catch (Exception e) {
                LogPrint.printe(e);
            }
        }
    }

    /**
     * The count rows only apply to rent type 0. Any other value hides them.
     */
    void setCountLayout(){
        if(rent_type==0){
            getLinearLayout(R.id.count_layout).setVisibility(View.VISIBLE);
        }else{
            getLinearLayout(R.id.count_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Each option layout must hold an ImageView at child 0 and a TextView at child 1, or these
     * casts throw ClassCastException.
     */
    void resetRent() {
        ((ImageView) rent_type0.getChildAt(0)).setImageResource(R.drawable.rent_type0);
        ((TextView) rent_type0.getChildAt(1)).setTextColor(Color.parseColor("#666666"));
        ((ImageView) rent_type1.getChildAt(0)).setImageResource(R.drawable.rent_type1);
        ((TextView) rent_type1.getChildAt(1)).setTextColor(Color.parseColor("#666666"));
        ((ImageView) rent_type2.getChildAt(0)).setImageResource(R.drawable.rent_type2);
        ((TextView) rent_type2.getChildAt(1)).setTextColor(Color.parseColor("#666666"));
    }

    void resetHouse() {
        ((ImageView) house_type0.getChildAt(0)).setImageResource(R.drawable.house_type0);
        ((TextView) house_type0.getChildAt(1)).setTextColor(Color.parseColor("#666666"));
        ((ImageView) house_type1.getChildAt(0)).setImageResource(R.drawable.house_type1);
        ((TextView) house_type1.getChildAt(1)).setTextColor(Color.parseColor("#666666"));
        ((ImageView) house_type2.getChildAt(0)).setImageResource(R.drawable.house_type2);
        ((TextView) house_type2.getChildAt(1)).setTextColor(Color.parseColor("#666666"));
    }

    /**
     * Used by load to show a stored rent type. A value outside 0..2 matches no case and changes no
     * highlight, yet it is still stored. For example, rt=5 sets rent_type to 5 and hides
     * count_layout.
     */
    void setRentSelect(int rt) {
        switch (rt) {
            case 0:
                resetRent();
                ((ImageView) rent_type0.getChildAt(0)).setImageResource(R.drawable.rent_type0a);
                ((TextView) rent_type0.getChildAt(1)).setTextColor(Color.parseColor("#ff5a5f"));
                break;
            case 1:
                resetRent();
                ((ImageView) rent_type1.getChildAt(0)).setImageResource(R.drawable.rent_type1a);
                ((TextView) rent_type1.getChildAt(1)).setTextColor(Color.parseColor("#ff5a5f"));
                break;
            case 2:
                resetRent();
                ((ImageView) rent_type2.getChildAt(0)).setImageResource(R.drawable.rent_type2a);
                ((TextView) rent_type2.getChildAt(1)).setTextColor(Color.parseColor("#ff5a5f"));
                break;
        }
        rent_type = rt;
        setCountLayout();
    }

    /**
     * Unlike setRentSelect this does not touch count_layout, because only rent_type decides its
     * visibility.
     */
    void setHouseSelect(int ht) {
        switch (ht) {
            case 0:
                resetHouse();
                ((ImageView) house_type0.getChildAt(0)).setImageResource(R.drawable.house_type0a);
                ((TextView) house_type0.getChildAt(1)).setTextColor(Color.parseColor("#ff5a5f"));
                break;
            case 1:
                resetHouse();
                ((ImageView) house_type1.getChildAt(0)).setImageResource(R.drawable.house_type1a);
                ((TextView) house_type1.getChildAt(1)).setTextColor(Color.parseColor("#ff5a5f"));
                break;
            case 2:
                resetHouse();
                ((ImageView) house_type2.getChildAt(0)).setImageResource(R.drawable.house_type2a);
                ((TextView) house_type2.getChildAt(1)).setTextColor(Color.parseColor("#ff5a5f"));
                break;
        }
        house_type = ht;
    }

    /**
     * Steps a numeric TextView up or down by a fixed amount, never going below zero.
     */
    class OnClickListenerAddCount implements View.OnClickListener{
        TextView textView;
        int amount;

        public OnClickListenerAddCount(TextView textView,int amount) {
            this.textView = textView;
            this.amount = amount;
        }

        @Override
        public void onClick(View v) {
            // The TextView must hold an integer, or parseInt throws NumberFormatException. "3"
            // with +1 gives "4", and "0" with -1 gives -1, which is clamped to "0". There is no
            // upper bound.
            int value = Integer.parseInt(textView.getText().toString())+amount;
            if(value>=0){
                textView.setText(String.valueOf(value));
            }else{
                textView.setText(String.valueOf(0));
            }
        }
    }

    /**
     * Handles all six option layouts. It dispatches on the clicked view's id and applies the same
     * highlight steps as setRentSelect and setHouseSelect.
     */
    class OnClickListenerType implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The cast holds because only the six LinearLayout options register this listener.
            LinearLayout linearLayout = (LinearLayout) view;
            switch (view.getId()) {
                case R.id.rent_type0:
                    resetRent();
                    ((ImageView) linearLayout.getChildAt(0)).setImageResource(R.drawable.rent_type0a);
                    ((TextView) linearLayout.getChildAt(1)).setTextColor(Color.parseColor("#ff5a5f"));
                    rent_type = 0;
                    break;
                case R.id.rent_type1:
                    resetRent();
                    ((ImageView) linearLayout.getChildAt(0)).setImageResource(R.drawable.rent_type1a);
                    ((TextView) linearLayout.getChildAt(1)).setTextColor(Color.parseColor("#ff5a5f"));
                    rent_type = 1;
                    break;
                case R.id.rent_type2:
                    resetRent();
                    ((ImageView) linearLayout.getChildAt(0)).setImageResource(R.drawable.rent_type2a);
                    ((TextView) linearLayout.getChildAt(1)).setTextColor(Color.parseColor("#ff5a5f"));
                    rent_type = 2;
                    break;
                case R.id.house_type0:
                    resetHouse();
                    ((ImageView) linearLayout.getChildAt(0)).setImageResource(R.drawable.house_type0a);
                    ((TextView) linearLayout.getChildAt(1)).setTextColor(Color.parseColor("#ff5a5f"));
                    house_type = 0;
                    break;
                case R.id.house_type1:
                    resetHouse();
                    ((ImageView) linearLayout.getChildAt(0)).setImageResource(R.drawable.house_type1a);
                    ((TextView) linearLayout.getChildAt(1)).setTextColor(Color.parseColor("#ff5a5f"));
                    house_type = 1;
                    break;
                case R.id.house_type2:
                    resetHouse();
                    ((ImageView) linearLayout.getChildAt(0)).setImageResource(R.drawable.house_type2a);
                    ((TextView) linearLayout.getChildAt(1)).setTextColor(Color.parseColor("#ff5a5f"));
                    house_type = 2;
                    break;
            }
            // Recomputed from rent_type after every click, so clicks on house options leave the
            // visibility as it was.
            setCountLayout();
        }
    }

    class OnClickListenerSelectTime implements View.OnClickListener {
        String which;

        public OnClickListenerSelectTime(String which) {
            this.which = which;
        }

        @Override
        public void onClick(View view) {
            // whichTime has to be set before show(), because the dialog's callback reads it.
            whichTime = which;
            timePickerDialog.show();
        }
    }

    class OnClickListenerSave implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A time still showing the placeholder 请选择 counts as unset. The toast names whichever
            // time is missing, and nothing is sent.
            if (in_time.getText().equals("请选择")) {
                ToastUtil.showShortMsg(activity, "入住时间未填写");
                return;
            }

            if (out_time.getText().equals("请选择")) {
                ToastUtil.showShortMsg(activity, "退房时间未填写");
                return;
            }

            progressDialog.show();

            // A new listing takes the logged-in user's id as owner. An edited house keeps its
            // existing user_id.
            if (house == null) {
                house = new House();
                house.user_id = LoginUtil.getLoginUser().id;
            }

            // Every form value is copied into house on each save. The counts are parsed from their
            // TextViews, which the +/- listeners keep as non-negative integers.
            house.rent_type = rent_type;
            house.house_type = house_type;
            house.in_time = in_time.getText().toString();
            house.out_time = out_time.getText().toString();
            house.room_count = Integer.parseInt(room_count.getText().toString());
            house.bathroom_count = Integer.parseInt(bathroom_count.getText().toString());
            house.live_count = Integer.parseInt(live_count.getText().toString());
            house.station_count = Integer.parseInt(station_count.getText().toString());

            // POSTs to mainServer plus "publishStep1Service", sending user_id and token for the
            // logged-in user and the whole house as JSON under houseStr.
            RequestParams params = new RequestParams(Constants.mainServer + "publishStep1Service");
            params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
            params.addBodyParameter("token", LoginUtil.getLoginUser().token);
            params.addBodyParameter("houseStr", GsonUtil.toJson(house));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Only status "ok" acts. Any other status leaves the screen open with no
                    // message, and onFinished still dismisses the dialog.
                    ReturnInfo returnInfo = ReturnInfo.getReturn(result);

                    if (returnInfo.status.equals("ok")) {
                        //更新下house_id
                        house.id = returnInfo.info;
                        // The next step receives the server-assigned id. finish() removes this
                        // screen so that back does not return to it.
                        Intent it = new Intent(activity, PublishListActivity.class);
                        it.putExtra("house_id", house.id);
                        startActivity(it);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // Transport or HTTP failures only show a toast, and the form keeps its values
                    // for another try.
                    ToastUtil.showShortMsg(activity, "保存失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the progress dialog is dismissed in
                    // every case.
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Requires house to be non-null and all views bound, which is why onCreate calls it last.
     * setRentSelect also sets count_layout visibility for the loaded rent type.
     */
    private void load(){
        setRentSelect(house.rent_type);
        setHouseSelect(house.house_type);
        in_time.setText(house.in_time);
        out_time.setText(house.out_time);
        room_count.setText(String.valueOf(house.room_count));
        bathroom_count.setText(String.valueOf(house.bathroom_count));
        live_count.setText(String.valueOf(house.live_count));
        station_count.setText(String.valueOf(house.station_count));
    }
}
