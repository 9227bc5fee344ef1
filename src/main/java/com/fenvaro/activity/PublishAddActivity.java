/*
 * Lets a host create or edit one rental room. It reads optional room and house JSON from the
 * intent, loads the amenity list in the background, and then fills the image grid, amenity
 * checkboxes, form fields and price dialog from any existing room. Two dialogs handle prices: one
 * posts a base daily price and a 28-day discount, and the other is a twelve-month calendar built
 * from the server's per-day prices, where tapping a day opens a date-range editor. On save, local
 * images are uploaded, a cover image is chosen, the form is copied into the room, and the room is
 * posted as JSON; the screen closes when the server answers "ok". The image grid's last child is
 * never treated as an image tile: loops stop one short of the child count, and tiles are inserted
 * at index 0.
 */
package com.fenvaro.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.Dict;
import com.fenvaro.entity.House;
import com.fenvaro.entity.Price;
import com.fenvaro.entity.Room;
import com.fenvaro.util.Constants;
import com.fenvaro.util.DateUtil;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.StringUtils;
import com.fenvaro.util.ToastUtil;
import com.fenvaro.util.UpYunUtil;
import com.fenvaro.util.Xutils;
import com.fenvaro.widget.MyDatePickDialog;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PublishAddActivity extends BaseActivity {

	MyViewPagerAdapter myViewPagerAdapter;
	Room room;
	House house;
	GridLayout imgContainer;
	/**
	 * Paths returned by the image picker the last time it ran. They are passed back to the picker
	 * as its default list so that it preselects them.
	 */
	ArrayList<String> selectImgList = new ArrayList<String>();
	GridLayout houseSetContainer;
	List<Dict> houseSet;
	Dialog setPriceDialog;
	Dialog setDayPriceDialog;
	/**
	 * Discount as a multiplier, such as 0.85. A value of 1 means no discount.
	 */
	double monthDiscount = 1;
	ProgressDialog progressDialog;
	MyDatePickDialog dpd;
	ViewPager viewPager;
	/**
	 * Side length in pixels of one square calendar cell.
	 */
	int calWith;
	Dialog calDialog;
	/**
	 * One page per month for the calendar pager. It is cleared and rebuilt on every calendar load.
	 */
	List<View> viewList = new ArrayList<View>();
	/**
	 * Per-day prices from the last successful fetch. getDayPriceStr scans this list for each
	 * calendar day.
	 */
	List<Price> priceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_add);

		// An eighth of the screen width leaves margin around the seven-column calendar. For
		// example, a width of 1080 gives 135-pixel cells and a 945-pixel dialog.
		calWith = screenWidth / 8;

		this.findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PublishAddActivity.this.finish();
			}
		});

		// A null room means a new room is being added. If parsing throws, the error is logged and
		// the field stays null, and the save path then creates a new Room.
		try {
			room = GsonUtil.fromJson(getIntent().getStringExtra("room"),
					Room.class);
			house = GsonUtil.fromJson(getIntent().getStringExtra("house"),
					House.class);
		} catch (Exception e) {
			LogPrint.printe(e);
		}

		// Shown while saving. It is dismissed in the publish request's onFinished callback.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("正在保存");
		progressDialog.setMessage("请稍后");

		houseSetContainer = (GridLayout) this.findViewById(R.id.houseSetContainer);

		// 设置每日房价
		setDayPriceDialog = new Dialog(activity);
		setDayPriceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setDayPriceDialog.setContentView(R.layout.item_publish_activity_set_day_price);
		setDayPriceDialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				setDayPriceDialog.dismiss();
			}
		});
		// Preloads the picker with the date already on the button. If the text does not parse,
		// such as the placeholder, the error is logged and the picker opens on today.
		setDayPriceDialog.findViewById(R.id.from_day).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
				try {
					mycalendar.setTime(DateUtil.sdfMysql.parse(((Button) view).getText().toString()));
				} catch (ParseException e) {
					LogPrint.printe(e);
				}
				// MONTH is 0-based, as the picker expects.
				int year = mycalendar.get(Calendar.YEAR);
				int month = mycalendar.get(Calendar.MONTH);
				int day = mycalendar.get(Calendar.DAY_OF_MONTH);
				dpd = new MyDatePickDialog(activity, new OnDateSetListenerImp((Button) view), year, month, day);
				dpd.show();
			}
		});

		// Same as the start-date button, but for the end of the range.
		setDayPriceDialog.findViewById(R.id.to_day).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
				try {
					mycalendar.setTime(DateUtil.sdfMysql.parse(((Button) view).getText().toString()));
				} catch (ParseException e) {
					LogPrint.printe(e);
				}
				int year = mycalendar.get(Calendar.YEAR);
				int month = mycalendar.get(Calendar.MONTH);
				int day = mycalendar.get(Calendar.DAY_OF_MONTH);
				dpd = new MyDatePickDialog(activity, new OnDateSetListenerImp((Button) view), year, month, day);
				dpd.show();
			}
		});

		// Checks both dates, posts the range, and reloads the calendar on success.
		setDayPriceDialog.findViewById(R.id.ok).setOnClickListener(new OnClickListenerSetDayPrice());

		// 设置价格
		setPriceDialog = new Dialog(activity);
		setPriceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setPriceDialog.setContentView(R.layout.item_publish_activity_set_price);
		setPriceDialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				setPriceDialog.dismiss();
			}
		});
		// Posts the base price and discount.
		setPriceDialog.findViewById(R.id.ok).setOnClickListener(new OnClickListenerSetPrice());

		// 日历弹窗
		viewPager = new ViewPager(activity);
		calDialog = new Dialog(activity);
		calDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is seven cells wide and six rows tall, plus 60dp for the month header. With
		// 135-pixel cells that is 945 by 810 pixels, plus the header.
		calDialog.setContentView(viewPager, new LinearLayout.LayoutParams(calWith * 7, calWith * 6 + DensityUtil.dip2px(60)));
		getView(R.id.setDayPrice).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Per-day prices are keyed by room id, so the calendar does nothing until a room
				// exists.
				if (room == null) {
					return;
				}
				buildCal();
			}

		});

		imgContainer = (GridLayout) this.findViewById(R.id.imgGrid);
		getButton(R.id.add).setOnClickListener(new OnClickListenerAdd());
		getView(R.id.setPrice).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (room == null) {
					return;
				}
				setPriceDialog.show();
			}
		});
		getButton(R.id.ok).setOnClickListener(new OnClickListenerSave());

		new AsyncTaskLoad().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Fetches the room's per-day prices, builds twelve month pages starting with the current
	 * month, and shows the calendar dialog. The dialog is shown only from onSuccess, so a
	 * cancelled or failed request leaves it hidden.
	 */
	void buildCal() {
		RequestParams params = new RequestParams(Constants.mainServer + "getHousePriceService");
		params.addBodyParameter("rent_id", room.id);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				ReturnInfo returnInfo = ReturnInfo.getReturn(result);
				try {
					// If parsing throws here, priceList keeps whatever it held before. The null
					// check only stops a first load that failed.
					priceList = GsonUtil.fromJson(returnInfo.info, new TypeToken<List<Price>>() {
					}.getType());
				} catch (Exception e) {
					LogPrint.printe(e);
				}
				if (priceList == null) {
					return;
				}

				viewList.clear();

				OnClickListenerItemPrice onClickListenerItemPrice = new OnClickListenerItemPrice();
				Calendar calendar = Calendar.getInstance();
				// Moves the calendar to the first day of the current month, so on the 17th it
				// starts from the 1st.
				try {
					calendar.setTime(DateUtil.sdfMysql.parse(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
							+ "01"));
				} catch (ParseException e) {
					LogPrint.printe(e);
				}

				// One page per month, for the current month and the eleven after it.
				for (int i = 0; i < 12; i++) {
					LinearLayout layout = (LinearLayout) PublishAddActivity.this.makeView(R.layout.item_publish_activity_cal);
					((TextView) layout.findViewById(R.id.yearMonth))
							.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
					GridLayout calGridLayout = (GridLayout) layout.findViewById(R.id.calGridLayout);
					// Adds one blank cell for each weekday before the first of the month, with
					// Sunday counted as 1. A month starting on a Wednesday (4) gets three blanks,
					// so days line up under a Sunday-first week.
					for (int day_of_week = calendar.get(Calendar.DAY_OF_WEEK); day_of_week > Calendar.SUNDAY; day_of_week--) {
						LinearLayout item = (LinearLayout) PublishAddActivity.this.makeView(R.layout.item_publish_activity_cal_ext);
						calGridLayout.addView(item, calWith, calWith);
					}
					// The loop ends once the date rolls into the next month. That leaves the
					// calendar on the next month's 1st, ready for the next page.
					int month = calendar.get(Calendar.MONTH);
					while (calendar.get(Calendar.MONTH) == month) {
						// Days before today are greyed out and get no tag and no click listener.
						if (DateUtil.beforeToday(calendar.getTime())) {
							LinearLayout item = (LinearLayout) PublishAddActivity.this.makeView(R.layout.item_publish_activity_cal_ext);
							item.setBackgroundColor(Color.parseColor("#BBBBBB"));
							((TextView) item.findViewById(R.id.day)).setText(String.valueOf(calendar.get(Calendar.DATE)));
							calGridLayout.addView(item, calWith, calWith);
						} else {
							// A date that can be booked shows its price and carries its Date as
							// the view tag. The tap handler reads this tag to fill the range
							// dialog.
							String priceStr = getDayPriceStr(calendar.getTime());
							LinearLayout item = (LinearLayout) PublishAddActivity.this.makeView(R.layout.item_publish_activity_cal_ext);
							((TextView) item.findViewById(R.id.day)).setText(String.valueOf(calendar.get(Calendar.DATE)));
							item.setTag(calendar.getTime());
							((TextView) item.findViewById(R.id.price)).setText(priceStr);
							// Days that cannot be rented are greyed, but they stay clickable so
							// they can be reopened.
							if (priceStr.equals("不可租")) {
								((TextView) item.findViewById(R.id.price)).setTextColor(Color.parseColor("#BBBBBB"));
							}
							item.setOnClickListener(onClickListenerItemPrice);
							calGridLayout.addView(item, calWith, calWith);
						}
						// 天数加1
						calendar.add(Calendar.DATE, 1);
					}
					// Pads each page to 42 cells (six weeks of seven days), so every month has the
					// same height.
					while (calGridLayout.getChildCount() < 42) {
						LinearLayout item = (LinearLayout) PublishAddActivity.this.makeView(R.layout.item_publish_activity_cal_ext);
						calGridLayout.addView(item, calWith, calWith);
					}

					viewList.add(layout);
				}

				myViewPagerAdapter = new MyViewPagerAdapter(viewList);
				viewPager.setAdapter(myViewPagerAdapter);
				calDialog.show();
			}
		});

	}

	/**
	 * Serves prebuilt month views. instantiateItem returns the view itself, so isViewFromObject
	 * can compare identity.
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

	/**
	 * Both date buttons must no longer show the placeholder text. The availability choice is sent
	 * as the string "true" or "false". The dates are sent as the button text, formatted either by
	 * the date picker listener or by sdfMysql after a day tap.
	 */
	class OnClickListenerSetDayPrice implements OnClickListener {

		@Override
		public void onClick(View arg0) {

			if (((Button) setDayPriceDialog.findViewById(R.id.from_day))
					.getText().toString().contains("选择日期")) {
				ToastUtil.showShortMsg(activity, "日期未填写完整");

			} else if (((Button) setDayPriceDialog.findViewById(R.id.to_day))
					.getText().toString().contains("选择日期")) {
				ToastUtil.showShortMsg(activity, "日期未填写完整");
			} else {
				String canRent = "false";
				if (((RadioButton) setDayPriceDialog.findViewById(R.id.can_rent))
						.isChecked()) {

					canRent = "true";
				}

				RequestParams params = new RequestParams(Constants.mainServer
						+ "setHouseDayPriceService");
				params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
				params.addBodyParameter("token", LoginUtil.getLoginUser().token);
				params.addBodyParameter("rent_id", room.id);
				params.addBodyParameter("can_rent", canRent);
				params.addBodyParameter("from_day",
						((Button) setDayPriceDialog.findViewById(R.id.from_day))
								.getText().toString());
				params.addBodyParameter("to_day",
						((Button) setDayPriceDialog.findViewById(R.id.to_day))
								.getText().toString());
				x.http().post(params, new Callback.CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException arg0) {

					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {

					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(String result) {

						ReturnInfo returnInfo = ReturnInfo.getReturn(result);
						// A successful save closes the range dialog. buildCal then fetches the
						// prices again and reopens the calendar with fresh pages.
						if (returnInfo.status.equals("ok")) {
							setDayPriceDialog.dismiss();
							buildCal();
						}
					}
				});
			}
		}
	}

	/**
	 * Opens the range dialog for a one-day range on the tapped day. The availability radio is
	 * preset from the label shown in the cell.
	 */
	class OnClickListenerItemPrice implements OnClickListener {

		@Override
		public void onClick(View item) {

			if (((TextView) item.findViewById(R.id.price)).getText().toString()
					.contains("不可租")) {
				((RadioButton) setDayPriceDialog.findViewById(R.id.not_rent))
						.setChecked(true);
			} else {
				((RadioButton) setDayPriceDialog.findViewById(R.id.can_rent))
						.setChecked(true);
			}

			((Button) setDayPriceDialog.findViewById(R.id.from_day))
					.setText(DateUtil.sdfMysql.format(item.getTag()));
			((Button) setDayPriceDialog.findViewById(R.id.to_day))
					.setText(DateUtil.sdfMysql.format(item.getTag()));
			setDayPriceDialog.show();
		}
	}

	/**
	 * Starts from the room's base price, then uses the first priceList entry whose foreign_id and
	 * date match. A price of zero or less becomes the not-rentable label. For example, with a base
	 * of 200 and no entry the result is "$200"; a matching entry of 260 gives "$260", and one of 0
	 * gives the label. Dates are compared as strings, so server dates must match sdfMysql's output
	 * exactly.
	 */
	private String getDayPriceStr(Date date) {
		String priceStr;
		int dayPrice = room.common_price;
		String rent_id = room.id;
		if (dayPrice <= 0)
			priceStr = "不可租";
		else
			priceStr = "$" + String.valueOf(dayPrice);

		for (int i = 0; i < priceList.size(); i++) {
			if (priceList.get(i).foreign_id.equals(rent_id)&&priceList.get(i).date.equals(DateUtil.sdfMysql.format(date))) {
				dayPrice = priceList.get(i).price;
				if (dayPrice <= 0)
					priceStr = "不可租";
				else
					priceStr = "$" + dayPrice;
				break;
			}
		}
		return priceStr;
	}

	/**
	 * The discount is typed in tenths, so 8.5 means paying 85%. Empty fields stop with a toast,
	 * and the text is parsed with Double.parseDouble, which throws on text that is not a number.
	 */
	class OnClickListenerSetPrice implements OnClickListener {

		@Override
		public void onClick(View arg0) {

			final EditText common_price = (EditText) setPriceDialog
					.findViewById(R.id.common_price);
			EditText month_discount = (EditText) setPriceDialog
					.findViewById(R.id.month_discount);

			if (common_price.getText().toString().equals("")) {
				ToastUtil.showShortMsg(activity, "日租房价未填写");
			} else if (month_discount.getText().toString().equals("")) {
				ToastUtil.showShortMsg(activity, "28天折扣未填写");
			} else {
				monthDiscount = Double.parseDouble(month_discount.getText()
						.toString());
				// Values outside (0, 10) count as no discount. For example, "8.5" becomes 0.85,
				// while "10" or "0" becomes 1.
				if (monthDiscount >= 10 || monthDiscount <= 0) {
					monthDiscount = 1;
				} else {
					monthDiscount = Double.parseDouble(month_discount.getText()
							.toString()) / 10;
				}

				RequestParams params = new RequestParams(Constants.mainServer
						+ "setRoomCommonPriceService");
				params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
				params.addBodyParameter("token", LoginUtil.getLoginUser().token);
				params.addBodyParameter("room_id", room.id);
				params.addBodyParameter("common_price", common_price.getText()
						.toString());
				params.addBodyParameter("month_discount",
						String.valueOf(monthDiscount));

				x.http().post(params, new Callback.CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException arg0) {

					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {

					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(String result) {

						ReturnInfo returnInfo = ReturnInfo.getReturn(result);
						if (returnInfo.status.equals("ok")) {
							// The local room is updated only on "ok". Calendar cells without a
							// per-day entry then show the new base price.
							room.common_price = Integer.parseInt(common_price
									.getText().toString());
							room.month_discount = monthDiscount;
							setPriceDialog.dismiss();
						}
					}
				});
			}
		}
	}

	/**
	 * Removes the tile from whichever grid currently holds it.
	 */
	class OnClickListenerDelete implements OnClickListener {

		View img;

		public OnClickListenerDelete(View img) {

			this.img = img;
		}

		@Override
		public void onClick(View view) {

			((GridLayout) img.getParent()).removeView(img);
		}
	}

	/**
	 * Makes one tile the cover. Every other image tile loses its cover mark and tag, and this tile
	 * gets tag true, which AsyncTaskPre reads to pick picture_fm.
	 */
	class OnClickListenerSetFm implements OnClickListener {

		View img;

		public OnClickListenerSetFm(View img) {

			this.img = img;
		}

		@Override
		public void onClick(View arg0) {
			// Stops before the last child, which is not an image tile.
			for (int i = 0; i < imgContainer.getChildCount() - 1; i++) {
				View view = imgContainer.getChildAt(i);
				view.findViewById(R.id.fm).setVisibility(View.GONE);
				view.findViewById(R.id.set_fm).setVisibility(View.VISIBLE);
				view.setTag(false);
			}
			img.findViewById(R.id.fm).setVisibility(View.VISIBLE);
			img.findViewById(R.id.set_fm).setVisibility(View.GONE);
			img.setTag(true);
		}
	}

	class OnClickListenerAdd implements OnClickListener {

		@Override
		public void onClick(View arg0) {

			// Request code 50 is the one onActivityResult checks. Up to five images can be
			// selected, and the camera is offered.
			Intent intent = new Intent(activity,
					MultiImageSelectorActivity.class);
			intent.putExtra("show_camera", true);
			intent.putExtra("max_select_count", 5);
			intent.putExtra("select_count_mode", 1);
			intent.putExtra("default_list", selectImgList);
			startActivityForResult(intent, 50);
		}
	}

	class OnClickListenerSave implements OnClickListener {

		@Override
		public void onClick(View arg0) {

			// Checks run in order, and the first failure shows its toast and stops. With only the
			// non-image last child, the count is zero. The description field is not required.
			if (imgContainer.getChildCount() - 1 == 0) {
				ToastUtil.showShortMsg(activity, "至少上传一张图片");
			} else if (getEditText(R.id.name).getText().toString().equals("")) {
				ToastUtil.showShortMsg(activity, "未填写房间名称");
			} else if (getEditText(R.id.clear_price).getText().toString()
					.equals("")) {
				ToastUtil.showShortMsg(activity, "未填写清洁费用");
			} else if (getEditText(R.id.min_day_count).getText().toString()
					.equals("")) {
				ToastUtil.showShortMsg(activity, "未填写最少入住天数");
			} else if (getEditText(R.id.pledge).getText().toString().equals("")) {
				ToastUtil.showShortMsg(activity, "未填写押金");
			} else if (getEditText(R.id.bed_count).getText().toString()
					.equals("")) {
				ToastUtil.showShortMsg(activity, "未填写房间床数");
			} else if (getEditText(R.id.live_count).getText().toString()
					.equals("")) {
				ToastUtil.showShortMsg(activity, "未填写可住人数");
			} else {

				progressDialog.show();
				new AsyncTaskPre().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);

			}
		}
	}

	/**
	 * Runs in two steps. The background step uploads each tile whose content description has no
	 * "http" and keeps remote URLs as they are. publishProgress then moves building and posting
	 * the room onto the UI thread.
	 */
	class AsyncTaskPre extends AsyncTask<String, String, String> {

		String[] pictures;
		String picture_fm;

		@Override
		protected String doInBackground(String... arg0) {
			// One slot per image tile, in grid order.
			pictures = new String[imgContainer.getChildCount() - 1];
			for (int i = 0; i < imgContainer.getChildCount() - 1; i++) {
				if (!imgContainer.getChildAt(i).getContentDescription()
						.toString().contains("http")) {
					pictures[i] = UpYunUtil.upToUpYun(imgContainer
							.getChildAt(i).getContentDescription().toString(),
							activity);
				} else {
					pictures[i] = imgContainer.getChildAt(i)
							.getContentDescription().toString();
				}

				// The first tile is the cover by default. Any tile tagged true later in the loop
				// replaces it.
				if (i == 0) {
					picture_fm = pictures[0];
				}

				if (imgContainer.getChildAt(i).getTag() != null
						&& (boolean) imgContainer.getChildAt(i).getTag()) {
					picture_fm = pictures[i];
				}
			}
			this.publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {

			if (room == null) {
				room = new Room();
				room.house_id = house.id;
			}
			room.picture = "";
			// Joins the URLs with commas and no trailing comma, so [a, b, c] becomes "a,b,c".
			for (int i = 0; i < pictures.length; i++) {
				if (i != pictures.length - 1) {
					room.picture += pictures[i] + ",";
				} else {
					room.picture += pictures[i];
				}
			}
			room.picture_fm = picture_fm;
			room.house_set_id = "";
			// Collects the tag ids of checked amenity boxes. The trailing comma is then cut, so
			// checked ids 3 and 7 give "3,7,", which becomes "3,7". With nothing checked the
			// result stays "".
			for (int i = 0; i < houseSetContainer.getChildCount(); i++) {
				CheckBox checkBox = (CheckBox) houseSetContainer.getChildAt(i);
				if (checkBox.isChecked()) {
					room.house_set_id += checkBox.getTag().toString() + ",";
				}
			}
			if (room.house_set_id.length() > 0) {
				room.house_set_id = room.house_set_id.substring(0,
						room.house_set_id.length() - 1);
			}
			room.name = getEditText(R.id.name).getText().toString();
			room.descr = getEditText(R.id.descr).getText().toString();
			// These fields passed the non-empty check before saving started, but they are still
			// parsed as ints.
			room.clear_price = Integer.parseInt(getEditText(R.id.clear_price)
					.getText().toString());
			room.min_day_count = Integer.parseInt(getEditText(
					R.id.min_day_count).getText().toString());
			room.pledge = Integer.parseInt(getEditText(R.id.pledge).getText()
					.toString());
			room.bed_count = Integer.parseInt(getEditText(R.id.bed_count)
					.getText().toString());
			room.live_count = Integer.parseInt(getEditText(R.id.live_count)
					.getText().toString());
			if (getCheckBox(R.id.has_toilet).isChecked()) {
				room.has_toilet = 1;
			} else {
				room.has_toilet = 0;
			}
			if (getCheckBox(R.id.has_window).isChecked()) {
				room.has_window = 1;
			} else {
				room.has_window = 0;
			}

			// house_id is set again on every save, so this needs a non-null house.
			room.house_id = house.id;
			RequestParams params = new RequestParams(Constants.mainServer
					+ "publishAddService");
			params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
			params.addBodyParameter("token", LoginUtil.getLoginUser().token);
			params.addBodyParameter("roomStr", GsonUtil.toJson(room));

			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onCancelled(CancelledException arg0) {

				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {

				}

				@Override
				public void onFinished() {

					// The progress dialog closes whatever the outcome. Only an "ok" status
					// finishes the screen.
					progressDialog.dismiss();
				}

				@Override
				public void onSuccess(String result) {

					ReturnInfo returnInfo = ReturnInfo.getReturn(result);
					if (returnInfo.status.equals("ok")) {
						finish();
					}
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns the full selection, including preselected paths, so every local tile
		// is removed and the returned list is added back. Tiles whose description has "http" came
		// from the server and are kept.
		if (resultCode == RESULT_OK && requestCode == 50) {
			selectImgList = data
					.getStringArrayListExtra("select_result");

			List<View> removeView = new ArrayList<View>();
			for (int i = 0; i < getGridLayout(R.id.imgGrid).getChildCount() - 1; i++) {
				if (!getGridLayout(R.id.imgGrid).getChildAt(i)
						.getContentDescription().toString().contains("http")) {
					removeView.add(getGridLayout(R.id.imgGrid).getChildAt(i));
				}
			}
			for (int i = 0; i < removeView.size(); i++) {
				getGridLayout(R.id.imgGrid).removeView(removeView.get(i));
			}

			for (int i = 0; i < selectImgList.size(); i++) {
				View view = makeView(R.layout.item_publish_step6_activity_img);
				x.image()
						.bind((ImageView) view.findViewById(R.id.picture),
								selectImgList.get(i), Xutils.imageOptions);
				view.findViewById(R.id.delete).setOnClickListener(
						new OnClickListenerDelete(view));
				view.findViewById(R.id.set_fm).setOnClickListener(
						new OnClickListenerSetFm(view));
				view.setContentDescription(selectImgList.get(i));
				view.setTag(false);

				// Inserting each tile at index 0 keeps the last child at the end. The returned
				// list therefore appears in reverse order ahead of the remaining tiles.
				imgContainer.addView(view, 0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The amenity list is fetched with a blocking postSync call off the UI thread. Any Throwable
	 * is printed and leaves houseSet as it was.
	 */
	class AsyncTaskLoad extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			try {
				RequestParams params = new RequestParams(Constants.mainServer
						+ "getRoomSetService");
				String result = x.http().postSync(params, String.class);
				ReturnInfo returnInfo = ReturnInfo.getReturn(result);
				houseSet = GsonUtil.fromJson(returnInfo.info,
						new TypeToken<List<Dict>>() {
						}.getType());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// The form is filled in onProgressUpdate on the UI thread. If houseSet failed to load,
			// no amenity boxes are shown.
			this.publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {

			if (room != null && room.picture != null) {
				// Builds one tile per comma-separated URL. The tile whose URL matches picture_fm
				// after trimming is marked as the cover and tagged true.
				String[] pictures = room.picture.split(",");
				for (int i = 0; i < pictures.length; i++) {
					View view = makeView(R.layout.item_publish_step6_activity_img);
					view.setTag(false);
					if (pictures[i].trim().equals(room.picture_fm.trim())) {
						view.findViewById(R.id.fm).setVisibility(View.VISIBLE);
						view.findViewById(R.id.set_fm).setVisibility(
								View.GONE);
						view.setTag(true);
					}
					view.findViewById(R.id.delete).setOnClickListener(
							new OnClickListenerDelete(view));
					view.findViewById(R.id.set_fm).setOnClickListener(
							new OnClickListenerSetFm(view));
					// The content description keeps the original URL. The "!middle" suffix is used
					// only for display, so a save sends the URL unchanged.
					view.setContentDescription(pictures[i]);

					imgContainer.addView(view, 0);

					x.image()
							.bind((ImageView) view.findViewById(R.id.picture),
									pictures[i].trim() + "!middle",
									Xutils.imageOptions);
				}
			}

			// The null check in the loop condition skips amenities entirely when loading failed.
			for (int i = 0; houseSet != null && i < houseSet.size(); i++) {
				CheckBox checkBox = (CheckBox) makeView(R.layout.widget_check_box);
				checkBox.setText(houseSet.get(i).name);
				checkBox.setTag(houseSet.get(i).id);
				// A box starts checked when the room's comma-separated id list contains that
				// amenity's id.
				if (room != null && room.house_set_id != null
						&& StringUtils.containsId(room.house_set_id, houseSet.get(i).id)) {
					checkBox.setChecked(true);
				}
				houseSetContainer.addView(checkBox);
				// The width is set after addView, because the view only has layout params once it
				// has been added.
				checkBox.getLayoutParams().width = DensityUtil.dip2px(110);
			}

			// 新增房间时没有可回填的数据
			if (room == null) {
				return;
			}

			// Fills the form from the existing room. The toilet and window boxes are only ever
			// checked here, never cleared.
			getEditText(R.id.name).setText(room.name);
			getEditText(R.id.descr).setText(room.descr);
			getEditText(R.id.clear_price)
					.setText(String.valueOf(room.clear_price));
			getEditText(R.id.min_day_count).setText(
					String.valueOf(room.min_day_count));
			getEditText(R.id.pledge).setText(String.valueOf(room.pledge));
			getEditText(R.id.bed_count).setText(String.valueOf(room.bed_count));
			getEditText(R.id.live_count).setText(
					String.valueOf(room.live_count));
			if (room.has_toilet == 1) {
				getCheckBox(R.id.has_toilet).setChecked(true);
			}
			if (room.has_window == 1) {
				getCheckBox(R.id.has_window).setChecked(true);
			}

			((EditText) setPriceDialog.findViewById(R.id.common_price))
					.setText(String.valueOf(room.common_price));
			// This reverses the tenths scaling for display, so 0.85 shows as 8.5. A stored 0 is
			// shown as 10, meaning no discount.
			if (room.month_discount != 0) {
				((EditText) setPriceDialog.findViewById(R.id.month_discount))
						.setText(BigDecimal.valueOf(room.month_discount).movePointRight(1)
								.stripTrailingZeros().toPlainString());
			} else {
				((EditText) setPriceDialog.findViewById(R.id.month_discount))
						.setText("10");
			}
		}

	}

	/**
	 * Writes the picked date onto the button that opened the picker.
	 */
	class OnDateSetListenerImp implements
			DatePickerDialog.OnDateSetListener {
		Button button;

		public OnDateSetListenerImp(Button button) {
			this.button = button;
		}

		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			updateDate(myyear, monthOfYear, dayOfMonth);
		}

		private void updateDate(int myyear, int monthOfYear, int dayOfMonth) {
			// Adds 1 to the picker's 0-based month and does not zero-pad, so year Y, month index
			// 2, day 5 becomes "Y-3-5". The button handlers later parse this text with sdfMysql.
			button.setText(myyear + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}
	}
}
