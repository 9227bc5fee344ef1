/*
 * Exercises the landlord's publishing screens under Robolectric, pairing taps with direct backend
 * calls that read back what each screen saved. Helpers fetch a house, its rooms or its day prices,
 * and walk view trees depth first to find a calendar cell by its Date tag or a row by its exact
 * text. The tests cover the landlord profile and its validation order, and the house tab with
 * review states. They also publish both rent types through Publishing and check required fields.
 * Further tests cover offline screens that must open nothing, rooms with covers and day prices,
 * the step 5 price dialog and calendar, and submission for review.
 */
package com.fenvaro;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvaro.activity.LandlordDataActivity;
import com.fenvaro.activity.LandlordServiceActivity;
import com.fenvaro.activity.MainActivity;
import com.fenvaro.activity.PublishAddActivity;
import com.fenvaro.activity.PublishListActivity;
import com.fenvaro.activity.PublishStep1Activity;
import com.fenvaro.activity.PublishStep2Activity;
import com.fenvaro.activity.PublishStep4Activity;
import com.fenvaro.activity.PublishStep5Activity;
import com.fenvaro.activity.PublishStep5_2Activity;
import com.fenvaro.entity.House;
import com.fenvaro.entity.Room;
import com.fenvaro.entity.User;
import com.fenvaro.util.Constants;
import com.fenvaro.util.DateUtil;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LoginUtil;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import static com.fenvaro.Publishing.item;
import static com.fenvaro.Publishing.next;
import static com.fenvaro.Publishing.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Landlord publishing: profile, my houses, steps 1–6, rooms, prices and calendar, review. */
public class PublishTest extends AppTest {

    static House detail(String houseId) {
        // Parses getHouseDetail's info into House. Tests compare fields such as is_approve, which
        // is 0 after publishing and 1 after submission.
        return GsonUtil.fromJson(call("getHouseDetail", "house_id", houseId).info, House.class);
    }

    static List<Room> rooms(String houseId) {
        // The TypeToken carries the List<Room> element type that a plain Class cannot. An empty
        // list means no room has been saved yet.
        return GsonUtil.fromJson(call("getRoomListByHouse", "house_id", houseId).info, new TypeToken<List<Room>>() {}.getType());
    }

    static String prices(String rentId) {
        // Returns the raw JSON array of day prices, so tests compare strings. It is [] when no day
        // differs from the default price.
        return call("getHousePriceService", "rent_id", rentId).info;
    }

    /** The price the calendar dialog shows for day, or null while it is not shown. */
    static String cell(Dialog cal, Date day) {
        // A closed or missing dialog gives null, which lets waitFor keep polling until the
        // calendar is up and its cell drawn.
        View cell = cal == null || !cal.isShowing() ? null : withTag(cal.getWindow().getDecorView(), day);
        return cell == null ? null : ((TextView) cell.findViewById(R.id.price)).getText().toString();
    }

    /** The first view in v's tree, v itself included, that matches. */
    static View find(View v, Predicate<View> matches) {
        // The search is pre-order and depth first: the view is tested before its children, and the
        // first hit ends it. Leaves skip the loop through the instanceof check.
        if (matches.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), matches);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View withTag(View v, Object tag) {
        // tag must not be null, since equals is called on it. Date tags match any Date with the
        // same millisecond value.
        return find(v, view -> tag.equals(view.getTag()));
    }

    /** Taps the calendar day, picks a radio in the day dialog and saves; waits for the calendar to show expected. */
    static void setDay(Dialog cal, Date day, int radio, String expected) {
        // cal must be the calendar captured before this tap, because getLatestDialog then switches
        // to the day dialog the tap opens.
        withTag(cal.getWindow().getDecorView(), day).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The day dialog's from_day must show the tapped date in sdfMysql form, which proves the
        // right cell was hit.
        assertEquals(DateUtil.sdfMysql.format(day), ((TextView) dialog.findViewById(R.id.from_day)).getText().toString());
        dialog.findViewById(radio).performClick();
        dialog.findViewById(R.id.ok).performClick();
        // Polls until the day dialog is gone and the calendar cell redraws with the expected text,
        // such as 不可租 or the default price.
        waitFor(() -> !dialog.isShowing() && expected.equals(cell(cal, day)));
    }

    @Test
    public void landlordProfileFromAddHouseGoesOnToStep1() throws Exception {
        logIn("profile@example.com");
        MainActivity main = landlordTabs();
        main.housePage.findViewById(R.id.addNew).performClick();
        LandlordDataActivity data = follow(main, LandlordDataActivity.class);
        waitFor(() -> data.dict_landlord_identity != null);

        // Save checks fields in a fixed order, one toast per tap: 昵称, then 语言, then 身份 (shown as
        // 语身份为空), then 头像, then 证件. Each stage fills only the field just named before tapping
        // again.
        click(data, R.id.save);
        assertEquals("昵称为空", lastToast());
        // the account's own email is held by the server and locked
        assertEquals("profile@example.com", text(data, R.id.email));
        assertFalse(data.findViewById(R.id.email).isEnabled());
        type(data, R.id.nick_name, "林先生");
        type(data, R.id.birthplace, "广东台山");
        type(data, R.id.live_year, "12");
        click(data, R.id.save);
        assertEquals("语言为空", lastToast());
        click(data, R.id.language);
        // Ticking items 0 and 1 of the multi-choice dialog and confirming gives 中文,英语 in the field
        // and la01,la02 on the server.
        item(0);
        item(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        click(data, R.id.save);
        assertEquals("语身份为空", lastToast());
        click(data, R.id.landlord_identity);
        // Item 1 of the identity list is 上班族, which the server saves as li02.
        item(1);
        assertEquals("中文,英语", text(data, R.id.language));
        assertEquals("上班族", text(data, R.id.landlord_identity));
        click(data, R.id.save);
        assertEquals("头像为空", lastToast());

        click(data, R.id.upload_header);
        pick(data, 1);
        // Picking the avatar starts the crop intent. Its result returns a 150 by 150 bitmap as
        // data.
        Intent crop = shadowOf(data).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(data).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        click(data, R.id.save);
        assertEquals("证件为空", lastToast());
        click(data, R.id.upload_passport);
        pick(data, 1);
        click(data, R.id.save);
        // With every field set, save opens step 1 and finishes the profile screen.
        next(data, PublishStep1Activity.class);
        assertTrue(data.isFinishing());

        User saved = GsonUtil.fromJson(call("getUserData", "user_id", LoginUtil.getLoginUser().id).info, User.class);
        assertEquals("林先生", saved.nick_name);
        assertEquals("la01,la02", saved.language_id);
        assertEquals("li02", saved.landlord_identity_id);
        // Uploads come back as URLs under the test server's image path. The cached login user's
        // header is updated to match.
        assertTrue(saved.header.startsWith(server.url() + "image/"));
        assertTrue(saved.passport.startsWith(server.url() + "image/"));
        assertEquals(saved.header, LoginUtil.getLoginUser().header);
        LandlordDataActivity again = open(LandlordDataActivity.class);
        waitFor(() -> text(again, R.id.landlord_identity).equals("上班族"));
        // Reloaded, the languages come back joined by a full-width comma, unlike the half-width
        // 中文,英语 shown right after picking.
        assertEquals("林先生 profile@example.com 中文，英语 广东台山 12", text(again, R.id.nick_name) + " "
                + text(again, R.id.email) + " " + text(again, R.id.language) + " " + text(again, R.id.birthplace)
                + " " + text(again, R.id.live_year));
        // The passport URL is kept in the upload view's tag, not in its text.
        assertEquals(saved.passport, again.findViewById(R.id.upload_passport).getTag());
        // the profile is complete now: add goes straight to step 1
        main.housePage.findViewById(R.id.function).performClick();
        follow(main, PublishStep1Activity.class);
    }

    @Test
    public void landlordProfileTapsBeforeItLoadsAndAnAvatarWithoutLanguages() throws Exception {
        User me = logIn("avatar@example.com");
        // offline the dictionaries never load: 语言 and 身份 do nothing
        offline();
        LandlordDataActivity cold = open(LandlordDataActivity.class);
        settle();
        click(cold, R.id.language);
        click(cold, R.id.landlord_identity);
        // No alert dialog has been raised in this test, so null here proves that both taps were
        // ignored.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // an avatar set as a guest, with no languages yet, fills the profile all the same
        Constants.mainServer = server.url();
        call("uploadHeaderService", "user_id", me.id, "token", me.token, "header", server.url() + "image/a.jpg");
        LandlordDataActivity data = open(LandlordDataActivity.class);
        waitFor(() -> data.dict_landlord_identity != null);
        // The header set through the backend shows as the upload view's tag, even though the
        // profile has no languages.
        assertEquals(server.url() + "image/a.jpg", data.findViewById(R.id.upload_header).getTag());
    }

    @Test
    public void houseTabListsTheLandlordsHousesWithReviewStateAndOpensTheHub() throws Exception {
        User landlord = logIn("houses@example.com");
        MainActivity empty = landlordTabs();
        // With no houses, the tab shows newLayout instead of a list.
        waitFor(() -> empty.housePage.findViewById(R.id.newLayout).getVisibility() == View.VISIBLE);

        // There are two houses. One is a rent type 0 draft left editing. The other is a rent type
        // 1 house created and approved straight through the backend.
        String draft = Publishing.create(0).getIntent().getStringExtra("house_id");
        String other = call("publishStep1Service", "user_id", landlord.id, "token", landlord.token,
                "houseStr", "{\"rent_type\":1}").info;
        call("approveService", "house_id", other, "user_id", landlord.id, "token", landlord.token);

        // A fresh MainActivity makes the house tab load both houses.
        MainActivity main = open(MainActivity.class);
        waitFor(() -> allText(main.housePage).contains("提交审核"));
        // Each row shows the rent type above the review state: 整套出租 for type 0 and 单间出租 for type
        // 1.
        assertTrue(allText(main.housePage).contains("整套出租\n编辑中"));
        assertTrue(allText(main.housePage).contains("单间出租\n提交审核"));
        View row = main.housePage.findViewById(R.id.listView);
        // Tapping the draft's row opens the publish hub carrying the draft's id.
        clickRowWith(row, "编辑中");
        PublishListActivity hub = next(main, PublishListActivity.class);
        assertEquals(draft, hub.getIntent().getStringExtra("house_id"));
    }

    /** Clicks the list row that shows text. */
    static void clickRowWith(View root, String text) {
        // The walk climbs from the text view to the first ancestor with a click listener. The text
        // must be on screen, or withText gives null.
        View v = withText(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View withText(View v, String text) {
        // Matches only the whole text, so a label that merely contains the text is passed over.
        return find(v, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }

    @Test
    public void publishWholeHouseAndRoomHouseThroughTheSteps() {
        logIn("publish@example.com");
        // Publishing.publish walks the steps for a whole house at 150 and returns an activity
        // whose intent holds the house id.
        String id = Publishing.publish("海景别墅", 0, 150).getIntent().getStringExtra("house_id");
        House h = detail(id);
        assertEquals("海景别墅", h.name);
        assertEquals("ci01", h.city_id);
        assertEquals("海景别墅路1号", h.addr);
        assertEquals("海景别墅路1号", h.true_addr);
        assertEquals("34.05,-118.24", h.latlng);
        // Two pictures are saved, and the cover is the second.
        String[] pictures = h.picture.split(",");
        assertEquals(2, pictures.length);
        assertTrue(pictures[0].startsWith(server.url() + "image/"));
        assertEquals(pictures[1], h.picture_fm);
        assertEquals("无线网络", h.houseSetList.get(0).name);
        assertEquals("超市", h.aroundSetList.get(0).name);
        assertEquals(150, h.common_price);
        // The step defaults come back as a month discount of 0.9, cleaning of 20,
        // front_money_short of 1.0 and the rule 请勿吸烟.
        assertEquals(0.9, h.month_discount, 1e-9);
        assertEquals(20, h.clear_price);
        assertEquals(1.0, h.front_money_short, 1e-9);
        assertEquals("请勿吸烟", h.rule);
        // The house has not been submitted yet, so is_approve stays 0.
        assertEquals(0, h.is_approve);

        String roomHouse = Publishing.publish("学生公寓", 1, 60).getIntent().getStringExtra("house_id");
        House r = detail(roomHouse);
        assertEquals(1, r.rent_type);
        assertEquals("请勿吸烟", r.rule);
        assertEquals(1.0, r.front_money_short, 1e-9);
        // A room house gets one room, named after the house, with the house's price as the room
        // price.
        List<Room> rooms = rooms(roomHouse);
        assertEquals(1, rooms.size());
        assertEquals("学生公寓房间", rooms.get(0).name);
        assertEquals(60, rooms.get(0).common_price);
    }

    @Test
    public void stepSavedWithARequiredFieldEmptyStaysOpen() {
        User landlord = logIn("empty@example.com");
        PublishStep1Activity s1 = open(PublishStep1Activity.class);
        click(s1, R.id.ok);
        assertEquals("入住时间未填写", lastToast());
        settle();
        // The failed save opens nothing and creates no house: page 1 of the landlord's houses is
        // still an empty array.
        assertNull(shadowOf(s1).getNextStartedActivity());
        assertEquals("[]", call("getHouseService", "user_id", landlord.id, "page", "1").info);

        PublishListActivity hub = Publishing.create(0);
        click(hub, R.id.step5);
        PublishStep5Activity s5 = follow(hub, PublishStep5Activity.class);
        // Each required field of step 5 is emptied in turn after the previous one is refilled, so
        // each toast names exactly the empty field.
        type(s5, R.id.clear_price, "");
        click(s5, R.id.ok);
        assertEquals("清洁费用未填写", lastToast());
        type(s5, R.id.clear_price, "20");
        type(s5, R.id.min_day_count, "");
        click(s5, R.id.ok);
        assertEquals("最少入住天数未填写", lastToast());
        type(s5, R.id.min_day_count, "2");
        type(s5, R.id.pledge, "");
        click(s5, R.id.ok);
        assertEquals("押金未填写", lastToast());
        // After a failed save, the screen stays open.
        assertFalse(s5.isFinishing());
    }

    @Test
    public void stepsTappedBeforeTheirListsLoadStayOpenAndANewCountryNeedsItsCity() {
        User landlord = logIn("offline@example.com");
        String houseId = Publishing.create(0).getIntent().getStringExtra("house_id");
        // Step 2 data is saved directly, so the screen opens with a country and a city already
        // set.
        call("publishStep2Service", "user_id", landlord.id, "token", landlord.token, "houseStr", "{\"id\":\"" + houseId
                + "\",\"country_id\":\"co01\",\"city_id\":\"ci01\",\"addr\":\"海景路1号\",\"latlng\":\"34.05,-118.24\",\"name\":\"海景\",\"descr\":\"安静\"}");
        Intent withHouse = new Intent().putExtra("house", GsonUtil.toJson(detail(houseId)));

        // 加拿大 picked and its city dialog dismissed: 洛杉矶 is not saved with it
        PublishStep2Activity s2 = open(PublishStep2Activity.class, withHouse);
        // Both lists must be loaded before the country dialog can be used.
        Publishing.loaded(s2, "countryList");
        Publishing.loaded(s2, "cityList");
        click(s2, R.id.local);
        item(1);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(s2, R.id.ok);
        assertEquals("城市未选择", lastToast());

        // offline: the hub says so and its buttons open nothing; step 2's and step 4's lists never come
        offline();
        PublishListActivity hub = open(PublishListActivity.class, new Intent().putExtra("house_id", houseId));
        // The hub toasts 加载失败 when the house cannot be read.
        waitFor(() -> "加载失败".equals(lastToast()));
        click(hub, R.id.ok);
        click(hub, R.id.step2);
        // The ok and step2 taps are followed by cancel. Waiting for the toast count to rise after
        // cancel gives the earlier taps time to run before the test asserts that nothing started.
        int toasts = ShadowToast.shownToastCount();
        click(hub, R.id.cancel);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertNull(shadowOf(hub).getNextStartedActivity());
        PublishStep2Activity off = open(PublishStep2Activity.class, withHouse);
        settle();
        click(off, R.id.local);
        click(off, R.id.map);
        // Without its lists, step 2's country and map taps start nothing.
        assertNull(shadowOf(off).getNextStartedActivity());
        PublishStep4Activity s4 = open(PublishStep4Activity.class, withHouse);
        // Step 4 loads on AsyncTask's pool. The test therefore waits until the pool has no active
        // or queued task, then settles the main looper for the callbacks.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        settle();
        // No facility list loaded, so no facility rows were added.
        assertEquals(0, ((ViewGroup) s4.findViewById(R.id.houseSetContainer)).getChildCount());
    }

    @Test
    public void roomsAreAddedWithTheirCoverPricesAndCalendar() throws Exception {
        logIn("rooms@example.com");
        PublishListActivity hub = Publishing.create(1);
        String houseId = hub.getIntent().getStringExtra("house_id");
        click(hub, R.id.step52);
        // start returns the controller, which is kept so the room list can later be paused and
        // resumed to reload.
        ActivityController<PublishStep5_2Activity> rooms = Publishing.start(hub, PublishStep5_2Activity.class);
        waitFor(() -> Publishing.visible(rooms.get(), R.id.newLayout));
        // With no rooms, the list shows newLayout and saving is refused.
        click(rooms.get(), R.id.ok);
        assertEquals("至少要有一个单间", lastToast());

        click(rooms.get(), R.id.add);
        PublishAddActivity add = next(rooms.get(), PublishAddActivity.class);
        // The new room arrives in the intent already carrying an id, which the later price and
        // room reads use.
        String roomId = GsonUtil.fromJson(add.getIntent().getStringExtra("room"), Room.class).id;
        Publishing.roomSets(add);
        click(add, R.id.ok);
        assertEquals("至少上传一张图片", lastToast());
        // The refused save left no room on the backend.
        assertTrue(rooms(houseId).isEmpty());

        click(add, R.id.add);
        // Three pictures are picked, and the cover is then set on the second grid cell.
        pick(add, 3);
        // the middle picture is the cover, not the first
        ((ViewGroup) add.findViewById(R.id.imgGrid)).getChildAt(1).findViewById(R.id.set_fm).performClick();
        type(add, R.id.name, "朝南大床房");
        type(add, R.id.bed_count, "1");
        type(add, R.id.live_count, "2");
        Publishing.setPrice(add, 80);
        click(add, R.id.setDayPrice);
        Date day = date(1);
        // Before any day is changed, the calendar cell shows the room's price of 80.
        waitFor(() -> "$80".equals(cell(ShadowDialog.getLatestDialog(), day)));
        setDay(ShadowDialog.getLatestDialog(), day, R.id.not_rent, "不可租");
        // Day prices are keyed by the room id and saved at once, before the room itself is. A day
        // that cannot be rented is stored at price 0.
        assertEquals("[{\"foreign_id\":\"" + roomId + "\",\"date\":\"" + DateUtil.sdfMysql.format(day) + "\",\"price\":0}]",
                prices(roomId));
        click(add, R.id.ok);
        waitFor(add::isFinishing);

        // Pausing and resuming the list reloads it from the backend.
        rooms.pause().resume();
        waitFor(() -> allText(rooms.get().findViewById(R.id.imgContainer)).contains("朝南大床房"));
        Room room = rooms(houseId).get(0);
        assertEquals(roomId, room.id);
        assertEquals(80, room.common_price);
        assertEquals("书桌", room.roomSetList.get(0).name);
        String[] pictures = room.picture.split(",");
        assertEquals(3, pictures.length);
        // The cover is the second of the three pictures, as chosen in the grid.
        assertEquals(pictures[1], room.picture_fm);

        // the facility list fails to load (the device is offline): the room opens with its own fields
        offline();
        // Reopens the saved room from the list by its name.
        clickRowWith(rooms.get().findViewById(R.id.imgContainer), "朝南大床房");
        PublishAddActivity edit = next(rooms.get(), PublishAddActivity.class);
        waitFor(() -> text(edit, R.id.name).equals("朝南大床房"));
        assertEquals(0, ((ViewGroup) edit.findViewById(R.id.houseSetContainer)).getChildCount());
    }

    @Test
    public void housePriceAndDayPricesShowInTheStep5Calendar() throws Exception {
        logIn("prices@example.com");
        PublishListActivity hub = Publishing.create(0);
        String houseId = hub.getIntent().getStringExtra("house_id");
        click(hub, R.id.step5);
        PublishStep5Activity s5 = follow(hub, PublishStep5Activity.class);
        Publishing.setPrice(s5, 150);
        // The price set to 150 is stored as show_price.
        assertEquals(150, detail(houseId).show_price);
        // 8.5折 reads back as typed, and saving the dialog again keeps it
        click(s5, R.id.setPrice);
        Dialog price = ShadowDialog.getLatestDialog();
        ((TextView) price.findViewById(R.id.month_discount)).setText("8.5");
        // Saving the typed 8.5 closes the dialog, but the dialog instance is kept and reused by
        // the next setPrice tap.
        price.findViewById(R.id.ok).performClick();
        waitFor(() -> !price.isShowing());
        // The reused dialog still holds 8.5, as typed.
        assertEquals("8.5", ((TextView) price.findViewById(R.id.month_discount)).getText().toString());
        click(s5, R.id.setPrice);
        price.findViewById(R.id.ok).performClick();
        waitFor(() -> !price.isShowing());
        // The typed 8.5 is stored as 0.85, the typed value divided by ten.
        assertEquals(0.85, detail(houseId).month_discount, 1e-9);

        click(s5, R.id.setDayPrice);
        Date day = date(1);
        // For a day with no price of its own, the cell shows the house price of $150.
        waitFor(() -> "$150".equals(cell(ShadowDialog.getLatestDialog(), day)));
        Dialog cal = ShadowDialog.getLatestDialog();
        setDay(cal, day, R.id.not_rent, "不可租");
        // Marking the day as not rentable adds a day entry at price 0.
        assertTrue(prices(houseId).contains("\"date\":\"" + DateUtil.sdfMysql.format(day) + "\",\"price\":0"));
        setDay(cal, day, R.id.can_rent, "$150");
        // Setting the day back to rentable at the house price removes the entry, leaving an empty
        // array.
        assertEquals("[]", prices(houseId));
    }

    @Test
    public void submitForReviewChangesTheStateAndOpensTheLandlordServices() {
        logIn("review@example.com");
        PublishListActivity hub = Publishing.create(0);
        String houseId = hub.getIntent().getStringExtra("house_id");
        click(hub, R.id.ok);
        // Submitting asks for confirmation first.
        assertEquals("确认提交审核?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On confirm, the hub finishes and starts the landlord services screen, and the house's
        // is_approve becomes 1.
        waitFor(hub::isFinishing);
        assertEquals(LandlordServiceActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, detail(houseId).is_approve);

        PublishListActivity again = open(PublishListActivity.class, new Intent().putExtra("house_id", houseId));
        // Once the house is submitted, the reopened hub's ok button reads 保存.
        Publishing.loaded(again, "house");
        assertEquals("保存", text(again, R.id.ok));
    }
}
