/*
 * Shows one booking order to either the guest or the landlord, depending on the "type" extra, and
 * lets that user act on it. load() fetches the order, fills the name, dates, occupant list and a
 * price breakdown, then calls setButton(), which fetches the order again and sets the status text
 * and up to two action buttons for the current status and role. Those buttons either send a status
 * change through updateOrder(), which refreshes them with setButton() on success, or start a
 * payment. The payment asks the server to sign the order string, runs the blocking pay call on a
 * worker thread, and hands the result back to the UI thread through mHandler. ordersDetail is
 * shared by every click handler and is replaced each time either fetch succeeds.
 */
package com.fenvaro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fenvaro.R;
import com.fenvaro.entity.ChatMate;
import com.fenvaro.entity.House;
import com.fenvaro.entity.LivePerson;
import com.fenvaro.entity.OrdersDetail;
import com.fenvaro.util.AppInstalled;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.MathUtil;
import com.fenvaro.util.PayResult;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.ToastUtil;
import com.fenvaro.util.Xutils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Every network call posts orders_id or other ids together with the logged-in user's id and token,
 * and reads the reply through ReturnInfo, whose status must be "ok" before most handlers act on
 * info.
 */
public class OrderDetailActivity extends BaseActivity {

	/**
	 * Order key read from the launching Intent. It is sent unchanged with the detail fetch and
	 * with every status-change request.
	 */
	String orders_id;
	/**
	 * Viewer role from the launching Intent. "quest" selects the guest layout and prices,
	 * "landlord" selects the landlord buttons, and load() treats any value other than "quest" as
	 * the landlord view.
	 */
	String type;
	/**
	 * Stays null until the first successful detail fetch. The house and contact listeners return
	 * early while it is null. The other listeners are attached only inside setButton() after it
	 * has been assigned.
	 */
	OrdersDetail ordersDetail;
	// 商户PID
	public static final String PARTNER = "YOUR_PARTNER_ID";
	// 商户收款账号
	public static final String SELLER = "seller@shop.example";

	/**
	 * Message code that the payment thread uses to post its result to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Built with the no-argument Handler constructor while the activity is being created, so it is
	 * tied to the main thread's looper and handleMessage can touch views and show toasts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw result string that PayTask.pay returned on the payment
				// thread.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
					// A successful payment changes the order status on the server side, so the
					// status text and buttons are fetched again rather than edited locally.
					setButton();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败
						Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The contact button works only after load() has filled ordersDetail. Its label is set
		// later, once the role is known.
		getButton(R.id.contact).setOnClickListener(new OnClickListenerAddChate());

		// Both extras must be present before load() runs, because its callbacks dereference type
		// without a null check.
		orders_id = getIntent().getStringExtra("orders_id");
		type = getIntent().getStringExtra("type");

		getView(R.id.house_name).setOnClickListener(new OnClickListenerHouse());

		// load() also triggers setButton(), so opening the screen issues two detail requests for
		// the same order.
		load();
	}

	/**
	 * Opens the detail screen of the booked house. It fetches the house by id and passes it to
	 * HouseDetailActivity as a JSON string extra.
	 */
	class OnClickListenerHouse implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (ordersDetail == null) {
				return;
			}
			RequestParams params = new RequestParams(Constants.mainServer + "getHouseDetail");
			// When the rented item is itself a house, its own id is the house id. Otherwise
			// rent.house_id refers to the house that contains it.
			if (ordersDetail.rent.isHouse) {
				params.addBodyParameter("house_id", ordersDetail.rent.id);
			} else {
				params.addBodyParameter("house_id", ordersDetail.rent.house_id);
			}
			x.http().post(params, new CommonCallback<String>() {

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
					// The reply status is not checked here. A reply that does not parse as a House
					// throws inside the try and is only logged, so nothing opens.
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
			});
		}

	}

	/**
	 * Fetches the order once and builds the static part of the page. Each call appends rows to the
	 * live_person, pre_person and price_info containers, so calling it twice would duplicate them.
	 */
	private void load() {
		RequestParams params = new RequestParams(Constants.mainServer + "getOrderDetailSerivce");
		params.addBodyParameter("orders_id", orders_id);
		params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
		params.addBodyParameter("token", LoginUtil.getLoginUser().token);
		x.http().post(params, new CommonCallback<String>() {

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
				// On a non-"ok" status, a parse failure or any network error, the page stays empty
				// and ordersDetail stays as it was.
				if (!returnInfo.status.equals("ok")) {
					return;
				}
				try {
					ordersDetail = GsonUtil.fromJson(returnInfo.info, OrdersDetail.class);
				} catch (Exception e) {
					LogPrint.printe(e);
					return;
				}

				// Status and buttons come from a second, independent request. Their appearance
				// does not depend on the rest of this method finishing.
				setButton();

				// The label names the other party, so a guest sees the landlord's name and any
				// other role sees the guest's name.
				if (type.equals("quest")) {
					getTextView(R.id.landlordquest).setText("房东：" + ordersDetail.landlord.show_name);
					getButton(R.id.contact).setText("联系房东");
				} else {
					getTextView(R.id.landlordquest).setText("房客：" + ordersDetail.quest.show_name);
					getButton(R.id.contact).setText("联系房客");
				}
				getTextView(R.id.order_num).setText("订单号：" + ordersDetail.orders.num);
				getTextView(R.id.house_name).setText("房间名称：" + ordersDetail.rent.name);
				getTextView(R.id.live_time).setText("入住时间：" + ordersDetail.orders.in_time + "至"
						+ ordersDetail.orders.out_time);
				getTextView(R.id.day_count).setText("共" + ordersDetail.dayCount + "晚");
				x.image().bind(getImageView(R.id.img), ordersDetail.rent.picture_fm + "!roomsmall",
						Xutils.imageOptions);
				// Adds one row per listed occupant, each showing name, phone, card type and card
				// number.
				for (int i = 0; i < ordersDetail.livePersonList.size(); i++) {
					LivePerson livePerson = ordersDetail.livePersonList.get(i);
					LinearLayout item = (LinearLayout) makeView(R.layout.item_order_detail_activity_live_person);
					((TextView) item.findViewById(R.id.name)).setText(livePerson.live_person_name);
					((TextView) item.findViewById(R.id.phone)).setText(livePerson.live_person_phone);
					((TextView) item.findViewById(R.id.card_type)).setText(livePerson.live_person_card_type + "：");
					((TextView) item.findViewById(R.id.card)).setText(livePerson.live_person_card);
					getLinearLayout(R.id.live_person).addView(item);

				}
				// Booker's details go into a separate container, using the same row layout as the
				// occupants.
				LinearLayout item = (LinearLayout) makeView(R.layout.item_order_detail_activity_live_person);
				((TextView) item.findViewById(R.id.name)).setText(ordersDetail.orders.pre_person_name);
				((TextView) item.findViewById(R.id.phone)).setText(ordersDetail.orders.pre_person_phone);
				((TextView) item.findViewById(R.id.card_type)).setText(ordersDetail.orders.pre_person_card_type
						+ "：");
				((TextView) item.findViewById(R.id.card)).setText(ordersDetail.orders.pre_person_card);
				getLinearLayout(R.id.pre_person).addView(item);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				// Height of the grey divider that separates the total from the split of payments,
				// converted from 5 dp to pixels.
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, DensityUtil.dip2px(5));
				item = (LinearLayout) makeView(R.layout.item_order_detail_activity_price);
				((TextView) item.findViewById(R.id.name)).setText("房费");
				((TextView) item.findViewById(R.id.price)).setText("$" + ordersDetail.orders.house_price);
				getLinearLayout(R.id.price_info).addView(item, params);

				// The guest sees the full service fee. The landlord sees service_price_landlord
				// shown with a leading minus, because it is deducted from what they receive.
				if (type.equals("quest")) {
					item = (LinearLayout) makeView(R.layout.item_order_detail_activity_price);
					((TextView) item.findViewById(R.id.name)).setText("服务费");
					((TextView) item.findViewById(R.id.price)).setText("$" + ordersDetail.orders.service_price);
					getLinearLayout(R.id.price_info).addView(item, params);
				} else {
					item = (LinearLayout) makeView(R.layout.item_order_detail_activity_price);
					((TextView) item.findViewById(R.id.name)).setText("服务费");
					((TextView) item.findViewById(R.id.price)).setText("$-"
							+ ordersDetail.orders.service_price_landlord);
					getLinearLayout(R.id.price_info).addView(item, params);
				}
				item = (LinearLayout) makeView(R.layout.item_order_detail_activity_price);
				((TextView) item.findViewById(R.id.name)).setText("清洁费");
				((TextView) item.findViewById(R.id.price)).setText("$" + ordersDetail.orders.clear_price);
				getLinearLayout(R.id.price_info).addView(item, params);
				// Each optional extra service adds a row only when its has* flag equals 1. The
				// matching price is still added into the totals below whatever the flag says.
				if (ordersDetail.hasServiceAirpord == 1) {
					item = (LinearLayout) makeView(R.layout.item_order_detail_activity_price);
					((TextView) item.findViewById(R.id.name)).setText("接机送机");
					((TextView) item.findViewById(R.id.price)).setText("$" + ordersDetail.serviceAirpordPrice);
					getLinearLayout(R.id.price_info).addView(item, params);
				}
				if (ordersDetail.hasServiceCar == 1) {
					item = (LinearLayout) makeView(R.layout.item_order_detail_activity_price);
					((TextView) item.findViewById(R.id.name)).setText("租车服务");
					((TextView) item.findViewById(R.id.price)).setText("$" + ordersDetail.serviceCarPrice);
					getLinearLayout(R.id.price_info).addView(item, params);
				}
				if (ordersDetail.hasServiceFood == 1) {
					item = (LinearLayout) makeView(R.layout.item_order_detail_activity_price);
					((TextView) item.findViewById(R.id.name)).setText("餐饮服务");
					((TextView) item.findViewById(R.id.price)).setText("$" + ordersDetail.serviceFoodPrice);
					getLinearLayout(R.id.price_info).addView(item, params);
				}
				if (ordersDetail.hasServiceGard == 1) {
					item = (LinearLayout) makeView(R.layout.item_order_detail_activity_price);
					((TextView) item.findViewById(R.id.name)).setText("伴游向导");
					((TextView) item.findViewById(R.id.price)).setText("$" + ordersDetail.serviceGardPrice);
					getLinearLayout(R.id.price_info).addView(item, params);
				}

				// Guest view. The total is room + service fee + the four extra-service prices +
				// cleaning. It is then split into an offline part paid to the landlord and an
				// online part of deposit plus service fee. Example with room 500, service 50,
				// cleaning 30, no extras and deposit 100: total 580, offline 500+30-100 = 430,
				// online 100+50 = 150, and 430+150 = 580.
				if (type.equals("quest")) {
					item = (LinearLayout) makeView(R.layout.item_order_detail_activity_price);
					((TextView) item.findViewById(R.id.name)).setText("总费用");
					((TextView) item.findViewById(R.id.price)).setText("$"
							+ (ordersDetail.orders.house_price + ordersDetail.orders.service_price
									+ ordersDetail.serviceAirpordPrice + ordersDetail.serviceCarPrice
									+ ordersDetail.serviceFoodPrice + ordersDetail.serviceGardPrice + ordersDetail.orders.clear_price));
					getLinearLayout(R.id.price_info).addView(item, params);

					ImageView line = new ImageView(activity);
					line.setBackgroundColor(Color.parseColor("#DDDDDD"));
					getLinearLayout(R.id.price_info).addView(line, lineParams);
					// Offline amount equals everything except the service fee, minus the deposit
					// already paid online.
					item = (LinearLayout) makeView(R.layout.item_order_detail_activity_price);
					((TextView) item.findViewById(R.id.name)).setText("线下支付房东");
					((TextView) item.findViewById(R.id.price)).setText("$"
							+ (ordersDetail.orders.house_price + ordersDetail.serviceAirpordPrice
									+ ordersDetail.serviceCarPrice + ordersDetail.serviceFoodPrice
									+ ordersDetail.serviceGardPrice + ordersDetail.orders.clear_price
									- ordersDetail.orders.front_price));
					getLinearLayout(R.id.price_info).addView(item, params);
					// This online amount is what OnClickListenerPay charges, after it is
					// multiplied by ordersDetail.rate.
					item = (LinearLayout) makeView(R.layout.item_order_detail_activity_price);
					((TextView) item.findViewById(R.id.name)).setText("线上支付定金和服务费");
					((TextView) item.findViewById(R.id.price)).setText("$"
							+ (ordersDetail.orders.front_price + ordersDetail.orders.service_price));
					getLinearLayout(R.id.price_info).addView(item, params);
				} else {
					// Landlord view. The landlord's service fee is subtracted instead of the
					// guest's fee being added. Example with room 500, landlord fee 25, cleaning
					// 30, no extras and deposit 100: total 505.
					item = (LinearLayout) makeView(R.layout.item_order_detail_activity_price);
					((TextView) item.findViewById(R.id.name)).setText("总费用");
					((TextView) item.findViewById(R.id.price)).setText("$"
							+ (ordersDetail.orders.house_price - ordersDetail.orders.service_price_landlord
									+ ordersDetail.serviceAirpordPrice + ordersDetail.serviceCarPrice
									+ ordersDetail.serviceFoodPrice + ordersDetail.serviceGardPrice + ordersDetail.orders.clear_price));
					getLinearLayout(R.id.price_info).addView(item, params);

					ImageView line = new ImageView(activity);
					line.setBackgroundColor(Color.parseColor("#DDDDDD"));
					getLinearLayout(R.id.price_info).addView(line, lineParams);
					// Offline amount uses the same formula as in the guest view. With the example
					// above it is 500+30-100 = 430.
					item = (LinearLayout) makeView(R.layout.item_order_detail_activity_price);
					((TextView) item.findViewById(R.id.name)).setText("线下支付房东");
					((TextView) item.findViewById(R.id.price)).setText("$"
							+ (ordersDetail.orders.house_price + ordersDetail.serviceAirpordPrice
									+ ordersDetail.serviceCarPrice + ordersDetail.serviceFoodPrice
									+ ordersDetail.serviceGardPrice + ordersDetail.orders.clear_price
									- ordersDetail.orders.front_price));
					getLinearLayout(R.id.price_info).addView(item, params);
					// Deposit net of the landlord's fee, for example 100-25 = 75, which together
					// with 430 gives the 505 total.
					item = (LinearLayout) makeView(R.layout.item_order_detail_activity_price);
					((TextView) item.findViewById(R.id.name)).setText("线上支付定金和服务费");
					((TextView) item.findViewById(R.id.price)).setText("$"
							+ (ordersDetail.orders.front_price - ordersDetail.orders.service_price_landlord));
					getLinearLayout(R.id.price_info).addView(item, params);
				}

			}
		});
	}

	/**
	 * Fetches the order again, replaces ordersDetail, and rebuilds the status line and the two
	 * action buttons from orders.status and type. It is called after load(), after a successful
	 * payment and after each successful updateOrder().
	 */
	protected void setButton() {
		RequestParams params = new RequestParams(Constants.mainServer + "getOrderDetailSerivce");
		params.addBodyParameter("orders_id", orders_id);
		params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
		params.addBodyParameter("token", LoginUtil.getLoginUser().token);
		x.http().post(params, new CommonCallback<String>() {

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
				if (!returnInfo.status.equals("ok")) {
					return;
				}
				try {
					ordersDetail = GsonUtil.fromJson(returnInfo.info, OrdersDetail.class);
				} catch (Exception e) {
					LogPrint.printe(e);
					return;
				}

				// Both buttons are hidden first so that buttons left over from an earlier status
				// do not stay visible after a refresh.
				getButton(R.id.button1).setVisibility(View.GONE);
				getButton(R.id.button2).setVisibility(View.GONE);
				// Each status code sets its own status text. Only the branches below show buttons.
				// Statuses 40, 70 and 80 show none for either role.
				switch (ordersDetail.orders.status) {
				case 10:
					getTextView(R.id.statusStr).setText("订单已创建，等待付款");

					// Awaiting payment. Only the guest can cancel or pay at this stage.
					if (type.equals("quest")) {
						getButton(R.id.button1).setVisibility(View.VISIBLE);
						getButton(R.id.button1).setText("取消订单");
						getButton(R.id.button1).setOnClickListener(new OnClickListenerCancel());

						getButton(R.id.button2).setVisibility(View.VISIBLE);
						getButton(R.id.button2).setText("去支付宝付款");
						getButton(R.id.button2).setOnClickListener(new OnClickListenerPay());
					}
					break;
				case 20:
					getTextView(R.id.statusStr).setText("订单已付款，等待房东确认");
					if (type.equals("landlord")) {
						getButton(R.id.button1).setVisibility(View.VISIBLE);
						getButton(R.id.button1).setText("驳回订单");
						getButton(R.id.button1).setOnClickListener(new OnClickListenerRefuse());
						getButton(R.id.button2).setVisibility(View.VISIBLE);
						getButton(R.id.button2).setText("确认订单");
						getButton(R.id.button2).setOnClickListener(new OnClickListenerConfirm());
					}
					// Once paid, the landlord can refuse or confirm, while the guest can only ask
					// for a refund through button2.
					if (type.equals("quest")) {
						getButton(R.id.button2).setVisibility(View.VISIBLE);
						getButton(R.id.button2).setText("申请退款");
						getButton(R.id.button2).setOnClickListener(new OnClickListeneReimburse());
					}
					break;
				case 30:
					getTextView(R.id.statusStr).setText("订单已确认，等待客户入住");
					if (type.equals("quest")) {
						getButton(R.id.button2).setVisibility(View.VISIBLE);
						getButton(R.id.button2).setText("申请退款");
						getButton(R.id.button2).setOnClickListener(new OnClickListeneReimburse());
					}
					break;
				case 40:
					getTextView(R.id.statusStr).setText("房客已入住");
					break;
				case 50:
					getTextView(R.id.statusStr).setText("订单已完成，等待双方评价");
					if (type.equals("landlord")) {
						getButton(R.id.button1).setVisibility(View.VISIBLE);
						getButton(R.id.button1).setText("查看评论");
						getButton(R.id.button1).setOnClickListener(new OnClickListenerLandlordComment());
					}
					if (type.equals("quest")) {
						getButton(R.id.button1).setVisibility(View.VISIBLE);
						getButton(R.id.button1).setText("查看评论");
						getButton(R.id.button1).setOnClickListener(new OnClickListenerQuestComment());
					}
					break;
				case 60:
					getTextView(R.id.statusStr).setText("双方已评价");
					if (type.equals("landlord")) {
						getButton(R.id.button1).setVisibility(View.VISIBLE);
						getButton(R.id.button1).setText("查看评论");
						getButton(R.id.button1).setOnClickListener(new OnClickListenerLandlordComment());
					}
					if (type.equals("quest")) {
						getButton(R.id.button1).setVisibility(View.VISIBLE);
						getButton(R.id.button1).setText("查看评论");
						getButton(R.id.button1).setOnClickListener(new OnClickListenerQuestComment());
					}
					break;
				case 70:
					getTextView(R.id.statusStr).setText("订单已取消");
					break;
				case 80:
					getTextView(R.id.statusStr).setText("订单退款中，等待系统确认");
					break;
				// An unknown status leaves statusStr with its previous text and both buttons
				// hidden.
				default:
					break;
				}
			}
		});
	}

	/**
	 * Opens a chat with the other party of this order. The server creates or returns the chat
	 * pairing for this rental, and the reply is passed to ChatActivity as JSON.
	 */
	class OnClickListenerAddChate implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (ordersDetail == null) {
				return;
			}
			RequestParams params = new RequestParams(Constants.mainServer + "addChatMateService");
			params.addBodyParameter("me_id", LoginUtil.getLoginUser().id);
			// Counterpart id depends on the viewer: a landlord chats with the guest, and any other
			// role chats with the landlord.
			params.addBodyParameter("he_id", "landlord".equals(type) ? ordersDetail.quest.id : ordersDetail.landlord.id);
			params.addBodyParameter("rent_id", ordersDetail.rent.id);
			params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
			params.addBodyParameter("token", LoginUtil.getLoginUser().token);
			x.http().post(params, new CommonCallback<String>() {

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
						// The reply status is not checked. If info does not parse as a ChatMate,
						// the exception is logged and no chat opens.
						ChatMate chatMate = GsonUtil.fromJson(returnInfo.info, ChatMate.class);
						Intent it = new Intent(activity, ChatActivity.class);
						it.putExtra("chatMate", GsonUtil.toJson(chatMate));
						startActivity(it);
					} catch (Exception e) {
						LogPrint.printe(e);
					}
				}
			});
		}

	}

	/**
	 * Confirms with the user, then posts orders_id and credentials to the given endpoint name.
	 * Only an "ok" reply shows a success toast and refreshes the buttons. Any other reply or a
	 * network error changes nothing on screen.
	 */
	public void updateOrder(final String url, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("操作");
		builder.setMessage(msg);
		// The request is sent only from the positive button, so dismissing the dialog sends
		// nothing.
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				RequestParams params = new RequestParams(Constants.mainServer + url);
				params.addBodyParameter("orders_id", orders_id);
				params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
				params.addBodyParameter("token", LoginUtil.getLoginUser().token);
				x.http().post(params, new CommonCallback<String>() {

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
							ToastUtil.showShortMsg(activity, "操作成功");
							setButton();
						}
					}
				});
			}

		});
		// A null listener makes the negative button simply dismiss the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Guest payment. It builds the order string, has the server sign it, and then runs the payment
	 * SDK.
	 */
	class OnClickListenerPay implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Checks for the payment app by its display name first and shows an alert instead when
			// it is missing.
			if (AppInstalled.isAppInstalled("支付宝", activity)) {
				// The order number is used as both trade number and subject. The amount is
				// (front_price + service_price) * rate, passed through MathUtil.getUpInt. For
				// example, (100 + 50) * rate 6.5 gives 975 before that call.
				final String orderInfo = getOrderInfo(ordersDetail.orders.num, "唐人猫", String.valueOf(MathUtil
						.getUpInt((ordersDetail.orders.front_price
								+ ordersDetail.orders.service_price) * ordersDetail.rate)));
				// The server returns the signature for this exact orderInfo string, so the string
				// must not change between signing and paying.
				RequestParams params = new RequestParams(Constants.mainServer + "signSerivce");
				params.addBodyParameter("orderInfo", orderInfo);
				params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
				params.addBodyParameter("token", LoginUtil.getLoginUser().token);
				x.http().post(params, new CommonCallback<String>() {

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
						// A non-"ok" signing reply ends the flow silently.
						if (returnInfo.status.equals("ok")) {
							String sign = returnInfo.info;
							try {
								// The signature is URL-encoded before it is placed inside the
								// quoted sign value.
								sign = URLEncoder.encode(sign, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							// Final request string: the signed fields, then sign="…", then
							// sign_type="RSA", each joined by &.
							final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
							Runnable payRunnable = new Runnable() {

								@Override
								public void run() {
									// 构造PayTask 对象
									PayTask alipay = new PayTask(activity);
									// 调用支付接口，获取支付结果
									String result = alipay.pay(payInfo, true);

									// The pay call blocks until the user finishes, so it runs on
									// this separate thread and posts its result back to the main
									// thread through mHandler.
									Message msg = new Message();
									msg.what = SDK_PAY_FLAG;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							};

							Thread payThread = new Thread(payRunnable);
							payThread.start();
						}
					}
				});
			} else {
				ToastUtil.showAlert(activity, "本机未安装支付宝");
			}
		}

	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(String subject, String body, String price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + subject + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + Constants.mainServer + "notifyOrder" + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"2d\""; // 2天过期

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Fields are joined as key="value" pairs separated by &, starting with partner=. This
		// exact string is what the server signs, and it is then reused unchanged to build payInfo.
		return orderInfo;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Returned already in key="value" form so that it can be appended to payInfo as is.
		return "sign_type=\"RSA\"";
	}

	/**
	 * Shown only to the landlord while the status is 20. It sends a confirm request through
	 * updateOrder().
	 */
	class OnClickListenerConfirm implements OnClickListener {

		@Override
		public void onClick(View v) {
			updateOrder("ordersConfirmService", "是否确认订单?");
		}

	}

	class OnClickListenerRefuse implements OnClickListener {

		@Override
		public void onClick(View v) {
			updateOrder("ordersRefuseService", "确认驳回订单?");
		}

	}

	class OnClickListenerCancel implements OnClickListener {

		@Override
		public void onClick(View v) {
			updateOrder("ordersCancelService", "确认取消订单?");
		}

	}

	/**
	 * Shown to the guest at status 20 or 30. It sends a refund request through updateOrder().
	 */
	class OnClickListeneReimburse implements OnClickListener {

		@Override
		public void onClick(View v) {
			updateOrder("ordersReimburseService", "是否申请退款?");
		}

	}

	/**
	 * Opens the comments for this order from the guest's side. ordersDetail is non-null here
	 * because the listener is attached only after setButton() has assigned it.
	 */
	class OnClickListenerQuestComment implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(activity, CommentActivity.class);
			it.putExtra("type", "quest");
			// Uses the order id from the fetched detail, not the orders_id extra.
			it.putExtra("orders_id", ordersDetail.orders.id);
			startActivity(it);
		}

	}

	class OnClickListenerLandlordComment implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(activity, CommentActivity.class);
			it.putExtra("type", "landlord");
			it.putExtra("orders_id", ordersDetail.orders.id);
			startActivity(it);
		}

	}
}
