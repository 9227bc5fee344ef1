/*
 * Runs the guest booking path end to end against the local backend server. A landlord publishes
 * through Publishing.house and saves services over HTTP, then a guest logs in on this device. The
 * guest opens house detail from the backend's JSON, follows into BuyOrderActivity, picks dates in
 * the calendar dialog and fills people through PersonEditActivity. The tests then check the price
 * breakdown, the order of the validation toasts, and that no order reaches the backend until every
 * check passes.
 */
package com.fenvaro;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvaro.activity.BuyOrderActivity;
import com.fenvaro.activity.HouseDetailActivity;
import com.fenvaro.activity.OrderDetailActivity;
import com.fenvaro.activity.PersonEditActivity;
import com.fenvaro.entity.User;
import com.fenvaro.util.LoginUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking: a new guest books a landlord's house or room, and the prices it rests on. */
public class BookingTest extends AppTest {

    /** House detail as the home page opens it. */
    static HouseDetailActivity houseDetail(String houseId) {
        // The info string of getHouseDetail is handed over unparsed as the "house" extra, so the
        // screen gets the same JSON the home page would pass.
        return open(HouseDetailActivity.class, new Intent().putExtra("house", call("getHouseDetail", "house_id", houseId).info));
    }

    /** The booking calendar's cell for the day n days from today, once the calendar is built. */
    static View cell(Dialog cal, int n) {
        // Cells appear only after the calendar is built, so this polls; date(n) is the start of
        // that day, which is the Date the lookup matches a cell's tag against.
        waitFor(() -> PublishTest.withTag(cal.getWindow().getDecorView(), date(n)) != null);
        // The search runs again because the waiting lambda can only answer yes or no, not return
        // the view.
        return PublishTest.withTag(cal.getWindow().getDecorView(), date(n));
    }

    /** Picks check-in and check-out in the calendar, n days from today. Each change asks for a quote, which
     *  is let back before the next. */
    static void dates(BuyOrderActivity buy, int in, int out) {
        // getLatestDialog must be read right after each button click, or it would return the
        // previous calendar.
        click(buy, R.id.in_time_btn);
        cell(ShadowDialog.getLatestDialog(), in).performClick();
        settle();
        click(buy, R.id.out_time_btn);
        cell(ShadowDialog.getLatestDialog(), out).performClick();
        settle();
    }

    /** Fills PersonEditActivity, started by button for a result, and hands the person back. */
    static void person(BuyOrderActivity buy, int button, String name) {
        // follow asserts that the button started PersonEditActivity, so a wrong button id fails
        // here.
        click(buy, button);
        PersonEditActivity edit = follow(buy, PersonEditActivity.class);
        type(edit, R.id.person_name, name);
        click(edit, R.id.person_card_type);
        // Index 1 of the card-type choice; the whole-house test shows that it reads back as 护照.
        Publishing.item(1);
        type(edit, R.id.person_card, "E1234567");
        type(edit, R.id.person_phone, "13800000000");
        click(edit, R.id.ok);
        Publishing.result(buy, edit);
    }

    static String prices(BuyOrderActivity buy) {
        // allText joins every visible TextView under priceLayout with a newline after each, so
        // assertions compare the whole breakdown at once.
        return allText(buy.findViewById(R.id.priceLayout));
    }

    /**
     * Worked prices: 2 nights at $100 give 房费 $200, and 2 car days at base $50 give $100; with $20
     * cleaning and $20 service the total is $340, split $220 online plus $120 offline.
     */
    @Test
    public void wholeHouseIsBookedWithServicesAndPeopleAfterTheChecks() {
        String houseId = Publishing.house("host@example.com", "湖畔小屋", 0, 100);
        User landlord = LoginUtil.getLoginUser();
        // Both saves run as the still-logged-in landlord, one car and one airport entry, which is
        // why the wait below expects exactly one row each.
        call("saveServiceCarService", "user_id", landlord.id, "token", landlord.token, "listStr",
                "[{\"car\":\"Camry\",\"seat_count\":5,\"base_price\":50,\"service_time\":8,\"safety\":1}]");
        call("saveServiceAirportService", "user_id", landlord.id, "token", landlord.token, "listStr",
                "[{\"car\":\"SUV\",\"seat_count\":7,\"price\":30,\"airport\":\"LAX\"}]");
        // Logging in as the guest replaces the landlord on this device.
        User guest = logIn("guest@example.com");
        HouseDetailActivity detail = houseDetail(houseId);
        click(detail, R.id.red_btn);
        BuyOrderActivity buy = follow(detail, BuyOrderActivity.class);
        ViewGroup cars = (ViewGroup) buy.findViewById(R.id.carLayout);
        ViewGroup airports = (ViewGroup) buy.findViewById(R.id.airportLayout);
        waitFor(() -> cars.getChildCount() == 1 && airports.getChildCount() == 1);

        // Days 3 to 5 mean two nights.
        dates(buy, 3, 5);
        cars.getChildAt(0).findViewById(R.id.carSelect).performClick();
        settle();
        ((TextView) cars.getChildAt(0).findViewById(R.id.dayCount)).setText("2");
        waitFor(() -> prices(buy).equals("房费\n$200\n租车服务\n$100\n清洁费\n$20\n服务费\n$20\n总费用\n$340\n"
                + "线上支付定金和服务费\n$220\n线下支付给房东\n$120\n"));
        assertEquals("线上支付：$220", text(buy, R.id.front_service_price));

        // The first tap selects the airport service with no details, so that check fires first;
        // the second tap deselects it so the later checks can be reached.
        View airport = airports.getChildAt(0).findViewById(R.id.airportSelect);
        airport.performClick();
        click(buy, R.id.add);
        assertEquals("接机送机未填写完成", lastToast());
        airport.performClick();
        click(buy, R.id.add);
        assertEquals("至少要有一个入住人", lastToast());
        person(buy, R.id.addLivePerson, "王五");
        click(buy, R.id.add);
        assertEquals("预定人未填写完成", lastToast());
        settle();
        assertNull(shadowOf(buy).getNextStartedActivity());
        // Page 1 of the guest's orders is empty, so none of the refused submits reached the
        // backend.
        assertEquals("[]", call("getOrderQuestService", "user_id", guest.id, "token", guest.token, "page", "1").info);

        person(buy, R.id.prePerson, "赵六");
        assertEquals("护照", text(buy, R.id.pre_person_card_type));
        click(buy, R.id.add);
        OrderDetailActivity order = Publishing.next(buy, OrderDetailActivity.class);
        assertEquals("quest", order.getIntent().getStringExtra("type"));
        assertTrue(buy.isFinishing());
        waitFor(() -> text(order, R.id.statusStr).equals("订单已创建，等待付款"));
        assertEquals("入住时间：" + day(3) + "至" + day(5), text(order, R.id.live_time));
        assertTrue(allText(order.findViewById(R.id.live_person)).startsWith("王五\n"));
        assertTrue(allText(order.findViewById(R.id.pre_person)).startsWith("赵六\n"));
        assertTrue(allText(order.findViewById(R.id.price_info)).contains("租车服务\n$100\n"));
    }

    @Test
    public void roomDialogBooksTheRoomOnlyOnRentableNights() {
        // rentType 1 publishes by room at $60 a night; day 4 of the first room is then closed.
        String houseId = Publishing.house("rooms@example.com", "学生公寓", 1, 60);
        User landlord = LoginUtil.getLoginUser();
        String roomId = PublishTest.rooms(houseId).get(0).id;
        call("setHouseDayPriceService", "user_id", landlord.id, "token", landlord.token, "rent_id", roomId,
                "can_rent", "false", "from_day", day(4), "to_day", day(4));
        logIn("student@example.com");
        HouseDetailActivity detail = houseDetail(houseId);
        ViewGroup rooms = (ViewGroup) detail.findViewById(R.id.roomLayout);
        waitFor(() -> rooms.getChildCount() == 1);
        rooms.getChildAt(0).performClick();
        // Tapping the room row shows a dialog whose room_order button starts the booking.
        ShadowDialog.getLatestDialog().findViewById(R.id.room_order).performClick();
        BuyOrderActivity buy = follow(detail, BuyOrderActivity.class);
        assertEquals("学生公寓房间", text(buy, R.id.name));

        click(buy, R.id.in_time_btn);
        Dialog cal = ShadowDialog.getLatestDialog();
        assertEquals("不可租", ((TextView) cell(cal, 4).findViewById(R.id.price)).getText().toString());
        cal.dismiss();
        // Days 3 to 5 include the closed night 4, so the submit below starts no screen.
        dates(buy, 3, 5);
        person(buy, R.id.addLivePerson, "王五");
        person(buy, R.id.prePerson, "王五");
        click(buy, R.id.add);
        settle();
        assertNull(shadowOf(buy).getNextStartedActivity());

        // Days 5 to 7 avoid day 4: 2 nights × $60 = $120.
        dates(buy, 5, 7);
        waitFor(() -> prices(buy).startsWith("房费\n$120\n"));
        click(buy, R.id.add);
        OrderDetailActivity order = Publishing.next(buy, OrderDetailActivity.class);
        waitFor(() -> text(order, R.id.house_name).equals("房间名称：学生公寓房间"));
    }
}
