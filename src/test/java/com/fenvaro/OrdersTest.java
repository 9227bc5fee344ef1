/*
 * Drives the order screens under Robolectric against the test backend, mixing taps in the app with
 * direct backend calls. Static helpers book orders as another device would, mark them paid through
 * the payment notice endpoint, read them back as OrdersDetail, and open or press buttons in
 * OrderDetailActivity. Each test first publishes a house through Publishing and logs in or signs
 * up a guest. It then checks lists, detail text, prices, confirm dialogs and the numeric status
 * the backend reports after each move. The PaidAlipay shadow replaces PayTask.pay only in the test
 * that declares it, so pressing pay there reports the order paid and answers success.
 */
package com.fenvaro;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alipay.sdk.app.PayTask;
import com.fenvaro.activity.ChatActivity;
import com.fenvaro.activity.CommentActivity;
import com.fenvaro.activity.CommentListActivity;
import com.fenvaro.activity.CommentWriteActivity;
import com.fenvaro.activity.HouseDetailActivity;
import com.fenvaro.activity.MainActivity;
import com.fenvaro.activity.OrderDetailActivity;
import com.fenvaro.entity.ChatMate;
import com.fenvaro.entity.OrdersDetail;
import com.fenvaro.entity.User;
import com.fenvaro.util.Constants;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LoginUtil;
import com.fenvaro.util.ReturnInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders: lists, detail, payment, status moves, comments and contact. */
public class OrdersTest extends AppTest {

    /** The guest books the rent from day in to day out on the backend, as another device would. */
    static ReturnInfo book(User guest, String rentId, int in, int out) {
        // The booking and lodging fields carry the same name, card type, card number and phone.
        // The guest list test later expects exactly these values in the live_person block.
        return call("addOrderService", "user_id", guest.id, "token", guest.token, "rent_id", rentId,
                "in_time", day(in), "out_time", day(out), "pre_person_name", "王五", "pre_person_card", "E1234567",
                "pre_person_phone", "13800000000", "pre_person_card_type", "护照", "live_person_name", "王五",
                "live_person_card_type", "护照", "live_person_card", "E1234567", "live_person_phone", "13800000000");
    }

    /**
     * Books the order and returns its id, for callers that need the order to exist before going
     * on.
     */
    static String order(User guest, String rentId, int in, int out) {
        ReturnInfo r = book(guest, rentId, in, out);
        // Asserts that the status is ok, with the backend's error text as the failure message.
        // Later steps therefore never run on an order that was not created.
        assertEquals(r.error, "ok", r.status);
        return r.info;
    }

    /**
     * Parses the detail call's info as OrdersDetail. orders.num is the trade number that pay()
     * sends, and orders.status is the number tests compare, for example 10 while unpaid.
     */
    static OrdersDetail read(User user, String id) {
        return GsonUtil.fromJson(call("getOrderDetailSerivce", "orders_id", id, "user_id", user.id, "token", user.token).info,
                OrdersDetail.class);
    }

    /** Alipay's server reports the payment of the order. */
    static void pay(User guest, String id) {
        // The notice names the order by its num, not its id, so the detail is read first. The
        // reply is ignored, so callers check the effect through read().
        call("notifyOrder", "out_trade_no", read(guest, id).orders.num, "trade_status", "TRADE_SUCCESS");
    }

    /**
     * Only the status string comes back, which is ok when the move succeeded, as the finished-stay
     * test asserts for ordersConfirmService.
     */
    static String move(User user, String endpoint, String id) {
        return call(endpoint, "orders_id", id, "user_id", user.id, "token", user.token).status;
    }

    static OrderDetailActivity detail(String id, String type) {
        OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra("orders_id", id).putExtra("type", type));
        // The screen counts as loaded only once both the status line and the order number are
        // filled. Tests then read buttons and prices from it.
        waitFor(() -> !text(detail, R.id.statusStr).isEmpty() && !text(detail, R.id.order_num).isEmpty());
        return detail;
    }

    /** Taps the order button showing label, checks the confirm dialog and confirms. */
    static void press(OrderDetailActivity detail, int button, String label, String question) {
        // Checking the label before the tap makes sure the button is in the state the caller
        // expects, since one button shows different actions per status.
        assertEquals(label, text(detail, button));
        click(detail, button);
        // The newest AlertDialog is read twice, so the dialog raised by this tap must be the
        // latest one when the positive button is clicked.
        assertEquals(question, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    static HeaderViewListAdapter rows(View page) {
        // The cast holds because the list wraps its own adapter with header and footer views, and
        // getWrappedAdapter gives the bare data rows.
        return (HeaderViewListAdapter) ((ListView) page.findViewById(R.id.listView)).getAdapter();
    }

    static View row(View page, int i) {
        // Position 0 of the wrapping adapter is the header, so data row i is fetched at i + 1.
        return rows(page).getView(i + 1, null, (ViewGroup) page.findViewById(R.id.listView));
    }

    /** Scrolls the list to its top and pulls it down, a finger's moves at a time, far enough to refresh. */
    static void pull(ListView list) {
        // Selecting position 0 and draining the main looper first leaves the list at its top, so
        // the drag below pulls to refresh instead of scrolling.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp. The finger goes down at y 0, makes ten moves of 100
        // pixels up to 1000, and lifts there.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        for (int y = 100; y <= 1000; y += 100) {
            list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    static void installAlipay() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "pay.example.wallet";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        alipay.applicationInfo.nonLocalizedLabel = "支付宝";
        // The pay tests show the effect of this package: before it, the pay button raises
        // 本机未安装支付宝, and after it the pay task runs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
    }

    /** Alipay set to paid, for one test: its server reports the payment, then the app hears 9000. */
    @Implements(PayTask.class)
    public static class PaidAlipay {
        /**
         * Keeps the order string handed to pay, so the test can check its fields after the tap.
         */
        static String payInfo;

        @Implementation
        protected String pay(String payInfo, boolean isShowPayLoading) {
            PaidAlipay.payInfo = payInfo;
            // The regex keeps the quoted value after out_trade_no=, so out_trade_no="N1" gives N1.
            // That value is sent as the same success notice that pay() sends, before the app gets
            // the reply.
            call("notifyOrder", "out_trade_no", payInfo.replaceAll(".*out_trade_no=\"([^\"]*)\".*", "$1"),
                    "trade_status", "TRADE_SUCCESS");
            // After this reply the paid test waits for the 支付成功 toast and for the paid status
            // line.
            return "resultStatus={9000};memo={};result={}";
        }
    }

    @Test
    public void guestOrdersTabListsBookingsWithRefreshAndLoadMoreAndOpensTheDetail() {
        String house = Publishing.house("list-host@example.com", "江景公寓", 0, 90);
        User guest = logIn("list-guest@example.com");
        // Eleven one-night orders on days 1 to 11 mean the first page of ten leaves exactly one
        // row for load-more.
        for (int i = 1; i <= 11; i++) {
            order(guest, house, i, i + 1);
        }
        MainActivity main = open(MainActivity.class);
        click(main, R.id.questOrderPageBtn);
        waitFor(() -> rows(main.questOrderPage).getWrappedAdapter().getCount() == 10);
        // Index 11 is the footer: the header sits at 0 and the ten rows at 1 to 10.
        View footer = rows(main.questOrderPage).getView(11, null, null);
        offline(); // a load-more that fails asks for the same page next time
        footer.performClick(); // 点击加载更多
        // The footer label returning to 点击加载更多 marks the failed load as finished.
        waitFor(() -> allText(footer).contains("点击加载更多"));
        // Pointing the app's server address back at the test server lets the retried tap fetch
        // page two. That adds the eleventh row and skips nothing.
        Constants.mainServer = server.url();
        footer.performClick();
        waitFor(() -> rows(main.questOrderPage).getWrappedAdapter().getCount() == 11);

        // A twelfth order on days 20 to 21 is the newest, and after the refresh its number must
        // lead row 0. settle lets pending work finish before the pull.
        String num = read(guest, order(guest, house, 20, 21)).orders.num;
        settle();
        pull((ListView) main.questOrderPage.findViewById(R.id.listView));
        waitFor(() -> allText(row(main.questOrderPage, 0)).startsWith("订单号：" + num + "\n"));
        // The refresh replaces the list with page one, so the count drops from 11 back to 10.
        assertEquals(10, rows(main.questOrderPage).getWrappedAdapter().getCount());
        View newest = row(main.questOrderPage, 0);
        assertEquals("待付款", allText(newest.findViewById(R.id.status)).trim());
        // The other party shows as the first eight characters of the account email, in the list
        // row and the detail alike.
        assertEquals("房东：list-hos", allText(newest.findViewById(R.id.landlord)).trim());
        newest.performClick();
        OrderDetailActivity detail = follow(main, OrderDetailActivity.class);
        assertEquals("quest", detail.getIntent().getStringExtra("type"));
        waitFor(() -> text(detail, R.id.statusStr).equals("订单已创建，等待付款"));
        assertEquals("房东：list-hos", text(detail, R.id.landlordquest));
        assertEquals("共1晚", text(detail, R.id.day_count));
        assertEquals("王五\n护照：\nE1234567\n13800000000\n", allText(detail.findViewById(R.id.live_person)));
        // One night at 90 plus a service fee of 9 and cleaning of 20 gives 90 + 9 + 20 = 119. Of
        // that, 20 is paid to the landlord offline and 119 - 20 = 99 online.
        assertEquals("房费\n$90\n服务费\n$9\n清洁费\n$20\n总费用\n$119\n线下支付房东\n$20\n线上支付定金和服务费\n$99\n",
                allText(detail.findViewById(R.id.price_info)));
        assertEquals("取消订单", text(detail, R.id.button1));
        assertEquals("去支付宝付款", text(detail, R.id.button2));
        assertEquals("联系房东", text(detail, R.id.contact));
    }

    @Test
    public void landlordOrdersTabListsOrdersOnTheirHousesAndOpensTheDetail() throws Exception {
        String house = Publishing.house("owner@example.com", "林间别墅", 0, 90);
        User guest = signUp("visitor@example.com");
        // The order is paid at once, so the landlord sees it waiting for confirmation.
        pay(guest, order(guest, house, 2, 3));
        MainActivity main = landlordTabs();
        click(main, R.id.landlordOrderPageBtn);
        waitFor(() -> rows(main.landlordOrderPage).getWrappedAdapter().getCount() == 1);
        View row = row(main.landlordOrderPage, 0);
        assertEquals("房客：visitor@", allText(row.findViewById(R.id.landlord)).trim());
        assertEquals("待确认", allText(row.findViewById(R.id.status)).trim());
        row.performClick();
        OrderDetailActivity detail = follow(main, OrderDetailActivity.class);
        assertEquals("landlord", detail.getIntent().getStringExtra("type"));
        waitFor(() -> text(detail, R.id.statusStr).equals("订单已付款，等待房东确认"));
        assertEquals("房客：visitor@", text(detail, R.id.landlordquest));
        // The landlord's view of the same 90 night shows a service fee of -3. That gives 90 - 3 +
        // 20 = 107 in total and 107 - 20 = 87 online.
        assertEquals("房费\n$90\n服务费\n$-3\n清洁费\n$20\n总费用\n$107\n线下支付房东\n$20\n线上支付定金和服务费\n$87\n",
                allText(detail.findViewById(R.id.price_info)));
        assertEquals("驳回订单", text(detail, R.id.button1));
        assertEquals("确认订单", text(detail, R.id.button2));
    }

    @Test
    public void payWithoutAlipayAlertsAndTheUnpaidAnswerLeavesTheOrderUnpaid() {
        String house = Publishing.house("pay-host@example.com", "花园洋房", 0, 100);
        User guest = logIn("payer@example.com");
        String id = order(guest, house, 2, 3);
        OrderDetailActivity detail = detail(id, "quest");
        waitFor(() -> text(detail, R.id.button2).equals("去支付宝付款"));
        click(detail, R.id.button2);
        // With no payment package installed, the tap only raises the not-installed alert and no
        // payment starts.
        assertEquals("本机未安装支付宝", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        installAlipay();
        click(detail, R.id.button2);
        // PayTask is not shadowed here, so the answer is not a success. The app toasts 支付失败, and
        // the backend keeps status 10.
        waitFor(() -> "支付失败".equals(lastToast()));
        settle();
        assertEquals(10, read(guest, id).orders.status);
        assertEquals("订单已创建，等待付款", text(detail, R.id.statusStr));
    }

    @Test
    @Config(shadows = PaidAlipay.class)
    public void paidAtAlipayTheServersNoticeMakesTheOrderPaid() {
        String house = Publishing.house("paid-host@example.com", "海景公寓", 0, 100);
        User guest = logIn("paid@example.com");
        String id = order(guest, house, 2, 3);
        OrderDetailActivity detail = detail(id, "quest");
        // Installing after the detail opens is enough, since the package check happens on the tap.
        installAlipay();
        waitFor(() -> text(detail, R.id.button2).equals("去支付宝付款"));
        click(detail, R.id.button2);
        waitFor(() -> "支付成功".equals(lastToast()));
        waitFor(() -> text(detail, R.id.statusStr).equals("订单已付款，等待房东确认"));
        assertEquals("申请退款", text(detail, R.id.button2));
        String num = read(guest, id).orders.num;
        // The order string starts with fixed partner and seller fields, then the order number as
        // both out_trade_no and subject, then body, total_fee and a notify_url on the test
        // server's notifyOrder endpoint.
        assertTrue(PaidAlipay.payInfo, PaidAlipay.payInfo.startsWith("partner=\"YOUR_PARTNER_ID\"&seller_id=\"seller@shop.example\"&out_trade_no=\""
                + num + "\"&subject=\"" + num + "\"&body=\"唐人猫\"&total_fee=\"759\"&notify_url=\"" + server.url() + "notifyOrder\""));
        // The string ends with an RSA signature of at least 100 characters.
        assertTrue(PaidAlipay.payInfo.matches(".*&sign=\"[^\"]{100,}\"&sign_type=\"RSA\""));
    }

    @Test
    public void guestCancelsAnUnpaidOrderAndAsksARefundOfAPaidOne() {
        String house = Publishing.house("cancel-host@example.com", "海湾公寓", 0, 100);
        User guest = logIn("canceller@example.com");
        // Two orders on different nights, and only the second is paid. The unpaid one offers
        // cancel on button1, and the paid one offers a refund on button2.
        String unpaid = order(guest, house, 2, 3), paid = order(guest, house, 4, 5);
        pay(guest, paid);

        OrderDetailActivity first = detail(unpaid, "quest");
        press(first, R.id.button1, "取消订单", "确认取消订单?");
        waitFor(() -> text(first, R.id.statusStr).equals("订单已取消"));
        assertEquals("操作成功", lastToast());
        // A cancelled order shows neither action button.
        assertTrue(!shown(first.findViewById(R.id.button1)) && !shown(first.findViewById(R.id.button2)));

        OrderDetailActivity second = detail(paid, "quest");
        press(second, R.id.button2, "申请退款", "是否申请退款?");
        waitFor(() -> text(second, R.id.statusStr).equals("订单退款中，等待系统确认"));
        // 80 is the backend status of an order whose refund is pending.
        assertEquals(80, read(guest, paid).orders.status);
    }

    @Test
    public void landlordConfirmsOnePaidOrderAndRefusesAnother() {
        String house = Publishing.house("confirm-host@example.com", "湖景别墅", 0, 100);
        User guest = signUp("confirmed@example.com");
        // Both orders are paid, so each reaches the landlord awaiting confirmation. One is then
        // confirmed and the other refused.
        String a = order(guest, house, 2, 3), b = order(guest, house, 4, 5);
        pay(guest, a);
        pay(guest, b);

        OrderDetailActivity first = detail(a, "landlord");
        press(first, R.id.button2, "确认订单", "是否确认订单?");
        waitFor(() -> text(first, R.id.statusStr).equals("订单已确认，等待客户入住"));
        assertEquals("操作成功", lastToast());
        assertTrue(!shown(first.findViewById(R.id.button1)) && !shown(first.findViewById(R.id.button2)));

        OrderDetailActivity second = detail(b, "landlord");
        press(second, R.id.button1, "驳回订单", "确认驳回订单?");
        waitFor(() -> text(second, R.id.statusStr).equals("订单退款中，等待系统确认"));
        // Order a, confirmed above, reads back status 30 after b is refused.
        assertEquals(30, read(guest, a).orders.status);
    }

    /** From an order's detail: 查看评论, then a comment with one picture and 4 stars; returns the reloaded comments. */
    static CommentActivity comment(OrderDetailActivity detail, String text) {
        // Once the stay is finished, button1 opens the comments. Its label is awaited because the
        // detail may still be loading.
        waitFor(() -> text(detail, R.id.button1).equals("查看评论"));
        click(detail, R.id.button1);
        CommentActivity comments = follow(detail, CommentActivity.class);
        // The 你还未评价 text shows both that the comment page loaded and that this side has not
        // commented yet.
        waitFor(() -> text(comments, R.id.meNoComment).equals("你还未评价"));
        click(comments, R.id.write);
        CommentWriteActivity write = follow(comments, CommentWriteActivity.class);
        click(write, R.id.addimg);
        Publishing.pick(write, 1);
        type(write, R.id.commnet, text);
        ((RatingBar) write.findViewById(R.id.ratingBar)).setRating(4);
        // A rating of 4 is shown back as four stars in mePoint.
        click(write, R.id.send);
        // The writer closes itself on send. Its result is then handed to the comment page, which
        // reloads to show the text, the stars and one picture.
        waitFor(write::isFinishing);
        Publishing.result(comments, write);
        waitFor(() -> text(comments, R.id.meComent).equals(text));
        assertEquals("★★★★", text(comments, R.id.mePoint));
        assertEquals(1, ((ViewGroup) comments.findViewById(R.id.meImg)).getChildCount());
        return comments;
    }

    @Test
    public void bothSidesCommentOnAFinishedStayAndTheHouseShowsTheGuests() {
        String house = Publishing.house("stay-host@example.com", "山间木屋", 0, 80);
        // The house helper leaves the landlord logged in, so that user is captured here before
        // logIn switches to the guest.
        User landlord = LoginUtil.getLoginUser();
        User guest = logIn("stayer@example.com");
        // a stay that is over: the stand-in takes past dates from a direct call, the app's calendar offers none
        String id = order(guest, house, -3, -1);
        pay(guest, id);
        // Confirming an order whose dates are already past leaves it finished, as the guest's
        // status line then shows.
        assertEquals("ok", move(landlord, "ordersConfirmService", id));

        OrderDetailActivity mine = detail(id, "quest");
        assertEquals("订单已完成，等待双方评价", text(mine, R.id.statusStr));
        CommentActivity guestSide = comment(mine, "干净整洁，交通方便");
        // heNoComment tells the guest that the landlord has not commented yet.
        assertEquals("房东未评价", text(guestSide, R.id.heNoComment));

        // Saving the landlord as the login user makes the next detail and comment act for that
        // side.
        LoginUtil.saveLoginUser(landlord);
        CommentActivity landlordSide = comment(detail(id, "landlord"), "欢迎再来");
        assertEquals("房客评价", text(landlordSide, R.id.heName));
        assertEquals("干净整洁，交通方便", text(landlordSide, R.id.heComent));
        // 60 is the status once both sides have commented.
        assertEquals(60, read(landlord, id).orders.status);

        HouseDetailActivity page = BookingTest.houseDetail(house);
        // The guest's comment reaches the house page. The full list then holds one row with the
        // guest's account name, the stars and both comments.
        waitFor(() -> allText(page.findViewById(R.id.commentLayout)).contains("干净整洁，交通方便"));
        click(page, R.id.seeCommnet);
        CommentListActivity all = follow(page, CommentListActivity.class);
        waitFor(() -> rows(all.getWindow().getDecorView()).getWrappedAdapter().getCount() == 1);
        String row = allText(row(all.getWindow().getDecorView(), 0));
        assertTrue(row, row.startsWith("stayer@example.com\n") && row.contains("★★★★\n") && row.contains("干净整洁，交通方便\n")
                && row.contains("欢迎再来\n"));
    }

    @Test
    public void contactFromALandlordsOrderChatsWithTheGuest() {
        String house = Publishing.house("chat-host@example.com", "城中小院", 0, 100);
        User guest = signUp("chatter@example.com");
        String id = order(guest, house, 2, 3);
        OrderDetailActivity detail = detail(id, "landlord");
        assertEquals("联系房客", text(detail, R.id.contact));
        click(detail, R.id.contact);
        // The chat intent may start only after the tap's work finishes, so the test polls for it
        // before taking it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat mate in the intent's JSON has he_id set to the guest, the other side from the
        // landlord viewing the order.
        assertEquals(guest.id, GsonUtil.fromJson(chat.getStringExtra("chatMate"), ChatMate.class).he_id);

        // offline the order never loads: the house name and contact do nothing
        offline();
        OrderDetailActivity unloaded = open(OrderDetailActivity.class, new Intent().putExtra("orders_id", id).putExtra("type", "landlord"));
        click(unloaded, R.id.house_name);
        click(unloaded, R.id.contact);
        // Settling after the taps gives any delayed start time to show before the test asserts
        // that none happened.
        settle();
        assertNull(shadowOf(unloaded).getNextStartedActivity());
    }
}
