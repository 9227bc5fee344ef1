/*
 * Tests of the landlord service settings: the service flags and four service lists, food, airport
 * transfer, car and guide. Each test logs in a new landlord, reaches the screen through
 * services(), edits and saves. It then reads the result back through getUserData for the flags and
 * getUserSerivceService for the lists the booking form uses. Add and edit screens hand their row
 * back to the list through Publishing.result. Each form rejects incomplete or oversized values
 * with a toast and stays open. offlineListCantBeSaved leaves the app offline, so the tests call it
 * last, or, in the car test, set Constants.mainServer back before going on.
 */
package com.fenvaro;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.fenvaro.activity.LandlordServiceActivity;
import com.fenvaro.activity.MainActivity;
import com.fenvaro.activity.ServiceAirpordActivity;
import com.fenvaro.activity.ServiceAirpordActivityAdd;
import com.fenvaro.activity.ServiceCarActivity;
import com.fenvaro.activity.ServiceCarActivityAdd;
import com.fenvaro.activity.ServiceFoodActivity;
import com.fenvaro.activity.ServiceGardActivity;
import com.fenvaro.activity.ServiceGardActivityAdd;
import com.fenvaro.entity.House;
import com.fenvaro.entity.ServiceAirpord;
import com.fenvaro.entity.ServiceCollection;
import com.fenvaro.entity.User;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LoginUtil;

import org.junit.Test;

import stub.server.StubServer;

import static com.fenvaro.Publishing.result;
import static com.fenvaro.Publishing.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Landlord services: the flags and the four service lists, set up by a new landlord. */
public class LandlordServicesTest extends AppTest {

    /** The logged-in user, in landlord mode, opens the services screen from the landlord "me" page. */
    static LandlordServiceActivity services() throws Exception {
        MainActivity main = landlordTabs();
        click(main, R.id.landlordMePageBtn);
        main.landlordMePage.findViewById(R.id.landlord_serivce).performClick();
        return follow(main, LandlordServiceActivity.class);
    }

    static User userData(User u) {
        // Reads the flags as the server stores them, independent of the screen.
        return GsonUtil.fromJson(call("getUserData", "user_id", u.id, "token", u.token).info, User.class);
    }

    /** What the booking form gets for this landlord. */
    static ServiceCollection bookingForm(User u) {
        // Only user_id is sent, without a token, just as the booking form reads a landlord's
        // services.
        return GsonUtil.fromJson(call("getUserSerivceService", "user_id", u.id).info, ServiceCollection.class);
    }

    static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    static String rows(Activity a) {
        return allText(a.findViewById(R.id.container));
    }

    /** Offline, the list that button opens can't load: the screen says so, and Save can't replace the stored list. */
    static void offlineListCantBeSaved(LandlordServiceActivity screen, int button, Class<? extends Activity> cls) {
        // The offline state outlasts this call; callers that keep working afterwards must restore
        // Constants.mainServer.
        offline();
        click(screen, button);
        Activity cold = follow(screen, cls);
        waitFor(() -> "加载失败".equals(lastToast()));
        // With the stored list unloaded, Save stays disabled so an empty list can't overwrite it.
        assertFalse(cold.findViewById(R.id.ok).isEnabled());
    }

    @Test
    public void flagsLoadAndSave() throws Exception {
        User me = logIn("flags@example.com");
        // The flag is seeded on the server so the test can see it loaded into the checkbox.
        call("saveUserServiceService", "user_id", me.id, "token", me.token, "userStr", "{\"service_buy\":1}");
        LandlordServiceActivity screen = services();
        waitFor(() -> checked(screen, R.id.service_buy));
        assertFalse(checked(screen, R.id.service_medical));

        click(screen, R.id.service_buy);
        click(screen, R.id.service_medical);
        click(screen, R.id.ok);
        // A successful save finishes the screen, which marks the point after which the server can
        // be read.
        waitFor(screen::isFinishing);
        User saved = userData(me);
        assertEquals(0, saved.service_buy);
        assertEquals(1, saved.service_medical);
        // The save also updates the locally logged-in user, not just the server.
        assertEquals(1, LoginUtil.getLoginUser().service_medical);
    }

    @Test
    public void foodSlotsSaveAndLoad() throws Exception {
        User me = logIn("food@example.com");
        LandlordServiceActivity screen = services();
        click(screen, R.id.service_food);
        ServiceFoodActivity food = follow(screen, ServiceFoodActivity.class);
        settle();
        // Ticking slot 0 without a price triggers the incomplete-price toast.
        click(food, R.id.food_name0);
        click(food, R.id.ok);
        assertEquals("价格未填写完整", lastToast());
        // An eleven-digit price is rejected; the screen stays open.
        type(food, R.id.food_price0, "99999999999");
        click(food, R.id.ok);
        assertFalse(food.isFinishing());

        type(food, R.id.food_price0, "20");
        type(food, R.id.food_mark0, "川菜");
        click(food, R.id.food_name2);
        type(food, R.id.food_price2, "35");
        click(food, R.id.ok);
        waitFor(food::isFinishing);
        assertEquals(1, userData(me).service_food);
        // Slots 0 and 2 are saved as two entries, and the food flag becomes 1.
        assertEquals(2, bookingForm(me).serviceFoodList.size());

        click(screen, R.id.service_food);
        ServiceFoodActivity again = follow(screen, ServiceFoodActivity.class);
        waitFor(() -> checked(again, R.id.food_name2));
        assertTrue(checked(again, R.id.food_name0));
        assertFalse(checked(again, R.id.food_name1));
        assertEquals("20", text(again, R.id.food_price0));
        assertEquals("川菜", text(again, R.id.food_mark0));
        assertEquals("35", text(again, R.id.food_price2));

        offlineListCantBeSaved(screen, R.id.service_food, ServiceFoodActivity.class);
    }

    @Test
    public void airportRowIsAddedEditedAndSaved() throws Exception {
        User me = logIn("airport@example.com");
        LandlordServiceActivity screen = services();
        click(screen, R.id.service_airpord);
        ServiceAirpordActivity list = follow(screen, ServiceAirpordActivity.class);
        // An empty list hides containerView.
        waitFor(() -> !visible(list, R.id.containerView));

        click(list, R.id.add);
        ServiceAirpordActivityAdd add = follow(list, ServiceAirpordActivityAdd.class);
        click(add, R.id.ok);
        assertEquals("接送机场未填写完整", lastToast());
        type(add, R.id.airport, "LAX");
        type(add, R.id.car, "SUV");
        type(add, R.id.price, "99999999999");
        type(add, R.id.seat_count, "7");
        click(add, R.id.ok);
        assertEquals("价格未填写完整", lastToast());
        type(add, R.id.price, "60");
        click(add, R.id.ok);
        // result passes the add screen's result back to the list so the new row appears.
        result(list, add);
        assertTrue(visible(list, R.id.containerView));
        assertEquals("机场：\nLAX\n价格：\n$60\n车型：\nSUV\n座位：\n7\n删除\n", rows(list));

        ((ViewGroup) list.findViewById(R.id.container)).getChildAt(0).performClick();
        ServiceAirpordActivityAdd edit = follow(list, ServiceAirpordActivityAdd.class);
        assertEquals("60", text(edit, R.id.price));
        type(edit, R.id.price, "80");
        click(edit, R.id.ok);
        result(list, edit);
        assertTrue(rows(list).contains("$80"));

        click(list, R.id.ok);
        waitFor(list::isFinishing);
        ServiceAirpord saved = bookingForm(me).serviceAirpordList.get(0);
        assertEquals(1, bookingForm(me).serviceAirpordList.size());
        // Editing replaces the row instead of adding one: one saved entry, priced 80.
        assertEquals("LAX SUV 7 80", saved.airport + " " + saved.car + " " + saved.seat_count + " " + saved.price);
        assertEquals(1, userData(me).service_airpord);
    }

    @Test
    public void carRowIsSavedThenDeleted() throws Exception {
        User me = logIn("car@example.com");
        LandlordServiceActivity screen = services();
        click(screen, R.id.service_car);
        ServiceCarActivity list = follow(screen, ServiceCarActivity.class);
        waitFor(() -> !visible(list, R.id.containerView));
        click(list, R.id.add);
        ServiceCarActivityAdd add = follow(list, ServiceCarActivityAdd.class);
        click(add, R.id.ok);
        assertEquals("车型未填写完整", lastToast());
        type(add, R.id.car, "Camry");
        // As with prices, an eleven-digit seat count is rejected, with its own toast.
        type(add, R.id.seat_count, "99999999999");
        type(add, R.id.base_price, "150");
        type(add, R.id.service_time, "8");
        click(add, R.id.ok);
        assertEquals("座位数未填写完整", lastToast());
        type(add, R.id.seat_count, "5");
        // Ticking safety is what makes the row show 保险 是.
        click(add, R.id.safety);
        click(add, R.id.ok);
        result(list, add);
        click(list, R.id.ok);
        waitFor(list::isFinishing);
        assertEquals(1, userData(me).service_car);

        offlineListCantBeSaved(screen, R.id.service_car, ServiceCarActivity.class);
        // Points the app back at the stub server after the offline check so that the list can load
        // again.
        Constants.mainServer = server.url();

        click(screen, R.id.service_car);
        ServiceCarActivity again = follow(screen, ServiceCarActivity.class);
        waitFor(() -> !rows(again).isEmpty());
        assertEquals("车型：\nCamry\n座位：\n5\n价格：\n$150\n时长：\n8小时\n保险：\n是\n删除\n", rows(again));
        ((ViewGroup) again.findViewById(R.id.container)).getChildAt(0).findViewById(R.id.delete).performClick();
        // Deleting the only row hides the container again.
        assertFalse(visible(again, R.id.containerView));
        click(again, R.id.ok);
        waitFor(again::isFinishing);
        assertEquals(0, bookingForm(me).serviceCarList.size());
        // Saving an empty list clears the stored rows and resets the car flag to 0.
        assertEquals(0, userData(me).service_car);
    }

    @Test
    public void guideRowShowsOnTheLandlordsHouse() throws Exception {
        User me = logIn("guide@example.com");
        // An approved house for this landlord, with is_approve 3, is inserted straight into the
        // stub store so that getHouseDetail can show the guide service later.
        String house = server.insert("houses", "h", StubServer.parse("{\"name\":\"湖景房\",\"user_id\":\"" + me.id
                + "\",\"is_approve\":3}")).get("id").getAsString();
        LandlordServiceActivity screen = services();
        click(screen, R.id.service_gard);
        ServiceGardActivity list = follow(screen, ServiceGardActivity.class);
        waitFor(() -> !visible(list, R.id.containerView));
        click(list, R.id.function);
        ServiceGardActivityAdd add = follow(list, ServiceGardActivityAdd.class);
        click(add, R.id.ok);
        assertEquals("服务位置未填写完整", lastToast());
        type(add, R.id.local, "LA downtown");
        // A time of 1.5 is rejected with the service-time toast, while 8 passes.
        type(add, R.id.service_time, "1.5");
        type(add, R.id.price, "99999999999");
        click(add, R.id.ok);
        assertEquals("服务时长未填写完整", lastToast());
        type(add, R.id.service_time, "8");
        click(add, R.id.ok);
        assertEquals("价格未填写完整", lastToast());
        type(add, R.id.price, "200");
        click(add, R.id.has_car);
        click(add, R.id.ok);
        result(list, add);
        assertEquals("地点：\nLA downtown\n价格：\n$200\n时长：\n8小时\n带车：\n是\n删除\n", rows(list));
        click(list, R.id.ok);
        waitFor(list::isFinishing);

        assertEquals(1, bookingForm(me).serviceGardList.get(0).has_car);
        House h = GsonUtil.fromJson(call("getHouseDetail", "house_id", house).info, House.class);
        assertEquals(1, h.user.service_gard);
        // The detail's guide line joins the place, the hours and the daily price from the saved
        // row.
        assertEquals("LA downtown 8小时 $200/天", h.service_gard_str);
        assertTrue(GsonUtil.toJson(h.userServiceList).contains("service_gard"));

        offlineListCantBeSaved(screen, R.id.service_gard, ServiceGardActivity.class);
    }
}
