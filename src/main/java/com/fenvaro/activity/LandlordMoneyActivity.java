/*
 * Lets a landlord manage payout accounts and withdraw their balance. load() posts the logged-in
 * user's id and token to landlordMoneyService and stores the returned balance, account list and
 * withdrawal records in fields, and setView() then rebuilds the account rows from them. Three
 * dialogs are built once in onCreate and reused: one adds a 支付宝 account (zhifubaoDialog), one adds
 * a bank card (cardDialog) and one requests a withdrawal (getDialog). The delete, add and withdraw
 * requests call load() again only when the server answers with status "ok", so the screen is
 * refreshed from the server rather than edited locally.
 */
package com.fenvaro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvaro.R;
import com.fenvaro.entity.LandlordMoneyReturn;
import com.fenvaro.entity.UserMoney;
import com.fenvaro.entity.UserMoneyRecord;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.ToastUtil;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LandlordMoneyActivity extends BaseActivity {

	/**
	 * Accounts from the last successful load; null until then, which OnClickListenerSelectAccount
	 * checks before building its chooser.
	 */
	List<UserMoney> userMoneyList;
	/**
	 * Withdrawal records from the last load, serialized to JSON and handed to
	 * LandlordMoneyRecordActivity under the "json" extra.
	 */
	List<UserMoneyRecord> userMoneyRecordList;
	/**
	 * Labels for the add-account chooser; OnClickListenerAdd matches the chosen label's text, not
	 * its index, to decide which dialog opens.
	 */
	String[] items = { "银行卡", "支付宝" };
	Dialog zhifubaoDialog;
	Dialog cardDialog;
	Dialog getDialog;
	/**
	 * Whole-number balance from the last load, shown as "N美元" on the page and as "$N" in
	 * getDialog, where OnClickListenerGetOver parses it back for its bound check.
	 */
	int now_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_landlord_money);

		getView(R.id.addCard).setOnClickListener(new OnClickListenerAdd());

		// getDialog is only shown, never rebuilt, so a chosen account and a typed amount stay in
		// place between openings.
		getView(R.id.getMoney).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog.show();

			}
		});

		getView(R.id.getMoneyRecord).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity,
						LandlordMoneyRecordActivity.class);
				// The records travel as a JSON string because the record screen parses them back
				// with a TypeToken for List<UserMoneyRecord>.
				it.putExtra("json", GsonUtil.toJson(userMoneyRecordList));
				startActivity(it);

			}
		});

		// Each dialog's listeners look its views up again by id on every click, so they always
		// read the current field contents.
		zhifubaoDialog = new Dialog(activity);
		zhifubaoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		zhifubaoDialog
				.setContentView(R.layout.item_landlord_money_activity_zhifubao_pop);

		zhifubaoDialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						zhifubaoDialog.dismiss();
					}
				});

		zhifubaoDialog.findViewById(R.id.ok).setOnClickListener(
				new OnClickListenerZhifubaoSave());

		// byDay and byOrder clear each other by hand so that only one is checked; the save
		// listeners read only byOrder.
		zhifubaoDialog.findViewById(R.id.byDay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((RadioButton) zhifubaoDialog.findViewById(R.id.byOrder))
								.setChecked(false);
					}
				});

		zhifubaoDialog.findViewById(R.id.byOrder).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((RadioButton) zhifubaoDialog.findViewById(R.id.byDay))
								.setChecked(false);
					}
				});

		cardDialog = new Dialog(activity);
		cardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cardDialog.setContentView(R.layout.item_landlord_money_activity_card_pop);

		cardDialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cardDialog.dismiss();
					}
				});

		cardDialog.findViewById(R.id.ok).setOnClickListener(
				new OnClickListenerCardSave());

		getDialog = new Dialog(activity);
		getDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog
				.setContentView(R.layout.item_landlord_money_activity_get_pop);

		getDialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getDialog.dismiss();
					}
				});

		getDialog.findViewById(R.id.ok).setOnClickListener(
				new OnClickListenerGetOver());

		getDialog.findViewById(R.id.selectAccount).setOnClickListener(
				new OnClickListenerSelectAccount());

		// Until this first load succeeds, the balance in getDialog is unset and the account
		// chooser does nothing.
		load();

	}

	/**
	 * Holds the id of one account, captured by setView when it builds that account's row.
	 */
	class OnClickListenerDelete implements View.OnClickListener {

		String id;

		public OnClickListenerDelete(String id) {
			super();
			this.id = id;
		}

		@Override
		public void onClick(View v) {

			// The delete request is sent only after the user confirms here; the cancel button just
			// closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("注意");
			builder.setMessage("确认删除改收款帐号");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					RequestParams params = new RequestParams(
							Constants.mainServer + "UserMoneyDeleteService");
					params.addBodyParameter("user_money_id", id);
					params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
					params.addBodyParameter("token", LoginUtil.getLoginUser().token);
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
							// Only an "ok" status shows the toast and reloads; any other reply
							// leaves the row in place until the next load.
							if (returnInfo.status.equals("ok")) {

								ToastUtil.showShortMsg(activity, "删除成功");
								load();

							}
						}
					});

				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();

		}

	}

	/**
	 * Validates the 支付宝 form and posts a new account with type "0", the type value that setView
	 * and the record screen label 支付宝.
	 */
	class OnClickListenerZhifubaoSave implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// account_type is 0 when byOrder is checked and 1 otherwise, matching setView's labels
			// 按订单结算 for 0 and 按日结算 for anything else.
			int account_type = 1;
			if (((RadioButton) zhifubaoDialog.findViewById(R.id.byOrder))
					.isChecked()) {
				account_type = 0;
			}

			String number = ((EditText) zhifubaoDialog
					.findViewById(R.id.number)).getText().toString();
			String true_name = ((EditText) zhifubaoDialog
					.findViewById(R.id.true_name)).getText().toString();

			// Empty fields are checked in order, so only the first missing one is reported; text
			// made only of spaces passes.
			if (number.equals("")) {
				ToastUtil.showShortMsg(activity, "支付宝帐号未填写");
			} else if (true_name.equals("")) {
				ToastUtil.showShortMsg(activity, "支付宝姓名未填写");
			} else {

				RequestParams params = new RequestParams(Constants.mainServer
						+ "addLandlordMoneyService");
				params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
				params.addBodyParameter("token", LoginUtil.getLoginUser().token);
				params.addBodyParameter("account_type",
						String.valueOf(account_type));
				params.addBodyParameter("number", number);
				params.addBodyParameter("true_name", true_name);
				params.addBodyParameter("type", "0");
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

							zhifubaoDialog.dismiss();

							load();

						}
					}
				});

				// Both dialogs close as soon as the request is queued, before any reply, so the
				// dismiss in onSuccess only repeats this.
				cardDialog.dismiss();
				zhifubaoDialog.dismiss();

			}

		}

	}

	/**
	 * Follows the same steps as the 支付宝 save, but adds a required bank name and posts type "1".
	 */
	class OnClickListenerCardSave implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			int account_type = 1;
			if (((RadioButton) cardDialog.findViewById(R.id.byOrder))
					.isChecked()) {
				account_type = 0;
			}

			String bank = ((EditText) cardDialog.findViewById(R.id.bank))
					.getText().toString();
			String number = ((EditText) cardDialog.findViewById(R.id.number))
					.getText().toString();
			String true_name = ((EditText) cardDialog
					.findViewById(R.id.true_name)).getText().toString();

			if (bank.equals("")) {
				ToastUtil.showShortMsg(activity, "银行名称未填写");
			} else if (number.equals("")) {
				ToastUtil.showShortMsg(activity, "银行帐号未填写");
			} else if (true_name.equals("")) {
				ToastUtil.showShortMsg(activity, "真实姓名未填写");
			} else {

				RequestParams params = new RequestParams(Constants.mainServer
						+ "addLandlordMoneyService");
				params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
				params.addBodyParameter("token", LoginUtil.getLoginUser().token);
				params.addBodyParameter("account_type",
						String.valueOf(account_type));
				params.addBodyParameter("bank", bank);
				params.addBodyParameter("number", number);
				params.addBodyParameter("true_name", true_name);
				params.addBodyParameter("type", "1");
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

							load();

						}
					}
				});

				// The dialog closes right after the request is queued, and its fields keep their
				// text for the next opening.
				cardDialog.dismiss();

			}

		}

	}

	class OnClickListenerAdd implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("请选择帐号类型");
			// The chosen label decides the form: 支付宝 opens zhifubaoDialog and 银行卡 opens
			// cardDialog.
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					String type = items[which];

					if (type.equals("支付宝")) {
						zhifubaoDialog.show();
					} else if (type.equals("银行卡")) {
						cardDialog.show();
					}

				}
			});
			builder.show();

		}

	}

	/**
	 * Posts a withdrawal only after three checks in turn: an account has been chosen, an amount
	 * has been typed, and that amount does not exceed the balance.
	 */
	class OnClickListenerGetOver implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The tag is set only by OnClickListenerSelectAccount, to the chosen account's id, so
			// a null tag means nothing has been picked yet.
			if (getDialog.findViewById(R.id.selectAccount).getTag() == null) {
				ToastUtil.showShortMsg(activity, "未选择提现帐号");
			} else if (((EditText) getDialog.findViewById(R.id.moneyCount))
					.getText().toString().equals("")) {
				ToastUtil.showShortMsg(activity, "未填写提现金额");
			} else {

				// For example, after a load with now_money 120 the label reads "$120", giving
				// 120.0; a typed "150" is then rejected and "80" is sent.
				Double allCount = Double.parseDouble(((TextView) getDialog
						.findViewById(R.id.allMoney)).getText().toString()
						.replace("$", ""));
				Double count;
				try {
					// Text that is not a number, such as "abc", gets the same toast as an empty
					// field.
					count = Double.parseDouble(((EditText) getDialog
							.findViewById(R.id.moneyCount)).getText().toString());
				} catch (NumberFormatException e) {
					ToastUtil.showShortMsg(activity, "未填写提现金额");
					return;
				}

				if (count > allCount) {
					ToastUtil.showShortMsg(activity, "提现金额超过总金额");
				} else {

					RequestParams params = new RequestParams(
							Constants.mainServer + "getMoneyService");
					params.addBodyParameter("user_money_id",
							getDialog.findViewById(R.id.selectAccount)
									.getTag().toString());
					// The raw typed text is sent, not the parsed double, so "80.50" goes out
					// exactly as written.
					params.addBodyParameter("count",
							((EditText) getDialog.findViewById(R.id.moneyCount))
									.getText().toString());
					params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
					params.addBodyParameter("token", LoginUtil.getLoginUser().token);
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

								ToastUtil.showShortMsg(activity, "提交成功");
								getDialog.dismiss();
								load();

							}
						}
					});

				}

			}

		}

	}

	/**
	 * Lists the loaded accounts in a chooser and records the picked one on the selectAccount
	 * button for OnClickListenerGetOver to use.
	 */
	class OnClickListenerSelectAccount implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Before the first successful load the list is null and the tap does nothing.
			if (userMoneyList == null) {
				return;
			}
			if (userMoneyList.size() != 0) {
				// This local array shadows the items field; its index i matches the index in
				// userMoneyList, so which maps straight back to an account.
				String[] items = new String[userMoneyList.size()];
				for (int i = 0; i < userMoneyList.size(); i++) {

					items[i] = "";
					if (userMoneyList.get(i).type == 0) {
						items[i] = "支付宝";
					} else {
						items[i] = "银行卡";
					}

					// For example, an account with type 0, number N and name M is shown as "支付宝 N
					// M".
					items[i] = items[i] + " " + userMoneyList.get(i).number
							+ " " + userMoneyList.get(i).true_name;

				}

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("请选择提现帐号");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						String label = items[which];
						Button buttom = (Button) getDialog
								.findViewById(R.id.selectAccount);
						buttom.setText(label);
						// The id is stored as the button's tag and later sent as user_money_id.
						buttom.setTag(userMoneyList.get(which).id);

					}
				});
				builder.show();
			} else {
				ToastUtil.showShortMsg(activity, "没有可提现的账户");
			}

		}
	}

	/**
	 * Called from onCreate and after every successful delete, add or withdrawal to replace all
	 * three fields with the server's current data.
	 */
	public void load() {

		RequestParams params = new RequestParams(Constants.mainServer
				+ "landlordMoneyService");
		params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
		params.addBodyParameter("token", LoginUtil.getLoginUser().token);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {

				// The status is not checked here; info is parsed directly, and if the parse
				// throws, the exception is logged and the fields keep their old values.
				ReturnInfo returnInfo = ReturnInfo.getReturn(result);
				String rs = returnInfo.info;
				try {
					LandlordMoneyReturn landlordMoneyReturn = GsonUtil
							.fromJson(rs, LandlordMoneyReturn.class);
					now_money = landlordMoneyReturn.now_money;
					userMoneyList = landlordMoneyReturn.userMoneyList;
					userMoneyRecordList = landlordMoneyReturn.userMoneyRecordList;

					((TextView) getDialog.findViewById(R.id.allMoney))
							.setText("$" + now_money);

					setView();
				} catch (Exception e) {
					LogPrint.printe(e);
				}

			}
		});

	}

	/**
	 * Expects userMoneyList to be set; it is called only from load, after the fields have been
	 * assigned.
	 */
	public void setView() {

		getTextView(R.id.money).setText(now_money + "美元");
		// The old rows are cleared first so that repeated loads replace the list instead of adding
		// to it.
		getLinearLayout(R.id.cardlist).removeAllViews();

		// 帐号

		for (int i = 0; i < userMoneyList.size(); i++) {

			LinearLayout linearLayout = (LinearLayout) makeView(R.layout.item_landlord_money_activity_card);
			// Type 0 is labelled 支付宝 and any other value 银行卡, the same mapping the account chooser
			// uses.
			if (userMoneyList.get(i).type == 0) {
				((TextView) linearLayout.findViewById(R.id.type)).setText("支付宝");
			} else {
				((TextView) linearLayout.findViewById(R.id.type)).setText("银行卡");
			}
			((TextView) linearLayout.findViewById(R.id.number))
					.setText(userMoneyList.get(i).number);
			((TextView) linearLayout.findViewById(R.id.true_name))
					.setText(userMoneyList.get(i).true_name);
			if (userMoneyList.get(i).account_type == 0) {
				((TextView) linearLayout.findViewById(R.id.account_type))
						.setText("按订单结算");
			} else {
				((TextView) linearLayout.findViewById(R.id.account_type))
						.setText("按日结算");
			}
			// Each row's delete button captures that account's id, so a deletion targets the
			// account shown in that row.
			linearLayout.findViewById(R.id.delete).setOnClickListener(
					new OnClickListenerDelete(userMoneyList.get(i).id));

			getLinearLayout(R.id.cardlist).addView(linearLayout);

		}

	}

}
