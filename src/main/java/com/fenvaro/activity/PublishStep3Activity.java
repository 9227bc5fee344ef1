/*
 * Third step of the publishing flow, covering the house pictures. It shows the existing picture
 * URLs and images picked with a multi-image selector in a grid, where each cell can be deleted or
 * marked as the cover. Each cell stores its path or URL in its content description and its cover
 * flag as a Boolean tag, and the save task reads both of these back. On save, a background task
 * uploads local images and joins all pictures into a comma-separated list. It then posts the house
 * and opens PublishStep4Activity. Cancel reopens step 2 with the current house.
 */
package com.fenvaro.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.fenvaro.R;
import com.fenvaro.entity.House;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.ToastUtil;
import com.fenvaro.util.UpYunUtil;
import com.fenvaro.util.Xutils;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PublishStep3Activity extends BaseActivity {

	House house;
	GridLayout imgContainer;
	Button add;
	/**
	 * Local paths picked in the selector; they are passed back as default_list so the selector
	 * reopens with them ticked, and are removed when their cell is deleted.
	 */
	ArrayList<String> selectImgList = new ArrayList<String>();

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_step3);

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Step 2 finished itself after saving, so cancel recreates it with the house
				// rather than only closing this screen.
				Intent it = new Intent(activity, PublishStep2Activity.class);
				it.putExtra("house", GsonUtil.toJson(house));
				startActivity(it);
				finish();
			}
		});

		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("正在保存");
		progressDialog.setMessage("请稍后");

		getButton(R.id.ok).setOnClickListener(new OnClickListenerSave());

		try {
			house = GsonUtil.fromJson(getIntent().getStringExtra("house"),
					House.class);
		} catch (Exception e) {
			LogPrint.printe(e);
		}

		imgContainer = (GridLayout) findViewById(R.id.imgGrid);
		add = getButton(R.id.add);
		add.setOnClickListener(new OnClickListenerAdd());

		load();
	}

	/**
	 * Builds a cell for each comma-separated entry, compared after trimming. For example, picture
	 * "a.jpg, b.jpg" with picture_fm "b.jpg" marks the second cell as the cover. The image is
	 * loaded with "!middle" appended to the URL.
	 */
	public void load() {
		if (house.picture != null) {
			String pictures[] = house.picture.split(",");
			for (int i = 0; i < pictures.length; i++) {
				View view = this.makeView(R.layout.item_publish_step6_activity_img);
				// Every cell gets a tag so the save task's Boolean cast always finds a value.
				view.setTag(false);
				if (pictures[i].trim().equals(house.picture_fm.trim())) {
					view.findViewById(R.id.fm).setVisibility(View.VISIBLE);
					view.findViewById(R.id.set_fm).setVisibility(View.GONE);
					view.setTag(true);
				}
				view.findViewById(R.id.delete).setOnClickListener(
						new OnClickListenerDelete(view));
				view.findViewById(R.id.set_fm).setOnClickListener(
						new OnClickListenerSetFm(view));
				view.setContentDescription(pictures[i]);
				imgContainer.addView(view);
				x.image().bind(
						(ImageView) view.findViewById(R.id.picture),
						pictures[i].trim() + "!middle",
						Xutils.imageOptions);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 50:
				// The selector returns the whole current selection, not only new picks. So every
				// cell whose description lacks "http", meaning a local file, is removed before the
				// result is added again, while remote cells stay. For example, 2 remote and 1
				// local cell plus a result of 2 paths gives 2 remote and 2 local cells.
				selectImgList = data.getStringArrayListExtra("select_result");
				List<View> removeView = new ArrayList<View>();
				for (int i = 0; i < getGridLayout(R.id.imgGrid).getChildCount(); i++) {
					if (!getGridLayout(R.id.imgGrid).getChildAt(i)
							.getContentDescription().toString()
							.contains("http")) {
						removeView.add(getGridLayout(R.id.imgGrid).getChildAt(
								i));
					}
				}
				for (int i = 0; i < removeView.size(); i++) {
					getGridLayout(R.id.imgGrid).removeView(removeView.get(i));
				}
				for (int i = 0; i < selectImgList.size(); i++) {
					View view = makeView(R.layout.item_publish_step6_activity_img);
					x.image().bind(
							(ImageView) view.findViewById(R.id.picture),
							selectImgList.get(i),
							Xutils.imageOptions);
					view.findViewById(R.id.delete).setOnClickListener(
							new OnClickListenerDelete(view));
					view.findViewById(R.id.set_fm).setOnClickListener(
							new OnClickListenerSetFm(view));
					view.setContentDescription(selectImgList.get(i));
					view.setTag(false);
					imgContainer.addView(view);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class OnClickListenerAdd implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
			intent.putExtra("show_camera", true);
			// The limit of 5 applies only to the selector's own list; remote pictures already in
			// the grid are not counted.
			intent.putExtra("max_select_count", 5);
			intent.putExtra("select_count_mode", 1);
			intent.putExtra("default_list", selectImgList);
			// Request code 50 is the one onActivityResult handles.
			startActivityForResult(intent, 50);
		}

	}

	class OnClickListenerSetFm implements View.OnClickListener {

		View img;

		public OnClickListenerSetFm(View img) {
			super();
			this.img = img;
		}

		@Override
		public void onClick(View arg0) {
			// Clears the cover mark on every cell before setting this one, so at most one tag is
			// true.
			for (int i = 0; i < imgContainer.getChildCount(); i++) {
				View view = imgContainer.getChildAt(i);
				view.findViewById(R.id.fm).setVisibility(View.GONE);
				view.findViewById(R.id.set_fm).setVisibility(View.VISIBLE);
				view.setTag(false);
			}
			img.findViewById(R.id.fm).setVisibility(View.VISIBLE);
			img.findViewById(R.id.set_fm).setVisibility(View.GONE);
			img.setTag(true);
		}
	}

	class OnClickListenerDelete implements View.OnClickListener {

		View img;

		public OnClickListenerDelete(View img) {
			super();
			this.img = img;
		}

		@Override
		public void onClick(View arg0) {
			((GridLayout) img.getParent()).removeView(img);
			// Removing by description leaves selectImgList unchanged for remote cells, since only
			// local paths are in it.
			selectImgList.remove(img.getContentDescription().toString());
		}
	}

	/**
	 * Uploads run in doInBackground; publishProgress then moves to onProgressUpdate on the UI
	 * thread, which builds and sends the request.
	 */
	class AsyncTaskPre extends AsyncTask<String, String, String> {

		String[] pictures;
		String picture_fm;

		@Override
		protected String doInBackground(String... arg0) {
			// The array follows grid order, so the saved picture order is the on-screen order.
			pictures = new String[imgContainer.getChildCount()];
			for (int i = 0; i < imgContainer.getChildCount(); i++) {
				if (!imgContainer.getChildAt(i).getContentDescription()
						.toString().contains("http")) {
					// A local file is uploaded with UpYunUtil and its return value takes the
					// path's place; a remote URL is kept as it is.
					pictures[i] = UpYunUtil.upToUpYun(imgContainer.getChildAt(i).getContentDescription()
							.toString(), activity);
				}
				else{
					pictures[i] = imgContainer.getChildAt(i).getContentDescription()
							.toString();
				}
				// the first picture is the cover unless another one is marked
				if (i == 0) {
					picture_fm = pictures[0];
				}
				// A cell with tag true overrides the default cover. For example, with 3 cells and
				// the tag set on index 2, picture_fm is pictures[2].
				if (imgContainer.getChildAt(i).getTag() != null) {
					if ((Boolean) imgContainer.getChildAt(i).getTag()) {
						picture_fm = pictures[i];
					}
				}
			}

			// publishProgress with no values only switches to the UI thread; the task's return
			// value is not used.
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Joins the entries with commas and no spaces, so ["u1","u2","u3"] becomes "u1,u2,u3",
			// the format load splits.
			house.picture="";
			for (int i = 0; i < pictures.length; i++) {
				if(i!=pictures.length-1){
					house.picture = house.picture+pictures[i]+",";
				}else{
					house.picture = house.picture+pictures[i];
				}
			}
			house.picture_fm = picture_fm;

			RequestParams params = new RequestParams(Constants.mainServer
					+ "publishStep3Service");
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
					// Only an "ok" status moves to step 4; the progress dialog is dismissed in
					// onFinished whatever the outcome.
					if (returnInfo.status.equals("ok")) {
						Intent it = new Intent(activity,
								PublishStep4Activity.class);
						it.putExtra("house", GsonUtil.toJson(house));
						startActivity(it);
						finish();
					}
				}
			});
		}

	}

	class OnClickListenerSave implements OnClickListener {

		@Override
		public void onClick(View arg0) {

			// At least one grid cell is required; the dialog shown here is dismissed by the
			// request's onFinished.
			if (imgContainer.getChildCount() == 0) {
				ToastUtil.showShortMsg(activity, "至少上传一张图片");
			} else {
				progressDialog.show();
				// The thread pool executor keeps this task from waiting behind other AsyncTasks on
				// the default serial executor.
				new AsyncTaskPre().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
}
