/*
 * Shows a paged list of the logged-in user's orders, either as landlord or as tenant ("quest").
 * The side string picks the layout, the server endpoint, the counterpart name shown on each row
 * and the type passed to the detail screen. The list view's refresh and load-more gestures call
 * load, which posts the page number and then replaces or extends orderList. The adapter reads that
 * same list object, so calling notifyDataSetChanged after each change redraws the rows.
 */
package com.fenvaro.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.activity.MainActivity;
import com.fenvaro.activity.OrderDetailActivity;
import com.fenvaro.entity.Orders;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.StatusUtil;
import com.fenvaro.util.Xutils;
import com.fenvaro.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LandlordOrderPage extends LinearLayout {
	/**
	 * Page last requested: reset to 1 on refresh, raised by one per load-more, and lowered again
	 * if that load-more fails.
	 */
	int page = 1;
	/**
	 * The same list object is handed to myAdaper, so any change here shows after
	 * notifyDataSetChanged.
	 */
	List<Orders> orderList = new ArrayList<>();
	MainActivity activity;
	MyAdaper myAdaper;
	LinearLayout linearLayout;
	CustomListView listView;
	/**
	 * Info string of the last response that was applied; a later response with equal info is
	 * skipped.
	 */
	String json;
	/** "landlord", or "quest" for the tenant's own orders (QuestOrderPage). */
	String side;

	/**
	 * The public constructor always builds the landlord side.
	 */
	public LandlordOrderPage(Context context) {
		this(context, "landlord");
	}

	/**
	 * Any side value other than "quest" behaves as landlord for layout, endpoint, row text and
	 * detail type.
	 */
	LandlordOrderPage(Context context, String side) {
		super(context);
		this.side = side;
		// The context must be a MainActivity, whose inflater builds the page and its rows; any
		// other context throws ClassCastException here.
		activity = (MainActivity) context;
		linearLayout = (LinearLayout) activity.mInflater.inflate(side.equals("quest") ? R.layout.page_quest_order : R.layout.page_landlord_order, null, false);
		listView = (CustomListView) linearLayout.findViewById(R.id.listView);
		myAdaper = new MyAdaper(orderList);
		listView.setAdapter(myAdaper);
		// Load-more fetches the next page and appends it to the list.
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				load(1);
			}
		});

		// Pull-to-refresh starts again from page 1 and replaces the list.
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				load(0);
			}
		});
		LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(linearLayout, layoutParams);
	}

	/**
	 * Type 0 refreshes from page 1; any other value fetches the next page. When no user is logged
	 * in nothing is sent and page is left as it is.
	 */
	public void load(final int type) {
		if (LoginUtil.isLogin()) {
			if (type == 0) {
				page = 1;
			} else {
				page++;
			}
			RequestParams params = new RequestParams(Constants.mainServer + (side.equals("quest") ? "getOrderQuestService" : "getOrderLandlordService"));
			params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
			params.addBodyParameter("userType", "quest");
			params.addBodyParameter("page", String.valueOf(page));
			params.addBodyParameter("token", LoginUtil.getLoginUser().token);
			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					ReturnInfo returnInfo = ReturnInfo.getReturn(result);
					// A response whose info equals the last one applied is skipped, so a refresh
					// that returns the same first page leaves the list untouched. json is stored
					// before parsing, so a body that fails to parse is also skipped if it arrives
					// again.
					if (!returnInfo.info.equals(json)) {
						json = returnInfo.info;
						try {
							List<Orders> newList = GsonUtil.fromJson(json, new TypeToken<List<Orders>>() {
							}.getType());
							// The list is cleared only after the parse succeeds, so a bad refresh
							// body keeps the old rows.
							if (type == 0) {
								orderList.clear();
							}
							orderList.addAll(newList);
							myAdaper.notifyDataSetChanged();
						} catch (Exception e) {
							LogPrint.printe(e);
						}
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// A failed load-more gives its page back, so the next one asks for it again.
					if (type != 0) {
						page--;
					}
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {
					// xUtils calls onFinished after success, error or cancel, so the list view
					// leaves its loading state once each request ends.
					listView.loadOver();
				}
			});
		}
	}

	class MyAdaper extends BaseAdapter {
		List<Orders> list;

		public MyAdaper(List<Orders> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every text, image and click listener below is set on each
			// call; a reused view then shows none of its previous order.
			if (convertView == null) {
				convertView = activity.mInflater.inflate(R.layout.item_order_activity_order, null);
			}
			final Orders orders = list.get(position);

			// "!roomsmall" is appended to the cover picture URL before the image is loaded.
			x.image().bind((ImageView) convertView.findViewById(R.id.image), orders.rent.picture_fm + "!roomsmall", Xutils.imageOptions);

			((TextView) convertView.findViewById(R.id.num)).setText("订单号：" + orders.num);
			((TextView) convertView.findViewById(R.id.status)).setText(StatusUtil.getStatusName(orders.status));
			((TextView) convertView.findViewById(R.id.name)).setText("房源：" + orders.rent.name);
			((TextView) convertView.findViewById(R.id.time)).setText("时间：" + orders.create_time_name);
			((TextView) convertView.findViewById(R.id.landlord)).setText(side.equals("quest") ? "房东：" + orders.landlord.show_name : "房客：" + orders.user.show_name);
			((TextView) convertView.findViewById(R.id.money)).setText("金额：$" + String.valueOf(orders.rent.common_price));
			// Opens the order detail by id and passes side as the type, so the detail screen knows
			// which party is viewing.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(activity, OrderDetailActivity.class);
					it.putExtra("orders_id", orders.id);
					it.putExtra("type", side);
					activity.startActivity(it);
				}
			});
			return convertView;
		}
	}
}
