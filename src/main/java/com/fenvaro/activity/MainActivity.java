/*
 * Hosts the app's main screen. onCreate stacks seven page views in one frame and wires seven tab
 * buttons. reSetType then reads the stored "AppType" setting and shows either the landlord tab set
 * or the other set. showView makes one page and its tab active while hiding and resetting the
 * rest. Tab clicks are routed by each button's content description, and every tab except the main
 * one sends logged-out users to LoginActivity. onActivityResult drives a pick-then-crop avatar
 * flow whose upload runs in AsyncTaskUp, and the static activity field exposes the live instance
 * until onDestroy or finish clears it.
 */
package com.fenvaro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvaro.R;
import com.fenvaro.entity.SetMap;
import com.fenvaro.entity.User;
import com.fenvaro.page.ChatPage;
import com.fenvaro.page.HousePage;
import com.fenvaro.page.LandlordMePage;
import com.fenvaro.page.LandlordOrderPage;
import com.fenvaro.page.MainPage;
import com.fenvaro.page.QuestMePage;
import com.fenvaro.page.QuestOrderPage;
import com.fenvaro.util.BitmapUtil;
import com.fenvaro.util.CheckVersion;
import com.fenvaro.util.Constants;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.SDCard;
import com.fenvaro.util.ToastUtil;
import com.fenvaro.util.UpYunUtil;
import com.fenvaro.util.Xutils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseActivity {

	/**
	 * Tab buttons in the order onCreate adds them; reSetType and showView walk this list to reset
	 * visibility, listeners and label colors.
	 */
	List<FrameLayout> btnList = new ArrayList<FrameLayout>();

	public MainPage mainPage;
	public LandlordOrderPage landlordOrderPage;
	public QuestOrderPage questOrderPage;
	public HousePage housePage;
	public LandlordMePage landlordMePage;
	public QuestMePage questMePage;
	public ChatPage chatPage;

	FrameLayout mainFrame;

	public FrameLayout landlordOrderPageBtn;
	public FrameLayout questOrderPageBtn;
	public FrameLayout mainPageBtn;
	public FrameLayout housePageBtn;
	public FrameLayout chatPageBtn;
	public FrameLayout landlordMePageBtn;
	public FrameLayout questMePageBtn;

	/**
	 * Set in onCreate and nulled in onDestroy and finish; the callbacks here use it as their
	 * context.
	 */
	public static MainActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activity = this;
		mainFrame = (FrameLayout) findViewById(R.id.mainFrame);
		mainPage = new MainPage(this);
		chatPage = new ChatPage(this);
		housePage = new HousePage(this);
		landlordMePage = new LandlordMePage(this);
		landlordOrderPage = new LandlordOrderPage(this);
		questMePage = new QuestMePage(this);
		questOrderPage = new QuestOrderPage(this);
		// Each page becomes a child of mainFrame, and showView hides all children by index, so the
		// add order does not decide which page is shown.
		mainFrame.addView(mainPage);
		mainFrame.addView(housePage);
		mainFrame.addView(chatPage);
		mainFrame.addView(landlordOrderPage);
		mainFrame.addView(questOrderPage);
		mainFrame.addView(landlordMePage);
		mainFrame.addView(questMePage);
		mainPageBtn = (FrameLayout) findViewById(R.id.mainPageBtn);
		// The content description is the key that showView and OnClickListenerBtn compare against,
		// so each string must match those checks exactly.
		mainPageBtn.setContentDescription("mainPageBtn");
		btnList.add(mainPageBtn);

		housePageBtn = (FrameLayout) findViewById(R.id.housePageBtn);
		housePageBtn.setContentDescription("housePageBtn");
		btnList.add(housePageBtn);

		chatPageBtn = (FrameLayout) findViewById(R.id.chatPageBtn);
		chatPageBtn.setContentDescription("chatPageBtn");
		btnList.add(chatPageBtn);

		landlordMePageBtn = (FrameLayout) findViewById(R.id.landlordMePageBtn);
		landlordMePageBtn.setContentDescription("landlordMePageBtn");
		btnList.add(landlordMePageBtn);

		questMePageBtn = (FrameLayout) findViewById(R.id.questMePageBtn);
		questMePageBtn.setContentDescription("questMePageBtn");
		btnList.add(questMePageBtn);

		landlordOrderPageBtn = (FrameLayout) findViewById(R.id.landlordOrderPageBtn);
		landlordOrderPageBtn.setContentDescription("landlordOrderPageBtn");
		btnList.add(landlordOrderPageBtn);

		questOrderPageBtn = (FrameLayout) findViewById(R.id.questOrderPageBtn);
		questOrderPageBtn.setContentDescription("questOrderPageBtn");
		btnList.add(questOrderPageBtn);

		// Called only after all seven buttons are found, because reSetType dereferences each of
		// them.
		reSetType(true);

		// Version check: on success the returned info, parsed as a double, is compared with
		// CheckVersion's installed version. For example, "1.3" against 1.2 shows the dialog, while
		// "1.2" does not. Errors and cancellation do nothing.
		RequestParams params = new RequestParams(Constants.mainServer + "getNewVersionService");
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

				if (Double.parseDouble(returnInfo.info) > CheckVersion.getVersion(activity)) {
					// 提示版本更新
					new AlertDialog.Builder(MainActivity.this).setTitle("发现新版本")
							.setMessage("有新版本：" + returnInfo.info + "，是否升级？")
							.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The positive button opens UPDATE_URL in whatever app handles
									// ACTION_VIEW.
									String url = Constants.UPDATE_URL;
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(url));
									startActivity(intent);
								}
							}).setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}

			}

		});

	}

	/**
	 * Chooses the tab set from the "AppType" row in the local database. Only the value "landlord"
	 * selects house, chat, landlord order and landlord me. A missing row, a read error or any
	 * other value selects main, chat, quest order and quest me. showMain picks the first tab of
	 * the set (main or house) instead of its "me" tab.
	 */
	public void reSetType(boolean showMain) {
		SetMap setMap = null;
		try {
			setMap = Xutils.db.findById(SetMap.class, "AppType");
		} catch (DbException e) {
			LogPrint.printe(e);
		}
		// Every button is hidden and given a fresh listener before four are shown, so switching
		// types never leaves the other set's tabs visible.
		for (int i = 0; i < btnList.size(); i++) {
			btnList.get(i).setVisibility(View.GONE);
			btnList.get(i).setOnClickListener(new OnClickListenerBtn());
		}
		// setMap stays null when the lookup throws, so that case also lands in this branch.
		if (setMap == null || !setMap.value.equals("landlord")) {
			mainPageBtn.setVisibility(View.VISIBLE);
			chatPageBtn.setVisibility(View.VISIBLE);
			questOrderPageBtn.setVisibility(View.VISIBLE);
			questMePageBtn.setVisibility(View.VISIBLE);
			if (showMain) {
				showView(mainPage, mainPageBtn);
			} else {
				showView(questMePage, questMePageBtn);
			}
		} else {
			housePageBtn.setVisibility(View.VISIBLE);
			chatPageBtn.setVisibility(View.VISIBLE);
			landlordOrderPageBtn.setVisibility(View.VISIBLE);
			landlordMePageBtn.setVisibility(View.VISIBLE);
			if (showMain) {
				showView(housePage, housePageBtn);
			} else {
				showView(landlordMePage, landlordMePageBtn);
			}
		}
	}

	/**
	 * Hides every child of mainFrame, shows view, and resets every label to grey and every icon to
	 * its normal drawable. It then colors btn's label and swaps its icon for the _down variant.
	 * Each button is expected to hold an ImageView at child 0 and a TextView at child 1.
	 */
	public void showView(View view, FrameLayout btn) {
		int i = 0;
		for (i = 0; i < mainFrame.getChildCount(); i++) {
			mainFrame.getChildAt(i).setVisibility(View.GONE);
		}
		view.setVisibility(View.VISIBLE);
		for (i = 0; i < btnList.size(); i++) {
			((TextView) btnList.get(i).getChildAt(1)).setTextColor(Color.parseColor("#616161"));
		}
		((ImageView) mainPageBtn.getChildAt(0)).setImageResource(R.drawable.main_page_btn);
		((ImageView) chatPageBtn.getChildAt(0)).setImageResource(R.drawable.chat_page_btn);
		((ImageView) housePageBtn.getChildAt(0)).setImageResource(R.drawable.house_page_btn);
		((ImageView) landlordMePageBtn.getChildAt(0)).setImageResource(R.drawable.me_page_btn);
		((ImageView) landlordOrderPageBtn.getChildAt(0)).setImageResource(R.drawable.order_page_btn);
		((ImageView) questMePageBtn.getChildAt(0)).setImageResource(R.drawable.me_page_btn);
		((ImageView) questOrderPageBtn.getChildAt(0)).setImageResource(R.drawable.order_page_btn);

		((TextView) btn.getChildAt(1)).setTextColor(Color.parseColor("#ff5a5f"));

		// Matched by content description rather than by reference, so btn must be one of the seven
		// buttons set up in onCreate for its icon to change.
		if (btn.getContentDescription().equals("mainPageBtn")) {
			((ImageView) mainPageBtn.getChildAt(0)).setImageResource(R.drawable.main_page_btn_down);
		}
		if (btn.getContentDescription().equals("chatPageBtn")) {
			((ImageView) chatPageBtn.getChildAt(0)).setImageResource(R.drawable.chat_page_btn_down);
		}
		if (btn.getContentDescription().equals("housePageBtn")) {
			((ImageView) housePageBtn.getChildAt(0)).setImageResource(R.drawable.house_page_btn_down);
		}
		if (btn.getContentDescription().equals("landlordMePageBtn")) {
			((ImageView) landlordMePageBtn.getChildAt(0)).setImageResource(R.drawable.me_page_btn_down);
		}
		if (btn.getContentDescription().equals("landlordOrderPageBtn")) {
			((ImageView) landlordOrderPageBtn.getChildAt(0)).setImageResource(R.drawable.order_page_btn_down);
		}
		if (btn.getContentDescription().equals("questMePageBtn")) {
			((ImageView) questMePageBtn.getChildAt(0)).setImageResource(R.drawable.me_page_btn_down);
		}
		if (btn.getContentDescription().equals("questOrderPageBtn")) {
			((ImageView) questOrderPageBtn.getChildAt(0)).setImageResource(R.drawable.order_page_btn_down);
		}

	}

	/**
	 * The main tab is shown directly. Every other tab first checks login, then loads its page
	 * (order and house pages from 0) and shows it. When logged out, it starts LoginActivity and
	 * leaves the visible page unchanged.
	 */
	class OnClickListenerBtn implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (view.getContentDescription().equals("mainPageBtn")) {
				showView(mainPage, (FrameLayout) view);
			}
			if (view.getContentDescription().equals("chatPageBtn")) {
				if (LoginUtil.isLogin()) {
					chatPage.load();
					showView(chatPage, (FrameLayout) view);
				} else {
					Intent it = new Intent(activity, LoginActivity.class);
					startActivity(it);
				}
			}
			if (view.getContentDescription().equals("housePageBtn")) {
				if (LoginUtil.isLogin()) {
					housePage.load(0);
					showView(housePage, (FrameLayout) view);
				} else {
					Intent it = new Intent(activity, LoginActivity.class);
					startActivity(it);
				}
			}
			if (view.getContentDescription().equals("landlordMePageBtn")) {
				if (LoginUtil.isLogin()) {
					landlordMePage.load();
					showView(landlordMePage, (FrameLayout) view);
				} else {
					Intent it = new Intent(activity, LoginActivity.class);
					startActivity(it);
				}
			}
			if (view.getContentDescription().equals("landlordOrderPageBtn")) {
				if (LoginUtil.isLogin()) {
					landlordOrderPage.load(0);
					showView(landlordOrderPage, (FrameLayout) view);
				} else {
					Intent it = new Intent(activity, LoginActivity.class);
					startActivity(it);
				}
			}
			if (view.getContentDescription().equals("questMePageBtn")) {
				if (LoginUtil.isLogin()) {
					questMePage.load();
					showView(questMePage, (FrameLayout) view);
				} else {
					Intent it = new Intent(activity, LoginActivity.class);
					startActivity(it);
				}
			}
			if (view.getContentDescription().equals("questOrderPageBtn")) {
				if (LoginUtil.isLogin()) {
					questOrderPage.load(0);
					showView(questOrderPage, (FrameLayout) view);
				} else {
					Intent it = new Intent(activity, LoginActivity.class);
					startActivity(it);
				}
			}
		}

	}

	/**
	 * Calls load on every page except mainPage on each resume, including the first one right after
	 * onCreate.
	 */
	@Override
	public void onResume() {

		chatPage.load();
		housePage.load(0);
		landlordMePage.load();
		questMePage.load();
		landlordOrderPage.load(0);
		questOrderPage.load(0);

		super.onResume();
	}

	/**
	 * Two-step avatar flow. Request code 20 returns picked paths, and the first is sent to
	 * cropping. Request code 30 returns the cropped bitmap under "data", which is saved as
	 * header.jpg in the camera path and uploaded off the main thread. Non-OK results reach only
	 * super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// 选择图片后进入裁剪
			if (requestCode == 20) {
				List<String> mSelectPath = data.getStringArrayListExtra("select_result");
				// Only the first selected path is used, even if several were returned.
				String imagePath = mSelectPath.get(0);
				BitmapUtil.startPhotoZoom(imagePath, activity);
			}
			// 裁剪完成，保存并上传头像
			if (requestCode == 30) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					String path = BitmapUtil
							.saveBitmapAsHead(photo, SDCard.getCameraPath(activity) + "/" + "header.jpg");
					// THREAD_POOL_EXECUTOR runs the upload alongside other AsyncTasks instead of
					// queueing it on the serial default executor.
					new AsyncTaskUp(path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads the saved avatar file in the background. On the UI thread it then binds the local
	 * file to both "me" page headers and posts the returned image reference with the login user's
	 * id and token.
	 */
	class AsyncTaskUp extends AsyncTask<Integer, Integer, String> {

		String path;
		String webImg;

		public AsyncTaskUp(String path) {
			this.path = path;
		}

		@Override
		protected String doInBackground(Integer... params) {
			webImg = UpYunUtil.upToUpYun(path, activity);
			// publishProgress moves the rest of the work to onProgressUpdate on the UI thread,
			// where views can be touched; the task's own result is always null.
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// Bound from the local path, so both headers change before the server confirms the
			// upload.
			x.image().bind(questMePage.header, path);
			x.image().bind(landlordMePage.header, path);

			RequestParams params = new RequestParams(Constants.mainServer + "uploadHeaderService");
			params.addBodyParameter("header", webImg);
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
					// Only status "ok" updates the stored user's header to webImg; any other
					// status, error or cancellation leaves it unchanged without a message.
					if (returnInfo.status.equals("ok")) {
						ToastUtil.showShortMsg(activity, "头像上传成功");
						User u = LoginUtil.getLoginUser();
						u.header = webImg;
						LoginUtil.saveLoginUser(u);
					}

				}

			});

		}

	}

	/**
	 * Time of the last back press that showed the hint; starting at 0 makes the first press always
	 * show it.
	 */
	long firstTime = 0;

	/**
	 * A back press more than 1000 ms after the recorded one shows a hint and records its time,
	 * while a press within 1000 ms finishes. For example, presses at t and t+800 ms exit, but at t
	 * and t+1500 ms the second press only shows the hint again. Back is consumed either way.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 1000) { // 如果两次按键时间间隔大于1秒，则不退出
				Toast.makeText(this, "再按一次返回到桌面", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;// 更新firstTime
			} else { // 两次按键小于1秒时，退出应用
				finish();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}

	}

	/**
	 * The badge shows the count for any value above zero and is hidden for zero or negative
	 * counts.
	 */
	public void setHasMsg(int count) {
		if (count > 0) {
			getTextView(R.id.hasNewMsg).setVisibility(View.VISIBLE);
			getTextView(R.id.hasNewMsg).setText(String.valueOf(count));
		} else {
			getTextView(R.id.hasNewMsg).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		activity = null;
		super.onDestroy();
	}

	@Override
	public void finish() {
		activity = null;
		super.finish();
	}

}
