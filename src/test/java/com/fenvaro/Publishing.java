package com.fenvaro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvaro.activity.MapActivity;
import com.fenvaro.activity.PublishAddActivity;
import com.fenvaro.activity.PublishListActivity;
import com.fenvaro.activity.PublishStep1Activity;
import com.fenvaro.activity.PublishStep2Activity;
import com.fenvaro.activity.PublishStep3Activity;
import com.fenvaro.activity.PublishStep4Activity;
import com.fenvaro.activity.PublishStep5Activity;
import com.fenvaro.activity.PublishStep5_2Activity;
import com.fenvaro.activity.PublishStep6Activity;
import com.fenvaro.activity.RuleWriteActivtiy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import stub.server.StubServer;

import static com.fenvaro.AppTest.click;
import static com.fenvaro.AppTest.follow;
import static com.fenvaro.AppTest.logIn;
import static com.fenvaro.AppTest.open;
import static com.fenvaro.AppTest.text;
import static com.fenvaro.AppTest.type;
import static com.fenvaro.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Publishes houses through the app's own screens, for the tests that need a landlord's house. */
public final class Publishing {

    static int pictures;

    /**
     * A new landlord, logged in on the device, publishes a house in 洛杉矶 through steps 1–6 and submits it
     * for review; returns its id. rentType 0 lets the whole house at price a night; otherwise it has one
     * room, name + "房间", at price.
     */
    public static String house(String landlord, String name, int rentType, int price) {
        logIn(landlord);
        PublishListActivity hub = publish(name, rentType, price);
        submit(hub);
        // The landlord services screen the hub opens after submitting is left unopened.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return hub.getIntent().getStringExtra("house_id");
    }

    /** Steps 1–6 for the logged-in landlord; returns the hub, left open. */
    static PublishListActivity publish(String name, int rentType, int price) {
        PublishListActivity hub = create(rentType);
        PublishStep4Activity s4 = steps2to4(hub, name);
        if (rentType == 0) {
            PublishStep5Activity s5 = next(s4, PublishStep5Activity.class);
            setPrice(s5, price);
            rule(s5, "请勿吸烟");
            click(s5, R.id.front_money_short);
            item(0);
            type(s5, R.id.clear_price, "20");
            click(s5, R.id.ok);
            waitFor(s5::isFinishing);
            return hub;
        }
        ActivityController<PublishStep5_2Activity> rooms = start(s4, PublishStep5_2Activity.class);
        waitFor(() -> visible(rooms.get(), R.id.newLayout));
        click(rooms.get(), R.id.addNew);
        PublishAddActivity add = next(rooms.get(), PublishAddActivity.class);
        roomSets(add);
        click(add, R.id.add);
        pick(add, 1);
        type(add, R.id.name, name + "房间");
        type(add, R.id.descr, "朝南带书桌");
        type(add, R.id.bed_count, "1");
        type(add, R.id.live_count, "2");
        setPrice(add, price);
        click(add, R.id.ok);
        waitFor(add::isFinishing);
        rooms.pause().resume();
        waitFor(() -> visible(rooms.get(), R.id.imgScrollView));
        click(rooms.get(), R.id.ok);
        PublishStep6Activity s6 = next(rooms.get(), PublishStep6Activity.class);
        rule(s6, "请勿吸烟");
        click(s6, R.id.front_money_short);
        item(0);
        click(s6, R.id.ok);
        waitFor(s6::isFinishing);
        return hub;
    }

    /** Step 1 with the given rent type and 12:00 for both times; returns the hub it opens, loaded. */
    static PublishListActivity create(int rentType) {
        PublishStep1Activity s1 = open(PublishStep1Activity.class);
        click(s1, rentType == 0 ? R.id.rent_type0 : R.id.rent_type1);
        for (int button : new int[]{R.id.in_time_btn, R.id.out_time_btn}) {
            click(s1, button);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        click(s1, R.id.ok);
        PublishListActivity hub = next(s1, PublishListActivity.class);
        waitFor(() -> text(hub, R.id.ok).equals("提交审核") && hub.findViewById(R.id.step2).hasOnClickListeners());
        return hub;
    }

    /** Steps 2 (洛杉矶, an address from the map page), 3 (two pictures, the second the cover) and 4 (the first of each facility list). */
    static PublishStep4Activity steps2to4(PublishListActivity hub, String name) {
        click(hub, R.id.step2);
        PublishStep2Activity s2 = follow(hub, PublishStep2Activity.class);
        loaded(s2, "countryList");
        loaded(s2, "cityList");
        click(s2, R.id.local);
        item(0);
        item(0);
        click(s2, R.id.map);
        MapActivity map = follow(s2, MapActivity.class);
        WebView web = (WebView) map.findViewById(R.id.web);
        assertEquals(AppTest.server.url() + "selectLatlng?latlng=34.0522,-118.2437", shadowOf(web).getLastLoadedUrl());
        // a WebView runs no JavaScript here: call the bridge as the page's button would
        MapActivity.JavaScriptInterface demo = (MapActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("demo");
        demo.getValue(name + "路1号", "addr");
        demo.getValue("34.05,-118.24", "latlng");
        shadowOf(Looper.getMainLooper()).idle();
        click(map, R.id.ok);
        result(s2, map);
        type(s2, R.id.name, name);
        type(s2, R.id.descr, "安静舒适，近地铁");
        click(s2, R.id.ok);

        PublishStep3Activity s3 = next(s2, PublishStep3Activity.class);
        click(s3, R.id.add);
        pick(s3, 2);
        ((ViewGroup) s3.findViewById(R.id.imgGrid)).getChildAt(1).findViewById(R.id.set_fm).performClick();
        click(s3, R.id.ok);

        PublishStep4Activity s4 = next(s3, PublishStep4Activity.class);
        for (int id : new int[]{R.id.houseSetContainer, R.id.aroundSetContainer}) {
            waitFor(() -> ((ViewGroup) s4.findViewById(id)).getChildCount() > 0);
            ((CheckBox) ((ViewGroup) s4.findViewById(id)).getChildAt(0)).setChecked(true);
        }
        click(s4, R.id.ok);
        return s4;
    }

    /** Hub "ok" and its confirmation. */
    static void submit(PublishListActivity hub) {
        click(hub, R.id.ok);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(hub::isFinishing);
    }

    /** The price dialog of step 5 or the room editor: price a night, 9 (9折) for 28 nights. */
    static void setPrice(Activity a, int price) {
        click(a, R.id.setPrice);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.common_price)).setText(String.valueOf(price));
        ((TextView) dialog.findViewById(R.id.month_discount)).setText("9");
        dialog.findViewById(R.id.ok).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    /** The room editor's facilities, once loaded: the first one ticked. */
    static void roomSets(PublishAddActivity add) {
        ViewGroup sets = (ViewGroup) add.findViewById(R.id.houseSetContainer);
        waitFor(() -> sets.getChildCount() > 0);
        ((CheckBox) sets.getChildAt(0)).setChecked(true);
    }

    /** Writes the house rule in RuleWriteActivtiy and hands it back. */
    static void rule(Activity step, String rule) {
        click(step, R.id.rule);
        RuleWriteActivtiy write = follow(step, RuleWriteActivtiy.class);
        type(write, R.id.rule, rule);
        click(write, R.id.ok);
        result(step, write);
    }

    /** The picker started last by a: returns count new image files under "select_result". */
    static ArrayList<String> pick(Activity a, int count) {
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        try (InputStream png = StubServer.class.getResourceAsStream("wap.png")) {
            byte[] bytes = png.readAllBytes();
            for (int i = 0; i < count; i++) {
                File file = new File(a.getCacheDir(), "picture" + (++pictures) + ".png");
                Files.write(file.toPath(), bytes);
                paths.add(file.getPath());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        return paths;
    }

    /** Hands from the result of the screen it started for a result. */
    static void result(Activity from, Activity sub) {
        assertEquals(true, sub.isFinishing());
        shadowOf(from).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /** Taps an entry of the list dialog shown last. */
    static void item(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until from starts a screen of class cls, and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return start(from, cls).get();
    }

    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits until the screen's field, filled by a request it sent, is set. */
    static void loaded(Object screen, String field) {
        waitFor(() -> {
            try {
                Field f = screen.getClass().getDeclaredField(field);
                f.setAccessible(true);
                return f.get(screen) != null;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
