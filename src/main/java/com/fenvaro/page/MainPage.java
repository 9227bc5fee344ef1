/*
 * Builds the home screen: an auto-scrolling banner of discounted listings, three city shortcuts
 * with counts, three theme shortcuts, a search box, a custom request button and a list of houses.
 * The constructor wires the fixed click handlers, then calls load. load sends three independent
 * requests whose callbacks fill the banner (through cutList and bind), the city count texts and
 * houseContainer. Tapping a banner page or a house row sends a detail request and opens
 * HouseDetailActivity with the returned house serialized back to JSON. City, theme and search
 * actions open HouseListActivity with either a query or a recommend id.
 */
package com.fenvaro.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.activity.CustomActivity;
import com.fenvaro.activity.HouseDetailActivity;
import com.fenvaro.activity.HouseListActivity;
import com.fenvaro.activity.MainActivity;
import com.fenvaro.entity.Cut;
import com.fenvaro.entity.House;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.Xutils;
import com.fenvaro.widget.AutoScrollViewPager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainPage extends LinearLayout {

	MainActivity activity;

	LinearLayout linearLayout;
	/**
	 * Null until the discount response first parses; bind reads it to build viewList.
	 */
	List<Cut> cutList;
	/**
	 * One prebuilt page per cut, in cutList order; MainViewPagerAdapter adds and removes these
	 * exact views.
	 */
	List<View> viewList;

	AutoScrollViewPager mainImgViwer;
	TextView city1count;
	TextView city2count;
	TextView city3count;
	EditText search;
	LinearLayout houseContainer;

	public MainPage(Context context) {
		super(context);
		activity = (MainActivity) context;
		linearLayout = (LinearLayout) activity.mInflater.inflate(R.layout.page_main, null, false);
		mainImgViwer = (AutoScrollViewPager) linearLayout.findViewById(R.id.mainImgViwer);
		mainImgViwer.setInterval(5000);
		mainImgViwer.setAutoScrollDurationFactor(3);

		// Each city button opens the house list with a fixed city name as the query extra.
		linearLayout.findViewById(R.id.city1).setOnClickListener(new QueryOnClickListener("洛杉矶"));
		linearLayout.findViewById(R.id.city2).setOnClickListener(new QueryOnClickListener("旧金山"));
		linearLayout.findViewById(R.id.city3).setOnClickListener(new QueryOnClickListener("西雅图"));

		// Theme buttons pass a recommend id and a title instead of a query.
		linearLayout.findViewById(R.id.theme1).setOnClickListener(new ThemeOnClickListener("1", "舌尖上的乡情"));
		linearLayout.findViewById(R.id.theme2).setOnClickListener(new ThemeOnClickListener("2", "省心的医疗之旅"));
		linearLayout.findViewById(R.id.theme3).setOnClickListener(new ThemeOnClickListener("3", "全方位旅行服务"));

		city1count = (TextView) linearLayout.findViewById(R.id.city1count);
		city2count = (TextView) linearLayout.findViewById(R.id.city2count);
		city3count = (TextView) linearLayout.findViewById(R.id.city3count);

		houseContainer = (LinearLayout) linearLayout.findViewById(R.id.houseContainer);
		linearLayout.findViewById(R.id.custom).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, CustomActivity.class);
				activity.startActivity(it);
			}
		});
		search = (EditText) linearLayout.findViewById(R.id.search);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only the keyboard's search action on non-empty text opens the list and returns
				// true; any other action returns false, so the key is handled as usual.
				if (!v.getText().toString().equals("") && actionId == EditorInfo.IME_ACTION_SEARCH) {
					Intent it = new Intent(activity, HouseListActivity.class);
					it.putExtra("query", v.getText().toString());
					activity.startActivity(it);
					flag = true;
				}
				return flag;
			}
		});

		// The callbacks touch only views already found above, so the three responses may arrive in
		// any order.
		load();

		LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(linearLayout, layoutParams);
	}

	/**
	 * Sends all three requests at once, with no order between them. Each failure is silent and
	 * leaves its part of the screen as the layout has it.
	 */
	public void load() {
		RequestParams params = new RequestParams(Constants.mainServer + "getCutService");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				ReturnInfo returnInfo = ReturnInfo.getReturn(result);
				String rs = returnInfo.info;
				try {
					cutList = GsonUtil.fromJson(rs, new TypeToken<List<Cut>>() {
					}.getType());
				} catch (Exception e) {
					LogPrint.printe(e);
				}
				// If parsing throws, cutList keeps its earlier value, so bind runs as long as some
				// list has been parsed at least once.
				if (cutList != null) {
					bind();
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

		RequestParams params1 = new RequestParams(Constants.mainServer + "getUserCount");
		x.http().post(params1, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				ReturnInfo returnInfo = ReturnInfo.getReturn(result);
				String rs = returnInfo.info;
				try {
					List<Integer> counts = GsonUtil.fromJson(rs, new TypeToken<List<Integer>>() {
					}.getType());
					// counts holds six numbers: indices 0-2 are listing counts and 3-5 are user
					// counts for the three cities, each shown plus 100. For example,
					// [12,5,7,40,22,9] gives city1 "140…, 112…". A shorter list throws partway, so
					// only the cities before that index get set.
					city1count.setText((counts.get(3) + 100) + "名华人同胞," + (counts.get(0) + 100) + "套房源");
					city2count.setText((counts.get(4) + 100) + "名华人同胞," + (counts.get(1) + 100) + "套房源");
					city3count.setText((counts.get(5) + 100) + "名华人同胞," + (counts.get(2) + 100) + "套房源");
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

		RequestParams params2 = new RequestParams(Constants.mainServer + "getHouseListService");
		// An empty query with page 1 asks for the first page of the general house list.
		params2.addBodyParameter("query", "");
		params2.addBodyParameter("page", "1");
		x.http().post(params2, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				ReturnInfo returnInfo = ReturnInfo.getReturn(result);
				String rs = returnInfo.info;
				try {
					List<House> houseList = GsonUtil.fromJson(rs, new TypeToken<List<House>>() {
					}.getType());
					// Rows are appended to houseContainer without removing earlier ones, so each
					// call of load adds another set after any rows already shown.
					for (int i = 0; i < houseList.size(); i++) {
						View layout = activity.makeView(R.layout.item_house_list_activity_house);
						ImageView picture_fm = (ImageView) layout.findViewById(R.id.picture_fm);
						TextView price = (TextView) layout.findViewById(R.id.price);
						ImageView header = (ImageView) layout.findViewById(R.id.header);
						TextView name = (TextView) layout.findViewById(R.id.name);
						TextView type = (TextView) layout.findViewById(R.id.type);
						TextView point = (TextView) layout.findViewById(R.id.point);
						GridLayout serviceLayout = (GridLayout) layout.findViewById(R.id.serviceLayout);

						final House house = houseList.get(i);
						// Both URLs are trimmed and given a size suffix before the images are
						// loaded.
						x.image().bind(picture_fm, house.picture_fm.trim() + "!wapbig", Xutils.imageOptions);
						x.image().bind(header, house.user.header.trim() + "!middle", Xutils.imageOptions);

						price.setText("$" + house.show_price + " / 晚");
						name.setText(house.name);
						// A rent_type outside 0 to 2 leaves the type text as the layout has it.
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
						// One star per point, so point 3 gives three stars; zero or a negative
						// point gives an empty text.
						for (int j = 0; j < house.point; j++) {
							pointCount += "★";
						}
						point.setText(pointCount);

						// Clears any children the inflated layout brings, so only this house's
						// service tags remain.
						serviceLayout.removeAllViews();
						// Each service becomes a grey tag with white text, 3dp padding and 5dp
						// right and bottom margins.
						for (int j = 0; j < house.userServiceList.size(); j++) {
							TextView textView = new TextView(activity);
							textView.setBackgroundColor(Color.parseColor("#CCCCCC"));
							textView.setPadding(DensityUtil.dip2px(3), DensityUtil.dip2px(3), DensityUtil.dip2px(3), DensityUtil.dip2px(3));
							textView.setTextColor(Color.parseColor("#FFFFFF"));
							textView.setTextSize(13);
							GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
							layoutParams.setMargins(0, 0, DensityUtil.dip2px(5), DensityUtil.dip2px(5));
							textView.setLayoutParams(layoutParams);
							textView.setText(house.userServiceList.get(j).name);
							serviceLayout.addView(textView);
						}

						// The row holds only list data, so a tap fetches the full house by id and
						// passes it on as a JSON extra; a failed request opens nothing.
						layout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								RequestParams params = new RequestParams(Constants.mainServer + "getHouseDetail");
								params.addBodyParameter("house_id", house.id);
								x.http().post(params, new Callback.CommonCallback<String>() {
									@Override
									public void onSuccess(String result) {
										ReturnInfo returnInfo = ReturnInfo.getReturn(result);
										String rs = returnInfo.info;
										try {
											// This local house is the detail response and hides
											// the list item of the same name.
											House house = GsonUtil.fromJson(rs, House.class);
											Intent it = new Intent(activity, HouseDetailActivity.class);
											it.putExtra("house", GsonUtil.toJson(house));
											activity.startActivity(it);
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
							}
						});
						houseContainer.addView(layout);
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
	}

	/**
	 * Builds one banner page per cut, then attaches a new adapter so any earlier pages are
	 * replaced. Auto-scroll starts only after the pages exist.
	 */
	public void bind() {
		viewList = new ArrayList<>();
		for (int i = 0; i < cutList.size(); i++) {
			FrameLayout cutLayout = (FrameLayout) activity.mInflater.inflate(R.layout.item_main_page_cut, null, false);

			((TextView) cutLayout.findViewById(R.id.cutCount)).setText("限时特惠 " + cutList.get(i).cut_count + "折");
			((TextView) cutLayout.findViewById(R.id.city)).setText(cutList.get(i).rent.city);
			((TextView) cutLayout.findViewById(R.id.date)).setText(cutList.get(i).cut_time);
			((TextView) cutLayout.findViewById(R.id.name)).setText(cutList.get(i).name);
			((TextView) cutLayout.findViewById(R.id.price)).setText("$" + cutList.get(i).cut_price + " / 晚");
			((TextView) cutLayout.findViewById(R.id.delete_price)).setText("$" + cutList.get(i).org_price);

			((TextView) cutLayout.findViewById(R.id.name)).getPaint().setFakeBoldText(true);// 加粗
			((TextView) cutLayout.findViewById(R.id.delete_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
			// The banner image is the cut's rent cover picture, trimmed and given the "!roombig"
			// suffix.
			x.image().bind((ImageView) cutLayout.findViewById(R.id.img), cutList.get(i).rent.picture_fm.trim() + "!roombig", Xutils.imageOptions);
			cutLayout.setOnClickListener(new OnClickListenerCut(cutList.get(i)));
			viewList.add(cutLayout);
		}

		mainImgViwer.setAdapter(new MainViewPagerAdapter());
		mainImgViwer.startAutoScroll();
	}

	/**
	 * Keeps the cut it was made for, so each banner page opens its own listing.
	 */
	class OnClickListenerCut implements OnClickListener {
		Cut cut;

		public OnClickListenerCut(Cut cut) {
			this.cut = cut;
		}

		@Override
		public void onClick(View v) {
			RequestParams params = new RequestParams(Constants.mainServer + "getHouseDetail");
			// A cut's rent is either a whole house or a part of one. The detail request always
			// names the house: rent.id when isHouse is true, otherwise rent.house_id.
			if (cut.rent.isHouse) {
				params.addBodyParameter("house_id", cut.rent.id);
			} else {
				params.addBodyParameter("house_id", cut.rent.house_id);
			}

			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					ReturnInfo returnInfo = ReturnInfo.getReturn(result);
					String rs = returnInfo.info;
					try {
						House house = GsonUtil.fromJson(rs, House.class);
						Intent it = new Intent(activity, HouseDetailActivity.class);
						it.putExtra("house", GsonUtil.toJson(house));
						activity.startActivity(it);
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
		}
	}

	public class QueryOnClickListener implements OnClickListener {
		String query;

		public QueryOnClickListener(String query) {
			this.query = query;
		}

		@Override
		public void onClick(View v) {
			Intent it = new Intent(activity, HouseListActivity.class);
			it.putExtra("query", query);
			activity.startActivity(it);
		}
	}

	public class ThemeOnClickListener implements OnClickListener {
		String recommend;
		String name;

		public ThemeOnClickListener(String recommend, String name) {
			this.recommend = recommend;
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			Intent it = new Intent(activity, HouseListActivity.class);
			it.putExtra("recommend", recommend);
			it.putExtra("name", name);
			activity.startActivity(it);
		}
	}

	/**
	 * Serves the prebuilt views in viewList rather than creating pages, so page count and content
	 * follow the last bind.
	 */
	public class MainViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added for this position.
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works by identity because instantiateItem returns the page view itself as its key.
			return view == object;
		}
	}
}
