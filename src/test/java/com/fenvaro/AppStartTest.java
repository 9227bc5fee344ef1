/*
 * Launches MainActivity against the test server and checks the start-up screens. The checks cover
 * which tabs show in guest and landlord mode, that approved houses stored on the server reach the
 * home page, and that the update prompt appears only when the server reports a higher version.
 * tabs reads the visible tab labels and is reused by AccountsTest.
 */
package com.fenvaro;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvaro.activity.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start: the real Application and the launcher screen against the stand-in backend. Run alone
 * (README) it prints what the first screen shows.
 */
public class AppStartTest extends AppTest {

    /** A landlord with one approved house in the stand-in's store. */
    static void storeHouse(String name) {
        // The house's user_id is the id the server generated for the inserted landlord.
        JsonObject landlord = server.insert("users", "u", StubServer.parse("{\"login_name\":\"l@example.com\"}"));
        server.insert("houses", "h", StubServer.parse("{\"name\":\"" + name + "\",\"user_id\":\""
                + landlord.get("id").getAsString() + "\",\"is_approve\":1,\"city_id\":\"ci01\",\"common_price\":120}"));
    }

    static String tabs(MainActivity main) {
        StringBuilder out = new StringBuilder();
        // All seven tab buttons are checked in a fixed order, and only the visible ones are
        // listed.
        for (int id : new int[]{R.id.mainPageBtn, R.id.housePageBtn, R.id.chatPageBtn, R.id.landlordOrderPageBtn,
                R.id.questOrderPageBtn, R.id.landlordMePageBtn, R.id.questMePageBtn}) {
            FrameLayout tab = (FrameLayout) main.findViewById(id);
            if (tab.getVisibility() == View.VISIBLE) {
                // Child 1 of each tab is its label; the trailing space is trimmed on return.
                out.append(((TextView) tab.getChildAt(1)).getText()).append(' ');
            }
        }
        return out.toString().trim();
    }

    @Test
    public void startShowsGuestTabsAndStoredHouses() {
        storeHouse("海边小屋");
        MainActivity main = open(MainActivity.class);
        // Houses load asynchronously, so the test waits for the name to appear.
        waitFor(() -> allText(main.mainPage).contains("海边小屋"));
        System.out.println("tabs: " + tabs(main));
        System.out.println("home:\n" + allText(main.mainPage));
        assertEquals("首页 消息 订单 我的", tabs(main));
        assertTrue(main.mainPage.getVisibility() == View.VISIBLE);
    }

    @Test
    public void landlordTypeShowsLandlordTabs() throws Exception {
        MainActivity main = landlordTabs();
        assertEquals("房源 消息 订单 我的", tabs(main));
        assertTrue(main.housePage.getVisibility() == View.VISIBLE);
    }

    @Test
    public void newVersionPromptOnlyForHigherServerVersion() {
        server.version = "1.0";
        open(MainActivity.class);
        settle();
        // An equal version shows no dialog even after all pending work has run.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A second launch in the same test now sees a higher server version.
        server.version = "1.1";
        open(MainActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The prompt's message includes the server's version.
        assertEquals("有新版本：1.1，是否升级？",
                String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage()));
    }
}
