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
import com.fenvaro.entity.PriceCollection;
import com.fenvaro.entity.User;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LoginUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

import static com.fenvaro.OrdersTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking (issue 8, job 16): a new guest books a landlord's house or room, and the prices it rests on. */
public class BookingTest extends AppTest {

    /** House detail as the home page opens it. */
    static HouseDetailActivity houseDetail(String houseId) {
        return open(HouseDetailActivity.class, new Intent().putExtra("house", call("getHouseDetail", "house_id", houseId).info));
    }

    /** The booking calendar's cell for the day n days from today, once the calendar is built. */
    static View cell(Dialog cal, int n) {
        waitFor(() -> PublishTest.withTag(cal.getWindow().getDecorView(), date(n)) != null);
        return PublishTest.withTag(cal.getWindow().getDecorView(), date(n));
    }

    /** Picks check-in and check-out in the calendar, n days from today. Each change asks for a quote, and the
     *  screen shows whichever comes back last, so each is let back before the next. */
    static void dates(BuyOrderActivity buy, int in, int out) {
        click(buy, R.id.in_time_btn);
        cell(ShadowDialog.getLatestDialog(), in).performClick();
        settle();
        click(buy, R.id.out_time_btn);
        cell(ShadowDialog.getLatestDialog(), out).performClick();
        settle();
    }

    /** Fills PersonEditActivity, started by button for a result, and hands the person back. */
    static void person(BuyOrderActivity buy, int button, String name) {
        click(buy, button);
        PersonEditActivity edit = follow(buy, PersonEditActivity.class);
        type(edit, R.id.person_name, name);
        click(edit, R.id.person_card_type);
        Publishing.item(1);
        type(edit, R.id.person_card, "E1234567");
        type(edit, R.id.person_phone, "13800000000");
        click(edit, R.id.ok);
        Publishing.result(buy, edit);
    }

    static String prices(BuyOrderActivity buy) {
        return allText(buy.findViewById(R.id.priceLayout));
    }

    /** A landlord's approved house in the store: $100 a night, 9折 from 28 nights, $20 cleaning, half paid online (30% long). */
    static String storedHouse(User landlord) {
        return server.insert("houses", "h", StubServer.parse("{\"user_id\":\"" + landlord.id + "\",\"rent_type\":0,"
                + "\"common_price\":100,\"month_discount\":0.9,\"clear_price\":20,\"front_money_short\":0.5,"
                + "\"front_money_long\":0.3,\"is_approve\":1}")).get("id").getAsString();
    }

    @Test
    public void wholeHouseIsBookedWithServicesAndPeopleAfterTheChecks() {
        String houseId = Publishing.house("host@example.com", "湖畔小屋", 0, 100);
        User landlord = LoginUtil.getLoginUser();
        call("saveServiceCarService", "user_id", landlord.id, "token", landlord.token, "listStr",
                "[{\"car\":\"Camry\",\"seat_count\":5,\"base_price\":50,\"service_time\":8,\"safety\":1}]");
        call("saveServiceAirportService", "user_id", landlord.id, "token", landlord.token, "listStr",
                "[{\"car\":\"SUV\",\"seat_count\":7,\"price\":30,\"airport\":\"LAX\"}]");
        User guest = logIn("guest@example.com");
        HouseDetailActivity detail = houseDetail(houseId);
        click(detail, R.id.red_btn);
        BuyOrderActivity buy = follow(detail, BuyOrderActivity.class);
        ViewGroup cars = (ViewGroup) buy.findViewById(R.id.carLayout);
        ViewGroup airports = (ViewGroup) buy.findViewById(R.id.airportLayout);
        waitFor(() -> cars.getChildCount() == 1 && airports.getChildCount() == 1);

        dates(buy, 3, 5);
        cars.getChildAt(0).findViewById(R.id.carSelect).performClick();
        settle();
        ((TextView) cars.getChildAt(0).findViewById(R.id.dayCount)).setText("2");
        waitFor(() -> prices(buy).equals("房费\n$200\n租车服务\n$100\n清洁费\n$20\n服务费\n$20\n总费用\n$340\n"
                + "线上支付定金和服务费\n$220\n线下支付给房东\n$120\n"));
        assertEquals("线上支付：$220", text(buy, R.id.front_service_price));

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
        ShadowDialog.getLatestDialog().findViewById(R.id.room_order).performClick();
        BuyOrderActivity buy = follow(detail, BuyOrderActivity.class);
        assertEquals("学生公寓房间", text(buy, R.id.name));

        click(buy, R.id.in_time_btn);
        Dialog cal = ShadowDialog.getLatestDialog();
        assertEquals("不可租", ((TextView) cell(cal, 4).findViewById(R.id.price)).getText().toString());
        cal.dismiss();
        dates(buy, 3, 5);
        person(buy, R.id.addLivePerson, "王五");
        person(buy, R.id.prePerson, "王五");
        click(buy, R.id.add);
        settle();
        assertNull(shadowOf(buy).getNextStartedActivity());

        dates(buy, 5, 7);
        waitFor(() -> prices(buy).startsWith("房费\n$120\n"));
        click(buy, R.id.add);
        OrderDetailActivity order = Publishing.next(buy, OrderDetailActivity.class);
        waitFor(() -> text(order, R.id.house_name).equals("房间名称：学生公寓房间"));
    }

    @Test
    public void quoteAddsNightsDayPricesServicesAndTheLongStayDiscount() {
        User landlord = signUp("quote-host@example.com");
        String house = storedHouse(landlord);
        call("setHouseDayPriceService", "user_id", landlord.id, "token", landlord.token, "rent_id", house,
                "can_rent", "true", "price", "150", "from_day", day(4), "to_day", day(4));
        String[][] lists = {{"Car", "[{\"base_price\":50}]"}, {"Food", "[{\"name\":0,\"price\":15}]"},
                {"Airport", "[{\"price\":30}]"}, {"Gard", "[{\"price\":80}]"}};
        String[] ids = new String[4];
        for (int i = 0; i < 4; i++) {
            call("saveService" + lists[i][0] + "Service", "user_id", landlord.id, "token", landlord.token, "listStr", lists[i][1]);
            ids[i] = call("getService" + lists[i][0] + "Service", "user_id", landlord.id, "token", landlord.token)
                    .info.replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
        }
        PriceCollection q = GsonUtil.fromJson(call("appResetPrice", "rent_id", house, "in_time", day(3), "out_time", day(5),
                "service_car_select", "," + ids[0], "service_car_day", ",3", "service_food_select", "," + ids[1],
                "service_food_day", ",2", "service_airpord_select", "," + ids[2], "service_gard_select", "," + ids[3],
                "service_gard_day", ",1").info, PriceCollection.class);
        assertEquals(250, q.house_price);
        assertEquals(150, q.serviceCarPrice);
        assertEquals(30, q.serviceFoodPrice);
        assertEquals(30, q.serviceAirpordPrice);
        assertEquals(80, q.serviceGardPrice);
        assertEquals(25, q.service_price);
        assertEquals(20, q.clear_price);
        assertEquals(250 + 25 + 20 + 290, q.all_price);
        assertEquals(125 + 25, q.front_service_price);

        PriceCollection month = GsonUtil.fromJson(call("appResetPrice", "rent_id", house, "in_time", day(10),
                "out_time", day(38)).info, PriceCollection.class);
        assertEquals(2520, month.house_price);
        assertEquals(756 + 252, month.front_service_price);
    }

    @Test
    public void bookedNightsAreNotRentableUntilTheOrderIsCancelled() {
        User landlord = signUp("busy-host@example.com");
        String house = storedHouse(landlord);
        User first = signUp("first@example.com");
        User second = signUp("second@example.com");
        String id = order(first, house, 3, 5);
        assertTrue(call("getHousePriceService", "rent_id", house).info.contains("\"date\":\"" + day(4) + "\",\"price\":0"));
        assertEquals("error", OrdersTest.book(second, house, 4, 6).status);
        call("ordersCancelService", "orders_id", id, "user_id", first.id, "token", first.token);
        assertEquals("ok", OrdersTest.book(second, house, 4, 6).status);
    }
}
