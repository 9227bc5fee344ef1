/*
 * Checks what a guest sees without booking: the home page counts, discount pages and house cards,
 * city, search and theme lists, the list filter, paging and custom trip requests. Houses are built
 * over HTTP with the publishing steps and approveService, as a landlord's device would make them,
 * so the lists have known content. List rows are read through the adapter wrapped in
 * HeaderViewListAdapter, not from the views on screen. Going offline and coming back is done by
 * changing Constants.mainServer around a single request.
 */
package com.fenvaro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvaro.activity.CustomActivity;
import com.fenvaro.activity.HouseDetailActivity;
import com.fenvaro.activity.HouseListActivity;
import com.fenvaro.activity.MainActivity;
import com.fenvaro.entity.User;
import com.fenvaro.util.Constants;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.widget.SeekBarPressure;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.fenvaro.Publishing.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Guest browsing: the home page, house lists with their filter, custom trip requests. */
public class GuestBrowsingTest extends AppTest {

    /** A house in 洛杉矶 stored by the landlord's device through the publishing calls, not yet submitted. */
    static String stored(User landlord, String name, int rentType, int houseType, int price) {
        // Step 1 returns the new id in info; steps 2 and 5 fill in place and price. month_discount
        // 1.0 makes the 30-night price 30 × price, so $100 shows as $3000.
        String id = call("publishStep1Service", "user_id", landlord.id, "token", landlord.token,
                "houseStr", "{\"rent_type\":" + rentType + ",\"house_type\":" + houseType + "}").info;
        call("publishStep2Service", "user_id", landlord.id, "token", landlord.token, "houseStr",
                "{\"id\":\"" + id + "\",\"country_id\":\"co01\",\"city_id\":\"ci01\",\"name\":\"" + name + "\",\"addr\":\"" + name + "路2号\"}");
        call("publishStep5Service", "user_id", landlord.id, "token", landlord.token,
                "houseStr", "{\"id\":\"" + id + "\",\"common_price\":" + price + ",\"month_discount\":1.0}");
        return id;
    }

    static void submit(User landlord, String houseId) {
        // approveService is the submit; until it runs the house stays stored but not submitted.
        assertEquals("ok", call("approveService", "house_id", houseId, "user_id", landlord.id, "token", landlord.token).status);
    }

    /** A new landlord's submitted house; service: pairs of a service save call the landlord makes and its JSON. */
    static String submitted(String name, int rentType, int houseType, int price, String... service) {
        // The name is also the login name, so each name may be used only once per class while the
        // backend lives.
        User landlord = signUp(name + "@example.com");
        String id = stored(landlord, name, rentType, houseType, price);
        submit(landlord, id);
        for (int i = 0; i < service.length; i += 2) {
            call(service[i], "user_id", landlord.id, "token", landlord.token,
                    service[i].equals("saveUserServiceService") ? "userStr" : "listStr", service[i + 1]);
        }
        return id;
    }

    /** Row i as the list's adapter makes it. */
    static View row(ListView list, int i) {
        // The list has a footer, so the adapter is wrapped; a null convertView makes the adapter
        // build a new row for i.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    /** The text of every row, each in brackets. */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // The wrapped adapter's count leaves out the footer.
        for (int i = 0; i < ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount(); i++) {
            out.append('[').append(allText(row(list, i))).append(']');
        }
        return out.toString();
    }

    static int rowCount(Activity a) {
        return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getCount();
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listView);
    }

    /** Picks a date in the date dialog shown last. */
    static void pickDate(Date day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        // The Calendar fields are passed as they are, since updateDate takes the same zero-based
        // month.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int[] counts(MainActivity main) {
        // The text arrives with the home request, so this waits; the regex returns {people,
        // houses}.
        waitFor(() -> text(main, R.id.city1count).contains("套房源"));
        Matcher m = Pattern.compile("(\\d+)名华人同胞,(\\d+)套房源").matcher(text(main, R.id.city1count));
        assertTrue(m.matches());
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    /** Lays the view out a pixel lower, as a frame does when a view above it grows. */
    static void moveDown(View v) {
        v.layout(v.getLeft(), v.getTop() + 1, v.getRight(), v.getBottom() + 1);
    }

    /** Drags the upper thumb of the price bar to about percent of its track. */
    static void dragHigh(SeekBarPressure bar, int percent) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The press starts at the bar's right edge to grab the upper thumb; move and release share
        // the x for percent of the width.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth() * percent / 100f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() * percent / 100f, y, 0));
    }

    @Test
    public void homePageShowsCutsCountsAndHousesThatOpenTheirDetail() {
        // The backend keeps houses from earlier tests in this class, so the check is against
        // counts taken before publishing.
        int[] before = counts(open(MainActivity.class));
        String id = Publishing.house("cut@example.com", "折扣小屋", 0, 120);
        User landlord = LoginUtil.getLoginUser();
        String tomorrow = day(1);
        // Tomorrow costs $90 against $120, and 90 / 120 = 0.75 shows as 7.5折 on the discount page.
        call("setHouseDayPriceService", "user_id", landlord.id, "token", landlord.token, "rent_id", id,
                "can_rent", "true", "from_day", tomorrow, "to_day", tomorrow, "price", "90");

        MainActivity main = open(MainActivity.class);
        // The new landlord and the new house each add one to the counts.
        assertEquals((before[0] + 1) + "名华人同胞," + (before[1] + 1) + "套房源", text(main, R.id.city1count));
        ViewPager cuts = (ViewPager) main.findViewById(R.id.mainImgViwer);
        waitFor(() -> cuts.getChildCount() > 0);
        View cut = cuts.getChildAt(0);
        assertEquals("限时特惠 7.5折\n折扣小屋\n洛杉矶\n" + tomorrow + "\n$90 / 晚\n$120\n", allText(cut));
        ViewGroup houses = (ViewGroup) main.findViewById(R.id.houseContainer);
        waitFor(() -> houses.getChildCount() > 0);
        assertTrue(allText(houses.getChildAt(0)).startsWith("$120 / 晚\n折扣小屋\n整套出租\n"));

        houses.getChildAt(0).performClick();
        assertEquals("折扣小屋", text(next(main, HouseDetailActivity.class), R.id.name));
        cut.performClick();
        assertEquals("折扣小屋", text(next(main, HouseDetailActivity.class), R.id.name));
    }

    @Test
    public void cityShortcutSearchBoxAndThemesOpenTheirLists() {
        Publishing.house("food@example.com", "乡味小院", 0, 150);
        User landlord = LoginUtil.getLoginUser();
        call("saveServiceFoodService", "user_id", landlord.id, "token", landlord.token,
                "listStr", "[{\"name\":0,\"price\":20,\"descr\":\"川菜\"}]");
        // One house per theme: the food service, a medical flag, and airport plus car services.
        submitted("康复之家", 0, 0, 150, "saveUserServiceService", "{\"service_medical\":1}");
        submitted("行者之家", 0, 0, 150,
                "saveServiceAirportService", "[{\"car\":\"SUV\",\"seat_count\":7,\"price\":60,\"airport\":\"LAX\"}]",
                "saveServiceCarService", "[{\"car\":\"Camry\",\"seat_count\":5,\"base_price\":150,\"service_time\":8,\"safety\":1}]");
        MainActivity main = open(MainActivity.class);

        click(main, R.id.city1);
        HouseListActivity city = follow(main, HouseListActivity.class);
        assertEquals("洛杉矶", text(city, R.id.title));
        waitFor(() -> rows(list(city)).contains("乡味小院"));
        assertTrue(rows(list(city)).contains("康复之家") && rows(list(city)).contains("行者之家"));

        TextView search = (TextView) main.findViewById(R.id.search);
        search.setText("康复");
        // The search box acts on IME_ACTION_SEARCH, opening a list titled with the query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        HouseListActivity found = follow(main, HouseListActivity.class);
        assertEquals("康复", text(found, R.id.title));
        waitFor(() -> rowCount(found) > 0);
        // $150 × 30 nights = $4500 with no month discount, and the medical flag shows as 医疗服务.
        assertEquals("[$4500 / 30晚\n康复之家\n整套出租\n\n医疗服务\n]", rows(list(found)));

        String[][] themes = {{"舌尖上的乡情", "乡味小院"}, {"省心的医疗之旅", "康复之家"}, {"全方位旅行服务", "行者之家"}};
        int[] buttons = {R.id.theme1, R.id.theme2, R.id.theme3};
        for (int i = 0; i < 3; i++) {
            click(main, buttons[i]);
            HouseListActivity theme = follow(main, HouseListActivity.class);
            assertEquals(themes[i][0] + " - 洛杉矶", text(theme, R.id.title));
            waitFor(() -> rowCount(theme) > 0);
            for (String[] other : themes) {
                // other == themes[i] compares rows by identity, so each theme list must hold its
                // own house and none of the other two.
                assertEquals(other == themes[i], rows(list(theme)).contains(other[1]));
            }
        }
    }

    @Test
    public void filterNarrowsTheListByPriceRentTypeAndService() {
        // Prices 100, 300 and 600; only 筛选单间 is rented by room and has a food service.
        submitted("筛选公寓", 0, 0, 100);
        submitted("筛选单间", 1, 1, 300, "saveServiceFoodService", "[{\"name\":1,\"price\":20,\"descr\":\"粤菜\"}]");
        submitted("筛选别墅", 0, 2, 600);
        HouseListActivity screen = open(HouseListActivity.class, new Intent().putExtra("query", "筛选"));
        waitFor(() -> rowCount(screen) == 3);

        click(screen, R.id.function);
        Dialog filter = ShadowDialog.getLatestDialog();
        // time_type1 switches rows to per-night prices, which is why rows then show / 晚 instead of
        // / 30晚.
        filter.findViewById(R.id.time_type1).performClick();
        dragHigh((SeekBarPressure) filter.findViewById(R.id.seekBarPressure1), 30);
        filter.findViewById(R.id.search).performClick();
        moveDown(list(screen));
        // Capping the price at about 30% of the bar drops the $600 house and keeps the other two,
        // $300 first.
        waitFor(() -> rowCount(screen) == 2);
        assertFalse(filter.isShowing());
        assertTrue(rows(list(screen)).matches("(?s)\\[\\$300 / 晚\n筛选单间\n.*\\]\\[\\$100 / 晚\n筛选公寓\n.*\\]"));

        ViewGroup rentTypes = (ViewGroup) filter.findViewById(R.id.rent_type);
        // The first rent-type chip leaves only 筛选公寓 of the two left after the price cap.
        rentTypes.getChildAt(0).performClick();
        filter.findViewById(R.id.search).performClick();
        waitFor(() -> rowCount(screen) == 1);
        assertTrue(rows(list(screen)).contains("筛选公寓"));

        // A second tap deselects the rent-type chip, and the first user_service chip keeps only
        // the house with a food service.
        rentTypes.getChildAt(0).performClick();
        ((ViewGroup) filter.findViewById(R.id.user_service)).getChildAt(0).performClick();
        filter.findViewById(R.id.search).performClick();
        waitFor(() -> rowCount(screen) == 1);
        assertTrue(rows(list(screen)).contains("筛选单间"));
    }

    @Test
    public void loadMoreAppendsTheNextPage() {
        User landlord = signUp("pages@example.com");
        // Eleven houses make one more than the first page of 10; the newest comes first.
        for (int i = 1; i <= 11; i++) {
            submit(landlord, stored(landlord, "翻页小屋" + i, 0, 0, 100));
        }
        HouseListActivity screen = open(HouseListActivity.class, new Intent().putExtra("query", "翻页"));
        waitFor(() -> rowCount(screen) == 10);
        assertTrue(rows(list(screen)).startsWith("[$3000 / 30晚\n翻页小屋11\n"));
        ListAdapter all = list(screen).getAdapter(); // its last view is the footer, 点击加载更多
        String online = Constants.mainServer;
        // A load-more request to a closed port must leave the 10 rows as they are.
        offline();
        all.getView(all.getCount() - 1, null, list(screen)).performClick();
        settle();
        assertEquals(10, rowCount(screen));
        Constants.mainServer = online;
        // a search run while the next page is on its way shows the search's first page alone
        all.getView(all.getCount() - 1, null, list(screen)).performClick();
        screen.findViewById(R.id.function).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.search).performClick();
        waitFor(() -> rowCount(screen) == 10);
        settle();
        assertEquals(10, rowCount(screen));
        // The next page now adds only the eleventh house, the first one made.
        all.getView(all.getCount() - 1, null, list(screen)).performClick();
        waitFor(() -> rowCount(screen) == 11);
        assertTrue(rows(list(screen)).endsWith("[$3000 / 30晚\n翻页小屋1\n整套出租\n\n]"));
    }

    @Test
    public void customTripRequestIsStoredAndAnEmptyFieldIsRefused() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.custom);
        CustomActivity custom = follow(main, CustomActivity.class);
        type(custom, R.id.destination, "黄石公园");
        click(custom, R.id.in_time_btn);
        pickDate(date(30));
        click(custom, R.id.out_time_btn);
        pickDate(date(35));
        type(custom, R.id.name, "赵六");
        type(custom, R.id.email, "zhao@example.com");
        ((CheckBox) ((ViewGroup) custom.findViewById(R.id.checkLayout1)).getChildAt(0)).setChecked(true);
        click(custom, R.id.ok);
        // A missing phone is refused on the device, and the backend's customs table stays empty.
        assertEquals("电话未填写", lastToast());
        settle();
        assertEquals(0, server.table("customs").size());

        type(custom, R.id.phone, "13900000000");
        String online = Constants.mainServer;
        // Offline, the submit shows 提交失败 and the screen stays open for a retry.
        offline();
        click(custom, R.id.ok);
        waitFor(() -> "提交失败".equals(lastToast()));
        assertFalse(custom.isFinishing());
        Constants.mainServer = online;
        click(custom, R.id.ok);
        waitFor(custom::isFinishing);
        assertEquals("订单已添加成功", lastToast());
        JsonObject stored = server.table("customs").values().iterator().next();
        assertEquals("黄石公园", stored.get("destination").getAsString());
        // The stored check-in date equals the text the screen shows, and the first checkbox of
        // checkLayout1 is stored as 接机送机.
        assertEquals(text(custom, R.id.in_time), stored.get("in_time").getAsString());
        assertEquals("接机送机", stored.get("service_normal").getAsString());
        assertEquals("13900000000", stored.get("phone").getAsString());
    }
}
