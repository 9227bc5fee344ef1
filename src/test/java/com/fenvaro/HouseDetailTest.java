/*
 * Robolectric tests of the guest-facing house detail screen, run against the stub server. Each
 * test first seeds data through server calls: a published house, orders and comments, day prices,
 * collections. It then opens HouseDetailActivity with the same JSON that getHouseDetail returns
 * and checks the rendered text, dialogs and the screens it leads to. Several tests read the
 * landlord from LoginUtil.getLoginUser right after Publishing.house, so they depend on that call
 * leaving the landlord logged in. Anything loaded asynchronously is awaited with waitFor rather
 * than assumed to be on screen.
 */
package com.fenvaro;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenvaro.activity.CollectionActivity;
import com.fenvaro.activity.CommentListActivity;
import com.fenvaro.activity.HouseDetailActivity;
import com.fenvaro.activity.LoginActivity;
import com.fenvaro.activity.MainActivity;
import com.fenvaro.entity.House;
import com.fenvaro.entity.User;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LoginUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import static com.fenvaro.GuestBrowsingTest.list;
import static com.fenvaro.GuestBrowsingTest.pickDate;
import static com.fenvaro.GuestBrowsingTest.rowCount;
import static com.fenvaro.GuestBrowsingTest.rows;
import static com.fenvaro.Publishing.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Guest browsing: house detail, its comments, collections and sharing. */
public class HouseDetailTest extends AppTest {

    /** The detail screen of a house, opened as every list row opens it: with the house getHouseDetail returns. */
    static HouseDetailActivity detail(String houseId) {
        // The extra carries the info payload of getHouseDetail unchanged, so any change to that
        // response shape changes what every test here sees.
        return open(HouseDetailActivity.class, new Intent().putExtra("house", call("getHouseDetail", "house_id", houseId).info));
    }

    /** A guest's two-night stay daysAgo days back, paid and confirmed, with the guest's comment and the landlord's reply if any. */
    static void stay(String houseId, User landlord, String guestName, int daysAgo, String comment, String reply) {
        // guestName becomes the sign-up email, so it must differ between calls within one test.
        User guest = signUp(guestName + "@example.com");
        // The offsets are the check-in and check-out days relative to today. For example, daysAgo
        // 10 gives -10 and -8: two nights that ended eight days ago, so the stay is over before it
        // is commented on.
        String id = OrdersTest.order(guest, houseId, -daysAgo, 2 - daysAgo);
        OrdersTest.pay(guest, id);
        // The comment is sent only after payment and landlord confirmation, which is the order
        // state in which the assertion below expects the server to answer ok.
        OrdersTest.move(landlord, "ordersConfirmService", id);
        // Point 5 is what the comment list later renders as five stars.
        assertEquals("ok", call("sendCommentSerivce", "orders_id", id, "content", comment, "picture", "", "point", "5",
                "commnet_type", "quest", "user_id", guest.id, "token", guest.token).status);
        // A null reply skips the landlord's comment, and unlike the guest's, its status is not
        // checked.
        if (reply != null) {
            call("sendCommentSerivce", "orders_id", id, "content", reply, "picture", "", "point", "5",
                    "commnet_type", "landlord", "user_id", landlord.id, "token", landlord.token);
        }
    }

    /**
     * Returns the resource id that the like icon's drawable was created from, so tests can tell
     * the liked icon from the unliked one.
     */
    static int likeIcon(HouseDetailActivity detail) {
        return shadowOf(((ImageView) detail.findViewById(R.id.like)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void wholeHouseDetailShowsItsInfoLandlordMapAndPriceCalendar() throws Exception {
        // Mode 0 publishes a whole house at 120 per night. The room test passes 1 instead and gets
        // 查看房间 in place of 立即预定.
        String id = Publishing.house("detail@example.com", "望海别墅", 0, 120);
        User landlord = LoginUtil.getLoginUser();
        // One food slot with name 0 and price 20 is enough to show the service bullet and the line
        // "早餐 川菜 $20/天" checked below.
        call("saveServiceFoodService", "user_id", landlord.id, "token", landlord.token,
                "listStr", "[{\"name\":0,\"price\":20,\"descr\":\"川菜\"}]");
        // Only day 3 is closed, since from_day equals to_day. Day 4 stays at the base price, and
        // both are read back from the calendar at the end.
        call("setHouseDayPriceService", "user_id", landlord.id, "token", landlord.token, "rent_id", id,
                "can_rent", "false", "from_day", day(3), "to_day", day(3));
        HouseDetailActivity detail = detail(id);

        assertEquals(2, ((ViewPager) detail.findViewById(R.id.imgViwer)).getAdapter().getCount());
        assertEquals("$120/晚", text(detail, R.id.price));
        assertEquals("望海别墅路1号", text(detail, R.id.addr));
        assertEquals("立即预定", text(detail, R.id.red_btn));
        ViewGroup facilities = (ViewGroup) detail.findViewById(R.id.house_set);
        assertEquals("无线网络\n", allText(facilities));
        ImageView icon = (ImageView) facilities.findViewById(R.id.img);
        // The facility icon arrives after the text, so the test waits for it instead of checking
        // it at once.
        waitFor(() -> icon.getDrawable() != null);
        click(detail, R.id.house_rule_see);
        assertEquals("请勿吸烟\n", allText(ShadowDialog.getLatestDialog().findViewById(R.id.rule1)));
        assertEquals("房东(detail@example.com)", text(detail, R.id.user_name));
        assertEquals("·餐饮服务\n", allText(detail.findViewById(R.id.userservice_set)));
        assertEquals("餐饮服务：\n早餐 川菜 $20/天\n", allText(detail.findViewById(R.id.serviceStrlayout)));
        assertEquals(server.url() + "getMap?house_id=" + id, shadowOf((WebView) detail.findViewById(R.id.map)).getLastLoadedUrl());

        click(detail, R.id.see_cal);
        Dialog cal = ShadowDialog.getLatestDialog();
        Date closed = date(3), free = date(4);
        // Calendar cells are filled by a later load, so the test waits until the closed day's cell
        // exists before reading any cell.
        waitFor(() -> PublishTest.cell(cal, closed) != null);
        assertEquals("不可租", PublishTest.cell(cal, closed));
        assertEquals("$120", PublishTest.cell(cal, free));
    }

    @Test
    public void roomHouseListsTheRoomsFreeOnTheChosenDatesAndTheRoomDialog() {
        String id = Publishing.house("rooms@example.com", "合租公寓", 1, 80);
        User landlord = LoginUtil.getLoginUser();
        House house = GsonUtil.fromJson(call("getHouseDetail", "house_id", id).info, House.class);
        String room = PublishTest.rooms(id).get(0).id;
        // The closed days are set on the room's id, not the house's, so only the room's
        // availability changes.
        call("setHouseDayPriceService", "user_id", landlord.id, "token", landlord.token, "rent_id", room,
                "can_rent", "false", "from_day", day(5), "to_day", day(6));
        HouseDetailActivity detail = detail(id);
        assertEquals("$80/晚", text(detail, R.id.price));
        assertEquals("查看房间", text(detail, R.id.red_btn));
        assertEquals(View.GONE, detail.findViewById(R.id.calPrice).getVisibility());
        ViewGroup rooms = (ViewGroup) detail.findViewById(R.id.roomLayout);
        // The room list loads after the screen opens; one room is expected.
        waitFor(() -> rooms.getChildCount() == 1);
        assertEquals("合租公寓房间\n可住2人\n$80/晚\n", allText(rooms));

        click(detail, R.id.in_time_btn);
        pickDate(date(5));
        // settle lets the list reload after each date pick before the next click.
        settle();
        click(detail, R.id.out_time_btn);
        pickDate(date(9));
        settle();
        // A stay from day 5 to day 9 overlaps the room's closed days 5–6, so the room is filtered
        // out and no rows remain.
        assertEquals(0, rooms.getChildCount());
        click(detail, R.id.in_time_btn);
        pickDate(date(7));
        // Moving check-in to day 7 gives days 7–9, which avoids the closed days, so the room comes
        // back.
        waitFor(() -> rooms.getChildCount() == 1);

        rooms.getChildAt(0).performClick();
        // The dialog's check-in and check-out times come from the house read at the start of the
        // test.
        assertEquals("合租公寓房间\n入住时间\n" + house.in_time + "\n退房时间\n" + house.out_time + "\n床位\n1张\n独立卫生间\n无\n"
                        + "窗户\n无\n可住人数\n2人\n房间设施\n书桌\n预定\n",
                allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void commentsShowTheNewestOnDetailAndAllWithLandlordRepliesInTheList() {
        String id = Publishing.house("comments@example.com", "评价小屋", 0, 100);
        User landlord = LoginUtil.getLoginUser();
        // guest1 stayed 10 days ago and got a reply; guest2 stayed 6 days ago and did not. The
        // detail screen shows only the newer comment.
        stay(id, landlord, "guest1", 10, "干净整洁", "欢迎再来");
        stay(id, landlord, "guest2", 6, "位置很好", null);
        HouseDetailActivity detail = detail(id);
        ViewGroup first = (ViewGroup) detail.findViewById(R.id.commentLayout);
        waitFor(() -> first.getChildCount() == 1);
        assertTrue(allText(first).matches("guest2@example.com\n[-0-9: ]+\n位置很好\n"));

        click(detail, R.id.seeCommnet);
        CommentListActivity comments = follow(detail, CommentListActivity.class);
        waitFor(() -> rowCount(comments) == 2);
        // The list is newest first, and only guest1's row carries the landlord reply block.
        assertTrue(rows(list(comments)).matches("\\[guest2@example.com\n★★★★★\n[-0-9: ]+\n位置很好\n\\]"
                + "\\[guest1@example.com\n★★★★★\n[-0-9: ]+\n干净整洁\n房东回复\n欢迎再来\n\\]"));
    }

    @Test
    public void likeCollectsTheHouseAndASecondTapRemovesIt() {
        String id = Publishing.house("liked@example.com", "收藏小屋", 0, 100);
        // Logged out, the like button leads to the login screen instead of collecting the house.
        LoginUtil.loginOut();
        HouseDetailActivity loggedOut = detail(id);
        click(loggedOut, R.id.like);
        follow(loggedOut, LoginActivity.class);

        User guest = logIn("liker@example.com");
        HouseDetailActivity detail = detail(id);
        click(detail, R.id.like);
        waitFor(() -> likeIcon(detail) == R.drawable.wap_liked);
        assertEquals("收藏成功", lastToast());
        // A freshly opened detail screen must also show the liked icon, so the state comes from
        // the server, not from the earlier screen.
        HouseDetailActivity again = detail(id);
        waitFor(() -> likeIcon(again) == R.drawable.wap_liked);
        click(again, R.id.like);
        waitFor(() -> likeIcon(again) == R.drawable.wap_like);
        assertEquals("取消收藏成功", lastToast());
        // The server's "0" confirms that the second tap really removed the collection.
        assertEquals("0", call("isHouseCollectionService", "house_id", id, "user_id", guest.id, "token", guest.token).info);
    }

    @Test
    public void myCollectionListsCollectedHousesThatOpenTheirDetail() {
        String id = Publishing.house("keeper@example.com", "心仪小屋", 0, 110);
        String byRooms = Publishing.house("rooms-keeper@example.com", "分租小屋", 1, 85);
        User guest = logIn("collector@example.com");
        // Both houses are collected directly through likeService, so only the collection screen
        // itself goes through the UI.
        call("likeService", "rent_id", id, "user_id", guest.id, "token", guest.token);
        call("likeService", "rent_id", byRooms, "user_id", guest.id, "token", guest.token);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.questMePageBtn);
        main.questMePage.findViewById(R.id.myCollection).performClick();
        CollectionActivity mine = follow(main, CollectionActivity.class);
        waitFor(() -> rowCount(mine) == 2);
        // The rows text is passed as the failure message so a mismatch shows the whole list.
        assertTrue(rows(list(mine)), rows(list(mine)).startsWith("[$110 / 晚\n心仪小屋\n整套出租\n"));
        assertTrue(rows(list(mine)), rows(list(mine)).contains("[$85 / 晚\n分租小屋\n"));
        GuestBrowsingTest.row(list(mine), 0).performClick();
        assertEquals("心仪小屋", text(next(mine, HouseDetailActivity.class), R.id.name));
    }

    @Test
    public void shareSendsTheHousePageToWeChatOnceItIsInstalled() throws Exception {
        String id = Publishing.house("share@example.com", "分享小屋", 0, 100);
        // sentRequests persists across tests, so it is cleared to keep earlier requests from
        // satisfying the wait below.
        WXAPIFactory.sentRequests.clear();
        HouseDetailActivity detail = detail(id);
        click(detail, R.id.share);
        // Before the package is installed, sharing only shows this alert and sends nothing.
        assertEquals("您还未安装微信客户端", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a PackageInfo with this package name is enough for the app to treat the
        // client as installed.
        shadowOf(detail.getPackageManager()).installPackage(wechat);
        click(detail, R.id.share);
        // Option 1 of the share chooser produces the timeline scene asserted below.
        Publishing.item(1);
        waitFor(() -> !WXAPIFactory.sentRequests.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("分享小屋", req.message.title);
        assertEquals("安静舒适，近地铁", req.message.description);
        assertTrue(req.message.thumbData.length > 0);
        String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        assertEquals(server.url() + "houseDetail?house_id=" + id, url);
        // The shared URL is fetched from the stub server to prove it serves a page titled with the
        // house name.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>分享小屋</h1>"));
        }
    }
}
