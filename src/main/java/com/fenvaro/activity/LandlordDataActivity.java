/*
 * Loads, shows and saves a landlord's profile form. On create, AsyncTaskPre fetches the language
 * and landlord-identity dictionaries and the user's data from the server in the background. Its
 * onProgressUpdate then fills the form on the UI thread. The pickers and onActivityResult keep the
 * chosen dictionary ids and image paths in view tags. The save listener reads those tags, checks
 * them and copies the form into the logged-in User. AsyncTaskSave uploads local images and then
 * posts the whole user to saveLandlordData, closing the page on an "ok" reply.
 */
package com.fenvaro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.fenvaro.R;
import com.fenvaro.entity.Dict;
import com.fenvaro.entity.User;
import com.fenvaro.util.BitmapUtil;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.SDCard;
import com.fenvaro.util.StringUtils;
import com.fenvaro.util.ToastUtil;
import com.fenvaro.util.UpYunUtil;

import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LandlordDataActivity extends BaseActivity {

    /**
     * Stays null until AsyncTaskPre gets an "ok" reply. The language dialog and getLanguage index
     * this list, so its order also fixes the positions in selects.
     */
    public List<Dict> dict_language;
    public List<Dict> dict_landlord_identity;
    /**
     * Built once in onCreate and reused for every save. It is shown just before AsyncTaskSave
     * starts and dismissed in that task's request callback.
     */
    ProgressDialog progressDialog;
    /**
     * The "from" intent extra. When it equals "add_new_house", a successful save opens
     * PublishStep1Activity before this page closes.
     */
    String from;
    /**
     * Tick state for each entry of dict_language. It is rebuilt every time the language dialog
     * opens, and the dialog's OK button reads it.
     */
    boolean[] selects;
    /**
     * Set from LoginUtil.getLoginUser() in the save listener after validation passes, then filled
     * from the form and read by AsyncTaskSave.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landlord_data);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The header picker uses request code 20 and the passport picker uses 50. Both results
        // come back through onActivityResult.
        getImageView(R.id.upload_header).setOnClickListener(new OnClickListenerHeader());
        getImageView(R.id.upload_passport).setOnClickListener(new OnClickListenerPassport());

        getTextView(R.id.language).setOnClickListener(new OnClickListenerLanguage());
        getTextView(R.id.landlord_identity).setOnClickListener(new OnClickListenerIdentity());

        getButton(R.id.save).setOnClickListener(new OnClickListenerSave());

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在保存");
        progressDialog.setMessage("请稍后");

        // May be null when the page is opened without the extra; the save callback checks for null
        // before comparing.
        from = getIntent().getStringExtra("from");

        // THREAD_POOL_EXECUTOR runs the load in parallel instead of waiting behind other tasks on
        // the default serial executor.
        new AsyncTaskPre().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs three blocking server calls off the UI thread, then hands their replies to
     * onProgressUpdate so the views are only touched on the UI thread.
     */
    class AsyncTaskPre extends AsyncTask<String, String, String> {

        /**
         * Written in doInBackground and read in onProgressUpdate; publishProgress passes no
         * values, so these fields carry the replies.
         */
        ReturnInfo languageInfo;
        ReturnInfo identityInfo;
        ReturnInfo userInfo;

        @Override
        protected String doInBackground(String... params) {
            try {
                //获取字典内容

                RequestParams r = new RequestParams(Constants.mainServer + "getDictService");
                // The two dictionary requests use the same endpoint and differ only in dictName.
                // Each postSync blocks until its reply arrives, so the three calls run strictly
                // one after another.
                r.addBodyParameter("dictName", "dict_language");
                String result = x.http().postSync(r, String.class);
                languageInfo = ReturnInfo.getReturn(result);

                r = new RequestParams(Constants.mainServer + "getDictService");
                r.addBodyParameter("dictName", "dict_landlord_identity");
                result = x.http().postSync(r, String.class);
                identityInfo = ReturnInfo.getReturn(result);

                //获取房主详细信息
                r = new RequestParams(Constants.mainServer + "getUserData");
                // Needs a logged-in user; if getLoginUser() returns null, this throws and the
                // catch below shows the load-failure toast.
                r.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
                r.addBodyParameter("token", LoginUtil.getLoginUser().token);
                result = x.http().postSync(r, String.class);
                userInfo = ReturnInfo.getReturn(result);

                // The results are applied in onProgressUpdate so the views are touched on the UI
                // thread. If any request throws, this is skipped, the form stays empty and a toast
                // says so.
                publishProgress();

            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // The toast is posted to the UI thread because this catch runs on the background
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortMsg(activity, "加载失败");
                    }
                });
            }

            // Nothing is returned and onPostExecute is not overridden, so all result handling
            // happens in onProgressUpdate.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                // A null reply or status throws here, and the catch at the end only logs it, so
                // every step after the failing one is left undone.
                if (languageInfo.status.equals("ok")) {//字典设置
                    // The anonymous TypeToken keeps the generic List<Dict> type so Gson can build
                    // Dict elements instead of plain maps.
                    dict_language = GsonUtil.fromJson(languageInfo.info, new TypeToken<List<Dict>>() {
                    }.getType());
                }
                if (identityInfo.status.equals("ok")) {//字典设置
                    dict_landlord_identity = GsonUtil.fromJson(identityInfo.info, new TypeToken<List<Dict>>() {
                    }.getType());
                }


                if (userInfo.status.equals("ok")) {//房主内容设置
                    // The fresh user is stored first, and every field below is read back through
                    // getLoginUser(), so the form shows the server copy.
                    LoginUtil.saveLoginUser(GsonUtil.fromJson(userInfo.info, User.class));

                    getEditText(R.id.nick_name).setText(LoginUtil.getLoginUser().nick_name);
                    getEditText(R.id.true_name).setText(LoginUtil.getLoginUser().true_name);
                    getEditText(R.id.id_card).setText(LoginUtil.getLoginUser().id_card);
                    getEditText(R.id.email).setText(LoginUtil.getLoginUser().email);
                    getEditText(R.id.phone).setText(LoginUtil.getLoginUser().phone);


                    // The literal comes first, so a null login_type takes the else branch: email
                    // editable, phone locked.
                    if ("邮箱".equals(LoginUtil.getLoginUser().login_type)) {
                        getEditText(R.id.email).setEnabled(false);
                        getEditText(R.id.phone).setEnabled(true);
                    } else {
                        getEditText(R.id.email).setEnabled(true);
                        getEditText(R.id.phone).setEnabled(false);
                    }

                    getEditText(R.id.qq).setText(LoginUtil.getLoginUser().qq);//QQ
                    getEditText(R.id.weixin).setText(LoginUtil.getLoginUser().weixin);//微信

                    getEditText(R.id.birthplace).setText(LoginUtil.getLoginUser().birthplace);//祖籍
                    getEditText(R.id.live_year).setText(LoginUtil.getLoginUser().live_year);//居住年限

                    getEditText(R.id.descr).setText(LoginUtil.getLoginUser().descr);

                    // getLanguage indexes dict_language directly and would throw if it were null.
                    // The tag keeps the raw comma-joined id string that save sends back.
                    if (dict_language != null) {
                        getTextView(R.id.language).setText(getLanguage(LoginUtil.getLoginUser().language_id));//语言
                        getTextView(R.id.language).setTag(LoginUtil.getLoginUser().language_id);
                    }

                    // Same guard for getIdentity. The tag holds the single identity id that save
                    // requires to be non-null.
                    if (dict_landlord_identity != null) {
                        getTextView(R.id.landlord_identity).setText(getIdentity(LoginUtil.getLoginUser().landlord_identity_id));
                        getTextView(R.id.landlord_identity).setTag(LoginUtil.getLoginUser().landlord_identity_id);
                    }

                    // Sex 0, which a missing value also reads as, maps to woman. Any other value shows man.
                    if (LoginUtil.getLoginUser().sex == 0) {
                        getRadioButton(R.id.woman).setChecked(true);
                    } else {
                        getRadioButton(R.id.man).setChecked(true);
                    }

                    // The "!middle" suffix is added only to the address given to the image loader.
                    // The tags below keep the bare value, which AsyncTaskSave checks for "http" to
                    // decide whether to upload.
                    x.image().bind(getImageView(R.id.upload_header), LoginUtil.getLoginUser().header + "!middle");
                    x.image().bind(getImageView(R.id.upload_passport), LoginUtil.getLoginUser().passport + "!middle");

                    getImageView(R.id.upload_header).setTag(LoginUtil.getLoginUser().header);
                    getImageView(R.id.upload_passport).setTag(LoginUtil.getLoginUser().passport);


                    // This block runs after the earlier one and sets the same final state: for an
                    // "邮箱" login, email is locked and phone is editable, otherwise the reverse.
                    if ("邮箱".equals(LoginUtil.getLoginUser().login_type)) {
                        getEditText(R.id.email).setEnabled(false);
                        getEditText(R.id.phone).setEnabled(true);
                    } else {
                        getEditText(R.id.email).setEnabled(true);
                        getEditText(R.id.phone).setEnabled(false);
                    }
                }

            } catch (Exception e) {
                LogPrint.printe(e);
            }
        }
    }

    /**
     * Opens the image selector for one picture with the camera allowed. Its result (code 20) is
     * passed to BitmapUtil.startPhotoZoom, not used directly.
     */
    class OnClickListenerHeader implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", true);
            intent.putExtra("max_select_count", 1);
            intent.putExtra("select_count_mode", 0);
            startActivityForResult(intent, 20);
        }
    }

    /**
     * Shows a multi-choice dialog of every language and writes the ticked names and ids into the
     * language view.
     */
    class OnClickListenerLanguage implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // dict_language stays null until AsyncTaskPre has loaded it; a tap before that does nothing.
            if (dict_language == null) {
                return;
            }
            String[] items = new String[dict_language.size()];
            for (int i = 0; i < dict_language.size(); i++) {
                items[i] = dict_language.get(i).name;
            }

            // Initial ticks come from the stored user's language_id, not from the view tag. Picks
            // confirmed earlier but not yet saved are therefore not pre-ticked when the dialog
            // reopens.
            selects = new boolean[dict_language.size()];
            for (int i = 0; i < dict_language.size(); i++) {
                if (StringUtils.containsId(LoginUtil.getLoginUser().language_id, dict_language.get(i).id)) {
                    selects[i] = true;
                } else {
                    selects[i] = false;
                }

            }
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle("请选择语言")
                    .setMultiChoiceItems(items, selects, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // Keeps selects in step with the dialog, since the OK button reads
                            // this array rather than the dialog's own state.
                            selects[which] = isChecked;
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Builds comma-joined ids for the tag and names for display, then
                            // drops the trailing comma. For example, ticking ids "1" and "3" gives
                            // the tag "1,3". With nothing ticked both are "", and save rejects the
                            // empty tag as it does a null one.
                            String lang = "";
                            String langStr = "";
                            for (int i = 0; i < selects.length; i++) {
                                if (selects[i]) {
                                    lang += dict_language.get(i).id + ",";
                                    langStr += dict_language.get(i).name + ",";
                                }
                            }
                            if (!lang.equals("")) {
                                lang = lang.substring(0, lang.length() - 1);
                            }
                            if (!langStr.equals("")) {
                                langStr = langStr.substring(0, langStr.length() - 1);
                            }
                            getTextView(R.id.language).setText(langStr);
                            getTextView(R.id.language).setTag(lang);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Single-choice identity dialog. items is a field so the item listener can read the name at
     * the tapped index.
     */
    class OnClickListenerIdentity implements View.OnClickListener {

        String[] items;

        @Override
        public void onClick(View v) {
            if (dict_landlord_identity == null) {
                return;
            }
            items = new String[dict_landlord_identity.size()];
            for (int i = 0; i < dict_landlord_identity.size(); i++) {
                items[i] = dict_landlord_identity.get(i).name;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle("请选择身份");
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String type = items[which].toString();
                    getTextView(R.id.landlord_identity).setText(type);
                    // The name and the id come from the same index, so the text and the tag stay
                    // matched.
                    getTextView(R.id.landlord_identity).setTag(dict_landlord_identity.get(which).id);
                }
            });
            builder.show();


        }
    }

    /**
     * Passport picker, code 50. Unlike the header, the chosen path is shown and tagged directly,
     * without cropping.
     */
    class OnClickListenerPassport implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", true);
            intent.putExtra("max_select_count", 1);
            intent.putExtra("select_count_mode", 0);
            activity.startActivityForResult(intent, 50);
        }
    }

    /**
     * Checks fields in a fixed order and toasts only the first missing one. An empty language tag
     * or an empty header tag fails. The identity and passport tags fail only when null.
     */
    class OnClickListenerSave implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (getEditText(R.id.nick_name).getText().toString().equals("")) {
                ToastUtil.showShortMsg(activity, "昵称为空");
            } else if (getEditText(R.id.email).getText().toString().equals("")) {
                ToastUtil.showShortMsg(activity, "邮箱为空");
            } else if (getTextView(R.id.language).getTag() == null || getTextView(R.id.language).getTag().equals("")) {
                ToastUtil.showShortMsg(activity, "语言为空");
            } else if (getEditText(R.id.birthplace).getText().toString().equals("")) {
                ToastUtil.showShortMsg(activity, "祖籍为空");
            } else if (getEditText(R.id.live_year).getText().toString().equals("")) {
                ToastUtil.showShortMsg(activity, "居住年限为空");
            } else if (getTextView(R.id.landlord_identity).getTag() == null) {
                ToastUtil.showShortMsg(activity, "语身份为空");
            } else if (getImageView(R.id.upload_header).getTag() == null || getImageView(R.id.upload_header).getTag().equals("")) {
                ToastUtil.showShortMsg(activity, "头像为空");
            } else if (getImageView(R.id.upload_passport).getTag() == null) {
                ToastUtil.showShortMsg(activity, "证件为空");
            } else {
                // Every edited field is written into this object before the task starts, so
                // AsyncTaskSave serializes the form as it was at tap time.
                user = LoginUtil.getLoginUser();

                user.nick_name = getEditText(R.id.nick_name).getText().toString();
                user.true_name = getEditText(R.id.true_name).getText().toString();
                user.id_card = getEditText(R.id.id_card).getText().toString();

                user.email = getEditText(R.id.email).getText().toString();
                user.phone = getEditText(R.id.phone).getText().toString();

                user.qq = getEditText(R.id.qq).getText().toString();//QQ
                user.weixin = getEditText(R.id.weixin).getText().toString();//微信

                // Mirrors the load rule: woman gives 0 and anything else gives 1.
                if (getRadioButton(R.id.woman).isChecked()) {//性别
                    user.sex = 0;
                } else {
                    user.sex = 1;
                }

                // The comma-joined id string from the language dialog or the load, for example
                // "1,3".
                user.language_id = getTextView(R.id.language).getTag().toString();

                user.birthplace = getEditText(R.id.birthplace).getText().toString();
                user.live_year = getEditText(R.id.live_year).getText().toString();

                user.landlord_identity_id = getTextView(R.id.landlord_identity).getTag().toString();//身份

                user.descr = getEditText(R.id.descr).getText().toString();


                progressDialog.show();

                // Fallback order for the display name is nick name, then true name, then login
                // name. For example, nick "Bo" with true name "Li" gives "Bo".
                if (user.nick_name != null && !user.nick_name.equals("")) {
                    user.show_name_all = user.nick_name;
                } else if (user.true_name != null && !user.true_name.equals("")) {
                    user.show_name_all = user.true_name;
                } else {
                    user.show_name_all = user.login_name;
                }

                // show_name is the copy of show_name_all produced by StringUtils.limitString with
                // a limit of 8.
                user.show_name = StringUtils.limitString(8, user.show_name_all);

                new AsyncTaskSave().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Uploads any locally picked images in the background, then posts the user from the UI thread
     * via onProgressUpdate.
     */
    class AsyncTaskSave extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            //头像和证件上传提交
            if (!getImageView(R.id.upload_header).getTag().toString().contains("http")) {
                user.header = UpYunUtil.upToUpYun(getImageView(R.id.upload_header).getTag().toString(), activity);
            }
            if (!getImageView(R.id.upload_passport).getTag().toString().contains("http")) {
                user.passport = UpYunUtil.upToUpYun(getImageView(R.id.upload_passport).getTag().toString(), activity);
            }

            // Moves to the UI thread, where the asynchronous post is started and its callbacks
            // run.
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            RequestParams r = new RequestParams(Constants.mainServer + "saveLandlordData");
            // The whole user goes as JSON in userStr. The id and token are read again from the
            // stored login user.
            r.addBodyParameter("userStr", GsonUtil.toJson(user));
            r.addBodyParameter("user_id", LoginUtil.getLoginUser().id);
            r.addBodyParameter("token", LoginUtil.getLoginUser().token);
            x.http().post(r, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ReturnInfo returnInfo = ReturnInfo.getReturn(result);
                    // Only an "ok" reply stores the edited user locally and closes the page. Any
                    // other status leaves the form open with no message.
                    if (returnInfo.status.equals("ok")) {
                        LoginUtil.saveLoginUser(user);
                        // from.equals is reached only when from is non-null, so a page opened
                        // without the extra just finishes.
                        if (from != null && from.equals("add_new_house")) {
                            Intent it = new Intent(activity, PublishStep1Activity.class);
                            startActivity(it);
                        }
                        finish();

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.showShortMsg(activity, "保存失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel alike, so the dialog shown before the
                    // save always closes. On a non-"ok" status or an error the page stays open; an
                    // error shows 保存失败.
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Turns a comma-joined id string into display names. For example, with ids 1, 2 and 3 named A,
     * B and C, the input "1,3" gives "A，C". Requires dict_language to be loaded.
     */
    public String getLanguage(String language_id) {
        String language = "";
        for (int i = 0; i < dict_language.size(); i++) {
            // Matching is by whole id in the comma-joined id string. Names are joined with a
            // full-width comma, then the last one is removed. A null language_id matches nothing.
            if (StringUtils.containsId(language_id, dict_language.get(i).id)) {
                language += dict_language.get(i).name + "，";
            }
        }
        if (!language.equals("")) {
            // Strips the single trailing full-width comma. With no match, language stays "" and is
            // returned as is.
            language = language.substring(0, language.length() - 1);
        }
        return language;
    }

    /**
     * Returns the name of the first entry whose id equals the argument exactly, or "" when none
     * does. A null argument matches nothing.
     */
    public String getIdentity(String landlord_identity_id) {
        for (int i = 0; i < dict_landlord_identity.size(); i++) {
            if (dict_landlord_identity.get(i).id.equals(landlord_identity_id)) {
                return dict_landlord_identity.get(i).name;
            }
        }
        return "";
    }

    /**
     * Code 20 sends the picked header to cropping, code 30 stores the cropped header bitmap, and
     * code 50 stores the passport path. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            if (requestCode == 20) {
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                // The selector was opened with max_select_count 1, so only the first entry of
                // select_result is used.
                String imagePath = mSelectPath.get(0);
                BitmapUtil.startPhotoZoom(imagePath, activity);
            }
            if (requestCode == 30) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    // The cropped bitmap is written to header.jpg under the camera path. The path
                    // returned is both shown and tagged, so save uploads it because it has no
                    // "http".
                    String path = BitmapUtil.saveBitmapAsHead(photo, SDCard.getCameraPath(activity) + "/" + "header.jpg");
                    x.image().bind((ImageView) findViewById(R.id.upload_header), path);
                    getImageView(R.id.upload_header).setTag(path);
                }
            }
            if (requestCode == 50) {
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                String imagePath = mSelectPath.get(0);
                x.image().bind((ImageView) findViewById(R.id.upload_passport), imagePath);
                getImageView(R.id.upload_passport).setTag(imagePath);
            }
        }
        // Called for every result, after this page's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
