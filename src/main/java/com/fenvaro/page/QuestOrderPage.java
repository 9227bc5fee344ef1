package com.fenvaro.page;

import android.content.Context;

/**
 * Tenant-side order list: LandlordOrderPage on the tenant's layout and endpoint, each row naming
 * the landlord and opening the order as "quest".
 */
public class QuestOrderPage extends LandlordOrderPage {

	public QuestOrderPage(Context context) {
		super(context, "quest");
	}
}
