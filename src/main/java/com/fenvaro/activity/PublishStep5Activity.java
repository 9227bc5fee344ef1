/*
 * Lets a host set the prices and booking terms of one house in a publishing flow. The house
 * arrives as JSON in the intent and is held in memory. Three dialogs edit it: the base price and
 * 28-day discount go to one service, per-day availability over a date range goes to another, and a
 * twelve-month calendar in a ViewPager shows the prices. The save button copies the form fields
 * into the house and posts the whole object as JSON. load() copies house values back into the
 * views, so the dialogs and buttons must exist before it runs.
 */
package com.fenvaro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.House;
import com.fenvaro.entity.Price;
import com.fenvaro.util.Constants;
import com.fenvaro.util.DateUtil;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.ToastUtil;
import com.fenvaro.widget.MyDatePickDialog;

import java.math.BigDecimal;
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

public class PublishStep5Activity extends BaseActivity {

	/**
	 * Parsed from the "house" intent extra in onCreate; if parsing throws, the error is only
	 * logged and this stays unset.
	 */
	House house;
	ProgressDialog progressDialog;

	/**
	 * Built once in onCreate and reused, so values typed into them stay there between openings.
	 */
	Dialog setPriceDialog, setDayPriceDialog;

	ViewPager viewpager;
	MyViewPagerAdapter myViewPagerAdapter;
	/**
	 * Per-day price overrides from the last getHousePriceService reply; getDayPriceStr reads it,
	 * so a calendar is drawn only after it is filled.
	 */
	List<Price> priceList;

	/**
	 * Fraction applied for 28-day stays, for example 0.85 for an entered 8.5; 1.0 means no
	 * discount.
	 */
	double monthDiscount = 1.0;

	Button policy_short;
	Button policy_long;
	Button front_money_short;
	Button front_money_long;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_step5);
		// Each calendar cell is one eighth of the screen width, so a seven-column month uses seven
		// eighths of it.
		calWith = screenWidth / 8;
		// 进度条
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("正在保存");
		progressDialog.setMessage("请稍后");

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back to step 4 carrying the house as JSON, including any edits made here
				// that are held only in memory.
				Intent it=new Intent(activity,PublishStep4Activity.class);
				it.putExtra("house",GsonUtil.toJson(house));
				startActivity(it);
				finish();
			}
		});

		try {
			house = GsonUtil.fromJson(getIntent().getStringExtra("house"), House.class);
		} catch (Exception e) {
			LogPrint.printe(e);
		}

		// Each percentage button gets a different floor; the chooser lists steps of ten from 100%
		// down to just above it.
		front_money_short=getButton(R.id.front_money_short);
		front_money_short.setOnClickListener(new OnClickListenerPersent(50));
		front_money_long=getButton(R.id.front_money_long);
		front_money_long.setOnClickListener(new OnClickListenerPersent(20));
		policy_short=getButton(R.id.policy_short);
		policy_short.setOnClickListener(new OnClickListenerPersent(30));
		policy_long=getButton(R.id.policy_long);
		policy_long.setOnClickListener(new OnClickListenerPersent(60));

		//设置日期价格
		setDayPriceDialog = new Dialog(activity);
		setDayPriceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setDayPriceDialog.setContentView(R.layout.item_publish_activity_set_day_price);
		setDayPriceDialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setDayPriceDialog.dismiss();
			}
		});
		setDayPriceDialog.findViewById(R.id.from_day).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
				try {
					// Seeds the picker from the date already on the button; while the button shows
					// its placeholder the parse fails, is logged, and the picker opens on the
					// current date.
					mycalendar.setTime(DateUtil.sdfMysql.parse(((Button) v).getText().toString()));
				} catch (ParseException e) {
					LogPrint.printe(e);
				}
				int year = mycalendar.get(Calendar.YEAR);
				int month = mycalendar.get(Calendar.MONTH);
				int day = mycalendar.get(Calendar.DAY_OF_MONTH);
				// The listener writes the picked date back onto the same button that was tapped.
				dpd = new MyDatePickDialog(activity,
						new OnDateSetListenerImp((Button) v), year, month,
						day);
				dpd.show();
			}
		});
		setDayPriceDialog.findViewById(R.id.to_day).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
				try {
					mycalendar.setTime(DateUtil.sdfMysql.parse(((Button) v).getText().toString()));
				} catch (ParseException e) {
					LogPrint.printe(e);
				}
				int year = mycalendar.get(Calendar.YEAR);
				int month = mycalendar.get(Calendar.MONTH);
				int day = mycalendar.get(Calendar.DAY_OF_MONTH);
				dpd = new MyDatePickDialog(activity,
						new OnDateSetListenerImp((Button) v), year, month,
						day);
				dpd.show();
			}
		});
		setDayPriceDialog.findViewById(R.id.ok).setOnClickListener(new OnClickListenerSetDayPrice());


		//设置住宿价格
		setPriceDialog = new Dialog(activity);
		setPriceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setPriceDialog.setContentView(R.layout.item_publish_activity_set_price);
		setPriceDialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPriceDialog.dismiss();
			}
		});
		setPriceDialog.findViewById(R.id.ok).setOnClickListener(new OnClickListenerSetPrice());



		viewPager = new ViewPager(activity);

		calDialog = new Dialog(activity);
		calDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The ViewPager gets seven cell widths by six cell heights, the 42-cell grid, plus 60dp
		// for the month header.
		calDialog.setContentView(viewPager, new LinearLayout.LayoutParams(calWith * 7, calWith * 6
				+ DensityUtil.dip2px(60)));

		getView(R.id.setDayPrice).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens nothing directly: the calendar dialog is shown only after the price
				// request succeeds.
				buildCal();
			}
		});
		getView(R.id.setPrice).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPriceDialog.show();
			}
		});
		getView(R.id.rule).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(activity,RuleWriteActivtiy.class);
				it.putExtra("rule",house.rule);
				// Request code 100 is matched in onActivityResult to take the edited rule back.
				startActivityForResult(it,100);
			}
		});
		getButton(R.id.ok).setOnClickListener(new OnClickListenerSave());
		// Must run after the buttons and dialogs above are created and the house is parsed,
		// because load() writes into all of them.
		load();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 100:
					// Only a RESULT_OK reply from the rule screen replaces house.rule; a cancel
					// keeps the old text.
					house.rule = data.getStringExtra("rule");
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches this house's per-day prices, then rebuilds all twelve month pages from that data and
	 * opens the calendar dialog. It also runs after a successful day-price save, so the grid
	 * always reflects server data.
	 */
	void buildCal() {
		RequestParams params = new RequestParams(Constants.mainServer + "getHousePriceService");
		params.addBodyParameter("rent_id", house.id);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				ReturnInfo returnInfo = ReturnInfo.getReturn(result);
				try {
					priceList = GsonUtil.fromJson(returnInfo.info, new TypeToken<List<Price>>() {
					}.getType());
				} catch (Exception e) {
					LogPrint.printe(e);
				}
				// If the reply cannot be parsed and no earlier list exists, the calendar is not
				// built or shown.
				if (priceList == null) {
					return;
				}

				// viewList is shared with the adapter, so it is emptied before the pages are
				// rebuilt.
				viewList.clear();
				OnClickListenerItemPrice onClickListenerItemPrice = new OnClickListenerItemPrice();
				Calendar calendar = Calendar.getInstance();
				try {
					// Resets to the first day of the current month; for example, any day in March
					// becomes March 1 of that year.
					calendar.setTime(DateUtil.sdfMysql.parse(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + "01"));
				} catch (ParseException e) {
					LogPrint.printe(e);
				}
				// The loop never resets the calendar: the day loop ends on the first of the next
				// month, so each pass starts where the last ended.
				for (int i = 0; i < 12; i++) {
					LinearLayout linearLayout = (LinearLayout) makeView(R.layout.item_publish_activity_cal);

					TextView yearMonth = (TextView) linearLayout.findViewById(R.id.yearMonth);
					yearMonth.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");

					GridLayout calGridLayout = (GridLayout) linearLayout.findViewById(R.id.calGridLayout);
					//留出头部
					int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
					// DAY_OF_WEEK counts Sunday as 1, so a month starting on a Wednesday (4) gets
					// three blank cells and the grid begins on Sunday.
					while (dayOfWeek > Calendar.SUNDAY) {
						LinearLayout cell = (LinearLayout) makeView(R.layout.item_publish_activity_cal_ext);
						calGridLayout.addView(cell, calWith, calWith);
						dayOfWeek--;
					}

					// Captured before the loop so it stops when adding a day rolls over into the
					// next month.
					int currentMonth = calendar.get(Calendar.MONTH);
					while (calendar.get(Calendar.MONTH) == currentMonth) {
						// Days before today are greyed, carry no tag and get no click listener, so
						// they cannot be edited.
						if (DateUtil.beforeToday(calendar.getTime())) {
							LinearLayout cell = (LinearLayout) makeView(R.layout.item_publish_activity_cal_ext);
							cell.setBackgroundColor(Color.parseColor("#BBBBBB"));
							TextView day = (TextView) cell.findViewById(R.id.day);
							day.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
							calGridLayout.addView(cell, calWith, calWith);
						} else {
							// Cells from today onward carry their Date as the tag, which the click
							// listener formats into the date range.
							String priceStr = getDayPriceStr(calendar.getTime());
							LinearLayout cell = (LinearLayout) makeView(R.layout.item_publish_activity_cal_ext);
							TextView day = (TextView) cell.findViewById(R.id.day);
							day.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
							cell.setTag(calendar.getTime());
							TextView price = (TextView) cell.findViewById(R.id.price);
							price.setText(priceStr);
							// Matches the exact label returned by getDayPriceStr for unavailable
							// days.
							if (priceStr.equals("不可租")) {
								price.setTextColor(Color.parseColor("#BBBBBB"));
							}
							cell.setOnClickListener(onClickListenerItemPrice);
							calGridLayout.addView(cell, calWith, calWith);
						}
						//日期加1
						calendar.add(Calendar.DATE, 1);
					}
					// Pads with blanks up to 42 cells (six rows of seven) so every page has the
					// same height.
					while (calGridLayout.getChildCount() < 42) {
						LinearLayout cell = (LinearLayout) makeView(R.layout.item_publish_activity_cal_ext);
						calGridLayout.addView(cell, calWith, calWith);
					}
					viewList.add(linearLayout);
				}

				// A new adapter over the refilled list is set each time so the ViewPager redraws
				// all pages.
				myViewPagerAdapter = new MyViewPagerAdapter(viewList);
				viewPager.setAdapter(myViewPagerAdapter);

				calDialog.show();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * Opens the day-price dialog for a tapped cell, checking the radio button for its current
	 * state and putting the cell's date into both range buttons. Only tagged cells get this
	 * listener, so the tag is always a Date here.
	 */
	class OnClickListenerItemPrice implements OnClickListener {
		@Override
		public void onClick(View v) {
			TextView price = (TextView) v.findViewById(R.id.price);
			RadioButton rentRadio;
			if (price.getText().toString().contains("不可租")) {
				rentRadio = (RadioButton) setDayPriceDialog.findViewById(R.id.not_rent);
				rentRadio.setChecked(true);
			} else {
				rentRadio = (RadioButton) setDayPriceDialog.findViewById(R.id.can_rent);
				rentRadio.setChecked(true);
			}
			((Button) setDayPriceDialog.findViewById(R.id.from_day)).setText(DateUtil.sdfMysql.format(v.getTag()));
			((Button) setDayPriceDialog.findViewById(R.id.to_day)).setText(DateUtil.sdfMysql.format(v.getTag()));
			setDayPriceDialog.show();
		}
	}

	/**
	 * Checks that neither date button still shows its placeholder, then posts the range with a
	 * rentable flag only, no amount. On an "ok" reply it closes the dialog and calls buildCal,
	 * which fetches again; the progress dialog closes in onFinished whatever the outcome.
	 */
	class OnClickListenerSetDayPrice implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (((Button) setDayPriceDialog.findViewById(R.id.from_day)).getText().toString().contains("选择日期")) {
				ToastUtil.showShortMsg(activity, "日期未填写完整");
			} else if (((Button) setDayPriceDialog.findViewById(R.id.to_day)).getText().toString().contains("选择日期")) {
				ToastUtil.showShortMsg(activity, "日期未填写完整");
			} else {
				RadioButton canRentRadio = (RadioButton) setDayPriceDialog.findViewById(R.id.can_rent);
				String canRent = "false";
				if (canRentRadio.isChecked()) {
					canRent = "true";
				}

				progressDialog.show();
				RequestParams params = new RequestParams(Constants.mainServer + "setHouseDayPriceService");
				params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
				params.addBodyParameter("token", LoginUtil.getLoginUser().token);
				params.addBodyParameter("rent_id", house.id);
				params.addBodyParameter("can_rent", canRent);
				params.addBodyParameter("from_day", ((Button) setDayPriceDialog.findViewById(R.id.from_day)).getText().toString());
				params.addBodyParameter("to_day", ((Button) setDayPriceDialog.findViewById(R.id.to_day)).getText().toString());
				x.http().post(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						ReturnInfo returnInfo = ReturnInfo.getReturn(result);
						if (returnInfo.status.equals("ok")) {
							setDayPriceDialog.dismiss();
							buildCal();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
						progressDialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * Shows a chooser of percentages for the tapped button. With mini 50 the array has (100-50)/10
	 * = 5 entries, 100% down to 60%, so mini itself is never offered.
	 */
	class OnClickListenerPersent implements OnClickListener {
		int mini;

		public OnClickListenerPersent(int mini) {
			this.mini = mini;
		}

		@Override
		public void onClick(final View v) {
			final String[] strs = new String[(100 - mini) / 10];

			for (int i = 0; i < (100 - mini) / 10; i++) {
				strs[i] = String.valueOf(100 - i * 10) + "%";
			}
			new AlertDialog.Builder(activity).setTitle("百分比")
					.setItems(strs, new DialogInterface.OnClickListener() {
						// Writes the chosen label, percent sign included, onto the button; the
						// save handler strips the sign later.
						public void onClick(DialogInterface dialog, int which) {
							((Button) v).setText(strs[which]);
						}
					})
					.show();
		}
	}

	/**
	 * Puts the date picked in a picker onto the button that opened it. DatePicker months start at
	 * zero, hence the +1; days and months are written without zero padding.
	 */
	class OnDateSetListenerImp implements DatePickerDialog.OnDateSetListener {
		Button button;

		public OnDateSetListenerImp(Button button) {
			this.button = button;
		}

		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
							  int dayOfMonth) {
			updateDate(myyear, monthOfYear, dayOfMonth);
		}

		/**
		 * 更新日期显示
		 */
		private void updateDate(int myyear, int monthOfYear, int dayOfMonth) {
			button.setText(new StringBuilder().append(myyear).append("-")
					.append(monthOfYear + 1).append("-").append(dayOfMonth).toString());
		}
	}

	/**
	 * Checks that both fields are filled, turns the discount into a fraction and posts it with the
	 * base price. Only after an "ok" reply does it copy them into the house and call load() to
	 * refresh the views.
	 */
	class OnClickListenerSetPrice implements OnClickListener {
		@Override
		public void onClick(View v) {
			final EditText common_price = (EditText) setPriceDialog.findViewById(R.id.common_price);
			final EditText month_discount = (EditText) setPriceDialog.findViewById(R.id.month_discount);
			if (common_price.getText().toString().equals("")) {
				ToastUtil.showShortMsg(activity, "日租房价未填写");
			} else if (month_discount.getText().toString().equals("")) {
				ToastUtil.showShortMsg(activity, "28天折扣未填写");

			} else {
				monthDiscount = Double.parseDouble(month_discount.getText().toString());
				// Values of 10 or more, or 0 or less, count as no discount. Otherwise the entry is
				// divided by ten, so 8.5 becomes 0.85.
				if (monthDiscount >= 10 || monthDiscount <= 0) {
					monthDiscount = 1.0;
				} else {
					monthDiscount = Double.parseDouble(month_discount.getText().toString()) / 10;
				}

				RequestParams params = new RequestParams(Constants.mainServer + "setHouseCommonPriceService");
				params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
				params.addBodyParameter("token", LoginUtil.getLoginUser().token);
				params.addBodyParameter("house_id", house.id);
				params.addBodyParameter("common_price", common_price.getText().toString());
				params.addBodyParameter("month_discount", String.valueOf(monthDiscount));
				x.http().post(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						ReturnInfo returnInfo = ReturnInfo.getReturn(result);
						if (returnInfo.status.equals("ok")) {
							// The base price field is parsed as a whole number here, after the
							// server accepted it.
							house.common_price = Integer.parseInt(common_price.getText().toString());
							house.month_discount = monthDiscount;
							setPriceDialog.dismiss();
							load();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
					}
				});
			}
		}
	}

	/**
	 * Checks the three required fields, copies all form values into the house, and posts the whole
	 * house as JSON under houseStr. An "ok" reply ends the activity; any other reply or a network
	 * error shows a save-failed toast.
	 */
	class OnClickListenerSave implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (getEditText(R.id.clear_price).getText().toString().equals("")) {
				ToastUtil.showShortMsg(activity, "清洁费用未填写");
			} else if (getEditText(R.id.min_day_count).getText().toString().equals("")) {
				ToastUtil.showShortMsg(activity, "最少入住天数未填写");
			} else if (getEditText(R.id.pledge).getText().toString().equals("")) {
				ToastUtil.showShortMsg(activity, "押金未填写");
			} else {
				house.clear_price = Integer.parseInt(getEditText(R.id.clear_price).getText().toString());
				// Deposit shares are stored as fractions ("50%" becomes 0.5), while the two policy
				// values below keep whole numbers ("60%" becomes 60).
				house.front_money_short=Double.parseDouble(front_money_short.getText().toString().replace("%","")) / 100;
				house.front_money_long=Double.parseDouble(front_money_long.getText().toString().replace("%","")) / 100 ;
				house.policy_short=Integer.parseInt(policy_short.getText().toString().replace("%",""));
				house.policy_long=Integer.parseInt(policy_long.getText().toString().replace("%",""));
				house.min_day_count = Integer.parseInt(getEditText(R.id.min_day_count).getText().toString());
				house.pledge = Integer.parseInt(getEditText(R.id.pledge).getText().toString());

				RequestParams params = new RequestParams(Constants.mainServer + "publishStep5Service");
				params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
				params.addBodyParameter("token", LoginUtil.getLoginUser().token);
				params.addBodyParameter("houseStr", GsonUtil.toJson(house));
				x.http().post(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						ReturnInfo returnInfo = ReturnInfo.getReturn(result);
						if (returnInfo.status.equals("ok")) {
							finish();
						} else {
							ToastUtil.showShortMsg(activity, "保存失败");
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						ToastUtil.showShortMsg(activity, "保存失败");
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
					}
				});
			}
		}
	}

	/**
	 * Copies house values into the price dialog, the form fields and the four percentage buttons.
	 * It runs once at start and again after a base price is saved.
	 */
	public void load() {
		((EditText) setPriceDialog.findViewById(R.id.common_price)).setText(house.common_price + "");
		// Reverses the save conversion: 0.85 moves one place to "8.5". Zero and 1.0 both show as
		// "10", meaning no discount.
		if (house.month_discount != 0) {
			((EditText) setPriceDialog.findViewById(R.id.month_discount)).setText(BigDecimal.valueOf(house.month_discount).movePointRight(1).stripTrailingZeros().toPlainString());
		} else {
			((EditText) setPriceDialog.findViewById(R.id.month_discount)).setText("10");
		}
		getEditText(R.id.clear_price).setText(house.clear_price + "");
		getEditText(R.id.min_day_count).setText(house.min_day_count+"");
		getEditText(R.id.pledge).setText(house.pledge+"");
		// The cast truncates, so 0.5 shows as "50%"; save divides by 100 again.
		front_money_short.setText((int)(house.front_money_short*100)+"%");
		front_money_long.setText((int)(house.front_money_long*100)+"%");
		policy_short.setText(house.policy_short+"%");
		policy_long.setText(house.policy_long+"%");
	}

	Dialog calDialog;
	int calWith;
	ViewPager viewPager;
	List<View> viewList = new ArrayList<View>();
	MyDatePickDialog dpd;

	/**
	 * Renders the same twelve month pages as buildCal from the current priceList, but cells are
	 * one seventh of the screen width and the adapter goes to the viewpager field. It sends no
	 * request and opens no dialog.
	 */
	public void build() {
		viewList.clear();
		OnClickListenerItemPrice onClickListenerItemPrice = new OnClickListenerItemPrice();
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(DateUtil.sdfMysql.parse(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + "01"));
		} catch (ParseException e) {
			LogPrint.printe(e);
		}

		for (int i = 0; i < 12; i++) {
			LinearLayout linearLayout = (LinearLayout) makeView(R.layout.item_publish_activity_cal);

			TextView yearMonth = (TextView) linearLayout.findViewById(R.id.yearMonth);
			yearMonth.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");

			GridLayout calGridLayout = (GridLayout) linearLayout.findViewById(R.id.calGridLayout);
			//留出头部
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			while (dayOfWeek > Calendar.SUNDAY) {
				LinearLayout cell = (LinearLayout) makeView(R.layout.item_publish_activity_cal_ext);
				calGridLayout.addView(cell, screenWidth / 7, screenWidth / 7);
				dayOfWeek--;
			}

			int currentMonth = calendar.get(Calendar.MONTH);
			while (calendar.get(Calendar.MONTH) == currentMonth) {
				if (DateUtil.beforeToday(calendar.getTime())) {
					LinearLayout cell = (LinearLayout) makeView(R.layout.item_publish_activity_cal_ext);
					cell.setBackgroundColor(Color.parseColor("#BBBBBB"));
					TextView day = (TextView) cell.findViewById(R.id.day);
					day.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
					calGridLayout.addView(cell, screenWidth / 7, screenWidth / 7);
				} else {
					String priceStr = getDayPriceStr(calendar.getTime());
					LinearLayout cell = (LinearLayout) makeView(R.layout.item_publish_activity_cal_ext);
					TextView day = (TextView) cell.findViewById(R.id.day);
					day.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
					cell.setTag(calendar.getTime());
					TextView price = (TextView) cell.findViewById(R.id.price);
					price.setText(priceStr);
					if (priceStr.equals("不可租")) {
						price.setTextColor(Color.parseColor("#BBBBBB"));
					}
					cell.setOnClickListener(onClickListenerItemPrice);
					calGridLayout.addView(cell, screenWidth / 7, screenWidth / 7);
				}
				//日期加1
				calendar.add(Calendar.DATE, 1);
			}
			while (calGridLayout.getChildCount() < 42) {
				LinearLayout cell = (LinearLayout) makeView(R.layout.item_publish_activity_cal_ext);
				calGridLayout.addView(cell, screenWidth / 7, screenWidth / 7);
			}
			viewList.add(linearLayout);
		}

		myViewPagerAdapter = new MyViewPagerAdapter(viewList);
		viewpager.setAdapter(myViewPagerAdapter);
	}

	/**
	 * Returns the label for one day. The base price is the default, or "不可租" (not rentable) when
	 * the base price is not positive. An entry in priceList for this house on that date, compared
	 * as sdfMysql text, overrides it: a positive amount shows as "$" plus the amount, and zero or
	 * less shows as not rentable. Only the first matching entry counts.
	 */
	private String getDayPriceStr(Date time) {
		String priceStr = "不可租";
		if (house.common_price > 0) {
			priceStr = "$" + house.common_price;
		}

		for (int i = 0; i < priceList.size(); i++) {
			if (priceList.get(i).foreign_id.equals(house.id) && priceList.get(i).date.equals(DateUtil.sdfMysql.format(time))) {
				int price = priceList.get(i).price;
				if (price > 0) {
					priceStr = "$" + price;
				} else {
					priceStr = "不可租";
				}
				break;
			}
		}
		return priceStr;
	}

	/**
	 * Pages are views built ahead of time, so the adapter only attaches and detaches them. It
	 * holds the list passed in rather than a copy, so changes to viewList are visible through it.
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
			// The page view itself is returned as the key, which isViewFromObject compares by
			// identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
