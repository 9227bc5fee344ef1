package com.fenvaro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvaro.activity.MainActivity;
import com.fenvaro.entity.SetMap;
import com.fenvaro.entity.User;
import com.fenvaro.util.Constants;
import com.fenvaro.util.DateUtil;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;
import com.fenvaro.util.Xutils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the real Application and screens in Robolectric against a stand-in backend of its own on
 * 127.0.0.1, which the "fenvaro.server" setting points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(0);
        System.setProperty("fenvaro.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Xutils.db is opened once per class loader, but every test has a new app data folder. x.app()
     * stays the first test's Application, so the folder is named here.
     */
    @Before
    public void reopenDb() throws Exception {
        Xutils.db.close();
        Xutils.db = x.getDb(new DbManager.DaoConfig()
                .setDbDir(RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile()));
    }

    /** Runs the main looper until cond holds: requests finish on xUtils' own threads. */
    public static void waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Lets running requests come back, for checks that something did not happen. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the app's requests to a closed port, as on a device that is offline; the next test's Application points them back. */
    public static void offline() {
        Constants.mainServer = "http://127.0.0.1:1/";
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent());
    }

    /** MainActivity with the landlord tabs, the stored app type the switch writes. */
    public static MainActivity landlordTabs() throws Exception {
        Xutils.db.saveOrUpdate(new SetMap("AppType", "landlord"));
        return open(MainActivity.class);
    }

    /** Opens the screen that from started last, checking that it is of class cls. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** All the text shown under a view, for checks on lists and rows. */
    public static String allText(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(allText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Calls the stand-in backend directly, as another device or Alipay's server would. */
    public static ReturnInfo call(String endpoint, String... namesAndValues) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + endpoint).openConnection();
            c.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < namesAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return ReturnInfo.getReturn(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A new account, made on the backend as another device would; the code is read off the stand-in. */
    public static User signUp(String loginName) {
        call("sendCode", "login_name", loginName, "login_type", "邮箱");
        ReturnInfo r = call("registService", "login_name", loginName, "login_pass", "secret",
                "code", server.codes.get(loginName), "login_type", "邮箱");
        return GsonUtil.fromJson(r.info, User.class);
    }

    /** A new account, logged in on this device. */
    public static User logIn(String loginName) {
        User user = signUp(loginName);
        LoginUtil.saveLoginUser(user);
        return user;
    }

    /** The start of the day n days from today. */
    public static Date date(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, n);
        try {
            return DateUtil.sdfMysql.parse(DateUtil.sdfMysql.format(c.getTime()));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /** The day n days from today, as the app sends it. */
    public static String day(int n) {
        return DateUtil.sdfMysql.format(date(n));
    }
}
