/*
 * Collects comment text, a star rating and up to five pictures for one order, then submits them.
 * Pictures come from MultiImageSelectorActivity under request code 50; each selected path becomes
 * a child view of imgGrid with the path stored as its content description. On send, AsyncTaskSave
 * uploads every picture view through UpYunUtil off the main thread and joins the returned values
 * with commas. It then posts the comment from onProgressUpdate on the main thread. A reply with
 * status "ok" sets RESULT_OK and closes the screen, so the calling screen can reload.
 */
package com.fenvaro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.fenvaro.R;
import com.fenvaro.util.Constants;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.ToastUtil;
import com.fenvaro.util.UpYunUtil;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommentWriteActivity extends BaseActivity{

	String orders_id;
	/**
	 * Role passed in by the caller and sent back to the server unchanged.
	 */
	String commnet_type;
	String items[]={"拍照上传","相册选取"};
	/**
	 * The current selection is passed back to the selector as default_list, so reopening it shows
	 * these paths as already chosen.
	 */
	ArrayList<String> selectImgList=new ArrayList<String>();
	RatingBar ratingBar;
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_write);
		progressDialog=new ProgressDialog(activity);
		progressDialog.setTitle("正在提交");
		progressDialog.setMessage("请稍后");
		//返回
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ratingBar=(RatingBar) findViewById(R.id.ratingBar);
		orders_id=getIntent().getStringExtra("orders_id");
		commnet_type=getIntent().getStringExtra("commnet_type");
		getButton(R.id.addimg).setOnClickListener(new OnClickListenerAddImg());
		getButton(R.id.send).setOnClickListener(new OnClickListenerSend());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 50) {
				selectImgList=data.getStringArrayListExtra("select_result");
				List<View> removeView=new ArrayList<View>();
				// The last child of imgGrid is never treated as a picture, so loops stop one short
				// of the child count.
				for(int i=0;i<getGridLayout(R.id.imgGrid).getChildCount()-1;i++){
					// Views whose description contains "http" are kept, and local picks are
					// replaced by the new selection. Removal is done in a second loop, because
					// removing while stepping by index would shift the later children.
					if(!getGridLayout(R.id.imgGrid).getChildAt(i).getContentDescription().toString().contains("http")){
						removeView.add(getGridLayout(R.id.imgGrid).getChildAt(i));
					}
				}
				for(int i=0;i<removeView.size();i++){
					getGridLayout(R.id.imgGrid).removeView(removeView.get(i));
				}
				for(int i=0;i<selectImgList.size();i++){
					final LinearLayout view=(LinearLayout)makeView(R.layout.item_publish_step6_activity_img);
					view.setContentDescription(selectImgList.get(i));
					view.findViewById(R.id.set_fm).setVisibility(View.GONE);
					// Delete removes only the view from the grid; selectImgList still holds the
					// path.
					view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getGridLayout(R.id.imgGrid).removeView(view);
						}
					});
					// Each new view is inserted at index 0, so it sits ahead of the trailing
					// child; a selection [a, b, c] ends up shown as c, b, a.
					getGridLayout(R.id.imgGrid).addView(view,0);
					x.image().bind((ImageView)view.findViewById(R.id.picture),selectImgList.get(i));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	class OnClickListenerAddImg implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
			// 是否显示调用相机拍照
			intent.putExtra("show_camera", true);
			// 最大图片选择数量
			intent.putExtra("max_select_count", 5);
			// 设置模式
			intent.putExtra("select_count_mode", 1);
			// 默认选择
			intent.putExtra("default_list", selectImgList);
			startActivityForResult(intent, 50);
		}
	}
	
	class OnClickListenerSend implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Only an exactly empty text is rejected; text made only of spaces is sent.
			if(getEditText(R.id.commnet).getText().toString().equals("")){
				ToastUtil.showShortMsg(activity,"评论为空");
			}else{
				progressDialog.show();
				// The task runs on the thread pool executor instead of the default serial one, so
				// it does not wait behind other AsyncTasks.
				new AsyncTaskSave().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	class AsyncTaskSave extends AsyncTask<String, String, String>{
		/**
		 * Accumulates the upload results as a comma-separated string.
		 */
		String picture="";
		@Override
		protected String doInBackground(String... arg0) {
			//发一个消息后才加载完成
			for(int i=0;i<getGridLayout(R.id.imgGrid).getChildCount()-1;i++){
				// Index childCount-2 is the final picture and gets no trailing comma. With two
				// pictures plus the trailing child, the result is "r0,r1". With no pictures the
				// loop does not run and the string stays empty.
				if(i!=getGridLayout(R.id.imgGrid).getChildCount()-2){
					picture+=UpYunUtil.upToUpYun(getGridLayout(R.id.imgGrid).getChildAt(i).getContentDescription().toString(),activity)+",";
				}else{
					picture+=UpYunUtil.upToUpYun(getGridLayout(R.id.imgGrid).getChildAt(i).getContentDescription().toString(),activity);
				}
			}
			// publishProgress hands control to onProgressUpdate on the main thread, where the text
			// field and rating are read and the request is sent.
			publishProgress();
			return null;
		}
		@Override
		protected void onProgressUpdate(String... values) {
			RequestParams params=new RequestParams(Constants.mainServer+"sendCommentSerivce");
			params.addBodyParameter("orders_id", orders_id);
			params.addBodyParameter("content", getEditText(R.id.commnet).getText().toString());
			params.addBodyParameter("picture", picture);
			// The rating is truncated to an int, so 3.5 stars is sent as 3.
			params.addBodyParameter("point", String.valueOf((int) ratingBar.getRating()));
			params.addBodyParameter("commnet_type", commnet_type);
			params.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
			params.addBodyParameter("token", LoginUtil.getLoginUser().token);
			x.http().post(params,new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
				}

				@Override
				public void onFinished() {
					// The dialog is dismissed after both success and failure.
					progressDialog.dismiss();
				}

				@Override
				public void onSuccess(String result) {
					ReturnInfo returnInfo=ReturnInfo.getReturn(result);
					// Only an "ok" status returns RESULT_OK and closes the screen; any other
					// status leaves the user here with the input kept.
					if(returnInfo.status.equals("ok")){
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
			});
		}
	}
	
}
