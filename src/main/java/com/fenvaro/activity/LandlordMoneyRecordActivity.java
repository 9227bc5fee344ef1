/*
 * Shows the withdrawal records that LandlordMoneyActivity passes in its "json" extra, taken from
 * its last load. Each record becomes one row in recordlist showing its time, account kind, amount
 * and state.
 */
package com.fenvaro.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.UserMoneyRecord;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;

import java.util.List;

public class LandlordMoneyRecordActivity extends BaseActivity {

	List<UserMoneyRecord> userMoneyRecordList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_landlord_money_record);

		// If parsing fails, the exception is logged and the list stays null, which the check below
		// catches.
		try {
			userMoneyRecordList = GsonUtil.fromJson(
					getIntent().getStringExtra("json"),
					new TypeToken<List<UserMoneyRecord>>() {
					}.getType());
		} catch (Exception e) {
			LogPrint.printe(e);
		}

		// no records passed or they could not be parsed
		if (userMoneyRecordList == null) {
			return;
		}

		// Rows are appended in list order, so the page follows the server's record order.
		for (int i = 0; i < userMoneyRecordList.size(); i++) {

			LinearLayout linearLayout = (LinearLayout) makeView(R.layout.item_landlord_money_activity_record);
			((TextView) linearLayout.findViewById(R.id.time_name))
					.setText(userMoneyRecordList.get(i).time_name);
			// Type 0 is labelled 支付宝 and any other value 银行卡, matching the labels on the account
			// list.
			if (userMoneyRecordList.get(i).type == 0) {
				((TextView) linearLayout.findViewById(R.id.type)).setText("支付宝");
			} else {
				((TextView) linearLayout.findViewById(R.id.type)).setText("银行卡");
			}
			((TextView) linearLayout.findViewById(R.id.count))
					.setText(String.valueOf(userMoneyRecordList.get(i).count));

			// 0提现中 1成功 2提现失败

			switch (userMoneyRecordList.get(i).state) {
			case 0:
				((TextView) linearLayout.findViewById(R.id.state)).setText("提现中");
				break;
			case 1:
				((TextView) linearLayout.findViewById(R.id.state)).setText("成功");
				break;
			case 2:
				((TextView) linearLayout.findViewById(R.id.state)).setText("提现失败");
				break;
			// An unknown state value leaves the state text as the row layout provides it.
			default:
				break;
			}

			getLinearLayout(R.id.recordlist).addView(linearLayout);

		}

	}

}
