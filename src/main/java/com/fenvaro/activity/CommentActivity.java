/*
 * Loads one order by id, using the logged-in user's id and token, and fills two comment panels:
 * "he" for the other party and "me" for the current user, with the roles taken from the "type"
 * extra. The success callback of load picks, for each side, either setComment or hiding that panel
 * and showing a not-yet-commented text. The orders field is written by load and read by
 * setComment, so setComment is only meaningful after a successful load. When the current user's
 * own comment is missing, the write button opens CommentWriteActivity with request code 100, and a
 * RESULT_OK from it runs load again to refresh both panels.
 */
package com.fenvaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.fenvaro.R;
import com.fenvaro.entity.Orders;
import com.fenvaro.util.Constants;
import com.fenvaro.util.DateUtil;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.StringUtils;
import com.fenvaro.util.Xutils;

import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Shows both comments on one order. type "landlord" means the current user is the landlord,
 * "quest" the guest.
 */
public class CommentActivity extends BaseActivity {

	/**
	 * Order id sent to the server and passed on to the write screen.
	 */
	String orders_id;
	/**
	 * Role of the current user, "landlord" or "quest"; it decides which stored comment goes to the
	 * "me" panel.
	 */
	String type;
	/**
	 * Last order parsed by load; setComment reads its comment, time, point and picture fields.
	 */
	Orders orders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		//返回
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		orders_id=getIntent().getStringExtra("orders_id");
		type=getIntent().getStringExtra("type");
		// The "type" extra must be present, because equals is called on it directly and a missing
		// extra would throw here.
		if(type.equals("landlord")){
			getTextView(R.id.heName).setText("房客评价");
		}else{
			getTextView(R.id.heName).setText("房东评价");
		}
		load();
	}

	private void load() {
		RequestParams params=new RequestParams(Constants.mainServer+"getOrderSerivce");
		params.addBodyParameter("orders_id", orders_id);
		params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
		params.addBodyParameter("token", LoginUtil.getLoginUser().token);
		x.http().post(params,new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String result) {
				// The response is unwrapped first; its info field carries the order as JSON.
				ReturnInfo returnInfo=ReturnInfo.getReturn(result);
				// If parsing fails, the error is logged and the panels keep whatever they showed
				// before.
				try {
					orders=GsonUtil.fromJson(returnInfo.info, Orders.class);
				} catch (Exception e) {
					LogPrint.printe(e);
					return;
				}
				if(orders==null){
					return;
				}
				// The write button starts hidden on every load and is shown again only when the
				// current user's own comment is missing, so a reload after writing hides it.
				getButton(R.id.write).setVisibility(View.GONE);
				// The two role checks are separate ifs, so a type other than these two leaves the
				// panels as the layout defines them.
				if(type.equals("landlord")){
					//房客
					//且房客评论过
					if(orders.quest_comment!=null){
						// The other party is the guest here, so the guest's comment goes into the
						// "he" panel.
						setComment("he", "quest");
					}else{
						getView(R.id.heInfo).setVisibility(View.GONE);
						getView(R.id.heImg).setVisibility(View.GONE);
						getTextView(R.id.heNoComment).setText("房客未评价");
					}
					//当前用户为房东
					if(orders.landlord_comment!=null){
						setComment("me", "landlord");
					}else{
						getView(R.id.meInfo).setVisibility(View.GONE);
						getView(R.id.meImg).setVisibility(View.GONE);
						getTextView(R.id.meNoComment).setText("你还未评价");
						getButton(R.id.write).setVisibility(View.VISIBLE);
						getButton(R.id.write).setOnClickListener(new OnClickListenerWrite("landlord"));
					}
				}
				// Mirror of the landlord branch: the landlord's comment fills "he" and the guest's
				// own comment fills "me".
				if(type.equals("quest")){
					if(orders.landlord_comment!=null){
						setComment("he", "landlord");
					}else{
						getView(R.id.heInfo).setVisibility(View.GONE);
						getView(R.id.heImg).setVisibility(View.GONE);
						getTextView(R.id.heNoComment).setText("房东未评价");
					}
					if(orders.quest_comment!=null){
						setComment("me", "quest");
					}else{
						getView(R.id.meInfo).setVisibility(View.GONE);
						getView(R.id.meImg).setVisibility(View.GONE);
						getTextView(R.id.meNoComment).setText("你还未评价");
						getButton(R.id.write).setVisibility(View.VISIBLE);
						getButton(R.id.write).setOnClickListener(new OnClickListenerWrite("quest"));
					}
				}
			}
		});
	}

	/**
	 * 设置评论信息
	 * whichView 设置到he还是me
	 * whichOne 得到quest还是landlord
	 */
	public void setComment(String whichView,String whichOne){
		// The view ids are picked per panel so one routine can fill either side.
		int info;
		int img;
		int noComment;
		if(whichView.equals("he")){
			info=R.id.heInfo;
			img=R.id.heImg;
			noComment=R.id.heNoComment;
		}else{
			info=R.id.meInfo;
			img=R.id.meImg;
			noComment=R.id.meNoComment;
		}
		// These views are made visible explicitly because an earlier load may have set them to
		// GONE when no comment existed.
		getView(info).setVisibility(View.VISIBLE);
		getView(img).setVisibility(View.VISIBLE);
		getView(noComment).setVisibility(View.GONE);
		int t;
		if(whichView.equals("he")){
			t=R.id.heTime;
		}else{
			t=R.id.meTime;
		}
		String time;
		// The comment time is passed to new Date(long), so it is read as epoch milliseconds and
		// formatted with DateUtil.sdfMysql.
		if(whichOne.equals("quest"))
			time=DateUtil.sdfMysql.format(new Date(orders.quest_comment_time));
		else
			time=DateUtil.sdfMysql.format(new Date(orders.landlord_comment_time));
		getTextView(t).setText(time);
		int c;
		if(whichView.equals("he")){
			c=R.id.heComent;
		}else{
			c=R.id.meComent;
		}
		String coment;
		if(whichOne.equals("quest"))
			coment=orders.quest_comment;
		else
			coment=orders.landlord_comment;
		getTextView(c).setText(coment);
		// One star per point, for example a point of 4 gives "★★★★"; zero or a negative point
		// leaves the text empty.
		String pointString="";
		if(whichOne.equals("quest")){
			for(int i=0;i<orders.quest_comment_point;i++){
				pointString+="★";
			}
		}else{
			for(int i=0;i<orders.landlord_comment_point;i++){
				pointString+="★";
			}
		}
		int p;
		if(whichView.equals("he")){
			p=R.id.hePoint;
		}else{
			p=R.id.mePoint;
		}
		getTextView(p).setText(pointString);
		int pic;
		if(whichView.equals("he")){
			pic=R.id.heImg;
		}else{
			pic=R.id.meImg;
		}
		String pictures[]=null;
		// The grid is cleared first so that a reload does not append a second copy of the
		// pictures.
		getGridLayout(pic).removeAllViews();
		if(whichOne.equals("quest")){
			// The picture field is a comma-separated list; for example "a.jpg, b.jpg" gives two
			// entries, and each is trimmed before use. An empty field leaves pictures null, so no
			// image views are added.
			if(!StringUtils.isEmpty(orders.quest_comment_picture))
				pictures=orders.quest_comment_picture.split(",");
		}else{
			if(!StringUtils.isEmpty(orders.landlord_comment_picture))
				pictures=orders.landlord_comment_picture.split(",");
		}
		if(pictures!=null){
			for(int i=0;i<pictures.length;i++){
				ImageView imageView=new ImageView(activity);
				imageView.setBackgroundColor(Color.parseColor("#DDDDDD"));
				// The view is added before its layout params are changed, because the grid assigns
				// GridLayout.LayoutParams on add and getLayoutParams would return null before
				// that.
				getGridLayout(pic).addView(imageView);
				// Each thumbnail is a 75dp square with a 5dp right margin, converted to pixels for
				// the current screen density.
				imageView.getLayoutParams().height=DensityUtil.dip2px(75);
				imageView.getLayoutParams().width=DensityUtil.dip2px(75);
				((GridLayout.LayoutParams)imageView.getLayoutParams()).setMargins(0, 0, DensityUtil.dip2px(5), 0);
				// "!comment" is appended to every trimmed picture URL before it is loaded.
				x.image().bind(imageView, pictures[i].trim()+"!comment",Xutils.imageOptions);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Request code 100 is the one used by OnClickListenerWrite, so only a successful
			// return from the write screen triggers a refresh.
			if (requestCode == 100) {
				load();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Opens the write screen for one role; the role given at construction is sent as the
	 * "commnet_type" extra.
	 */
	class OnClickListenerWrite implements View.OnClickListener{
		String commnet_type;
		public OnClickListenerWrite(String commnet_type) {
			this.commnet_type=commnet_type;
		}

		@Override
		public void onClick(View v) {
			Intent it=new Intent(activity,CommentWriteActivity.class);
			it.putExtra("orders_id", orders_id);
			it.putExtra("commnet_type", commnet_type);
			startActivityForResult(it, 100);
		}
	}
	
}
