/*
 * Shows a paged list of houses fetched from the server, with a filter dialog for a general search
 * and a city dialog for a recommendation list. onCreate reads the intent extras, builds both
 * dialogs, wires their controls through setDialogEvent, then calls load(0). Each filter control
 * keeps its selection in its view tag ("1" for selected, "" otherwise), and load turns those tags
 * into the request fields. The replies go into houseList, which is the same list the adapter
 * renders, so clearing or appending to it is reflected after notifyDataSetChanged.
 */
package com.fenvaro.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.House;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.StringUtils;
import com.fenvaro.util.Xutils;
import com.fenvaro.widget.CustomListView;
import com.fenvaro.widget.SeekBarPressure;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HouseListActivity extends BaseActivity {
    ImageOptions imageOptions;
    CustomListView listView;
    List<House> houseList = new ArrayList<>();
    MyAdaper myAdaper;
    /**
     * Server page number: load(0) resets it to 1, load(1) increments it, and a failed next-page
     * request decrements it again.
     */
    int page = 1;
    /**
     * Counts new queries; load(0) increments it so callbacks from an older query can see they are
     * stale and drop their reply.
     */
    int queryNo = 0;
    String query = "";
    String recommend = "";
    String name = "";
    TextView title;
    ImageView back;
    TextView function;
    Dialog mDialog, mDialogCity;
    SeekBarPressure seekBarPressures1, seekBarPressures2;
    TextView time_type1, time_type2, city1, city2, city3;
    TextView search;
    GridLayout serviceLayout;

    /**
     * Initial price bounds for the two sliders; each pair's end value also becomes that slider's
     * maxValue, which scales the slider's percentage progress.
     */
    int priceStart1 = 0, priceEnd1 = 1500, priceStart2 = 500, priceEnd2 = 20000;
    String timeType, rentType, houseType, userService, price_range;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_list);
        // Any of these extras may be absent; an empty recommend selects the search mode below and
        // any other value selects the recommendation mode.
        query = getIntent().getStringExtra("query");
        recommend = getIntent().getStringExtra("recommend");
        name = getIntent().getStringExtra("name");
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        function = (TextView) findViewById(R.id.function);
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.item_house_list_activity_select);
        mDialogCity = new Dialog(activity);
        mDialogCity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogCity.setContentView(R.layout.item_house_list_activity_city);
        setDialogEvent();
        listView = (CustomListView) findViewById(R.id.listView);
        // Search mode opens the filter dialog and enables load-more paging; recommendation mode
        // starts on a fixed city, opens the city picker, and registers no load-more listener, so
        // only the first page is requested.
        if (StringUtils.isEmpty(recommend)) {
            title.setText(query);
            function.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.show();
                }
            });
            listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    load(1);
                }
            });
        } else {
            query = "洛杉矶";
            title.setText(name + " - " + query);
            function.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogCity.show();
                }
            });
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter must exist before load(0) because load calls myAdaper.notifyDataSetChanged;
        // setDialogEvent must also have run, since load reads the dialog views it assigns.
        myAdaper = new MyAdaper(houseList);
        listView.setAdapter(myAdaper);
        load(0);
    }

    GridLayout time_type, house_type, rent_type, user_service;

    /**
     * Binds the views of both dialogs and their click listeners, and for recommendation mode
     * pre-tags the service options that match the recommend code. It stores the views in fields
     * that load and the listeners read later, so it must run before any of them.
     */
    private void setDialogEvent() {
        seekBarPressures1 = (SeekBarPressure) mDialog.findViewById(R.id.seekBarPressure1);
        seekBarPressures1.minValue = priceStart1;
        seekBarPressures1.maxValue = priceEnd1;
        seekBarPressures2 = (SeekBarPressure) mDialog.findViewById(R.id.seekBarPressure2);
        seekBarPressures2.minValue = priceStart2;
        seekBarPressures2.maxValue = priceEnd2;
        seekBarPressures1.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
            @Override
            public void onProgressBefore() {
            }

            @Override
            public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
                // Progress is a percentage of maxValue; for example, with maxValue 1500, progress
                // 20 to 80 gives priceStart1 300 and priceEnd1 1200.
                priceStart1 = (int) (seekBarPressures1.maxValue * progressLow / 100);
                priceEnd1 = (int) (seekBarPressures1.maxValue * progressHigh / 100);
            }

            @Override
            public void onProgressAfter() {
            }
        });
        seekBarPressures2.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
            @Override
            public void onProgressBefore() {
            }

            @Override
            public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
                priceStart2 = (int) (seekBarPressures2.maxValue * progressLow / 100);
                priceEnd2 = (int) (seekBarPressures2.maxValue * progressHigh / 100);
            }

            @Override
            public void onProgressAfter() {
            }
        });
        time_type = (GridLayout) mDialog.findViewById(R.id.time_type);//短租,长租
        house_type = (GridLayout) mDialog.findViewById(R.id.house_type);
        rent_type = (GridLayout) mDialog.findViewById(R.id.rent_type);
        user_service = (GridLayout) mDialog.findViewById(R.id.user_service);//服务
        time_type1 = (TextView) mDialog.findViewById(R.id.time_type1);
        time_type2 = (TextView) mDialog.findViewById(R.id.time_type2);
        time_type1.setOnClickListener(new OnClickListenerTimeType());
        time_type2.setOnClickListener(new OnClickListenerTimeType());
        // Every option in the rent, house and service grids toggles its own tag independently, so
        // several options per grid can be selected.
        for (int i = 0; i < rent_type.getChildCount(); i++) {
            rent_type.getChildAt(i).setOnClickListener(new OnClickListenerItem());
        }
        for (int i = 0; i < house_type.getChildCount(); i++) {
            house_type.getChildAt(i).setOnClickListener(new OnClickListenerItem());
        }
        for (int i = 0; i < user_service.getChildCount(); i++) {
            user_service.getChildAt(i).setOnClickListener(new OnClickListenerItem());
        }
        search = (TextView) mDialog.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applying the filter starts a fresh query from page 1 before the dialog closes.
                load(0);
                mDialog.dismiss();
            }
        });
        city1 = (TextView) mDialogCity.findViewById(R.id.city1);
        city2 = (TextView) mDialogCity.findViewById(R.id.city2);
        city3 = (TextView) mDialogCity.findViewById(R.id.city3);
        city1.setOnClickListener(new OnClickListenerCity());
        city2.setOnClickListener(new OnClickListenerCity());
        city3.setOnClickListener(new OnClickListenerCity());
        // Maps the recommend code to a comma-joined list of service hints; for any other code the
        // string stays empty and no service is pre-selected.
        String service = "";
        if ("1".equals(recommend)) {
            service = "service_food";
        } else if ("2".equals(recommend)) {
            service = "service_medical";
        } else if ("3".equals(recommend)) {
            service = "service_airpord,service_car";
        }
        // A service is tagged as selected when its hint occurs as a substring of that list; for
        // example, with recommend "3", options whose hints are service_airpord or service_car get
        // tag "1".
        for (int i = 0; i < user_service.getChildCount(); i++) {
            if (service.contains(((TextView) user_service.getChildAt(i)).getHint())) {
                user_service.getChildAt(i).setTag("1");
            } else {
                user_service.getChildAt(i).setTag("");
            }
        }
    }

    /**
     * Fetches one page of houses using the current dialog selections. Type 0 starts a new query
     * and clears the list; any other value requests the next page of the same query and appends to
     * it.
     */
    public void load(int type) {
        // Clearing and notifying here empties the list on screen at once, before the reply
        // arrives.
        if (type == 0) {
            listView.showRefreshing();
            page = 1;
            houseList.clear();
            myAdaper.notifyDataSetChanged();
            queryNo++;
        } else {
            page++;
        }
        // A reply to a request sent before the latest new query is dropped.
        final int sentQueryNo = queryNo;
        timeType = "";
        rentType = "";
        houseType = "";
        userService = "";
        price_range = "";
        // If the first time option is not tagged, the second option's hint is used, so timeType is
        // always one of the two hints.
        if ("1".equals(time_type1.getTag())) {
            timeType = time_type1.getHint().toString();
        } else {
            timeType = time_type2.getHint().toString();
        }


        // Joins the hints of the tagged options with commas; for example, tagged hints a and b
        // give "a,b," and the trim below turns that into "a,b".
        for (int i = 0; i < rent_type.getChildCount(); i++) {
            if ("1".equals(rent_type.getChildAt(i).getTag())) {
                rentType = rentType + ((TextView) rent_type.getChildAt(i)).getHint() + ",";
            }
        }
        // With no option tagged the string stays empty, and that empty string is still sent.
        if (rentType.length() > 0) {
            rentType = rentType.substring(0, rentType.length() - 1);
        }

        for (int i = 0; i < house_type.getChildCount(); i++) {
            if ("1".equals(house_type.getChildAt(i).getTag())) {
                houseType = houseType + ((TextView) house_type.getChildAt(i)).getHint() + ",";
            }
        }
        if (houseType.length() > 0) {
            houseType = houseType.substring(0, houseType.length() - 1);
        }

        for (int i = 0; i < user_service.getChildCount(); i++) {
            if ("1".equals(user_service.getChildAt(i).getTag())) {
                userService = userService + ((TextView) user_service.getChildAt(i)).getHint() + ",";
            }
        }
        if (userService.length() > 0) {
            userService = userService.substring(0, userService.length() - 1);
        }

        // The price range comes from whichever slider the time option made visible, formatted as
        // "start,end", for example "300,1200".
        if (seekBarPressures1.getVisibility() == View.VISIBLE) {
            price_range = priceStart1 + "," + priceEnd1;
        } else {
            price_range = priceStart2 + "," + priceEnd2;
        }
        RequestParams params = new RequestParams(Constants.mainServer + "getHouseListService");
        params.addBodyParameter("query", query);
        params.addBodyParameter("page", String.valueOf(page));

        params.addBodyParameter("timeType", timeType);
        params.addBodyParameter("rentType", rentType);
        params.addBodyParameter("houseType", houseType);
        params.addBodyParameter("userService", userService);
        // The price range is sent only in search mode; the other fields are sent in both modes.
        if (StringUtils.isEmpty(recommend)) {
            params.addBodyParameter("price_range", price_range);
        }
        params.addBodyParameter("recommend", recommend);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A reply for an older query is ignored so it cannot append to the list of a newer
                // query.
                if (sentQueryNo != queryNo) {
                    return;
                }
                ReturnInfo returnInfo = ReturnInfo.getReturn(s);
                String rs = returnInfo.info;
                // A response that fails to parse leaves the list unchanged; the exception is
                // logged and a next page's counter is rolled back.
                try {
                    List<House> newList = GsonUtil.fromJson(rs, new TypeToken<List<House>>() {
                    }.getType());
                    // Appending (not replacing) lets load-more pages build up after page 1; a new
                    // query has already cleared the list.
                    houseList.addAll(newList);
                    myAdaper.notifyDataSetChanged();
                } catch (Exception e) {
                    LogPrint.printe(e);
                    // A failed first page leaves page at 1, so only a failed next page is rolled
                    // back.
                    if (type != 0) {
                        page--;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The rollback is skipped when a newer query has already reset page.
                if (type != 0 && sentQueryNo == queryNo) {
                    page--;
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the list's loading indicator is always
                // ended, even for a dropped stale reply.
                listView.loadOver();
            }
        });
    }

    /**
     * Makes the two time options mutually exclusive: the clicked one is highlighted and tagged
     * "1", the other is reset, and only the matching price slider stays visible.
     */
    class OnClickListenerTimeType implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == time_type1.getId()) {
                time_type1.setBackgroundColor(Color.parseColor("#ff5a5f"));
                time_type1.setTextColor(Color.parseColor("#FFFFFF"));
                time_type1.setTag("1");
                time_type2.setBackgroundColor(Color.parseColor("#FFFFFF"));
                time_type2.setTextColor(Color.parseColor("#000000"));
                time_type2.setTag("");
                seekBarPressures1.setVisibility(View.VISIBLE);
                seekBarPressures2.setVisibility(View.GONE);
            } else {
                time_type1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                time_type1.setTextColor(Color.parseColor("#000000"));
                time_type1.setTag("");
                time_type2.setBackgroundColor(Color.parseColor("#ff5a5f"));
                time_type2.setTextColor(Color.parseColor("#FFFFFF"));
                time_type2.setTag("1");
                seekBarPressures1.setVisibility(View.GONE);
                seekBarPressures2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Flips one option between selected (highlight colour, white text, tag "1") and unselected
     * (white background, black text, empty tag). The view must be a TextView because of the cast.
     */
    class OnClickListenerItem implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if ("1".equals(view.getTag())) {
                view.setBackgroundColor(Color.parseColor("#FFFFFF"));
                ((TextView) view).setTextColor(Color.parseColor("#000000"));
                view.setTag("");
            } else {
                view.setBackgroundColor(Color.parseColor("#ff5a5f"));
                ((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
                view.setTag("1");
            }
        }
    }

    /**
     * Single choice among the three cities: all are reset and only the clicked one is marked. Its
     * visible text becomes the query and the title, and load(0) runs before the dialog closes.
     */
    class OnClickListenerCity implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            city1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            city1.setTextColor(Color.parseColor("#000000"));
            city1.setTag("");
            city2.setBackgroundColor(Color.parseColor("#FFFFFF"));
            city2.setTextColor(Color.parseColor("#000000"));
            city2.setTag("");
            city3.setBackgroundColor(Color.parseColor("#FFFFFF"));
            city3.setTextColor(Color.parseColor("#000000"));
            city3.setTag("");
            view.setBackgroundColor(Color.parseColor("#ff5a5f"));
            ((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
            view.setTag("1");
            query = ((TextView) view).getText().toString();
            title.setText(name + "-" + query);
            load(0);
            mDialogCity.dismiss();
        }
    }

    /**
     * Renders houseList by reference, so getCount always reflects the activity's current list.
     * getItem and getItemId return placeholders.
     */
    class MyAdaper extends BaseAdapter {
        List<House> list;

        public MyAdaper(List<House> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Recycled rows are reused as they are, so every field below is set on each call
                // to overwrite the previous house's values.
                view = mInflater.inflate(R.layout.item_house_list_activity_house, null);
            }
            ImageView picture_fm = (ImageView) view.findViewById(R.id.picture_fm);
            TextView price = (TextView) view.findViewById(R.id.price);
            ImageView header = (ImageView) view.findViewById(R.id.header);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView type = (TextView) view.findViewById(R.id.type);
            TextView point = (TextView) view.findViewById(R.id.point);
            GridLayout serviceLayout = (GridLayout) view.findViewById(R.id.serviceLayout);
            House house = list.get(i);
            // The suffixes are appended to the trimmed URLs before xUtils loads them, and a null
            // picture_fm or header would throw here.
            x.image().bind(picture_fm, house.picture_fm.trim() + "!wapbig", Xutils.imageOptions);
            x.image().bind(header, house.user.header.trim() + "!middle", Xutils.imageOptions);


            // Uses the timeType of the most recent load, not one stored per house; only the hint
            // "0" shows the nightly price, and any other value shows month_price.
            if (timeType.equals("0")) {
                price.setText("$" + house.show_price + " / 晚");
            } else {
                price.setText("$" + house.month_price + " / 30晚");
            }
            name.setText(house.name);

            // Sets a label for rent_type 0, 1 or 2; for any other value the row keeps whatever
            // text the recycled view had.
            switch (house.rent_type) {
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
            String pointCount = "";
            // One star per point; for example, point 3 gives three stars, and zero or a negative
            // value gives an empty string.
            for (int j = 0; j < house.point; j++) {
                pointCount += "★";
            }
            point.setText(pointCount);
            // Clearing first stops service chips from a recycled row from piling up.
            serviceLayout.removeAllViews();
            for (int j = 0; j < house.userServiceList.size(); j++) {
                TextView textView = new TextView(activity);
                textView.setBackgroundColor(Color.parseColor("#CCCCCC"));
                textView.setPadding(DensityUtil.dip2px(3), DensityUtil.dip2px(3), DensityUtil.dip2px(3), DensityUtil.dip2px(3));
                textView.setTextColor(Color.parseColor("#FFFFFF"));
                textView.setTextSize(13);
                // A chip is highlighted when its id occurs as a substring of the comma-joined
                // userService filter from the last load.
                if (userService.contains(house.userServiceList.get(j).id)) {
                    textView.setBackgroundColor(Color.parseColor("#FF5A5F"));
                }
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.setMargins(0, 0, DensityUtil.dip2px(5), DensityUtil.dip2px(5));
                textView.setLayoutParams(layoutParams);
                textView.setText(house.userServiceList.get(j).name);
                serviceLayout.addView(textView);
            }
            // Clicking a row fetches that house's details by id. The parsed house is serialised
            // back to JSON and passed as the "house" extra to HouseDetailActivity. A parse failure
            // is only logged, and network errors are ignored.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestParams params = new RequestParams(Constants.mainServer + "getHouseDetail");
                    params.addBodyParameter("house_id", house.id);
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            ReturnInfo returnInfo = ReturnInfo.getReturn(s);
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

                        @Override
                        public void onError(Throwable throwable, boolean b) {

                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                }
            });
            return view;
        }
    }
}
