/*
 * Second step of a house-publishing flow, covering the location fields. It takes a House
 * serialized as JSON in the "house" extra and fills the form from it. It fetches the country and
 * city lists from the server and lets the user pick a country, then a city, then a point on a map.
 * A save posts the updated house to the server and passes it on to PublishStep3Activity. The
 * country and city names come from two separate requests, and the location button shows "country
 * city" only once both are known. Picking a country clears the city, so country, city and map must
 * be chosen in that order.
 */
package com.fenvaro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.City;
import com.fenvaro.entity.Dict;
import com.fenvaro.entity.House;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PublishStep2Activity extends BaseActivity {

	EditText addr, name, descr;
	LinearLayout map;
	/**
	 * Working copy of the selection, seeded from house in load and written back into house only
	 * after every save check passes.
	 */
	String country_id,city_id,latlng;

	List<Dict> countryList;
	List<City> cityList, cityByCountryList;
	/**
	 * Display names of the chosen country and city; the save check tests these names rather than
	 * the ids.
	 */
	String country, city;

	ProgressDialog progressDialog;

	House house;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_step2);

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// A missing or unparsable extra is only logged here and is not rethrown.
		try {
			house = GsonUtil.fromJson(getIntent().getStringExtra("house"),
					House.class);
		} catch (Exception e) {
			LogPrint.printe(e);
		}

		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("正在保存");
		progressDialog.setMessage("请稍后");

		map = getLinearLayout(R.id.map);
		addr = getEditText(R.id.addr);
		name = getEditText(R.id.name);
		descr = getEditText(R.id.descr);

		getButton(R.id.local).setOnClickListener(new OnClickListenerCountry());
		map.setOnClickListener(new OnClickListenerMap());
		getButton(R.id.ok).setOnClickListener(new OnClickListenerSave());

		load();
	}

	/**
	 * Copies the house fields into the form, then starts both list requests; their errors are
	 * ignored, so a failed request leaves its list null.
	 */
	private void load() {
		country_id = house.country_id;
		city_id = house.city_id;
		addr.setText(house.addr);
		latlng = house.latlng;
		name.setText(house.name);
		descr.setText(house.descr);

		RequestParams params = new RequestParams(Constants.mainServer
				+ "getCountryService");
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
					countryList = GsonUtil.fromJson(returnInfo.info,
							new TypeToken<List<Dict>>() {
							}.getType());

					// Finds the house's country by id and keeps only the first match; with no
					// match, country stays null and the button text is left as it is.
					for (int i = 0; i < countryList.size(); i++) {
						if (countryList.get(i).id
								.equals(house.country_id)) {
							country = countryList.get(i).name;
							break;
						}
					}

					// Both requests run at the same time and either may finish first, so each
					// callback sets the label only when both names exist; whichever finishes
					// second writes it.
					if (country != null && city != null) {
						getButton(R.id.local).setText(country + " " + city);
					}
				} catch (Exception e) {
					LogPrint.printe(e);
				}
			}
		});

		RequestParams params1 = new RequestParams(Constants.mainServer
				+ "getCityService");
		x.http().post(params1, new Callback.CommonCallback<String>() {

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
					cityList = GsonUtil.fromJson(returnInfo.info,
							new TypeToken<List<City>>() {
							}.getType());

					// Same id lookup for the city: for example, house.city_id "7" sets city to the
					// name of the first entry whose id is "7".
					for (int i = 0; i < cityList.size(); i++) {
						if (cityList.get(i).id.equals(house.city_id)) {
							city = cityList.get(i).name;
							break;
						}
					}

					if (country != null && city != null) {
						getButton(R.id.local).setText(country + " " + city);
					}


				} catch (Exception e) {
					LogPrint.printe(e);
				}
			}
		});
	}

	class OnClickListenerCountry implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Until the country list has arrived, the button does nothing.
			if (countryList == null) return;
			String countryItem[] = new String[countryList.size()];
			for (int i = 0; i < countryList.size(); i++) {
				countryItem[i] = countryList.get(i).name;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("请选择国家");
			builder.setItems(countryItem, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A new country clears the city name and id so a city from another country
					// cannot stay selected, then the city dialog opens at once.
					country = countryList.get(which).name;
					country_id = countryList.get(which).id;
					city = null;
					city_id = null;
					selectCity();
				}
			});
			builder.show();
		}
	}

	/**
	 * Filters the full city list to those whose country_id equals the chosen country_id, and lists
	 * only those names. For example, with 5 cities of which 2 match, the dialog shows 2 names, and
	 * `which` indexes cityByCountryList, not cityList.
	 */
	public void selectCity() {
		if (cityList == null) return;
		if (country != null) {
			cityByCountryList = new ArrayList<City>();
			for (int i = 0; i < cityList.size(); i++) {
				if(cityList.get(i).country_id.equals(country_id))
				cityByCountryList.add(cityList.get(i));
			}
			String cityItem[] = new String[cityByCountryList.size()];
			for (int i = 0; i < cityByCountryList.size(); i++) {
				cityItem[i] = cityByCountryList.get(i).name;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("请选择城市");
			builder.setItems(cityItem, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					city = cityByCountryList.get(which).name;
					city_id = cityByCountryList.get(which).id;
					// Choosing a city also replaces latlng with that city's coordinates, so any
					// point picked earlier on the map is discarded.
					latlng = cityByCountryList.get(which).latlng;
					if (country != null && city != null) {
						getButton(R.id.local).setText(country + " " + city);
					}
				}
			});
			builder.show();
		} else {
			ToastUtil.showShortMsg(activity, "请先选择国家");
		}
	}

	class OnClickListenerMap implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// The map needs both the loaded city list and a chosen city id.
			if (cityList == null) return;
			if (city_id != null) {
				// The map is centred on the selected city's coordinates, not on a point picked
				// earlier.
				String cityLatlng = null;
				for (int i = 0; i < cityList.size(); i++) {
					if (cityList.get(i).id.equals(city_id)) {
						cityLatlng = cityList.get(i).latlng;
						break;
					}
				}

				Intent it = new Intent(activity, MapActivity.class);
				it.putExtra("latlng", cityLatlng);
				// Request code 60 is the one onActivityResult handles.
				startActivityForResult(it, 60);
			} else {
				ToastUtil.showShortMsg(activity, "请先选择城市");
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 60:
				String addrStr = data.getStringExtra("addr");
				String latlngStr = data.getStringExtra("latlng");
				addr.setText(addrStr);
				// An empty coordinate string keeps the previous latlng, but the address text is
				// still replaced by whatever the map returned.
				if (!latlngStr.equals("")) {
					latlng = latlngStr;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class OnClickListenerSave implements OnClickListener {

		@Override
		public void onClick(View arg0) {

			// Checks the fields in this order and shows a toast only for the first missing one;
			// nothing is sent until all are filled.
			if (country == null) {
				ToastUtil.showShortMsg(activity, "国家未选择");
			} else if (city == null) {
				ToastUtil.showShortMsg(activity, "城市未选择");
			} else if (addr.getText().toString().equals("")) {
				ToastUtil.showShortMsg(activity, "地址未填写");
			} else if (latlng == null) {
				ToastUtil.showShortMsg(activity, "坐标未填写");
			} else if (name.getText().toString().equals("")) {
				ToastUtil.showShortMsg(activity, "名称未填写");
			} else if (descr.getText().toString().equals("")) {
				ToastUtil.showShortMsg(activity, "描述未填写");
			} else {
				progressDialog.show();

				// The house is changed only here, after validation, so a cancelled or invalid edit
				// never reaches the object passed on.
				house.country_id = country_id;
				house.city_id = city_id;
				house.addr = addr.getText().toString();
				house.latlng = latlng;
				house.name = name.getText().toString();
				house.descr = descr.getText().toString();

				RequestParams params = new RequestParams(Constants.mainServer
						+ "publishStep2Service");
				// The request carries the logged-in user's id and token along with the whole house
				// as JSON.
				params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
				params.addBodyParameter("token", LoginUtil.getLoginUser().token);
				params.addBodyParameter("houseStr", GsonUtil.toJson(house));

				x.http().post(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						ToastUtil.showShortMsg(activity, "保存失败");
					}

					@Override
					public void onFinished() {
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(String result) {
						ReturnInfo returnInfo = ReturnInfo.getReturn(result);
						// Only an "ok" status moves on; any other reply just closes the progress
						// dialog, since onFinished dismisses it in every case.
						if (returnInfo.status.equals("ok")) {
							Intent it = new Intent(activity,
									PublishStep3Activity.class);
							// Passes the updated house to step 3 and finishes, so going back from
							// step 3 does not return to this screen.
							it.putExtra("house", GsonUtil.toJson(house));
							startActivity(it);
							finish();
						}
					}
				});
			}
		}
	}
}
