/*
 * Runs Robolectric tests of the account flows: register, log in, reset password, log out, mode
 * switching, the about screen, profile editing and avatar upload. Each test drives real activities
 * through their views, using helpers inherited from AppTest and a test server (server). It waits
 * for asynchronous replies, then checks both the locally stored login user and the server's own
 * record. tap, confirm and sendCode wrap the view clicks, dialog answers and main-looper idling
 * that several tests repeat.
 */
package com.fenvaro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvaro.activity.AbortActivity;
import com.fenvaro.activity.FindActivity;
import com.fenvaro.activity.LoginActivity;
import com.fenvaro.activity.MainActivity;
import com.fenvaro.activity.QuestDataActivity;
import com.fenvaro.activity.RegistActivity;
import com.fenvaro.entity.SetMap;
import com.fenvaro.entity.User;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.SDCard;
import com.fenvaro.util.Xutils;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, reset password, log out, switch mode, about, guest profile and avatar. */
public class AccountsTest extends AppTest {

    /**
     * Tab labels as AppStartTest.tabs returns them, joined by single spaces, for guest and
     * landlord mode.
     */
    static final String GUEST_TABS = "首页 消息 订单 我的";
    static final String LANDLORD_TABS = "房源 消息 订单 我的";

    /** Clicks a view inside one page: both "me" pages hold the same ids. */
    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Runs the work the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String alertText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no dialog has been shown, so waitFor can poll without a
        // null check.
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** Answers the confirm dialog that shows message with its positive button. */
    static void confirm(String message) {
        // Checks the message first, so the click is made on the expected dialog.
        assertEquals(message, alertText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a code from a register or reset screen and types the one the stand-in's console shows. */
    static void sendCode(Activity a, String loginName) {
        type(a, R.id.login_name, loginName);
        click(a, R.id.sendCode);
        // The countdown text on the button shows that the server accepted the request.
        waitFor(() -> text(a, R.id.sendCode).equals("已发送(60)"));
        // Types the code the server recorded for this login name.
        type(a, R.id.code, server.codes.get(loginName));
    }

    static LoginActivity submitLogin(String loginName, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_name, loginName);
        type(login, R.id.login_pass, password);
        click(login, R.id.submit);
        return login;
    }

    static String appType() throws Exception {
        // The app mode is a local database row keyed "AppType", holding "quest" or "landlord".
        return Xutils.db.findById(SetMap.class, "AppType").value;
    }

    @Test
    public void registerWithCodeStoresUserAndRegistersPush() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.regist);
        RegistActivity regist = follow(login, RegistActivity.class);
        click(regist, R.id.phone_type);
        // Picks the second entry of the phone-type list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("美国 001", text(regist, R.id.phone_type));
        sendCode(regist, "2135550100");
        type(regist, R.id.login_pass, "pw1");
        click(regist, R.id.submit);
        // The registration screen finishes only on success.
        waitFor(regist::isFinishing);
        assertEquals("注册成功", lastToast());
        User user = LoginUtil.getLoginUser();
        assertEquals("2135550100", user.login_name);
        assertEquals("美国 001", user.login_type);
        assertNotNull(user.token);
        // Registration sets the push alias to the new user's id.
        assertEquals(user.id, MiPushClient.alias);
        // the account's own number is held by the server: the profile shows it locked
        QuestDataActivity data = open(QuestDataActivity.class);
        waitFor(() -> text(data, R.id.phone).equals("2135550100"));
        assertFalse(data.findViewById(R.id.phone).isEnabled());
    }

    @Test
    public void registerRefusesWrongCodeAndTakenName() {
        // Registers the name first, so the later submit collides with it.
        signUp("taken@example.com");
        RegistActivity regist = open(RegistActivity.class);
        sendCode(regist, "other@example.com");
        // Appending a digit makes the code wrong while everything else stays valid.
        type(regist, R.id.code, server.codes.get("other@example.com") + "1");
        type(regist, R.id.login_pass, "pw1");
        click(regist, R.id.submit);
        waitFor(() -> alertText().equals("验证码错误"));

        // The same screen is reused with the already registered name.
        type(regist, R.id.login_name, "taken@example.com");
        click(regist, R.id.submit);
        waitFor(() -> alertText().equals("该登录名已注册"));
        assertFalse(regist.isFinishing());
        // Neither refusal stores a login user.
        assertNull(LoginUtil.getLoginUser());
    }

    @Test
    public void logInNeedsTheRightPassword() {
        User user = signUp("guest@example.com");
        // signUp's account uses the password "secret", so this attempt must fail.
        LoginActivity wrong = submitLogin("guest@example.com", "wrong");
        // A failed login leaves the screen open and shows only a toast.
        waitFor(() -> "登录失败，请检查".equals(lastToast()));
        assertFalse(wrong.isFinishing());
        assertNull(LoginUtil.getLoginUser());

        LoginActivity right = submitLogin("guest@example.com", "secret");
        waitFor(right::isFinishing);
        assertEquals(user.id, LoginUtil.getLoginUser().id);
        // The stored user matches the id and token from sign-up.
        assertEquals(user.token, LoginUtil.getLoginUser().token);
    }

    @Test
    public void emptyLoginFieldIsRefusedBeforeAnyRequest() {
        LoginActivity login = submitLogin("", "secret");
        // The empty name is refused by a local alert, with no server call.
        assertEquals("登录名未填写", alertText());
        type(login, R.id.login_name, "guest@example.com");
        type(login, R.id.login_pass, "");
        click(login, R.id.submit);
        assertEquals("密码未填写", alertText());
        // Lets queued work run first, so a request from either click would have had time to show
        // its dialog.
        settle();
        // the progress dialog opens right before the request
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog);
        }
        assertFalse(login.isFinishing());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        signUp("reset@example.com");
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.find);
        FindActivity find = follow(login, FindActivity.class);
        sendCode(find, "reset@example.com");
        type(find, R.id.login_pass, "newpass");
        click(find, R.id.submit);
        waitFor(find::isFinishing);

        LoginActivity again = submitLogin("reset@example.com", "newpass");
        waitFor(again::isFinishing);
        assertEquals("reset@example.com", LoginUtil.getLoginUser().login_name);
        // Asks the server directly: the old password is now refused.
        assertEquals("error", call("loginService", "login_name", "reset@example.com", "login_pass", "secret").status);
    }

    @Test
    public void codeAndResetRequestsTellWhenOffline() {
        // Every request fails from here on, including the ones started below.
        offline();
        RegistActivity regist = open(RegistActivity.class);
        type(regist, R.id.login_name, "new@example.com");
        click(regist, R.id.sendCode);
        waitFor(() -> "发送失败".equals(lastToast()));
        FindActivity find = open(FindActivity.class);
        type(find, R.id.login_name, "reset@example.com");
        type(find, R.id.login_pass, "newpass");
        // The code is typed by hand because none can be sent while offline.
        type(find, R.id.code, "123456");
        click(find, R.id.submit);
        waitFor(() -> "提交失败".equals(lastToast()));
        assertFalse(find.isFinishing());
        // Sending a code from the reset screen fails the same way.
        click(find, R.id.sendCode);
        waitFor(() -> "发送失败".equals(lastToast()));
    }

    @Test
    public void logOutFromEitherMePageShowsGuestHome() throws Exception {
        logIn("out1@example.com");
        // Opens the main screen in landlord mode.
        MainActivity main = landlordTabs();
        click(main, R.id.landlordMePageBtn);
        tap(main.landlordMePage, R.id.loginOut);
        confirm("确认注销?");
        // Logging out clears the user, returns to guest mode and shows the home page.
        assertNull(LoginUtil.getLoginUser());
        assertEquals("quest", appType());
        assertEquals(GUEST_TABS, AppStartTest.tabs(main));
        assertEquals(View.VISIBLE, main.mainPage.getVisibility());

        // Reuses the same activity to log out from the guest "me" page as well.
        logIn("out2@example.com");
        click(main, R.id.questMePageBtn);
        assertEquals(View.VISIBLE, main.questMePage.getVisibility());
        tap(main.questMePage, R.id.loginOut);
        confirm("确认注销?");
        assertNull(LoginUtil.getLoginUser());
        assertEquals(GUEST_TABS, AppStartTest.tabs(main));
        assertEquals(View.VISIBLE, main.mainPage.getVisibility());
    }

    @Test
    public void switchToLandlordAndBack() throws Exception {
        logIn("switch@example.com");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.questMePageBtn);
        tap(main.questMePage, R.id.changeType);
        // Confirming the switch changes the stored mode and the tabs in place.
        confirm("确认切换为房东版?");
        assertEquals("landlord", appType());
        assertEquals(LANDLORD_TABS, AppStartTest.tabs(main));
        assertEquals(View.VISIBLE, main.landlordMePage.getVisibility());

        tap(main.landlordMePage, R.id.changeType);
        confirm("确认切换为房客版?");
        assertEquals("quest", appType());
        assertEquals(GUEST_TABS, AppStartTest.tabs(main));
        assertEquals(View.VISIBLE, main.questMePage.getVisibility());
    }

    @Test
    public void aboutOpensFromBothMePages() throws Exception {
        logIn("about@example.com");
        MainActivity guest = open(MainActivity.class);
        tap(guest.questMePage, R.id.abort);
        AbortActivity about = follow(guest, AbortActivity.class);
        // The about screen's version and contact fields are checked against fixed values.
        assertEquals("版本：1.0", text(about, R.id.version));
        assertEquals(Constants.managerPhone, text(about, R.id.phone));
        assertEquals(Constants.managerEmail, text(about, R.id.email));

        MainActivity landlord = landlordTabs();
        tap(landlord.landlordMePage, R.id.abort);
        // The landlord "me" page uses the same id and reaches the same screen.
        follow(landlord, AbortActivity.class);
    }

    @Test
    public void guestProfileLoadsAndSaves() {
        User user = logIn("profile@example.com");
        // Sets qq only on the server, so the field can only be filled by the profile fetch.
        server.table("users").get(user.id).addProperty("qq", "10001");
        // The controller is kept so pause and resume can later refresh the "me" page.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.questMePage, R.id.quest_data);
        QuestDataActivity data = follow(main, QuestDataActivity.class);
        waitFor(() -> text(data, R.id.qq).equals("10001"));
        assertEquals("profile@example.com", text(data, R.id.email));
        // The email, being the login name, cannot be edited.
        assertFalse(data.findViewById(R.id.email).isEnabled());
        type(data, R.id.nick_name, "小王");
        type(data, R.id.phone, "5550100");
        // The man option is stored as sex 1.
        click(data, R.id.man);
        click(data, R.id.save);
        waitFor(data::isFinishing);

        User saved = LoginUtil.getLoginUser();
        assertEquals("小王", saved.nick_name);
        assertEquals("5550100", saved.phone);
        assertEquals(1, saved.sex);
        // qq survives the save even though it was never typed.
        assertEquals("10001", saved.qq);
        controller.pause().resume();
        // After resume, the "me" page shows the new nick name.
        assertEquals("小王", ((TextView) main.questMePage.findViewById(R.id.name)).getText().toString());
        User onServer = GsonUtil.fromJson(call("getUserData", "user_id", user.id, "token", user.token).info, User.class);
        // The server's record carries the new name in show_name_all.
        assertEquals("小王", onServer.show_name_all);
        assertEquals("profile@example.com", onServer.login_name);
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndKept() throws Exception {
        User user = logIn("avatar@example.com");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.landlordMePage, R.id.header);
        // Both "me" pages start the picker with request code 20; this consumes the landlord page's
        // request.
        assertEquals(20, shadowOf(main).getNextStartedActivityForResult().requestCode);
        tap(main.questMePage, R.id.header);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(20, picker.requestCode);

        // the picker returns the path of a picture on disk; MainActivity hands it to the cropper
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 300x300 JPEG, so the returned path points at an existing file.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // Cropping is requested with code 30 on the picked file's path.
        assertEquals(30, crop.requestCode);
        assertEquals(photo.getPath(), crop.intent.getData().getPath());

        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        waitFor(() -> "头像上传成功".equals(lastToast()));
        String url = LoginUtil.getLoginUser().header;
        // The stored header is a URL under the server's image/ path.
        assertTrue(url, url.startsWith(server.url() + "image/"));
        try (InputStream in = new URL(url + "!middle").openStream()) {
            // The bytes served for the "!middle" URL must equal the header.jpg the app wrote to
            // its camera folder.
            assertArrayEquals(Files.readAllBytes(new File(SDCard.getCameraPath(main), "header.jpg").toPath()), in.readAllBytes());
        }
        User onServer = GsonUtil.fromJson(call("getUserData", "user_id", user.id, "token", user.token).info, User.class);
        assertEquals(url, onServer.header);
        // The header stays the same after a pause and resume.
        controller.pause().resume();
        assertEquals(url, LoginUtil.getLoginUser().header);
    }
}
