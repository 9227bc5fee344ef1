/*
 * Runs the screen for booking one listing: it reads a house and an optional room from JSON intent
 * extras, shows their header, and loads the owner's extra services and the listing's per-day
 * prices from the server. The day prices fill a twelve-month calendar in a dialog, and tapping a
 * day writes the check-in or check-out field, depending on which button opened the dialog. Every
 * change to the dates, a service checkbox or a day count calls computPrice, which posts the
 * current selection and redraws the fee breakdown from the reply. Guests come back from
 * PersonEditActivity as result 100 (extra live person) or result 110 (the booker). The add button
 * checks the form, posts the order and then moves to OrderDetailActivity. When room is set, its
 * id, price and discount win over the house's, but house is read in either case.
 */
package com.fenvaro.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.House;
import com.fenvaro.entity.Person;
import com.fenvaro.entity.Price;
import com.fenvaro.entity.PriceCollection;
import com.fenvaro.entity.Room;
import com.fenvaro.entity.ServiceCollection;
import com.fenvaro.util.Constants;
import com.fenvaro.util.DateUtil;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.ToastUtil;
import com.fenvaro.util.Xutils;
import com.fenvaro.widget.MyDatePickDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BuyOrderActivity extends BaseActivity {
	/**
	 * Holds the fee breakdown rows. Each accepted computPrice reply clears it and refills it.
	 */
	LinearLayout priceLayout;
	/**
	 * Parsed from the "house" extra. load reads its address, rent type and owner user_id even when
	 * a room is present, so this extra must parse.
	 */
	House house;
	/**
	 * Parsed from the "room" extra. When it is non-null, its id, name, picture, common_price and
	 * month_discount replace the house's.
	 */
	Room room;
	/**
	 * Hold dates as text in the DateUtil.sdfMysql format. Both computPrice and the order request
	 * send this text unchanged.
	 */
	TextView in_time,out_time;
	LinearLayout in_time_btn,out_time_btn;
	/**
	 * One dialog holds the month ViewPager and is shared by both date buttons. timeSelect tells
	 * the day click which field to fill.
	 */
	Dialog calDialog;
	MyDatePickDialog myDatePickDialog;
	MyViewPagerAdapter myViewPagerAdapter;
	/**
	 * Per-day price entries from getHousePriceService. The field stays null until that request
	 * parses. build, which reads it through getDayPriceStr, is only called after a non-null
	 * result.
	 */
	List<Price> priceList;
	/**
	 * Side in pixels of one calendar cell, one eighth of the screen width. For example, a 1080 px
	 * screen gives 135 px cells, and a seven-column month is 945 px wide.
	 */
	int calWith;
	ViewPager viewPager;
	/**
	 * One inflated page per month. build clears it and refills it, then hands it to a new adapter.
	 */
	List<View> viewList=new ArrayList<View>();
	/**
	 * Either "in_time" or "out_time", set by the button that opened calDialog. Any other value,
	 * including the initial empty string, makes a day click write out_time.
	 */
	String timeSelect="";
	/**
	 * Counts price requests sent by computPrice. Only the reply whose number still matches is
	 * drawn.
	 */
	int priceNo=0;
	/**
	 * Builds the screen, wires every listener, sets the default dates, then starts the loads.
	 * calWith must be set first because the dialog size below depends on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_order);
		calWith=this.screenWidth/8;
		// A parse failure is only printed and leaves the field null. load then dereferences house.
		try {
			if (getIntent().getStringExtra("house")!=null) {
				 house =GsonUtil.fromJson(getIntent().getStringExtra("house"), House.class);	
			}
			if (getIntent().getStringExtra("room")!=null) {
				room =GsonUtil.fromJson(getIntent().getStringExtra("room"), Room.class);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.getView(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		priceLayout=this.getLinearLayout(R.id.priceLayout);
		// 创建ViewPager
		viewPager = new ViewPager(this.activity);
		calDialog=new Dialog(this.activity);
		calDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sizes the dialog to seven cells across and six rows down, plus 60dp for the month title.
		// With 135 px cells that is 945 px by 810 px plus 60dp.
		calDialog.setContentView(viewPager, new ViewGroup.LayoutParams(calWith*7, calWith*6+DensityUtil.dip2px(60f)));		
		this.in_time=this.getTextView(R.id.in_time);
		this.out_time=this.getTextView(R.id.out_time);
		this.in_time_btn=this.getLinearLayout(R.id.in_time_btn);
		this.out_time_btn=this.getLinearLayout(R.id.out_time_btn);
		in_time_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// timeSelect must be set before show(), because OnClickListenerItemPrice reads it
				// when a day is tapped.
				timeSelect="in_time";
				calDialog.show();
			}
		});
		out_time_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				timeSelect="out_time";
				calDialog.show();
			}
		});		
		// Defaults to a one-night stay: today in, tomorrow out. Calendar.add rolls over month
		// ends, so the 31st is followed by the 1st of the next month.
		Calendar calendar=Calendar.getInstance();
		in_time.setText(DateUtil.sdfMysql.format(calendar.getTime()));
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		out_time.setText(DateUtil.sdfMysql.format(calendar.getTime()));
		
		// The add button appends a live person through request 100. Both booker views open the
		// same editor through request 110, prefilled with the current booker.
		this.getView(R.id.addLivePerson).setOnClickListener(new OnClickListenerAddLivePerson());
		this.getView(R.id.prePerson).setOnClickListener(new OnClickListenerEditLivePerson());
		this.getView(R.id.editPrePerson).setOnClickListener(new OnClickListenerEditLivePerson());
		this.getTextView(R.id.add).setOnClickListener(new OnClickListenerAdd());
		// load only starts asynchronous requests. computPrice therefore runs at once with the
		// default dates, before any service rows exist or are checked.
		load();
		computPrice();
	}
	
	/**
	 * Opens the person editor empty. The returned person is turned into a new live-person row in
	 * onActivityResult under code 100.
	 */
	class OnClickListenerAddLivePerson implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			Intent it=new Intent(activity,PersonEditActivity.class);
			startActivityForResult(it, 100);
		}		
	}
	
	/**
	 * Cancelled results are ignored. Code 100 appends a new live-person row and code 110
	 * overwrites the booker fields. A bad "person" extra is logged and changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				try {
					Person person=GsonUtil.fromJson(data.getStringExtra("person"), Person.class);
					// Each returned person gets its own inflated row. Its delete listener is bound
					// to that exact row object so it removes only that row.
					LinearLayout livePerson=(LinearLayout) this.makeView(R.layout.item_pay_order_activity_live_person);
					((TextView)livePerson.findViewById(R.id.person_name)).setText(person.person_name);
					((TextView)livePerson.findViewById(R.id.person_phone)).setText(person.person_phone);
					((TextView)livePerson.findViewById(R.id.person_card)).setText(person.person_card);
					((TextView)livePerson.findViewById(R.id.person_card_type)).setText(person.person_card_type);
					livePerson.findViewById(R.id.deleteLivePerson).setOnClickListener(new OnClickListenerDeleteLivePerson(livePerson));
					this.getLinearLayout(R.id.liveContainer).addView(livePerson);					
				} catch (Exception e) {
					LogPrint.printe(e);
				}
			}
			// Code 110 replaces the single booker's text instead of adding a row.
			// OnClickListenerAdd later reads these fields and requires them all to be filled.
			if (requestCode == 110) {
				try {
					Person person=GsonUtil.fromJson(data.getStringExtra("person"), Person.class);
					((TextView)findViewById(R.id.pre_person_name)).setText(person.person_name);
					((TextView)findViewById(R.id.pre_person_phone)).setText(person.person_phone);
					((TextView)findViewById(R.id.pre_person_card)).setText(person.person_card);
					((TextView)findViewById(R.id.pre_person_card_type)).setText(person.person_card_type);				
				} catch (Exception e) {
					LogPrint.printe(e);
				}				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Fills the header from room if present, else from house, then fires two independent POSTs:
	 * owner services and daily prices. Either reply may arrive first. Errors and cancellations are
	 * ignored, so a failed request leaves its part of the screen empty.
	 */
	public void load(){
		if (room!=null) {
			x.image().bind(this.getImageView(R.id.picture_fm), room.picture_fm+"!wapimg", Xutils.imageOptions);
			this.getTextView(R.id.name).setText(room.name);
		} else {
			x.image().bind(this.getImageView(R.id.picture_fm), house.picture_fm+"!wapimg", Xutils.imageOptions);
			this.getTextView(R.id.name).setText(house.name);			
		}
		this.getTextView(R.id.addr).setText(house.addr);
		// Only rent_type 0, 1 and 2 set a label. Any other value leaves the text from the layout.
		if (house.rent_type==0) {
			((TextView)this.findViewById(R.id.rent_type)).setText("整套出租");
		} else if (house.rent_type==1) {
			((TextView)this.findViewById(R.id.rent_type)).setText("单间出租");
		} else if (house.rent_type==2) {
			((TextView)this.findViewById(R.id.rent_type)).setText("床位出租");
		}
		// Services are looked up by the house owner's user_id. A non-empty list makes its section
		// visible and adds one row per entry.
		RequestParams params = new RequestParams(Constants.mainServer+"getUserSerivceService");
		params.addBodyParameter("user_id", house.user_id);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				ReturnInfo returnInfo =ReturnInfo.getReturn(result);
				try {
					ServiceCollection serviceCollection=GsonUtil.fromJson(returnInfo.info, ServiceCollection.class);
					if (serviceCollection.serviceAirpordList!=null&&serviceCollection.serviceAirpordList.size()>0) {
						getLinearLayout(R.id.airportLayout).setVisibility(View.VISIBLE);
						for (int i=0;i<serviceCollection.serviceAirpordList.size();i++) {
							LinearLayout linearLayout=(LinearLayout) makeView(R.layout.item_pay_order_activity_airport);
							// The row tag carries the service id. computPrice and the order
							// builder read it back with getTag().toString().
							linearLayout.setTag(serviceCollection.serviceAirpordList.get(i).id);
							((TextView)linearLayout.findViewById(R.id.car)).setText(serviceCollection.serviceAirpordList.get(i).car);
							((TextView)linearLayout.findViewById(R.id.seat_count)).setText(String.valueOf(serviceCollection.serviceAirpordList.get(i).seat_count));
							((TextView)linearLayout.findViewById(R.id.price)).setText("$"+serviceCollection.serviceAirpordList.get(i).price+"/天");
							((TextView)linearLayout.findViewById(R.id.airport)).setText(serviceCollection.serviceAirpordList.get(i).airport);
							// These buttons open the date and time pickers, which write into the
							// button text. Submitting needs both filled for a checked airport row.
							linearLayout.findViewById(R.id.airport_date).setOnClickListener(new  OnClickDate());
							linearLayout.findViewById(R.id.airport_time).setOnClickListener(new OnClickTime());
							((CheckBox)linearLayout.findViewById(R.id.airportSelect)).setOnClickListener(new OnClickComputPrice());							
							getLinearLayout(R.id.airportLayout).addView(linearLayout);
						}						
					}
					if (serviceCollection.serviceCarList!=null&&serviceCollection.serviceCarList.size()>0) {
						getLinearLayout(R.id.carLayout).setVisibility(View.VISIBLE);
						for (int i=0;i<serviceCollection.serviceCarList.size();i++) {
							LinearLayout linearLayout=(LinearLayout) makeView(R.layout.item_pay_order_activity_car);
							linearLayout.setTag(serviceCollection.serviceCarList.get(i).id);
							((TextView)linearLayout.findViewById(R.id.car)).setText(serviceCollection.serviceCarList.get(i).car);
							((TextView)linearLayout.findViewById(R.id.seat_count)).setText(String.valueOf(serviceCollection.serviceCarList.get(i).seat_count));
							((TextView)linearLayout.findViewById(R.id.base_price)).setText("$"+serviceCollection.serviceCarList.get(i).base_price+"/天");
							((TextView)linearLayout.findViewById(R.id.service_time)).setText(serviceCollection.serviceCarList.get(i).service_time+"小时/天");
							// safety 0 shows 否. Any other value shows 是.
							if (serviceCollection.serviceCarList.get(i).safety== 0) {
								((TextView)linearLayout.findViewById(R.id.safety)).setText("否");
							} else {
								((TextView)linearLayout.findViewById(R.id.safety)).setText("是");
							}
							((CheckBox)linearLayout.findViewById(R.id.carSelect)).setOnClickListener(new OnClickComputPrice());
							((EditText)linearLayout.findViewById(R.id.dayCount)).addTextChangedListener(new TextWatcherComputPrice());
							getLinearLayout(R.id.carLayout).addView(linearLayout);
						}						
					}
					if (serviceCollection.serviceGardList!=null&&serviceCollection.serviceGardList.size()>0) {
						getLinearLayout(R.id.gardLayout).setVisibility(View.VISIBLE);
						for (int i=0;i<serviceCollection.serviceGardList.size();i++) {
							LinearLayout linearLayout=(LinearLayout) makeView(R.layout.item_pay_order_activity_gard);
							linearLayout.setTag(serviceCollection.serviceGardList.get(i).id);
							((TextView)linearLayout.findViewById(R.id.local)).setText(serviceCollection.serviceGardList.get(i).local);
							((TextView)linearLayout.findViewById(R.id.service_time)).setText(serviceCollection.serviceGardList.get(i).service_time+"小时");
							if (serviceCollection.serviceGardList.get(i).has_car==0) {
								((TextView)linearLayout.findViewById(R.id.has_car)).setText("否");
							} else {
								((TextView)linearLayout.findViewById(R.id.has_car)).setText("是");								
							}
							((CheckBox)linearLayout.findViewById(R.id.gardSelect)).setOnClickListener(new OnClickComputPrice());
							((EditText)linearLayout.findViewById(R.id.dayCount)).addTextChangedListener(new TextWatcherComputPrice());
							getLinearLayout(R.id.gardLayout).addView(linearLayout);
						}						
					}
					// Food rows are not inflated: the name code 0, 1 or 2 reveals one of three
					// fixed rows in the layout, and any other code is skipped. A second entry with
					// the same code overwrites that row's tag and adds another text watcher to it.
					if (serviceCollection.serviceFoodList!=null&&serviceCollection.serviceFoodList.size()>0) {
						getLinearLayout(R.id.foodLayout).setVisibility(View.VISIBLE);
						for (int i=0;i<serviceCollection.serviceFoodList.size();i++) {
							if (serviceCollection.serviceFoodList.get(i).name==0) {
								getTextView(R.id.foodPrice0).setText(serviceCollection.serviceFoodList.get(i).price+"美元/天");
								getLinearLayout(R.id.food0).setVisibility(View.VISIBLE);
								getLinearLayout(R.id.food0).setTag(serviceCollection.serviceFoodList.get(i).id);
								((CheckBox)getLinearLayout(R.id.food0).findViewById(R.id.foodSelect0)).setOnClickListener(new OnClickComputPrice());
								((EditText)getLinearLayout(R.id.food0).findViewById(R.id.foodDay0)).addTextChangedListener(new TextWatcherComputPrice());
							}
							if (serviceCollection.serviceFoodList.get(i).name==1) {
								getTextView(R.id.foodPrice1).setText(serviceCollection.serviceFoodList.get(i).price+"美元/天");
								getLinearLayout(R.id.food1).setVisibility(View.VISIBLE);
								getLinearLayout(R.id.food1).setTag(serviceCollection.serviceFoodList.get(i).id);
								((CheckBox)getLinearLayout(R.id.food1).findViewById(R.id.foodSelect1)).setOnClickListener(new OnClickComputPrice());	
								((EditText)getLinearLayout(R.id.food1).findViewById(R.id.foodDay1)).addTextChangedListener(new TextWatcherComputPrice());
							}
							if (serviceCollection.serviceFoodList.get(i).name==2) {
								getTextView(R.id.foodPrice2).setText(serviceCollection.serviceFoodList.get(i).price+"美元/天");
								getLinearLayout(R.id.food2).setVisibility(View.VISIBLE);
								getLinearLayout(R.id.food2).setTag(serviceCollection.serviceFoodList.get(i).id);
								((CheckBox)getLinearLayout(R.id.food2).findViewById(R.id.foodSelect2)).setOnClickListener(new OnClickComputPrice());
								((EditText)getLinearLayout(R.id.food2).findViewById(R.id.foodDay2)).addTextChangedListener(new TextWatcherComputPrice());								
							}
						}						
					}
				} catch (Exception e) {
					LogPrint.printe(e);
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {
			}
		});
		
		// Prices are requested for the room id when a room is set, otherwise for the house id.
		// This matches the rent_id that getDayPriceStr compares against.
		RequestParams params1 = new RequestParams(Constants.mainServer+"getHousePriceService");
		if (room!=null) {
			params1.addBodyParameter("rent_id", room.id);
		} else {
			params1.addBodyParameter("rent_id", house.id);
		}
		x.http().post(params1, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				ReturnInfo returnInfo =ReturnInfo.getReturn(result);
				try {
					// The TypeToken carries the generic List<Price> type that Gson needs to build
					// typed elements.
					priceList=GsonUtil.fromJson(returnInfo.info, new TypeToken<List<Price>>(){}.getType());
				} catch (Exception e) {
					LogPrint.printe(e);
				}
				// Without a price list the calendar is never built, and the dialog stays empty.
				if (priceList==null) {
					return;
				}
				build();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});		
	}
	
	/**
	 * Builds twelve month pages, starting with the current month. Each page gets leading blanks up
	 * to the weekday of the 1st, then one cell per day, then blanks up to 42 cells. The pages then
	 * replace the pager's adapter.
	 */
	protected void build() {
		// Clearing first means a repeated call rebuilds the pages instead of adding twelve more.
		viewList.clear();
		OnClickListenerItemPrice onClickListenerItemPrice = new OnClickListenerItemPrice();
		Calendar calendar=Calendar.getInstance();
		try {
			// Formats year, month and "01" and parses the result back through sdfMysql, which
			// moves the calendar to the first of the current month. If parsing fails, the calendar
			// keeps the current instant.
			calendar.setTime(DateUtil.sdfMysql.parse(calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+"01"));
		} catch (ParseException e) {
			LogPrint.printe(e);
		}		
		// No explicit month step is needed. The day loop below leaves the calendar on the 1st of
		// the next month.
		for (int i=0;i<12;i++) {
			LinearLayout linearLayout=(LinearLayout) makeView(R.layout.item_publish_activity_cal);
			((TextView)linearLayout.findViewById(R.id.yearMonth)).setText(calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH)+1)+"月");
			GridLayout calGridLayout=(GridLayout) linearLayout.findViewById(R.id.calGridLayout);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so day_of_week - 1 blanks put the
			// 1st under its weekday with Sunday in the first column. A month starting on Wednesday
			// (4) gets 3 blanks.
			int day_of_week=calendar.get(Calendar.DAY_OF_WEEK);
			while (day_of_week>1) {
				LinearLayout cal_day=(LinearLayout) makeView(R.layout.item_publish_activity_cal_ext);
				calGridLayout.addView(cal_day, calWith,calWith);
				day_of_week--;
			}
			int month=calendar.get(Calendar.MONTH);
			// Runs until adding a day changes the month field, so each month gets exactly its own
			// days.
			while (calendar.get(Calendar.MONTH)==month) {
				// Days before today are greyed and get no tag and no click listener, so they
				// cannot be picked.
				if (DateUtil.beforeToday(calendar.getTime())) {
					LinearLayout cal_day=(LinearLayout) makeView(R.layout.item_publish_activity_cal_ext);					
					cal_day.setBackgroundColor(Color.parseColor("#BBBBBB"));
					((TextView)cal_day.findViewById(R.id.day)).setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
					calGridLayout.addView(cal_day, calWith,calWith);
				} else {
					// Gets the displayed price, or the 不可租 marker, for this day from the listing's
					// base price and priceList.
					String priceStr=getDayPriceStr(calendar.getTime());
					LinearLayout cal_day=(LinearLayout) makeView(R.layout.item_publish_activity_cal_ext);
					((TextView)cal_day.findViewById(R.id.day)).setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
					// The tag holds the Date itself. OnClickListenerItemPrice formats it back into
					// the date field.
					cal_day.setTag(calendar.getTime());
					((TextView)cal_day.findViewById(R.id.price)).setText(priceStr);
					// A 不可租 day only has its price text greyed. It keeps its tag and click
					// listener.
					if (priceStr.equals("不可租")) {
						((TextView)cal_day.findViewById(R.id.price)).setTextColor(Color.parseColor("#BBBBBB"));
					}					
					cal_day.setOnClickListener(onClickListenerItemPrice);
					calGridLayout.addView(cal_day, calWith,calWith);					
				}
				calendar.add(Calendar.DATE, 1);					
			}
			// Pads to 42 cells, six rows of seven, so every page matches the dialog height. For
			// example, 3 blanks plus 31 days is 34 cells, so 8 trailing blanks are added.
			while (calGridLayout.getChildCount()<42) {
				LinearLayout cal_day=(LinearLayout) makeView(R.layout.item_publish_activity_cal_ext);
				calGridLayout.addView(cal_day, calWith,calWith);					
			}
			viewList.add(linearLayout);			
		}
		// A fresh adapter over the rebuilt list makes the pager show the new pages.
		myViewPagerAdapter=new MyViewPagerAdapter(viewList);
		viewPager.setAdapter(myViewPagerAdapter);					
	}
	
	/**
	 * Serves the prebuilt month views instead of creating views. The view itself is the page key,
	 * so instantiateItem attaches and returns it, destroyItem detaches it, and isViewFromObject
	 * compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;
		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position)); 
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {			
			// Inserts at index 0. The order inside the container does not matter, because the
			// pager positions pages by key.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}
		@Override
		public int getCount() {
			return  mListViews.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
	}
	
	/**
	 * Writes the tapped day's Date into the field chosen by timeSelect, closes the dialog and
	 * recalculates. Check-in and check-out are not compared here.
	 */
	class OnClickListenerItemPrice implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			if (timeSelect.equals("in_time")) {
				in_time.setText(DateUtil.sdfMysql.format(arg0.getTag()));
			} else {
				out_time.setText(DateUtil.sdfMysql.format(arg0.getTag()));
			}
			calDialog.dismiss();
			computPrice();
		}
	}
	/**
	 * Starts from the listing's common_price and lets the first priceList entry with the same rent
	 * id and date override it. A price of zero or less gives 不可租, otherwise "$" plus the number.
	 * For example, with a base of 80, an entry of 120 gives "$120" and an entry of 0 gives 不可租.
	 */
	private String getDayPriceStr(Date time){
		int common_price=0;
		String rent_id="";
		if (room!=null) {
			common_price=room.common_price;
			rent_id=room.id;
		} else {
			common_price=house.common_price;
			rent_id=house.id;
		}
		String priceStr="";
		if (common_price<=0) {
			priceStr="不可租";
		} else {
			priceStr="$"+String.valueOf(common_price);
		}
		for (int i=0;i<priceList.size();i++) {
			// Dates are matched as strings formatted by sdfMysql, so the server's date text must
			// use the same format to match.
			if (priceList.get(i).foreign_id.equals(rent_id)&&priceList.get(i).date.equals(DateUtil.sdfMysql.format(time))) {
				if (priceList.get(i).price<=0) {
					priceStr="不可租";
				} else {
					priceStr="$"+String.valueOf(priceList.get(i).price);
				}
				// Only the first matching entry is used. Later duplicates for the same day are
				// ignored.
				break;
			}
		}
		return priceStr;
	}
	
	/**
	 * Collects the checked services and posts them with the dates to appResetPrice. Each id list
	 * is built with a leading comma, such as ",12,15", and the day list matches it by position,
	 * such as ",2,3". Checked rows with an empty day count are left out of both lists.
	 */
	public void computPrice(){
		String service_food_select="";
		String service_food_day="";
		// The three food rows are fixed views found by id. Their tags exist only after the
		// services reply has set them.
		if (((CheckBox)getLinearLayout(R.id.foodLayout).findViewById(R.id.foodSelect0)).isChecked()&&!((EditText)getLinearLayout(R.id.food0).findViewById(R.id.foodDay0)).getText().toString().equals("")) {
			service_food_select=service_food_select+","+getLinearLayout(R.id.food0).getTag().toString();
			service_food_day=service_food_day+","+((EditText)getLinearLayout(R.id.food0).findViewById(R.id.foodDay0)).getText().toString();
		}
		if (((CheckBox)getLinearLayout(R.id.foodLayout).findViewById(R.id.foodSelect1)).isChecked()&&!((EditText)getLinearLayout(R.id.food1).findViewById(R.id.foodDay1)).getText().toString().equals("")) {
			service_food_select=service_food_select+","+getLinearLayout(R.id.food1).getTag().toString();
			service_food_day=service_food_day+","+((EditText)getLinearLayout(R.id.food1).findViewById(R.id.foodDay1)).getText().toString();
		}
		if (((CheckBox)getLinearLayout(R.id.foodLayout).findViewById(R.id.foodSelect2)).isChecked()&&!((EditText)getLinearLayout(R.id.food2).findViewById(R.id.foodDay2)).getText().toString().equals("")) {
			service_food_select=service_food_select+","+getLinearLayout(R.id.food2).getTag().toString();
			service_food_day=service_food_day+","+((EditText)getLinearLayout(R.id.food2).findViewById(R.id.foodDay2)).getText().toString();
		}
		String service_car_select="";
		String service_car_day="";
		// Car and guide rows are the children added by load. Each child's tag is its service id.
		for (int i=0;i<getLinearLayout(R.id.carLayout).getChildCount();i++) {
			if (((CheckBox)getLinearLayout(R.id.carLayout).getChildAt(i).findViewById(R.id.carSelect)).isChecked()&&!((EditText)getLinearLayout(R.id.carLayout).getChildAt(i).findViewById(R.id.dayCount)).getText().toString().equals("")) {
				service_car_select=service_car_select+","+getLinearLayout(R.id.carLayout).getChildAt(i).getTag().toString();
				service_car_day=service_car_day+","+((EditText)getLinearLayout(R.id.carLayout).getChildAt(i).findViewById(R.id.dayCount)).getText().toString();
			}
		}
		String service_gard_select="";
		String service_gard_day="";
		for (int i=0;i<getLinearLayout(R.id.gardLayout).getChildCount();i++) {
			if (((CheckBox)getLinearLayout(R.id.gardLayout).getChildAt(i).findViewById(R.id.gardSelect)).isChecked()&&!((EditText)getLinearLayout(R.id.gardLayout).getChildAt(i).findViewById(R.id.dayCount)).getText().toString().equals("")) {
				service_gard_select=service_gard_select+","+getLinearLayout(R.id.gardLayout).getChildAt(i).getTag().toString();
				service_gard_day=service_gard_day+","+((EditText)getLinearLayout(R.id.gardLayout).getChildAt(i).findViewById(R.id.dayCount)).getText().toString();
			}
		}
		String service_airpord_select="";
		// Airport rows only need the checkbox. Flight details are sent only with the order.
		for (int i=0;i<getLinearLayout(R.id.airportLayout).getChildCount();i++) {
			if (((CheckBox)getLinearLayout(R.id.airportLayout).getChildAt(i).findViewById(R.id.airportSelect)).isChecked()) {
				service_airpord_select=service_airpord_select+","+getLinearLayout(R.id.airportLayout).getChildAt(i).getTag().toString();
			}
		}
		// Prices are sent for the same rent id as the order, so the breakdown matches what
		// addOrderService receives.
		RequestParams params = new RequestParams(Constants.mainServer+"appResetPrice");
		if (room!=null) {
			params.addBodyParameter("rent_id",room.id);
		} else {
			params.addBodyParameter("rent_id",house.id);
		}
		params.addBodyParameter("in_time",in_time.getText().toString());
		params.addBodyParameter("out_time",out_time.getText().toString());
		params.addBodyParameter("service_food_select",service_food_select);
		params.addBodyParameter("service_food_day",service_food_day);
		params.addBodyParameter("service_car_select",service_car_select);
		params.addBodyParameter("service_car_day",service_car_day);
		params.addBodyParameter("service_gard_select",service_gard_select);
		params.addBodyParameter("service_gard_day",service_gard_day);
		params.addBodyParameter("service_airpord_select",service_airpord_select);
		// Every checkbox click and keystroke posts a new request. The breakdown shown is from
		// the latest request; a response to an earlier one is dropped.
		final int sentPriceNo=++priceNo;
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if (sentPriceNo!=priceNo) {
					return;
				}
				ReturnInfo returnInfo =ReturnInfo.getReturn(result);
				PriceCollection priceCollection=null;
				try {
					priceCollection=GsonUtil.fromJson(returnInfo.info, PriceCollection.class);
				} catch (Exception e) {
					LogPrint.printe(e);
				}
				if (priceCollection==null) {
					return;
				}
				// Removing the old rows first keeps one breakdown on screen instead of stacking
				// replies.
				getLinearLayout(R.id.priceLayout).removeAllViews();
				// The room fee, cleaning, service fee, total, online and offline rows are always
				// drawn. The four service rows appear only when their amount is above zero.
				LinearLayout layout=(LinearLayout) makeView(R.layout.item_pay_order_activity_price);
				((TextView)layout.findViewById(R.id.name)).setText("房费");
				((TextView)layout.findViewById(R.id.price)).setText("$"+priceCollection.house_price);
				priceLayout.addView(layout);
				if (priceCollection.serviceAirpordPrice>0) {
					LinearLayout layout1=(LinearLayout) makeView(R.layout.item_pay_order_activity_price);
					((TextView)layout1.findViewById(R.id.name)).setText("接机送机");
					((TextView)layout1.findViewById(R.id.price)).setText("$"+priceCollection.serviceAirpordPrice);
					priceLayout.addView(layout1);
				}
				if (priceCollection.serviceCarPrice>0) {
					LinearLayout layout1=(LinearLayout) makeView(R.layout.item_pay_order_activity_price);
					((TextView)layout1.findViewById(R.id.name)).setText("租车服务");
					((TextView)layout1.findViewById(R.id.price)).setText("$"+priceCollection.serviceCarPrice);
					priceLayout.addView(layout1);
				}
				if (priceCollection.serviceFoodPrice>0) {
					LinearLayout layout1=(LinearLayout) makeView(R.layout.item_pay_order_activity_price);
					((TextView)layout1.findViewById(R.id.name)).setText("餐饮服务");
					((TextView)layout1.findViewById(R.id.price)).setText("$"+priceCollection.serviceFoodPrice);
					priceLayout.addView(layout1);
				}
				if (priceCollection.serviceGardPrice>0) {
					LinearLayout layout1=(LinearLayout) makeView(R.layout.item_pay_order_activity_price);
					((TextView)layout1.findViewById(R.id.name)).setText("伴游向导");
					((TextView)layout1.findViewById(R.id.price)).setText("$"+priceCollection.serviceGardPrice);
					priceLayout.addView(layout1);
				}
				LinearLayout layout1=(LinearLayout) makeView(R.layout.item_pay_order_activity_price);
				((TextView)layout1.findViewById(R.id.name)).setText("清洁费");
				((TextView)layout1.findViewById(R.id.price)).setText("$"+priceCollection.clear_price);
				priceLayout.addView(layout1);
				LinearLayout layout2=(LinearLayout) makeView(R.layout.item_pay_order_activity_price);
				((TextView)layout2.findViewById(R.id.name)).setText("服务费");
				((TextView)layout2.findViewById(R.id.price)).setText("$"+priceCollection.service_price);
				priceLayout.addView(layout2);
				LinearLayout layout3=(LinearLayout) makeView(R.layout.item_pay_order_activity_price);
				((TextView)layout3.findViewById(R.id.name)).setText("总费用");
				((TextView)layout3.findViewById(R.id.price)).setText("$"+priceCollection.all_price);
				priceLayout.addView(layout3);
				LinearLayout layout4=(LinearLayout) makeView(R.layout.item_pay_order_activity_price);
				((TextView)layout4.findViewById(R.id.name)).setText("线上支付定金和服务费");
				((TextView)layout4.findViewById(R.id.price)).setText("$"+priceCollection.front_service_price);
				// The same online amount is also shown in the bottom bar text.
				getTextView(R.id.front_service_price).setText("线上支付：$"+priceCollection.front_service_price);
				priceLayout.addView(layout4);
				LinearLayout layout5=(LinearLayout) makeView(R.layout.item_pay_order_activity_price);
				((TextView)layout5.findViewById(R.id.name)).setText("线下支付给房东");
				((TextView)layout5.findViewById(R.id.price)).setText("$"+(priceCollection.all_price-priceCollection.front_service_price));
				priceLayout.addView(layout5);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	
	/**
	 * Adds up the displayed daily prices from check-in through the night before check-out. 不可租
	 * nights add nothing but still count toward dayCount. When dayCount reaches Constants.cutDay,
	 * the sum is multiplied by month_discount. A parse failure is printed and returns what was
	 * summed so far.
	 */
	public int getHousePrice(String in_time,String out_time){
		int price=0;
		int dayCount=0;
		try {
			Calendar calendarIn=Calendar.getInstance();
			calendarIn.setTime(DateUtil.sdfMysql.parse(in_time));
			Calendar calendarOut=Calendar.getInstance();
			calendarOut.setTime(DateUtil.sdfMysql.parse(out_time));
			// Stepping check-out back one day means the departure day is not charged. In on the
			// 1st and out on the 4th charges the 1st, 2nd and 3rd.
			calendarOut.add(Calendar.DATE, -1);
			while (!calendarIn.getTime().after(calendarOut.getTime())) {
				String priceStr=getDayPriceStr(calendarIn.getTime());
				if (!priceStr.equals("不可租")) {
					price+=Integer.parseInt(priceStr.replace("$",""));
				}
				calendarIn.add(Calendar.DATE, 1);
				dayCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dayCount>=Constants.cutDay) {
			if (room!=null) {
				// The cast truncates. For example, 205 at a 0.9 discount is 184.5 and becomes 184.
				price=(int) (price*room.month_discount);
			} else {
				price=(int) (price*house.month_discount);
			}
		}
		return price;
	}
	
	/**
	 * Only afterTextChanged acts, so the recalculation sees the final text of each edit.
	 */
	class TextWatcherComputPrice implements TextWatcher{
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable arg0) {
			computPrice();
		}	
	}

	/**
	 * Opens a date picker set to today and binds the tapped view, which must be a Button, as the
	 * target for the chosen date.
	 */
	class OnClickDate implements OnClickListener{
		@Override
		public void onClick(View v) {
			Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
			int year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
			int month = mycalendar.get(Calendar.MONTH);// 获取Calendar对象中的月
			int day = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这个月的第几天
			myDatePickDialog = new MyDatePickDialog(activity, 
					new OnDateSetListenerImp((Button)v), year, month, day);
			myDatePickDialog.show();
		}
	}
	
	/**
	 * Holds the button whose text receives the chosen date.
	 */
	class OnDateSetListenerImp implements DatePickerDialog.OnDateSetListener {
		Button button;
		public OnDateSetListenerImp(Button button) {
			this.button=button;
		}
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,int dayOfMonth) {
			updateDate(myyear, monthOfYear, dayOfMonth);
		}
		private void updateDate(int myyear, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, so 1 is added. The parts are not zero-padded: month index
			// 2 and day 5 end in "-3-5".
			button.setText(new StringBuilder().append(myyear).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth));
		}	
	}	
	
	/**
	 * Opens a 24-hour time picker that starts at 12:00. The tapped view must be a Button.
	 */
	class OnClickTime implements OnClickListener{
		@Override
		public void onClick(View v) {
			TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
					new OnTimeSetListenerImp((Button)v),
					12, 0, true);
			timePickerDialog.show();
		}
	}
	
	class OnTimeSetListenerImp implements TimePickerDialog.OnTimeSetListener{
		Button button;
		public OnTimeSetListenerImp(Button button) {
			this.button=button;
		}
		@Override
		public void onTimeSet(TimePicker view, int hour, int min) {						
			// Pads both parts to two digits, so hour 9 and minute 5 become "09:05".
			button.setText(new StringBuilder().append(String.format("%02d", hour)).append(":").append(String.format("%02d", min))); 
		}	
	}	
	
	class OnClickComputPrice implements OnClickListener{
		@Override
		public void onClick(View v) {
			computPrice();
		}		
	}
	
	/**
	 * Removes its bound row only after confirmation, and only while more than one row exists. The
	 * last remaining row can never be removed here.
	 */
	class OnClickListenerDeleteLivePerson implements OnClickListener{
		LinearLayout livePerson;
		public OnClickListenerDeleteLivePerson(LinearLayout livePerson) {
			this.livePerson=livePerson;
		}
		@Override
		public void onClick(View v) {
			if (getLinearLayout(R.id.liveContainer).getChildCount()>1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("删除");
				builder.setMessage("是否删除入住人?");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getLinearLayout(R.id.liveContainer).removeView(livePerson);
					}
				});
				builder.setNegativeButton("取消",null);
				builder.show();
			} else {
				ToastUtil.showShortMsg(activity,"至少要有一位入住人");
			}
		} 
	}
	/**
	 * Drops one leading comma left by the list builders, so ",3,4" becomes "3,4". An empty string
	 * stays empty, and only the first character is checked.
	 */
	public String cutComma(String str){
		if (str.startsWith(",")) {
			str=str.substring(1, str.length());
		}
		return str;
	}
	/**
	 * Validates in a fixed order: dates, food rows, car rows, guide rows, airport details, live
	 * persons, booker. The first failure shows a toast and stops. Then it builds the parallel
	 * comma lists and posts addOrderService. An "ok" status opens the order detail with info as
	 * the order id.
	 */
	class OnClickListenerAdd implements OnClickListener{
		@Override
		public void onClick(View v) {
			// onCreate fills both dates, so this fails only if the text is cleared some other way.
			if (in_time.getText().toString().equals("")||out_time.getText().toString().equals("")) {
				ToastUtil.showShortMsg(activity,"请填写入住和退房时间");
			} else {
				
				if (((CheckBox)getLinearLayout(R.id.foodLayout).findViewById(R.id.foodSelect0)).isChecked()&&((EditText)getLinearLayout(R.id.food0).findViewById(R.id.foodDay0)).getText().toString().equals("")) {
					ToastUtil.showShortMsg(activity,"餐饮服务未填写完成");
				} else if (((CheckBox)getLinearLayout(R.id.foodLayout).findViewById(R.id.foodSelect1)).isChecked()&&((EditText)getLinearLayout(R.id.food1).findViewById(R.id.foodDay1)).getText().toString().equals("")) {
					ToastUtil.showShortMsg(activity,"餐饮服务未填写完成");
				} else if (((CheckBox)getLinearLayout(R.id.foodLayout).findViewById(R.id.foodSelect2)).isChecked()&&((EditText)getLinearLayout(R.id.food2).findViewById(R.id.foodDay2)).getText().toString().equals("")) {
					ToastUtil.showShortMsg(activity,"餐饮服务未填写完成");
				} else {
					// Each loop returns on the first incomplete row, so only one toast is shown.
					for (int i=0;i<getLinearLayout(R.id.carLayout).getChildCount();i++) {
						if (((CheckBox)getLinearLayout(R.id.carLayout).getChildAt(i).findViewById(R.id.carSelect)).isChecked()&&((EditText)getLinearLayout(R.id.carLayout).getChildAt(i).findViewById(R.id.dayCount)).getText().toString().equals("")) {
							ToastUtil.showShortMsg(activity,"租车服务未填写完成");
							return;
						}
					}
					for (int i=0;i<getLinearLayout(R.id.gardLayout).getChildCount();i++) {
						if (((CheckBox)getLinearLayout(R.id.gardLayout).getChildAt(i).findViewById(R.id.gardSelect)).isChecked()&&((EditText)getLinearLayout(R.id.gardLayout).getChildAt(i).findViewById(R.id.dayCount)).getText().toString().equals("")) {
							ToastUtil.showShortMsg(activity,"向导服务未填写完成");
							return;
						}
					}
					for (int i=0;i<getLinearLayout(R.id.airportLayout).getChildCount();i++) {
						if (((CheckBox)getLinearLayout(R.id.airportLayout).getChildAt(i).findViewById(R.id.airportSelect)).isChecked()) {
							if (((EditText)getLinearLayout(R.id.airportLayout).getChildAt(i).findViewById(R.id.airport_num)).getText().toString().equals("")||((Button) getLinearLayout(R.id.airportLayout).getChildAt(i).findViewById(R.id.airport_date)).getText().toString().equals("")||((Button) getLinearLayout(R.id.airportLayout).getChildAt(i).findViewById(R.id.airport_time)).getText().toString().equals("")) {
								ToastUtil.showShortMsg(activity,"接机送机未填写完成");
								return;
							}
						}
					}
					// The screen starts with no live person, so an empty list is refused here.
					if (getLinearLayout(R.id.liveContainer).getChildCount()==0) {
						ToastUtil.showShortMsg(activity,"至少要有一个入住人");
						return;
					}
					String live_person_name = "";
					String live_person_card="";
					String live_person_card_type="";
					String live_person_phone="";
					// Live-person fields are joined with commas only between entries, so no
					// cutComma is needed. The four lists line up by index; two guests give "A,B".
					for (int i=0;i<getLinearLayout(R.id.liveContainer).getChildCount();i++) {
						LinearLayout linearLayout= (LinearLayout) getLinearLayout(R.id.liveContainer).getChildAt(i);
						live_person_name = live_person_name + ((TextView)linearLayout.findViewById(R.id.person_name)).getText().toString();						
						live_person_card = live_person_card + ((TextView)linearLayout.findViewById(R.id.person_card)).getText().toString();						
						live_person_card_type = live_person_card_type + ((TextView)linearLayout.findViewById(R.id.person_card_type)).getText().toString();						
						live_person_phone = live_person_phone + ((TextView)linearLayout.findViewById(R.id.person_phone)).getText().toString();						
						if (i!=getLinearLayout(R.id.liveContainer).getChildCount()-1) {
							live_person_name = live_person_name + ",";
							live_person_card = live_person_card + ",";
							live_person_card_type = live_person_card_type + ",";
							live_person_phone = live_person_phone + ",";
						}
					}
					// The booker fields come from request 110 and must all be non-empty.
					String pre_person_name= getTextView(R.id.pre_person_name).getText().toString();
					String pre_person_card= getTextView(R.id.pre_person_card).getText().toString();
					String pre_person_phone= getTextView(R.id.pre_person_phone).getText().toString();
					String pre_person_card_type= getTextView(R.id.pre_person_card_type).getText().toString();
					
					if (pre_person_name.equals("")||pre_person_card.equals("")||pre_person_phone.equals("")||pre_person_card_type.equals("")) {
						ToastUtil.showShortMsg(activity,"预定人未填写完成");
						return;
					}
					
					String service_food_select="";
					String service_food_day="";
					if (((CheckBox)getLinearLayout(R.id.foodLayout).findViewById(R.id.foodSelect0)).isChecked()&&!((EditText)getLinearLayout(R.id.food0).findViewById(R.id.foodDay0)).getText().toString().equals("")) {
						service_food_select=service_food_select+","+getLinearLayout(R.id.food0).getTag().toString();
						service_food_day=service_food_day+","+((EditText)getLinearLayout(R.id.food0).findViewById(R.id.foodDay0)).getText().toString();
					}
					if (((CheckBox)getLinearLayout(R.id.foodLayout).findViewById(R.id.foodSelect1)).isChecked()&&!((EditText)getLinearLayout(R.id.food1).findViewById(R.id.foodDay1)).getText().toString().equals("")) {
						service_food_select=service_food_select+","+getLinearLayout(R.id.food1).getTag().toString();
						service_food_day=service_food_day+","+((EditText)getLinearLayout(R.id.food1).findViewById(R.id.foodDay1)).getText().toString();
					}
					if (((CheckBox)getLinearLayout(R.id.foodLayout).findViewById(R.id.foodSelect2)).isChecked()&&!((EditText)getLinearLayout(R.id.food2).findViewById(R.id.foodDay2)).getText().toString().equals("")) {
						service_food_select=service_food_select+","+getLinearLayout(R.id.food2).getTag().toString();
						service_food_day=service_food_day+","+((EditText)getLinearLayout(R.id.food2).findViewById(R.id.foodDay2)).getText().toString();
					}
					String service_car_select="";
					String service_car_day="";
					for (int i=0;i<getLinearLayout(R.id.carLayout).getChildCount();i++) {
						if (((CheckBox)getLinearLayout(R.id.carLayout).getChildAt(i).findViewById(R.id.carSelect)).isChecked()&&!((EditText)getLinearLayout(R.id.carLayout).getChildAt(i).findViewById(R.id.dayCount)).getText().toString().equals("")) {
							service_car_select=service_car_select+","+getLinearLayout(R.id.carLayout).getChildAt(i).getTag().toString();
							service_car_day=service_car_day+","+((EditText)getLinearLayout(R.id.carLayout).getChildAt(i).findViewById(R.id.dayCount)).getText().toString();
						}
					}
					String service_gard_select="";
					String service_gard_day="";
					for (int i=0;i<getLinearLayout(R.id.gardLayout).getChildCount();i++) {
						if (((CheckBox)getLinearLayout(R.id.gardLayout).getChildAt(i).findViewById(R.id.gardSelect)).isChecked()&&!((EditText)getLinearLayout(R.id.gardLayout).getChildAt(i).findViewById(R.id.dayCount)).getText().toString().equals("")) {
							service_gard_select=service_gard_select+","+getLinearLayout(R.id.gardLayout).getChildAt(i).getTag().toString();
							service_gard_day=service_gard_day+","+((EditText)getLinearLayout(R.id.gardLayout).getChildAt(i).findViewById(R.id.dayCount)).getText().toString();
						}
					}
					String service_airpord_select="";
					
					// Flight number, date and time are appended only for checked rows, so they
					// stay aligned by position with service_airpord_select.
					String flight_number="";
					String arrive_date="";
					String arrive_time="";
					for (int i=0;i<getLinearLayout(R.id.airportLayout).getChildCount();i++) {
						if (((CheckBox)getLinearLayout(R.id.airportLayout).getChildAt(i).findViewById(R.id.airportSelect)).isChecked()) {
							service_airpord_select=service_airpord_select+","+getLinearLayout(R.id.airportLayout).getChildAt(i).getTag().toString();
							flight_number=flight_number+","+((EditText)getLinearLayout(R.id.airportLayout).getChildAt(i).findViewById(R.id.airport_num)).getText().toString();
							arrive_date=arrive_date+","+((Button)getLinearLayout(R.id.airportLayout).getChildAt(i).findViewById(R.id.airport_date)).getText().toString();
							arrive_time=arrive_time+","+((Button)getLinearLayout(R.id.airportLayout).getChildAt(i).findViewById(R.id.airport_time)).getText().toString();
						}
					}
					
					RequestParams params = new RequestParams(Constants.mainServer+"addOrderService");
					// The logged-in user is read twice, for its id and its token, so a user must
					// be logged in when the button is pressed.
					params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
					params.addBodyParameter("token", LoginUtil.getLoginUser().token);
					if (room!=null) {
						params.addBodyParameter("rent_id",room.id);
					} else {
						params.addBodyParameter("rent_id",house.id);
					}					
					params.addBodyParameter("pre_person_name",pre_person_name);
					params.addBodyParameter("pre_person_card",pre_person_card);
					params.addBodyParameter("pre_person_phone",pre_person_phone);
					params.addBodyParameter("pre_person_card_type",pre_person_card_type);					
					params.addBodyParameter("in_time",in_time.getText().toString());
					params.addBodyParameter("out_time",out_time.getText().toString());
					params.addBodyParameter("live_person_name",live_person_name);
					params.addBodyParameter("live_person_card_type",live_person_card_type);
					params.addBodyParameter("live_person_card",live_person_card);
					params.addBodyParameter("live_person_phone",live_person_phone);
					// Every service and airport list has its leading comma stripped here. Matching
					// id and day lists keep the same positions.
					params.addBodyParameter("serviceAirpord",cutComma(service_airpord_select));
					params.addBodyParameter("flight_number_str",cutComma(flight_number));				
					params.addBodyParameter("arrive_date_str",cutComma(arrive_date));				
					params.addBodyParameter("arrive_time_str",cutComma(arrive_time));	
					params.addBodyParameter("serviceCar",cutComma(service_car_select));	
					params.addBodyParameter("car_day_str",cutComma(service_car_day));				
					params.addBodyParameter("serviceFood",cutComma(service_food_select));	
					params.addBodyParameter("food_day_str",cutComma(service_food_day));				
					params.addBodyParameter("serviceGard",cutComma(service_gard_select));	
					params.addBodyParameter("gard_day_str",cutComma(service_gard_day));
					x.http().post(params, new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							ReturnInfo returnInfo =ReturnInfo.getReturn(result);
							// Any other status, and any network error, leaves the user on this
							// screen with no message.
							if (returnInfo.status.equals("ok")) {
								Intent it=new Intent(activity,OrderDetailActivity.class);
								it.putExtra("orders_id",returnInfo.info);
								it.putExtra("type","quest");
								startActivity(it);
								// finish() removes this screen, so Back from the order detail does
								// not return to the filled form.
								finish();
							}
					}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
						}

						@Override
						public void onCancelled(Callback.CancelledException cex) {
						}

						@Override
						public void onFinished() {
						}
					});
				}
			}
		}		
	}
	
	/**
	 * Opens the editor prefilled with the current booker. The card type is copied only when its
	 * text is not the placeholder 证件, so an unset type is sent as absent. The result comes back
	 * under code 110.
	 */
	class OnClickListenerEditLivePerson implements OnClickListener{
		@Override
		public void onClick(View v) {
			Person person=new Person();
			person.person_name = getTextView(R.id.pre_person_name).getText().toString();
			person.person_card = getTextView(R.id.pre_person_card).getText().toString();
			person.person_phone = getTextView(R.id.pre_person_phone).getText().toString();
			if (!getTextView(R.id.pre_person_card_type).getText().toString().equals("证件")) {
				person.person_card_type = getTextView(R.id.pre_person_card_type).getText().toString();
			}			
			Intent it=new Intent(activity,PersonEditActivity.class);
			it.putExtra("person",GsonUtil.toJson(person));
			startActivityForResult(it, 110);
		}		
	}
}
