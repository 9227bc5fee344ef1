/*
 * Shows one conversation with another user about a listing. The "chatMate" intent extra is parsed
 * as JSON into a ChatMate, which supplies the title, the listing header and the other user's id
 * and avatar. load() fills that header and fetches the whole message list. It replaces the shown
 * messages only when the server returns more of them than are shown. Sending posts the typed text
 * and calls load() again on an "ok" status, and a background task calls load() every minute.
 * Tapping the listing header fetches its house details and opens the detail screen.
 */
package com.fenvaro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.Chat;
import com.fenvaro.entity.ChatMate;
import com.fenvaro.entity.House;
import com.fenvaro.entity.Rent;
import com.fenvaro.util.Constants;
import com.fenvaro.util.DateUtil;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.ToastUtil;
import com.fenvaro.widget.CircleImageView;
import com.fenvaro.widget.CustomListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChatActivity extends BaseActivity{
	/**
	 * Static handle to the chat screen in front, set in onCreate and onResume and cleared in finish
	 * and onDestroy only by the screen it points to.
	 */
	public static ChatActivity activity;
	/**
	 * Read by load, both click listeners and the adapter. A failed parse is only logged, so
	 * everything after it depends on the extra being valid.
	 */
	public ChatMate chatMate;
	EditText editText;
	Button send;
	CustomListView listView;
	/**
	 * The same list object is given to the adapter, so load updates it in place instead of
	 * replacing the reference.
	 */
	List<Chat> chatList = new ArrayList<>();
	MyAdaper myAdaper;
	Rent rent;
	/**
	 * Created with the screen, started at the end of onCreate and cancelled in onDestroy.
	 */
	AsyncTaskTime asyncTaskTime = new AsyncTaskTime();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activity = this;
		try {
			chatMate = GsonUtil.fromJson(getIntent().getStringExtra("chatMate"), ChatMate.class);
			getTextView(R.id.title).setText(chatMate.heUser.show_name_all);
		} catch (Exception e) {
			LogPrint.printe(e);
		}
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		editText = getEditText(R.id.editText);
		send = getButton(R.id.send);
		send.setOnClickListener(new OnClickListenerSend());
		
		listView = (CustomListView) findViewById(R.id.listView);
		myAdaper = new MyAdaper(chatList);
		listView.setAdapter(myAdaper);
		
		getLinearLayout(R.id.houseLayout).setOnClickListener(new OnClickListenerHouse());
		// The first fetch happens here, right away, because the poller sleeps a full minute before
		// its first refresh.
		load();
		// THREAD_POOL_EXECUTOR keeps this long-sleeping loop off the default serial executor,
		// where it would hold up other AsyncTasks until it ended.
		asyncTaskTime.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	public void load(){
		
		// The listing header comes from chatMate.rent alone; only the message list is fetched from
		// the server.
		x.image().bind((ImageView)findViewById(R.id.picture), chatMate.rent.picture_fm+"!roomsmall");
		((TextView)findViewById(R.id.name)).setText(chatMate.rent.name);
		// Only rent_type 0, 1 and 2 set a label; any other value leaves the view's existing text.
		if(chatMate.rent.rent_type==0){
			((TextView)findViewById(R.id.rent_type)).setText("整套出租");
		}else if(chatMate.rent.rent_type==1){
			((TextView)findViewById(R.id.rent_type)).setText("单间出租");
		}else if(chatMate.rent.rent_type==2){
			((TextView)findViewById(R.id.rent_type)).setText("床位出租");
		}
		((TextView)findViewById(R.id.addr)).setText(chatMate.rent.addr);
		
		RequestParams params = new RequestParams(Constants.mainServer+"getChatListService");
		// me_id and user_id both carry the logged-in user's id; user_id and token go with each
		// request made in this file.
		params.addBodyParameter("me_id", LoginUtil.getLoginUser().id);
		params.addBodyParameter("he_id", chatMate.he_id);
		params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
		params.addBodyParameter("token", LoginUtil.getLoginUser().token);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				ReturnInfo returnInfo = ReturnInfo.getReturn(result);
				String rs = returnInfo.info;
				try {
					List<Chat> newList = GsonUtil.fromJson(rs, new TypeToken<List<Chat>>() {}.getType());
					// Only a longer list is applied. For example, with 5 messages shown, a reply
					// of 5 changes nothing and a reply of 6 replaces all of them. A null or
					// unparsable reply ends in the catch and leaves the list as it was.
					if(newList.size()>chatList.size()){
						chatList.clear();
						chatList.addAll(newList);
						myAdaper.notifyDataSetChanged();
						// Position 0 is the list's pull header, so the newest message is at chatList.size().
						listView.setSelection(chatList.size());
					}
				} catch (Exception e) {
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
	class OnClickListenerSend implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Only an exactly empty field is rejected; text made of spaces is sent.
			if(editText.getText().toString().equals("")){
				ToastUtil.showShortMsg(activity, "请输入消息");
			}else{
				// The text is captured before the field is cleared, so the request still carries
				// it. A failed send does not put it back.
				final String content = editText.getText().toString();
				editText.setText("");
				RequestParams params = new RequestParams(Constants.mainServer+"sendChatService");
				params.addBodyParameter("from_id", LoginUtil.getLoginUser().id);
				params.addBodyParameter("to_id", chatMate.he_id);
				params.addBodyParameter("content", content);
				params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
				params.addBodyParameter("token", LoginUtil.getLoginUser().token);
				x.http().post(params, new Callback.CommonCallback<String>() {
					
					@Override
					public void onSuccess(String result) {
						ReturnInfo returnInfo = ReturnInfo.getReturn(result);
						
						// On "ok" the sent message appears through load(), because the list now
						// has one more entry and passes the length check.
						if(returnInfo.status.equals("ok")){
							load();
						}else{
							ToastUtil.showShortMsg(ChatActivity.this, "发送失败");
						}
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						ToastUtil.showShortMsg(ChatActivity.this, "发送失败");
					}
					
					@Override
					public void onCancelled(CancelledException cex) {}
					
					@Override
					public void onFinished() {}
				});
			}
		}
		
	}
	class OnClickListenerHouse implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			RequestParams params = new RequestParams(Constants.mainServer+"getHouseDetail");
			// When isHouse is set, the rent record is the house itself and its own id is sent;
			// otherwise its house_id points to the house.
			if(chatMate.rent.isHouse){
				params.addBodyParameter("house_id", chatMate.rent.id);
			}else{
				params.addBodyParameter("house_id", chatMate.rent.house_id);
			}
			x.http().post(params, new Callback.CommonCallback<String>() {
				
				@Override
				public void onSuccess(String result) {
					ReturnInfo returnInfo =ReturnInfo.getReturn(result);
					String rs = returnInfo.info;
					try {
						House house = GsonUtil.fromJson(rs, House.class);
						Intent it = new Intent(activity, HouseDetailActivity.class);
						// The detail screen receives the house as a JSON string in the "house"
						// extra.
						it.putExtra("house", GsonUtil.toJson(house));
						startActivity(it);
					} catch (Exception e) {
						LogPrint.printe(e);
					}
				}
				
				@Override
				public void onFinished() {}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {}
				
				@Override
				public void onCancelled(CancelledException cex) {}
			});
			
		}
		
	}
	/**
	 * Draws each Chat as a bubble: right-aligned in the accent colour when the logged-in user sent
	 * it, and left-aligned in white otherwise.
	 */
	class MyAdaper extends BaseAdapter{

		List<Chat> list;
    	public MyAdaper(List<Chat> list){
    		this.list = list;
    	}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View layout;
			// Rows are recycled, so both branches below set every visibility, colour and gravity.
			// Otherwise values from a previous message would remain on the reused row.
			if(arg1==null){
				layout = mInflater.inflate(R.layout.item_chat_activity_chat, null);
			}else{
				layout = arg1;
			}
			Chat chat = list.get(arg0);
			CircleImageView he_header = (CircleImageView)layout.findViewById(R.id.he_header);
			CircleImageView me_header = (CircleImageView)layout.findViewById(R.id.me_header);
			ImageView chat_arrow_he = (ImageView)layout.findViewById(R.id.chat_arrow_he);
			ImageView chat_arrow_me = (ImageView)layout.findViewById(R.id.chat_arrow_me);
			TextView chatText = (TextView)layout.findViewById(R.id.chatText);
			TextView time = (TextView)layout.findViewById(R.id.time);
			
			LinearLayout chatlayout = (LinearLayout)layout.findViewById(R.id.chatLayout);
			// The sender is chosen by comparing from_id with the logged-in user's id.
			if(chat.from_id.equals(LoginUtil.getLoginUser().id)){
				he_header.setVisibility(View.GONE);
				me_header.setVisibility(View.VISIBLE);
				chat_arrow_he.setVisibility(View.GONE);
				chat_arrow_me.setVisibility(View.VISIBLE);
				chatText.setText(chat.content);
				chatText.setBackgroundColor(Color.parseColor("#ff5a5f"));
				chatText.setTextColor(Color.parseColor("#ffffff"));
				// create_time is passed to new Date(long), so it is read as milliseconds since the
				// epoch.
				time.setText(DateUtil.sdfAll.format(new Date(chat.create_time)));
				
				chatlayout.setGravity(Gravity.END);
				((FrameLayout.LayoutParams)chatlayout.getLayoutParams()).gravity=Gravity.END;
				
				x.image().bind((ImageView)layout.findViewById(R.id.me_header), LoginUtil.getLoginUser().header+"!middle");
			}else{
				he_header.setVisibility(View.VISIBLE);
				me_header.setVisibility(View.GONE);
				chat_arrow_he.setVisibility(View.VISIBLE);
				chat_arrow_me.setVisibility(View.GONE);
				chatText.setText(chat.content);
				chatText.setBackgroundColor(Color.parseColor("#ffffff"));
				chatText.setTextColor(Color.parseColor("#000000"));
				time.setText(DateUtil.sdfAll.format(new Date(chat.create_time)));
				
				chatlayout.setGravity(Gravity.START);
				((FrameLayout.LayoutParams)chatlayout.getLayoutParams()).gravity=Gravity.START;
				
				x.image().bind((ImageView)layout.findViewById(R.id.he_header), chatMate.heUser.header+"!middle");
			}
			return layout;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Takes the handle again when this screen returns to the front, for example after another
		// chat screen cleared or replaced it.
		activity = this;
	}
	@Override
	protected void onDestroy() {
		// Cleared on both exit paths, unless another chat screen has taken the handle since.
		if(activity==this){
			activity = null;
		}
		asyncTaskTime.cancel(true);
		super.onDestroy();
	}
	@Override
	public void finish() {
		// Clearing here, before onDestroy, stops code that reads ChatActivity.activity from seeing
		// a screen that is already closing.
		if(activity==this){
			activity = null;
		}
		super.finish();
	}
	/**
	 * Polls every 60 seconds until cancelled; publishProgress makes onProgressUpdate run load() on
	 * the UI thread.
	 */
	class AsyncTaskTime extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... arg0) {
			try {
				// Cancelled in onDestroy, which interrupts the sleep, so the task ends with its screen.
				while(!isCancelled()){
					Thread.sleep(60*1000);
					// No values are passed; only the onProgressUpdate call on the UI thread
					// matters.
					publishProgress();
				}
				// Reached only if cancellation is seen between sleeps; an interrupt during the
				// sleep goes to the catch instead.
				LogPrint.printe("定时获取结束");
			} catch (Exception e) {
				LogPrint.printe(e);
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(String... values) {
			LogPrint.printe("开始定时获取聊天记录");
			load();
		}
		
	}
}
