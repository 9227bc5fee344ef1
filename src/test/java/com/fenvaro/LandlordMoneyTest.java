/*
 * Tests of the landlord income screen. They add payout accounts through a dialog that validates
 * each field with a toast and delete one after a confirm alert. A confirmed, paid stay then
 * creates a balance, part of which is withdrawn and then listed in the record screen. money
 * navigates to the screen and waits for the balance to load. tap idles the main looper after a
 * click so that posted toasts and dialog updates have run before the next assertion.
 */
package com.fenvaro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvaro.activity.LandlordMoneyActivity;
import com.fenvaro.activity.LandlordMoneyRecordActivity;
import com.fenvaro.activity.MainActivity;
import com.fenvaro.entity.Orders;
import com.fenvaro.entity.User;
import com.fenvaro.util.LoginUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import static com.fenvaro.Publishing.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Landlord money: payout accounts, the balance from paid stays, withdrawals and their records. */
public class LandlordMoneyTest extends AppTest {

    /** The logged-in user, in landlord mode, opens 我的收入 from the landlord "me" page, loaded. */
    static LandlordMoneyActivity money() throws Exception {
        // landlordTabs puts the logged-in user in landlord mode, which the landlord me page
        // requires.
        MainActivity main = landlordTabs();
        click(main, R.id.landlordMePageBtn);
        main.landlordMePage.findViewById(R.id.user_money).performClick();
        LandlordMoneyActivity screen = follow(main, LandlordMoneyActivity.class);
        // Callers get the screen only after the balance text, ending in its unit, has loaded.
        waitFor(() -> text(screen, R.id.money).endsWith("美元"));
        return screen;
    }

    static ViewGroup accounts(LandlordMoneyActivity screen) {
        return (ViewGroup) screen.findViewById(R.id.cardlist);
    }

    /** 添加收款帐号, then the account type; returns the form dialog it opens. */
    static Dialog addAccount(LandlordMoneyActivity screen, int type) {
        click(screen, R.id.addCard);
        // In these tests type 1 gives the Alipay form and type 0 the bank card form.
        item(type);
        return ShadowDialog.getLatestDialog();
    }

    static void fill(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Without idling, toasts and handlers posted by the click may not have run when the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A guest books nights 10–12 days ahead, Alipay reports the payment and the landlord confirms. */
    static Orders paidStay(String houseId, User landlord) {
        User guest = signUp("guest-" + houseId + "@example.com");
        // The guest's email is derived from the house id, so paidStay can be called only once per
        // house.
        String id = OrdersTest.order(guest, houseId, 10, 12);
        OrdersTest.pay(guest, id);
        assertEquals("ok", OrdersTest.move(landlord, "ordersConfirmService", id));
        return OrdersTest.read(landlord, id).orders;
    }

    @Test
    public void accountsAreAddedAndDeleted() throws Exception {
        User me = logIn("accounts@example.com");
        LandlordMoneyActivity screen = money();
        assertEquals("0美元", text(screen, R.id.money));

        Dialog alipay = addAccount(screen, 1);
        tap(alipay, R.id.ok);
        assertEquals("支付宝帐号未填写", lastToast());
        fill(alipay, R.id.number, "pay@example.com");
        fill(alipay, R.id.true_name, "张三");
        // The Alipay account is switched to per-order settlement; the card added next keeps 按日结算.
        tap(alipay, R.id.byOrder);
        tap(alipay, R.id.ok);
        waitFor(() -> accounts(screen).getChildCount() == 1);
        assertEquals("支付宝\n按订单结算\npay@example.com\n张三\n删除\n", allText(accounts(screen).getChildAt(0)));

        Dialog card = addAccount(screen, 0);
        tap(card, R.id.ok);
        assertEquals("银行名称未填写", lastToast());
        fill(card, R.id.bank, "招商银行");
        fill(card, R.id.number, "6225000011112222");
        fill(card, R.id.true_name, "张三");
        tap(card, R.id.ok);
        waitFor(() -> accounts(screen).getChildCount() == 2);
        assertEquals("银行卡\n按日结算\n6225000011112222\n张三\n删除\n", allText(accounts(screen).getChildAt(1)));

        // Deleting the first row, the Alipay account, must leave the bank card, which is checked
        // in the server's userMoney table.
        accounts(screen).getChildAt(0).findViewById(R.id.delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除改收款帐号", String.valueOf(shadowOf(confirm).getMessage()));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> accounts(screen).getChildCount() == 1);
        assertEquals("删除成功", lastToast());
        assertEquals("招商银行", server.where("userMoney", "user_id", me.id).get(0).get("bank").getAsString());
    }

    @Test
    public void paidStaysAreWithdrawnAndRecorded() throws Exception {
        String house = Publishing.house("earner@example.com", "收入小屋", 0, 100);
        User me = LoginUtil.getLoginUser();
        Orders stay = paidStay(house, me);
        // The withdrawable balance is the guest's price minus the landlord service fee; for
        // example, 200 minus 20 would give 180.
        int balance = stay.front_price - stay.service_price_landlord;
        assertTrue(balance > 0);
        // An account is added directly through the service so that the withdrawal dialog has
        // exactly one account to pick.
        call("addLandlordMoneyService", "user_id", me.id, "token", me.token, "type", "0", "account_type", "0",
                "number", "pay@example.com", "true_name", "张三");

        LandlordMoneyActivity screen = money();
        assertEquals(balance + "美元", text(screen, R.id.money));
        click(screen, R.id.getMoney);
        Dialog get = ShadowDialog.getLatestDialog();
        assertEquals("$" + balance, ((TextView) get.findViewById(R.id.allMoney)).getText().toString());
        tap(get, R.id.ok);
        assertEquals("未选择提现帐号", lastToast());
        tap(get, R.id.selectAccount);
        item(0);
        assertEquals("支付宝 pay@example.com 张三", ((TextView) get.findViewById(R.id.selectAccount)).getText().toString());
        tap(get, R.id.ok);
        assertEquals("未填写提现金额", lastToast());
        // A lone "." counts as no amount, just like an empty field.
        fill(get, R.id.moneyCount, ".");
        tap(get, R.id.ok);
        assertEquals("未填写提现金额", lastToast());
        fill(get, R.id.moneyCount, String.valueOf(balance + 1));
        tap(get, R.id.ok);
        assertEquals("提现金额超过总金额", lastToast());
        // The picked account's tag holds its user_money_id. The same over-balance amount is
        // rejected by the server too, not only by the dialog.
        assertEquals("error", call("getMoneyService", "user_money_id", get.findViewById(R.id.selectAccount).getTag().toString(),
                "count", String.valueOf(balance + 1), "user_id", me.id, "token", me.token).status);

        fill(get, R.id.moneyCount, "10.5");
        tap(get, R.id.ok);
        // The balance is shown as a whole number. For example, 180 minus 10.5 is 169.5, shown as
        // 169美元.
        waitFor(() -> text(screen, R.id.money).equals((int) (balance - 10.5) + "美元"));
        assertEquals("提交成功", lastToast());
        assertFalse(get.isShowing());

        click(screen, R.id.getMoneyRecord);
        LandlordMoneyRecordActivity records = follow(screen, LandlordMoneyRecordActivity.class);
        String row = allText(((ViewGroup) records.findViewById(R.id.recordlist)).getChildAt(0));
        assertTrue(row, row.contains("支付宝\n") && row.contains("10.5\n") && row.endsWith("提现中\n"));

        // offline the accounts never load: the withdrawal's account picker does nothing
        offline();
        // This screen is opened cold after going offline, so its account list never loads; settle
        // lets those failed loads finish.
        LandlordMoneyActivity cold = open(LandlordMoneyActivity.class);
        settle();
        click(cold, R.id.getMoney);
        Dialog coldGet = ShadowDialog.getLatestDialog();
        tap(coldGet, R.id.selectAccount);
        assertEquals("选择帐号", ((TextView) coldGet.findViewById(R.id.selectAccount)).getText().toString());
    }
}
