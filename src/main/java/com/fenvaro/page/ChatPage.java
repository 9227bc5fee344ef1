/*
 * Shows the logged-in user's conversation list inside the main activity, fetching it from the
 * server and drawing each entry through an inner adapter. load() posts the user id and token. When
 * the payload differs from the last one seen, it refills the shared chatList in place and tells
 * the activity how many conversations have unread messages. The adapter holds the same list
 * object, so notifyDataSetChanged after that refill is enough to redraw. Tapping a row opens a
 * pre-chat or chat screen, and a long press offers deletion followed by a fresh load().
 */
package com.fenvaro.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.activity.ChatActivity;
import com.fenvaro.activity.MainActivity;
import com.fenvaro.activity.PreChatActivity;
import com.fenvaro.entity.ChatMate;
import com.fenvaro.util.Constants;
import com.fenvaro.util.DateUtil;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.StringUtils;
import com.fenvaro.util.ToastUtil;
import com.fenvaro.widget.CustomListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChatPage extends LinearLayout{

	MainActivity activity;

	LinearLayout linearLayout;
	CustomListView listView;
	
	MyAdaper myAdaper;
	/**
	 * Shared with the adapter by reference; it is only cleared and refilled, never reassigned, so
	 * the adapter always sees the current rows.
	 */
	List<ChatMate> chatList = new ArrayList<ChatMate>();
	/**
	 * Raw info payload of the last accepted response, used to skip an identical later response.
	 */
	String json;
	
	public ChatPage(Context context) {
		super(context);
		this.activity = (MainActivity)context;
		linearLayout = (LinearLayout)activity.mInflater.inflate(R.layout.page_chat, null, false);
		listView = (CustomListView)linearLayout.findViewById(R.id.listView);
		
		myAdaper = new MyAdaper(chatList);
		listView.setAdapter(myAdaper);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(linearLayout,layoutParams);
	}
	
	public void load(){
		// With no logged-in user no request is sent, so loadOver() is not reached either, since it
		// runs only inside the request callback.
		if(!LoginUtil.isLogin()){
			return;
		}
		RequestParams params = new RequestParams(Constants.mainServer + "getChatMateService");
		params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
		params.addBodyParameter("token", LoginUtil.getLoginUser().token);
		
		x.http().post(params, new Callback.CommonCallback<String>(){

			@Override
			public void onSuccess(String result) {
				ReturnInfo returnInfo = ReturnInfo.getReturn(result);
		    	// An unchanged payload leaves the list, the adapter and the activity's unread
		    	// indicator exactly as they are.
		    	if(returnInfo.info.equals(json)){
		    		return;
		    	}
		        // Stored before parsing, so a payload that fails to parse is still remembered and
		        // skipped if it arrives again.
		        json = returnInfo.info;
		        
		        try{
		        	List<ChatMate> newList = GsonUtil.fromJson(json, new TypeToken<List<ChatMate>>(){}.getType());
		        	chatList.clear();
		        	chatList.addAll(newList);
			        myAdaper.notifyDataSetChanged();
			        
			        // Counts conversations with unread messages, not the messages themselves:
			        // new_msg values 2, 0 and 5 give 2.
			        int newMsg = 0;
			        for(int i = 0; i < newList.size(); i ++){
			        	if(newList.get(i).new_msg > 0){
			        		newMsg ++;
			        	}
			        }
			        activity.setHasMsg(newMsg);
		        }catch(Exception e){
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
				// Runs after success, error or cancel alike, ending the list's loading state
				// whatever the outcome.
				listView.loadOver();
			}});
	}
	
	
	class MyAdaper extends BaseAdapter{
		
		List<ChatMate> list;
		public MyAdaper(List<ChatMate> list) {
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
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row is reused as is; every field and both listeners are set again below
			// so the row shows this position's data.
			if(view == null){
				view = activity.mInflater.inflate(R.layout.item_chat_page_chatmate, null);
			}
			final ChatMate chatMate = list.get(position);
			
			x.image().bind((ImageView)view.findViewById(R.id.header), chatMate.heUser.header + "!roomsmall");
			((TextView)view.findViewById(R.id.name)).setText(chatMate.heUser.show_name_all);
			((TextView)view.findViewById(R.id.time)).setText(DateUtil.sdfAll.format(new Date(chatMate.create_time)));
			((TextView)view.findViewById(R.id.lastMsg)).setText(chatMate.lastMsg);
			// INVISIBLE rather than GONE keeps the badge's space, so rows with and without unread
			// messages line up the same.
			if(chatMate.new_msg > 0){
				((TextView)view.findViewById(R.id.count)).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.count)).setText(String.valueOf(chatMate.new_msg));
			}else{
				((TextView)view.findViewById(R.id.count)).setVisibility(View.INVISIBLE);
			}
			
			view.setOnClickListener(new android.view.View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// An empty last message, with a logged-in user who is not the rent's user_id,
					// opens the pre-chat screen; every other case opens the chat screen. Both pass
					// the whole ChatMate as JSON under chatMate.
					if(StringUtils.isEmpty(chatMate.lastMsg) && !LoginUtil.getLoginUser().id.equals(chatMate.rent.user_id)){
						Intent it = new Intent(activity, PreChatActivity.class);
						it.putExtra("chatMate", GsonUtil.toJson(chatMate));
						activity.startActivity(it);
					}else{
						Intent it = new Intent(activity, ChatActivity.class);
						it.putExtra("chatMate", GsonUtil.toJson(chatMate));
						activity.startActivity(it);
					}
				}});
			
			view.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("注意");
					builder.setMessage("是否删除对话?");
					// The delete request is sent only on confirm; the negative button just closes
					// the dialog.
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RequestParams params = new RequestParams(Constants.mainServer + "deleteChatMateService");
							params.addBodyParameter("he_id", chatMate.he_id);
							params.addBodyParameter("me_id", chatMate.me_id);
							params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
							params.addBodyParameter("token", LoginUtil.getLoginUser().token);
							
							x.http().post(params, new Callback.CommonCallback<String>(){

								@Override
								public void onCancelled(CancelledException arg0) {
									
								}

								@Override
								public void onError(Throwable arg0, boolean arg1) {
									ToastUtil.showShortMsg(activity,"删除失败");
								}

								@Override
								public void onFinished() {
									
								}

								@Override
								public void onSuccess(String arg0) {
									// The list is reloaded before the status is checked, so it
									// refreshes whether or not the server answered ok.
									load();
									if(ReturnInfo.getReturn(arg0).status.equals("ok")){
										ToastUtil.showShortMsg(activity,"删除成功");
									}else{
										ToastUtil.showShortMsg(activity,"删除失败");
									}
								}});
						}});
					builder.setNegativeButton("取消", null);
					builder.show();
					// Returning true consumes the long press, so the row's click listener does not
					// also fire.
					return true;
				}});
			return view;
		}
		
	}

}
