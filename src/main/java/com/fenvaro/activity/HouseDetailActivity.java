/*
 * Shows one rental listing that arrives as JSON in the intent's "house" extra. It first fills the
 * page from that object. It then sends several xUtils HTTP posts, and their callbacks later add
 * the first guest comment, the saved state, the bookable rooms and a twelve-month price calendar.
 * The parsed house is shared state read throughout, and loadHouseInfo must run before loadRoom
 * because it looks up the room container and the two date fields that loadRoom reads. Inner
 * listener classes handle like and unlike, chat, date picking, room details, booking and WeChat
 * sharing, and three pager adapters each page through a view list held in a field.
 */
package com.fenvaro.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.ChatMate;
import com.fenvaro.entity.House;
import com.fenvaro.entity.Orders;
import com.fenvaro.entity.Price;
import com.fenvaro.entity.Room;
import com.fenvaro.util.BitmapUtil;
import com.fenvaro.util.Constants;
import com.fenvaro.util.DateUtil;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.StringUtils;
import com.fenvaro.util.ToastUtil;
import com.fenvaro.util.Util;
import com.fenvaro.util.Xutils;
import com.fenvaro.widget.AutoScrollViewPager.AutoScrollViewPager;
import com.fenvaro.widget.MyDatePickDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HouseDetailActivity extends BaseActivity {
	/**
	 * WeChat API handle, created and registered in onCreate; the share flow checks it for an
	 * installed client and sends the built request through it.
	 */
	IWXAPI api;
	/**
	 * loadHouseInfo builds descrDialog (only for a long description), setDialog, ruleDialog and
	 * houseRuleDialog. calDialog is built in loadCalPrice only for whole-house listings, and
	 * roomDialog is rebuilt on every loadRoom call.
	 */
	Dialog calDialog,setDialog,ruleDialog,descrDialog,houseRuleDialog,roomDialog;
	 /**
	  * Pager placed inside calDialog; its adapter is set only after the price request succeeds, so
	  * until then the dialog has no pages.
	  */
	 ViewPager viewPager; 
	 /**
	  * Per-date prices from the server; it stays null until that reply parses, and getDayPriceStr
	  * iterates it.
	  */
	 List<Price> priceList;
	 MyViewPagerAdapter myViewPagerAdapter;
	 /**
	  * viewList holds the twelve calendar month pages, viewImgList the house photo carousel pages,
	  * and viewRoomList the photos in the room dialog; each adapter reads its list by position.
	  */
	 List<View> viewList = new ArrayList<View>() , viewImgList = new ArrayList<View>(),viewRoomList = new ArrayList<View>();
	 LinearLayout house_set,roomBox,roomLayout;
	 GridLayout userservice_set;
	 Button seeCommnet,red_btn;
	 ScrollView scrollView;
	 TextView in_time,out_time;
	 WebView map;
	 AutoScrollViewPager imgViwer;
	 /**
	  * Side length in pixels of one calendar cell, an eighth of the screen width so seven columns
	  * fit in the dialog; with a 1080-pixel screen it is 135 and the grid is 945 wide.
	  */
	 int calWith;
	 
	House house;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_detail);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
		api.registerApp(Constants.APP_ID);
		calWith = screenWidth/8;
		
		// The listing arrives as a JSON string; a parse failure is only logged.
		try{
			house = GsonUtil.fromJson(getIntent().getStringExtra("house"), House.class); 
		}catch(Exception e){
			LogPrint.printe(e);
		}
	
		// Order matters: loadHouseInfo looks up roomBox, roomLayout and the in/out date views that
		// loadRoom uses. The other loaders only start requests whose callbacks fill the page
		// later.
		loadHouseInfo();
		loadCollection();
		loadComment();
		loadRoom();
		loadCalPrice();
	}
	
	/**
	 * Posts the house id to the comment service. On success it shows only the first entry of the
	 * returned order list as a single comment card, or hides the whole comment section when the
	 * list is empty. Errors and cancellation do nothing, so the section stays as laid out.
	 */
	private void loadComment() {
		RequestParams requestParams = new RequestParams(Constants.mainServer+"getHouseCommentService");
		requestParams.addBodyParameter("house_id", house.id);
		x.http().post(requestParams, new CommonCallback<String>(){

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
				// ReturnInfo wraps the reply; its info field carries the JSON array of orders.
				ReturnInfo returnInfo = ReturnInfo.getReturn(result);
				String rs = returnInfo.info;
				try{
					List<Orders> ordersList  = GsonUtil.fromJson(rs, new TypeToken<List<Orders>>(){}.getType());  
					// Only index 0 is rendered here; the full list is reached through the
					// seeCommnet link, which opens CommentListActivity with the house id.
					if(ordersList.size()>0){
						Orders orders = ordersList.get(0);
						// The card's time text treats quest_comment_time as epoch milliseconds,
						// since it is passed straight to new Date.
						LinearLayout view = (LinearLayout) makeView(R.layout.item_house_detail_activity_comment);
						((TextView)view.findViewById(R.id.name)).setText(orders.user.show_name_all);
						((TextView)view.findViewById(R.id.time)).setText(DateUtil.sdfAll.format(new Date(orders.quest_comment_time)));
						((TextView)view.findViewById(R.id.content)).setText(orders.quest_comment);
						
						getLinearLayout(R.id.commentLayout).addView(view);
					}else{
						getLinearLayout(R.id.comment).setVisibility(View.GONE);
					}
					
				}catch(Exception e){
					// A malformed reply, or a parser result that makes size() throw, ends here and
					// is only logged, leaving the section unchanged.
					LogPrint.printe(e);
				}
			}
			
		});
		
	}

	/**
	 * Fills every static part of the page from the house object and builds the dialogs that its
	 * links open. It also looks up the views that loadRoom and the date listeners use, which is
	 * why it has to run first.
	 */
	private void loadHouseInfo(){
		// house.picture is a comma-separated list of image URLs; each is trimmed and given the
		// "!roombig" suffix, so "a.jpg, b.jpg" yields two pages. The grey background shows until
		// an image loads.
		String[] pictures = house.picture.split(",");
		for(int i=0;i<pictures.length;i++){
			ImageView imageView = new ImageView(activity);
			imageView.setBackgroundColor(Color.parseColor("#CCCCCC"));
			x.image().bind(imageView, pictures[i].trim()+"!roombig",Xutils.imageOptions);
			
			viewImgList.add(imageView);
		}  
		// MainViewPagerAdapter reads viewImgList, so the list is filled before the adapter is set
		// and scrolling starts.
		imgViwer = (AutoScrollViewPager)findViewById(R.id.imgViwer);
		//设置轮播时间间隔  
		imgViwer.setInterval(5000);  
		//设置滚动时间因子(速度)  
		imgViwer.setAutoScrollDurationFactor(3.0);  
		//初始化viewpager
		imgViwer.setAdapter(new MainViewPagerAdapter());
		imgViwer.startAutoScroll();
		
		((TextView)findViewById(R.id.price)).setText("$"+house.show_price+"/晚");
		
		((TextView)findViewById(R.id.name)).setText(house.name);
		((TextView)findViewById(R.id.addr)).setText(house.addr);
		// One star per rating point, so a point of 4 gives "★★★★" and 0 or less gives an empty
		// string.
		String point = "";
		for(int i=0;i<house.point;i++){
			point += "★";
		}
		((TextView)findViewById(R.id.pointStr)).setText(point);
		
		getTextView(R.id.house_in_time).setText(house.in_time);
		getTextView(R.id.house_out_time).setText(house.out_time);
		getTextView(R.id.clear_price).setText("$"+house.clear_price);
		getTextView(R.id.pledge).setText("$"+house.pledge);
		
		((TextView)findViewById(R.id.descr)).setText(StringUtils.cutString(150, house.descr));
		
		// The read-more link and the full-description dialog exist only when the text has at least
		// 150 characters; shorter text gets no link.
		if(house.descr.length()<150){
			getTextView(R.id.read_more).setVisibility(View.GONE);
		}else{
			descrDialog = new Dialog(activity); 
			descrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			descrDialog.setContentView(R.layout.item_house_detail_activity_descr);
			
			((TextView)descrDialog.findViewById(R.id.descr)).setText(house.descr);
			
			descrDialog.findViewById(R.id.close).setOnClickListener(new OnClickListener(){
	
				@Override
				public void onClick(View arg0) {
					descrDialog.dismiss();
				}
				
			});
			
			getTextView(R.id.read_more).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					descrDialog.show();
				}
				
			});
		}
		
		((TextView)findViewById(R.id.priceRule1)).setText("1、订单确认后，在线支付总房价的"+(house.front_money_short*100.0)+"%");
		
		((TextView)findViewById(R.id.priceRule2)).setText("2、额外的服务费用不包含在总房租内，由房东线下收取。");
		
		// The map is a server page keyed by the house id, and JavaScript is switched on so that
		// its scripts run.
		map = (WebView)findViewById(R.id.map);
		map.getSettings().setJavaScriptEnabled(true);
		map.loadUrl(Constants.mainServer+"getMap?house_id="+house.id);
		
		
		
		// These four lookups are the views that loadRoom and OnClickListenerDate depend on.
		roomBox = (LinearLayout)findViewById(R.id.roomBox);
		roomLayout = (LinearLayout)findViewById(R.id.roomLayout);
		in_time = (TextView) findViewById(R.id.in_time);
		out_time = (TextView) findViewById(R.id.out_time);
		
		// Each date button opens a picker that writes into its own text view and then reloads the
		// room list.
		getLinearLayout(R.id.in_time_btn).setOnClickListener(new OnClickListenerDate(in_time));
		getLinearLayout(R.id.out_time_btn).setOnClickListener(new OnClickListenerDate(out_time));
		
		red_btn = (Button)findViewById(R.id.red_btn);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		// A positive rent_type means rooms are let one by one. The red button then scrolls to the
		// room list instead of booking, and booking happens from a room's dialog.
		if(house.rent_type>0){
			red_btn.setText("查看房间");
			red_btn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
		            scrollView.smoothScrollTo((int)roomBox.getX(), (int)roomBox.getY());
				}
			});
		}else{
			red_btn.setText("立即预定");
			red_btn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// The booking screen gets the house as JSON; a logged-out user is sent to the
					// login screen instead.
					if(LoginUtil.getLoginUser()!=null){
						Intent it=new Intent(activity,BuyOrderActivity.class);
						it.putExtra("house", GsonUtil.toJson(house));
						startActivity(it);
					}else{
						Intent it=new Intent(activity,LoginActivity.class);
						startActivity(it);
					}
				}
			});
		}
		
		
		
		
		// The like icon starts in the unsaved state; loadCollection swaps in the unlike listener
		// if the server reports the house as saved.
		getButton(R.id.addChatMate).setOnClickListener(new OnClickListenerAddChatMate());
		getImageView(R.id.like).setOnClickListener(new OnClickListenerLike());
		getTextView(R.id.seeCommnet).setOnClickListener(new OnClickListenerComment());
		
		
		
		
		//房东信息
		x.image().bind((ImageView)findViewById(R.id.header), house.user.header+"!middle",Xutils.imageOptions);
		
		((TextView)findViewById(R.id.user_name)).setText("房东("+house.user.show_name_all+")");
		// Capacity figures are filled only for a whole-house listing (rent_type 0); for any other
		// value the block is hidden.
		if(house.rent_type==0){
			((TextView)findViewById(R.id.info1)).setText("最多住"+house.live_count+"人");
			((TextView)findViewById(R.id.info2)).setText(house.room_count+"间卧室");
			((TextView)findViewById(R.id.info3)).setText(house.station_count+"个车位");
			((TextView)findViewById(R.id.info4)).setText(house.bathroom_count+"个卫生间");
		}else{
			getLinearLayout(R.id.infoLayout).setVisibility(View.GONE);
		}
		
		
		// Landlord profile lines show the user fields as they come, with fixed labels.
		getTextView(R.id.text1).setText("身份："+house.user.landlord_identity_id);
		getTextView(R.id.text2).setText("赴美年限："+house.user.live_year+"年");
		getTextView(R.id.text3).setText("祖籍："+house.user.birthplace);
		getTextView(R.id.text4).setText("擅长语言："+house.user.language_id);
		
		
		// Each landlord service flagged 1 adds a name and description row. If at least one is
		// added, priceBlock is hidden.
		boolean hasService = false;
		
		if(house.user.service_food==1){
			LinearLayout view = (LinearLayout) makeView(R.layout.item_house_detail_activity_service);
			((TextView)view.findViewById(R.id.name)).setText("餐饮服务：");
			((TextView)view.findViewById(R.id.content)).setText(house.service_food_str);
			
			getLinearLayout(R.id.serviceStrlayout).addView(view);
			
			hasService = true;
		}
		
		if(house.user.service_airpord==1){
			LinearLayout view = (LinearLayout) makeView(R.layout.item_house_detail_activity_service);
			((TextView)view.findViewById(R.id.name)).setText("接机送机：");
			((TextView)view.findViewById(R.id.content)).setText(house.service_airpord_str);
			
			getLinearLayout(R.id.serviceStrlayout).addView(view);
			
			hasService = true;
		}
		
		if(house.user.service_car==1){
			LinearLayout view = (LinearLayout) makeView(R.layout.item_house_detail_activity_service);
			((TextView)view.findViewById(R.id.name)).setText("租车服务：");
			((TextView)view.findViewById(R.id.content)).setText(house.service_car_str);
			
			getLinearLayout(R.id.serviceStrlayout).addView(view);
			
			hasService = true;
		}
		
		if(house.user.service_gard==1){
			LinearLayout view = (LinearLayout) makeView(R.layout.item_house_detail_activity_service);
			((TextView)view.findViewById(R.id.name)).setText("伴游向导：");
			((TextView)view.findViewById(R.id.content)).setText(house.service_gard_str);
			
			getLinearLayout(R.id.serviceStrlayout).addView(view);
			
			hasService = true;
		}
		
		if(hasService)
			findViewById(R.id.priceBlock).setVisibility(View.GONE);
		
		
		//房间设施
		house_set = (LinearLayout)findViewById(R.id.house_set);
		// Zero width with weight 1 makes the facility cells share the row equally; the loop stops
		// at five, so at most five icons sit side by side.
		LayoutParams parmas = new LayoutParams(0,LayoutParams.WRAP_CONTENT,1);
		for(int i=0;i<house.houseSetList.size() && i<5;i++){
			LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.item_house_detail_activity_set, null);
			// Facility icons are looked up on the server by each entry's pinyin name under
			// img/wap/.
			x.image().bind((ImageView)view.findViewById(R.id.img), Constants.mainServer+"img/wap/"+house.houseSetList.get(i).pinyin+".png");
			((TextView)view.findViewById(R.id.name)).setText(house.houseSetList.get(i).name);
			house_set.addView(view,parmas);
		}
		
		//房间设施
		setDialog = new Dialog(activity);
		// The facilities dialog lists the names of house facilities and of nearby facilities in
		// two grids, and each grid takes at most the first five entries.
		setDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setDialog.setContentView(R.layout.item_house_detail_activity_house_set);
		for(int i=0;i<house.houseSetList.size() && i<5;i++){
			TextView view = new TextView(activity);
			view.setPadding(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), DensityUtil.dip2px(10));
			view.setTextSize(16);
			view.setText(house.houseSetList.get(i).name);
			((GridLayout)setDialog.findViewById(R.id.house_set)).addView(view);
			
			// Width is set after addView because a new view has no layout params until it is added
			// to the grid; each name cell is 100 dp wide.
			view.getLayoutParams().width = DensityUtil.dip2px(100);
		}
		for(int i=0;i<house.aroundSetList.size() && i<5;i++){
			TextView view = new TextView(activity);
			view.setPadding(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), DensityUtil.dip2px(10));
			view.setTextSize(16);
			view.setText(house.aroundSetList.get(i).name);
			((GridLayout)setDialog.findViewById(R.id.around_set)).addView(view);
			
			view.getLayoutParams().width = DensityUtil.dip2px(100);
		}
		
		setDialog.findViewById(R.id.close).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				setDialog.dismiss();
			}
			
		});
		
		getTextView(R.id.more_set).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				setDialog.show();
			}
			
		});
		
		//房东服务
		userservice_set = (GridLayout)findViewById(R.id.userservice_set);
		// Every landlord service is listed here with a bullet, with no five-item cap like the
		// facility lists.
		for(int i=0;i<house.userServiceList.size();i++){
			TextView view  = new TextView(activity);
			view.setText("·"+house.userServiceList.get(i).name);
			view.setTextSize(15);
			view.setPadding(DensityUtil.dip2px(10),DensityUtil.dip2px(10),DensityUtil.dip2px(10),0);
			userservice_set.addView(view);
		}
		
		// Cancellation dialog: policy_long is the refund percentage for cancelling 31 or more days
		// ahead, policy_short for 15 to 30 days.
		ruleDialog = new Dialog(activity);
		ruleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ruleDialog.setContentView(R.layout.item_house_detail_activity_rule);
		
		((TextView)ruleDialog.findViewById(R.id.rule1)).setText("1、入住前31天及以上退订，可退订金"+house.policy_long+"%");
		((TextView)ruleDialog.findViewById(R.id.rule2)).setText("2、入住前15~30天退订，可退订金"+house.policy_short+"%");

		ruleDialog.findViewById(R.id.close).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ruleDialog.dismiss();
			}
			
		});
		
		getTextView(R.id.rule_see).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ruleDialog.show();
			}
			
		});
		
		
		// House rules dialog shows house.rule text unchanged.
		houseRuleDialog = new Dialog(activity);
		houseRuleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		houseRuleDialog.setContentView(R.layout.item_house_detail_activity_house_rule);
		
		((TextView)houseRuleDialog.findViewById(R.id.rule1)).setText(house.rule);

		houseRuleDialog.findViewById(R.id.close).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				houseRuleDialog.dismiss();
			}
			
		});
		
		getTextView(R.id.house_rule_see).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				houseRuleDialog.show();
			}
			
		});
		
		getImageView(R.id.share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without the WeChat client only a toast appears. Otherwise a two-item list is
				// offered, and the chosen index (0 for a friend chat, 1 for the moments timeline)
				// is passed to AsyncTaskShare.
				if (!api.isWXAppInstalled()) {
					ToastUtil.showAlert(HouseDetailActivity.this.activity,
							"您还未安装微信客户端");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							HouseDetailActivity.this.activity);
					builder.setTitle("分享");
					String[] shares = {"分享给好友", "分享到朋友圈"};
					builder.setItems(shares,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AsyncTaskShare asyncTaskShare = new AsyncTaskShare(
											which);
									// THREAD_POOL_EXECUTOR lets the thumbnail download run
									// alongside other AsyncTasks rather than waiting behind them
									// on the default serial executor.
									asyncTaskShare.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR);
								}
							});
					builder.show();
				}
			}
		});

	}
	
	/**
	 * For whole-house listings (rent_type 0) it builds a calendar dialog, wires the see-calendar
	 * link to it and asks the server for per-date prices; any other rent_type hides the calendar
	 * block. The month pages are built only once the prices arrive.
	 */
	public void loadCalPrice() {
		if(house.rent_type!=0){
			getView(R.id.calPrice).setVisibility(View.GONE);
		}else{
			viewPager = new ViewPager(activity); 
			calDialog = new Dialog(activity); 
			calDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The content is seven cells wide and six tall, plus 60 dp for the month title. With
			// calWith 135 that is 945 by 810 pixels plus the title height.
			calDialog.setContentView(viewPager,new LayoutParams(calWith*7,calWith*6+DensityUtil.dip2px(60)));
			
			getTextView(R.id.see_cal).setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					calDialog.show();
					
				}
				
			});
			
			RequestParams requestParams = new RequestParams(Constants.mainServer+"getHousePriceService");
			requestParams.addBodyParameter("rent_id", house.id);
			x.http().post(requestParams, new CommonCallback<String>(){
	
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
					try{
						// A parse failure leaves priceList as it was (null on the first load), and
						// the check below then skips building the calendar.
						priceList = GsonUtil.fromJson(returnInfo.info, new TypeToken<List<Price>>(){}.getType());
					}catch(Exception e){
						LogPrint.printe(e);
					}
					if(priceList==null){
						return;
					}
					
					// Cleared so that a repeated success does not append a second set of twelve
					// months.
					viewList.clear();
					
					Calendar calendar = Calendar.getInstance();
					try {
						// Moves the calendar to the first day of the current month. MONTH is
						// zero-based, so one is added before the string is built and then parsed
						// with sdfMysql, the same formatter getDayPriceStr uses for price dates.
						calendar.setTime(DateUtil.sdfMysql.parse(calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+"01"));
					} catch (ParseException e1) {
						LogPrint.printe(e1);
					}
					
					// Twelve pages, one per month starting with the current one. The inner while
					// loop leaves the calendar on the first day of the next month, which is where
					// the next page begins.
					for(int n = 0 ; n < 12 ; n ++){
						LinearLayout linearLayout = (LinearLayout)makeView(R.layout.item_publish_activity_cal);
						((TextView)linearLayout.findViewById(R.id.yearMonth)).setText(calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH)+1)+"月");
						
						GridLayout calGridLayout = (GridLayout)linearLayout.findViewById(R.id.calGridLayout);
						
						int mouth = calendar.get(Calendar.MONTH);
						// DAY_OF_WEEK is 1 for Sunday, so week - 1 blank cells come first. A month
						// starting on Wednesday (4) gets three blanks, so day 1 lands in the
						// fourth column of a Sunday-first grid.
						int week = calendar.get(Calendar.DAY_OF_WEEK);
						
						for(int i=week;i>1;i--){
							LinearLayout view = (LinearLayout)makeView(R.layout.item_publish_activity_cal_ext);
							calGridLayout.addView(view,calWith,calWith);
						}
						int day;
						while(calendar.get(Calendar.MONTH)==mouth){
							day = calendar.get(Calendar.DAY_OF_MONTH);
							// Days before today are drawn grey, with no price and no tag.
							if(DateUtil.beforeToday(calendar.getTime())){ 
								LinearLayout view = (LinearLayout)makeView(R.layout.item_publish_activity_cal_ext);
								view.setBackgroundColor(Color.parseColor("#BBBBBB"));
								((TextView)view.findViewById(R.id.day)).setText(String.valueOf(day));
								calGridLayout.addView(view,calWith,calWith);
							}else{ 
								// Only today and later dates get a price and a Date tag.
								String price = getDayPriceStr(calendar.getTime());
								 
								LinearLayout view = (LinearLayout)makeView(R.layout.item_publish_activity_cal_ext); 
								((TextView)view.findViewById(R.id.day)).setText(String.valueOf(day));
								view.setTag(calendar.getTime());
								
								((TextView)view.findViewById(R.id.price)).setText(price);
								
								// Unrentable days keep their number but get grey price text; the
								// check relies on the exact label that getDayPriceStr returns.
								if(price.equals("不可租")){
									((TextView)view.findViewById(R.id.price)).setTextColor(Color.parseColor("#BBBBBB"));
								}
								calGridLayout.addView(view,calWith,calWith);
							}
							calendar.add(Calendar.DATE, 1); 
						}
						//补足42个格子
						while(calGridLayout.getChildCount()<42){
							// Six rows of seven make 42. A 31-day month starting on Saturday has 6
							// blanks and 31 days, so 5 trailing cells are added.
							LinearLayout view = (LinearLayout)makeView(R.layout.item_publish_activity_cal_ext);
							calGridLayout.addView(view,calWith,calWith);
						}
						viewList.add(linearLayout);
					}
					
					// A new adapter over the filled list is set on every successful reply.
					myViewPagerAdapter = new MyViewPagerAdapter(viewList);
					viewPager.setAdapter(myViewPagerAdapter);
				}
				
			});
		}
		
	}
	
	/**
	 * Returns the display price for one date. The default is the house's common_price, replaced by
	 * the first priceList entry whose foreign_id is this house and whose date string equals the
	 * date formatted with sdfMysql. Any price of zero or below reads as not rentable. Example:
	 * common_price 120 with an entry of 150 gives "$150", and an entry of 0 gives the unrentable
	 * label even though the default is positive. priceList must be non-null.
	 */
	private String getDayPriceStr(Date time) {
		int common_price = house.common_price;
		String rent_id = house.id;
		String price ;
		if(common_price<=0)
			price = "不可租";
		else
			price = "$"+String.valueOf(common_price);
		
		for(int i=0;i<priceList.size();i++){
			if(priceList.get(i).foreign_id.equals(rent_id) && 
					priceList.get(i).date.equals(DateUtil.sdfMysql.format(time))){
				int dayPrice = priceList.get(i).price;
				if(dayPrice<=0)
					price = "不可租";
				else
					price = "$"+dayPrice;
					
				// break keeps the first match, so a later duplicate entry for the same date is
				// ignored.
				break;
			}
		}
		
		return price;
	}
	/**
	 * MyViewPagerAdapter适配器
	 * 
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
	 
		/**
		 * Keeps the caller's list itself, here the calendar's viewList, rather than a copy.
		 */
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
	 
			// The page view itself serves as the key object, which is why isViewFromObject
			// compares by identity.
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
	 * Runs only for a logged-in user. It asks whether this house is already saved, and when the
	 * reply status is ok with info "1" it shows the liked icon and rebinds the icon to unlike. Any
	 * other reply leaves the default like state set in loadHouseInfo.
	 */
	public void loadCollection() {
		if(LoginUtil.isLogin()){
			RequestParams requestParams = new RequestParams(Constants.mainServer+"isHouseCollectionService");
			requestParams.addBodyParameter("house_id", house.id);
			// The user id and token go along with the house id so that the server can identify the
			// user.
			requestParams.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
			requestParams.addBodyParameter("token", LoginUtil.getLoginUser().token);
			x.http().post(requestParams, new CommonCallback<String>(){
	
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
					if(returnInfo.status.equals("ok")){
						if(returnInfo.info.equals("1")){
							getImageView(R.id.like).setImageResource(R.drawable.wap_liked);
							getImageView(R.id.like).setOnClickListener(new OnClickListenerDisLike());
						}
					}
				}
			});
		}
	}

	/**
	 * Opens the online chat screen with no extras.
	 */
	class OnClickListenerOnlineChat implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			Intent it=new Intent(HouseDetailActivity.this.activity,OnlineChatActivity.class);
			startActivity(it);
		}
		
	}
	
	class OnClickListenerComment implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			Intent it=new Intent(HouseDetailActivity.this.activity,CommentListActivity.class);
			it.putExtra("house_id", house.id);
			startActivity(it);
		}
		
	}
	
	/**
	 * Saves the house for the logged-in user, sending the user's id and token. On an ok reply it
	 * swaps the icon and rebinds it to OnClickListenerDisLike, so the icon toggles between the two
	 * listeners. A logged-out user goes to login instead.
	 */
	class OnClickListenerLike implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			if(LoginUtil.isLogin()){
				RequestParams requestParams = new RequestParams(Constants.mainServer+"likeService");
				requestParams.addBodyParameter("rent_id", house.id);
				requestParams.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
				requestParams.addBodyParameter("token", LoginUtil.getLoginUser().token);
				x.http().post(requestParams, new CommonCallback<String>(){
		
					@Override
					public void onCancelled(CancelledException arg0) {
						
					}
		
					@Override
					public void onError(Throwable arg0, boolean arg1) {
						ToastUtil.showShortMsg(activity, "收藏失败");
					}
		
					@Override
					public void onFinished() {
							   
					}
		
					@Override
					public void onSuccess(String result) {
						ReturnInfo returnInfo = ReturnInfo.getReturn(result);
						if(returnInfo.status.equals("ok")){
							ToastUtil.showShortMsg(activity, "收藏成功");
							getImageView(R.id.like).setImageResource(R.drawable.wap_liked);
							getImageView(R.id.like).setOnClickListener(new OnClickListenerDisLike());
						}
					}
					
				});
			}else{
				Intent it=new Intent(HouseDetailActivity.this.activity,LoginActivity.class);
				startActivity(it);
			}
		}
		
	}
	
	/**
	 * Undoes the save. It is bound only from paths that first checked the login, and it reads the
	 * login user without checking again.
	 */
	class OnClickListenerDisLike implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			RequestParams requestParams = new RequestParams(Constants.mainServer+"disLikeService");
			requestParams.addBodyParameter("rent_id", house.id);
			requestParams.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
			requestParams.addBodyParameter("token", LoginUtil.getLoginUser().token);
			x.http().post(requestParams, new CommonCallback<String>(){
	
				@Override
				public void onCancelled(CancelledException arg0) {
					
				}
	
				@Override
				public void onError(Throwable arg0, boolean arg1) {
					ToastUtil.showShortMsg(activity, "取消收藏失败");
				}
	
				@Override
				public void onFinished() {
						   
				}
	
				@Override
				public void onSuccess(String result) {
					ReturnInfo returnInfo = ReturnInfo.getReturn(result);
					if(returnInfo.status.equals("ok")){
						ToastUtil.showShortMsg(activity, "取消收藏成功");
						
						getImageView(R.id.like).setImageResource(R.drawable.wap_like);
						// Rebinding to OnClickListenerLike completes the toggle back to the
						// unsaved state.
						getImageView(R.id.like).setOnClickListener(new OnClickListenerLike());
					}
				}
				
			});
			
		}
		
	}
	
	/**
	 * Asks the server for a chat record between the logged-in user (me_id) and the landlord
	 * (he_id) about this house. A non-empty lastMsg in the returned record opens ChatActivity and
	 * an empty one opens PreChatActivity; both get the record as JSON.
	 */
	class OnClickListenerAddChatMate implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			if(!LoginUtil.isLogin()){
				Intent  it=new Intent(activity, LoginActivity.class);
				startActivity(it);
			}else{
				RequestParams requestParams = new RequestParams(Constants.mainServer+"addChatMateService");
				requestParams.addBodyParameter("me_id", LoginUtil.getLoginUser().id);
				requestParams.addBodyParameter("he_id", house.user_id);
				requestParams.addBodyParameter("rent_id", house.id);
				requestParams.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
				requestParams.addBodyParameter("token", LoginUtil.getLoginUser().token);
				x.http().post(requestParams, new CommonCallback<String>(){
		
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
						try{
							ChatMate chatMate = GsonUtil.fromJson(returnInfo.info, ChatMate.class);
							
							if(!StringUtils.isEmpty(chatMate.lastMsg)){
								Intent it = new Intent(activity,ChatActivity.class);
								it.putExtra("chatMate", GsonUtil.toJson(chatMate));
								startActivity(it);
							}else{
								Intent it = new Intent(activity,PreChatActivity.class);
								it.putExtra("chatMate", GsonUtil.toJson(chatMate));
								startActivity(it);
								
							}
						}catch(Exception e){
							LogPrint.printe(e);
						}
					}
					
				});
			}
			
		}
		
	}
	
	
	
	/**
	 * Opens the dialer with the manager's number filled in; ACTION_DIAL leaves the actual call to
	 * the user.
	 */
	class OnClickListenerCallPhone implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + Constants.managerPhone);
			intent.setData(data);
			startActivity(intent);

		}
		
	}

	/**
	 * Shows a date picker that starts at today's date and hands the chosen date to
	 * OnDateSetListenerImp for the same text view.
	 */
	class OnClickListenerDate implements OnClickListener{

		TextView textView;
		public OnClickListenerDate(TextView textView) {
			this.textView = textView;
		}
		
		@Override
		public void onClick(View view) {
			// MONTH is zero-based and is passed unchanged, which matches the picker's own month
			// convention.
			Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
	        int year = mycalendar.get(Calendar.YEAR);
	        int month = mycalendar.get(Calendar.MONTH);
	        int day = mycalendar.get(Calendar.DAY_OF_MONTH);
	        
	     // 创建日期选择对话框实例，并将它显示出来
	        MyDatePickDialog dpd = new MyDatePickDialog(activity,
	        		new OnDateSetListenerImp(textView) , year, month, day);
			dpd.show();
		}
		
	}
	

    /**
     * Writes the picked date into its text view and reloads the room list for the new range.
     */
    class OnDateSetListenerImp
        implements DatePickerDialog.OnDateSetListener {
    	
    	TextView textView;
    			
    	public OnDateSetListenerImp(TextView textView) {
			super();
			this.textView = textView;
		}
    	
    	@Override
        public void onDateSet(DatePicker view, int myyear,
            int monthOfYear, int dayOfMonth) {
            // 显示用户选择的日期并刷新房间列表
            updateDate(myyear , monthOfYear , dayOfMonth );
        }
        /**
         * Builds year-month-day without zero padding and adds one to the zero-based month, so
         * month index 2, day 5 is written as "<year>-3-5".
         */
        private void updateDate(int myyear, int month, int day) {
        	textView.setText(new StringBuilder().append(myyear)
            	.append("-").append(month + 1)
            	.append("-").append(day).toString());
        	
        	// loadRoom reads both date fields, so it sends this new value together with whatever
        	// the other field holds.
        	loadRoom();
        }
    }
    
	/**
	 * Runs only for listings let by room (positive rent_type). It makes the room section visible,
	 * clears the current rows and requests this house's rooms for the two date texts. Each
	 * returned room becomes a row with its cover image, capacity and nightly price, plus a click
	 * listener that opens its details.
	 */
	public void loadRoom(){
		if(house.rent_type>0){
			// A fresh dialog on each call; OnClickListenerRoom reads the field when clicked, so it
			// always uses the latest one.
			roomDialog = new Dialog(activity);
			roomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			roomDialog.setContentView(R.layout.item_house_detail_activity_room_detail);
			
			
			roomBox.setVisibility(View.VISIBLE);
			// Rows are cleared before the request so that each reload replaces the list.
			roomLayout.removeAllViews();
			
			RequestParams requestParams = new RequestParams(Constants.mainServer+"getRoomListByHouse");
			requestParams.addBodyParameter("house_id", house.id);
			requestParams.addBodyParameter("in_time", in_time.getText().toString());
			requestParams.addBodyParameter("out_time", out_time.getText().toString());
			
			x.http().post(requestParams, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					ReturnInfo returnInfo = ReturnInfo.getReturn(result);
					String rs = returnInfo.info;
					try{
						List<Room> roomList = GsonUtil.fromJson(rs, new TypeToken<List<Room>>(){}.getType());
						
						for(int i=0;i<roomList.size();i++){
							Room room = roomList.get(i);
							LinearLayout view = (LinearLayout) mInflater.inflate( R.layout.item_house_detail_activity_room, null);
							x.image().bind((ImageView) view.findViewById(R.id.picture), room.picture_fm+"!wapsmall", Xutils.imageOptions);
							((TextView)view.findViewById(R.id.name)).setText(room.name);
							((TextView)view.findViewById(R.id.live)).setText("可住"+room.live_count+"人");
							((TextView)view.findViewById(R.id.price)).setText("$"+room.common_price+"/晚");
							
							view.setOnClickListener(new OnClickListenerRoom(room));
							
							roomLayout.addView(view);
						}
						
					}catch(Exception e) {
						LogPrint.printe(e);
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
	
	/**
	 * Fills the shared roomDialog for one room and shows it. The photo carousel is built from the
	 * house's picture list into viewRoomList, which RoomViewPagerAdapter reads, and a new adapter
	 * is set on each click.
	 */
	class OnClickListenerRoom implements OnClickListener{
		
		Room room;
		
		public OnClickListenerRoom(Room room) {
			super();
			this.room = room;
		}

		@Override
		public void onClick(View arg0) {
			String[] pictures = house.picture.split(",");
			// Cleared first so that photos from a previously opened room are not appended.
			viewRoomList.clear();
			for(int i=0;i<pictures.length;i++){
				ImageView imageView = new ImageView(activity);
				x.image().bind(imageView, pictures[i].trim()+"!roombig",Xutils.imageOptions);
				
				viewRoomList.add(imageView);
			}  
			AutoScrollViewPager imgViwer = (AutoScrollViewPager)roomDialog.findViewById(R.id.imgViwer);
			//设置轮播时间间隔  
			imgViwer.setInterval(5000);  
			//设置滚动时间因子(速度)  
			imgViwer.setAutoScrollDurationFactor(3.0);  
			//初始化viewpager
			imgViwer.setAdapter(new RoomViewPagerAdapter());
			imgViwer.startAutoScroll();
			
			((TextView)roomDialog.findViewById(R.id.name)).setText(room.name);
			
			((TextView)roomDialog.findViewById(R.id.in_time)).setText(house.in_time);
			((TextView)roomDialog.findViewById(R.id.out_time)).setText(house.out_time);
			
			((TextView)roomDialog.findViewById(R.id.bed_count)).setText(room.bed_count+"张");
			
			// A flag equal to 1 shows 有 and any other value shows 无; the window flag below works
			// the same way.
			if(room.has_toilet==1)
				((TextView)roomDialog.findViewById(R.id.has_toilet)).setText("有");
			else
				((TextView)roomDialog.findViewById(R.id.has_toilet)).setText("无");
			
			if(room.has_window==1)
				((TextView)roomDialog.findViewById(R.id.has_window)).setText("有");
			else
				((TextView)roomDialog.findViewById(R.id.has_window)).setText("无");
			
			
			((TextView)roomDialog.findViewById(R.id.live_count)).setText(room.live_count+"人");
			
			GridLayout room_set =  (GridLayout)roomDialog.findViewById(R.id.room_set);
			// The grid is reused across clicks, so old facility cells are removed before this
			// room's are added.
			room_set.removeAllViews();
			for(int i=0;i<room.roomSetList.size();i++){
				LinearLayout view = (LinearLayout)makeView(R.layout.item_house_detail_activity_set);
				
				x.image().bind((ImageView)view.findViewById(R.id.img), Constants.mainServer+"img/wap/"+room.roomSetList.get(i).pinyin+".png");
				((TextView)view.findViewById(R.id.name)).setText(room.roomSetList.get(i).name);
				room_set.addView(view);
			}
			// Booking passes both the room and its house as JSON; a logged-out user goes to login.
			roomDialog.findViewById(R.id.room_order).setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					if(LoginUtil.getLoginUser()!=null){
						Intent it=new Intent(activity,BuyOrderActivity.class);
						it.putExtra("room", GsonUtil.toJson(room));
						it.putExtra("house", GsonUtil.toJson(house));
						startActivity(it);
					}else{
						Intent it=new Intent(activity,LoginActivity.class);
						startActivity(it);
					}
				}
				
			});
			
			roomDialog.show();
		}
		
	}
	
	/**
	 * Downloads the house cover thumbnail off the main thread, then builds and sends the WeChat
	 * webpage message; which selects the target scene.
	 */
	class AsyncTaskShare extends AsyncTask<String, String, String>{
		int which;
		Bitmap bitmap = null;

		public AsyncTaskShare(int which) {
			this.which = which;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// The cover URL gets the "!roomsmall" suffix, in the same way other images here get
			// their size suffixes.
			bitmap = BitmapUtil.returnBitMap(house.picture_fm+"!roomsmall");

			// publishProgress hands over to the UI thread, where onProgressUpdate builds and sends
			// the message with the bitmap fetched here.
			publishProgress();
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			try {
				WXWebpageObject webpage = new WXWebpageObject();
				// The shared link points to the server's detail page for this house id, with the
				// house name and description as title and text.
				webpage.webpageUrl = Constants.mainServer+"houseDetail?house_id="+house.id;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = house.name;
				msg.description = house.descr;
				msg.setThumbImage(bitmap);
		
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = Util.buildTransaction("webpage");
				req.message = msg;
				// 0 is the first dialog item (send to a friend) and 1 the second (post to
				// moments); any other value leaves scene at its default.
				if (which == 0) {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}
				
				if (which == 1) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				}
				
				api.sendReq(req);
			} catch (Exception e) {
				LogPrint.printe(e);
			}
		}
	}
	
	/**
	 * MainViewPagerAdapter适配器
	 * 
	 */
	public class MainViewPagerAdapter extends PagerAdapter {
	 
		/**
		 * Pages come straight from the viewImgList field; the returned object is the page view, so
		 * isViewFromObject matches by identity.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewImgList.get(position));
		}
	 
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

	 
			container.addView(viewImgList.get(position));
	 
			return viewImgList.get(position);
		}
	 
		@Override
		public int getCount() {
			return viewImgList.size();
		}
	 
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * RoomViewPagerAdapter适配器
	 * 
	 */
	public class RoomViewPagerAdapter extends PagerAdapter {
	 
		/**
		 * Uses the same scheme as MainViewPagerAdapter over viewRoomList, which
		 * OnClickListenerRoom refills before setting a new instance.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewRoomList.get(position));
		}
	 
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

	 
			container.addView(viewRoomList.get(position));
	 
			return viewRoomList.get(position);
		}
	 
		@Override
		public int getCount() {
			return viewRoomList.size();
		}
	 
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
