/*
 * Covers chat and push against the local backend server: opening a conversation from house detail,
 * the conversation list tab with its unread badges, deleting a conversation, sending in a chat,
 * and received pushes. Messages from the other side are posted over HTTP as that user's device
 * would post them. mate() turns a backend conversation back into the JSON the app receives as the
 * "chatMate" extra or as push content. ChatActivity keeps a static handle and starts a polling
 * thread, so the @After step clears both before the next test.
 */
package com.fenvaro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvaro.activity.ChatActivity;
import com.fenvaro.activity.HouseDetailActivity;
import com.fenvaro.activity.LoginActivity;
import com.fenvaro.activity.MainActivity;
import com.fenvaro.activity.PreChatActivity;
import com.fenvaro.entity.ChatMate;
import com.fenvaro.entity.House;
import com.fenvaro.entity.User;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LoginUtil;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.fenvaro.Publishing.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat and push: start a conversation, the conversation list, the chat, a received push. */
public class ChatTest extends AppTest {

    /** The chat screen polls on a pool thread every 60 s until it is destroyed: end it. */
    @After
    public void stopPolling() {
        // The handle is static and would keep pointing at this test's screen into the next test.
        ChatActivity.activity = null;
        pollers().forEach(Thread::interrupt);
    }

    /** A new landlord publishes a house and stays logged in; returns the house id. */
    static String house() {
        // The backend lives for the whole class, so nanoTime keeps each landlord's login name from
        // colliding with an earlier sign-up.
        return Publishing.house("landlord" + System.nanoTime() + "@example.com", "聊天小屋", 0, 100);
    }

    /** A message sent from the sender's own device. */
    static void send(User from, User to, String content) {
        // A rejected send fails here, not later in a wait that would only time out.
        assertEquals("ok", call("sendChatService", "from_id", from.id, "to_id", to.id, "content", content,
                "user_id", from.id, "token", from.token).status);
    }

    static List<ChatMate> mates(User me) {
        // The TypeToken keeps the generic element type, so the list holds ChatMate objects rather
        // than maps.
        return GsonUtil.fromJson(call("getChatMateService", "user_id", me.id, "token", me.token).info,
                new TypeToken<List<ChatMate>>() {}.getType());
    }

    /** me's conversation with he as JSON, what the server pushes to me. */
    static String mate(User me, User he) {
        for (ChatMate m : mates(me)) {
            if (m.he_id.equals(he.id)) {
                // The match is re-serialized, giving the same JSON shape the screens take as
                // "chatMate"; with no match an AssertionError is thrown.
                return GsonUtil.toJson(m);
            }
        }
        throw new AssertionError("no conversation with " + he.id);
    }

    static ChatActivity chat(Intent intent) {
        // Waiting for a first bubble means the conversation must already hold a message, or this
        // times out.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        waitFor(() -> rows(chat).size() > 0);
        return chat;
    }

    /** The rows of the list under a screen or page that hold the view id. */
    static List<View> rows(View list, int id) {
        List<View> rows = new ArrayList<>();
        // Only direct children of listView that contain the id count, which keeps out rows without
        // it; chat bubbles are found by chatText and conversation rows by lastMsg.
        ViewGroup group = (ViewGroup) list.findViewById(R.id.listView);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).findViewById(id) != null) {
                rows.add(group.getChildAt(i));
            }
        }
        return rows;
    }

    static List<View> rows(ChatActivity chat) {
        return rows(chat.getWindow().getDecorView(), R.id.chatText);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** My bubble: at the end, with my avatar; his are at the start with his. */
    static boolean mine(View bubble) {
        // Both the avatar and the END gravity must match; the other side's bubble fails either
        // test.
        return bubble.findViewById(R.id.me_header).getVisibility() == View.VISIBLE
                && ((FrameLayout.LayoutParams) bubble.findViewById(R.id.chatLayout).getLayoutParams()).gravity == Gravity.END;
    }

    /** Picks a day of May 2030 in the date picker shown last. */
    static void pickDay(int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, so 4 is May; the latest dialog must be a
        // DatePickerDialog or the cast throws.
        picker.updateDate(2030, 4, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static Intent started(Activity from) {
        // peek waits without consuming; get then consumes it, so a later call sees only the next
        // start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Delivers a pass-through message the way the system delivers Mi Push's broadcast. */
    static void push(String content) {
        // setPackage makes the broadcast explicit to this app, and the "content" extra carries the
        // payload the app parses.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("content", content));
        settle();
    }

    static Notification notification() {
        // Reads the notification posted under id 100; null means nothing was posted.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(100);
    }

    @Test
    public void contactFromHouseDetailOpensPreChatThenChat() {
        String houseId = house();
        User landlord = LoginUtil.getLoginUser();
        // Logged out, contacting must send the user to LoginActivity first.
        LoginUtil.loginOut();
        HouseDetailActivity detail = open(HouseDetailActivity.class,
                new Intent().putExtra("house", call("getHouseDetail", "house_id", houseId).info));
        click(detail, R.id.addChatMate);
        follow(detail, LoginActivity.class);

        logIn("guest1@example.com");
        click(detail, R.id.addChatMate);
        PreChatActivity pre = next(detail, PreChatActivity.class);
        assertEquals(landlord.show_name_all, text(pre, R.id.title));
        click(pre, R.id.in_time_btn);
        pickDay(4);
        click(pre, R.id.out_time_btn);
        pickDay(6);
        type(pre, R.id.descr, "两位大人");
        click(pre, R.id.save);
        ChatActivity chat = chat(started(pre));
        assertTrue(pre.isFinishing());
        // The dates chosen on PreChatActivity become the first message, with month and day not
        // zero-padded.
        assertEquals("◆你好，我想在2030-5-4入住，在2030-5-6离开，这段时间有房吗？两位大人", text(rows(chat).get(0), R.id.chatText));

        // the conversation has a message now: contact opens the chat itself
        click(detail, R.id.addChatMate);
        assertEquals(ChatActivity.class.getName(), started(detail).getComponent().getClassName());
    }

    @Test
    public void chatTabListsConversationsWithUnreadBadges() {
        String houseId = house();
        User landlord = LoginUtil.getLoginUser();
        User guest = logIn("guest2@example.com");
        call("addChatMateService", "me_id", guest.id, "he_id", landlord.id, "rent_id", houseId, "user_id", guest.id, "token", guest.token);
        // A controller is kept so pause().resume() can make the tab fetch its list again.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.chatPageBtn);
        waitFor(() -> rows(main.get().chatPage, R.id.lastMsg).size() == 1);
        View row = rows(main.get().chatPage, R.id.lastMsg).get(0);
        assertEquals(landlord.show_name_all, text(row, R.id.name));
        // With no message the count is INVISIBLE, not GONE, and the tab's hasNewMsg badge is GONE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.count).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.hasNewMsg).getVisibility());
        // no message yet and not my house: dates first
        row.performClick();
        follow(main.get(), PreChatActivity.class);

        send(landlord, guest, "五月有空房");
        main.pause().resume();
        waitFor(() -> text(rows(main.get().chatPage, R.id.lastMsg).get(0), R.id.lastMsg).equals("五月有空房"));
        View unread = rows(main.get().chatPage, R.id.lastMsg).get(0);
        // One unread message from the landlord gives a count of 1 on the row and on the tab badge.
        assertEquals("1", text(unread, R.id.count));
        assertEquals(View.VISIBLE, unread.findViewById(R.id.count).getVisibility());
        assertEquals("1", text(main.get(), R.id.hasNewMsg));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.hasNewMsg).getVisibility());
        unread.performClick();
        chat(started(main.get()));
        // reading the chat clears the badges
        main.pause().resume();
        waitFor(() -> main.get().findViewById(R.id.hasNewMsg).getVisibility() == View.GONE);
        assertEquals(View.INVISIBLE, rows(main.get().chatPage, R.id.lastMsg).get(0).findViewById(R.id.count).getVisibility());
    }

    @Test
    public void longPressDeletesConversationAfterConfirming() {
        String houseId = house();
        User landlord = LoginUtil.getLoginUser();
        // signUp leaves the landlord logged in, so the list below is the landlord's.
        User guest = signUp("guest3@example.com");
        // the landlord contacts a guest about his own house, as from an order: no message yet
        call("addChatMateService", "me_id", landlord.id, "he_id", guest.id, "rent_id", houseId, "user_id", landlord.id, "token", landlord.token);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.chatPageBtn);
        waitFor(() -> rows(main.chatPage, R.id.lastMsg).size() == 1);
        View row = rows(main.chatPage, R.id.lastMsg).get(0);
        // his own house: the chat opens without the dates screen
        row.performClick();
        follow(main, ChatActivity.class);

        // the long press is consumed, so the row's click does not open the chat as well
        assertTrue(row.performLongClick());
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除对话?", shadowOf(confirm).getMessage().toString());
        // Confirming deletes on the backend too, as the empty mates(landlord) shows.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(main.chatPage, R.id.lastMsg).isEmpty());
        assertEquals("删除成功", lastToast());
        assertTrue(mates(landlord).isEmpty());
    }

    @Test
    public void chatShowsHouseAndBubblesAndSendsToTheOtherSide() {
        String houseId = house();
        User landlord = LoginUtil.getLoginUser();
        User guest = logIn("guest4@example.com");
        call("addChatMateService", "me_id", guest.id, "he_id", landlord.id, "rent_id", houseId, "user_id", guest.id, "token", guest.token);
        send(landlord, guest, "欢迎咨询");
        ChatActivity chat = chat(new Intent().putExtra("chatMate", mate(guest, landlord)));
        assertEquals(landlord.show_name_all, text(chat, R.id.title));
        // The header joins the house's name, rent type text and address from the conversation's
        // house.
        assertEquals("聊天小屋 整套出租 聊天小屋路1号", text(chat, R.id.name) + " " + text(chat, R.id.rent_type) + " " + text(chat, R.id.addr));
        assertFalse(mine(rows(chat).get(0)));

        click(chat, R.id.send);
        assertEquals("请输入消息", lastToast());

        type(chat, R.id.editText, "五月还有房吗");
        click(chat, R.id.send);
        waitFor(() -> rows(chat).size() == 2);
        assertTrue(mine(rows(chat).get(1)));
        assertEquals("五月还有房吗", text(rows(chat).get(1), R.id.chatText));
        ChatMate his = mates(landlord).get(0);
        assertEquals("五月还有房吗", his.lastMsg);
        // The message is counted as unread on the landlord's side, and the backend holds both
        // messages.
        assertEquals(1, his.new_msg);
        assertEquals(2, GsonUtil.fromJson(call("getChatListService", "me_id", landlord.id, "he_id", guest.id,
                "user_id", landlord.id, "token", landlord.token).info, List.class).size());

        click(chat, R.id.houseLayout);
        // The header opens house detail with the conversation's house as JSON.
        assertEquals(houseId, GsonUtil.fromJson(started(chat).getStringExtra("house"), House.class).id);
    }

    /** The pool threads running a chat screen's poll task. */
    static List<Thread> pollers() {
        List<Thread> out = new ArrayList<>();
        // Each live thread's stack is scanned for a frame of ChatActivity's AsyncTaskTime, so the
        // list holds the threads running that task at the moment of the snapshot.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement e : stack) {
                if (e.getClassName().endsWith("ChatActivity$AsyncTaskTime")) {
                    out.add(thread);
                    break;
                }
            }
        });
        return out;
    }

    @Test
    public void aChatOpenedOverAnotherAndClosedLeavesTheFirstPollingInFront() {
        User guest = logIn("guest10@example.com");
        User landlord = signUp("landlord11@example.com"), other = signUp("other12@example.com");
        send(landlord, guest, "你好");
        send(other, guest, "明天到");
        ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("chatMate", mate(guest, landlord))).setup();
        waitFor(() -> pollers().size() == 1);
        // The calls follow the order of a finishing top screen: pause it, resume the one under it,
        // then stop and destroy it.
        first.pause();
        ActivityController<ChatActivity> second = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("chatMate", mate(guest, other))).setup();
        waitFor(() -> pollers().size() == 2);
        second.get().finish();
        second.pause();
        first.resume();
        second.stop().destroy();
        // the closed screen's poller ends with it; the first keeps its own and the handle
        waitFor(() -> pollers().size() == 1);
        // first was resumed before second was destroyed, and the static handle still points at
        // first afterwards.
        assertSame(first.get(), ChatActivity.activity);
        // An empty send showing its toast proves the first screen still responds.
        click(first.get(), R.id.send);
        assertEquals("请输入消息", lastToast());
    }

    @Test
    public void pushFromTheOpenChatsPeerReloadsIt() {
        User guest = logIn("guest5@example.com");
        User landlord = signUp("landlord6@example.com");
        send(landlord, guest, "你好");
        ChatActivity chat = chat(new Intent().putExtra("chatMate", mate(guest, landlord)));
        // Content that is not a conversation's JSON posts no notification.
        push("不是聊天");
        assertNull(notification());

        send(landlord, guest, "房间已打扫");
        // The push names the open chat's peer, so the chat reloads to two bubbles and still no
        // notification is posted.
        push(mate(guest, landlord));
        waitFor(() -> rows(chat).size() == 2);
        assertNull(notification());
    }

    @Test
    public void pushFromAnotherPeerNotifiesAndReloadsTheList() {
        User guest = logIn("guest7@example.com");
        User landlord = signUp("landlord8@example.com"), other = signUp("other9@example.com");
        send(landlord, guest, "你好");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.chatPageBtn);
        waitFor(() -> rows(main.chatPage, R.id.lastMsg).size() == 1);
        // The open chat is with landlord, so the push from other below is not for it.
        chat(new Intent().putExtra("chatMate", mate(guest, landlord)));

        send(other, guest, "明天到");
        String payload = mate(guest, other);
        push(payload);
        Notification n = notification();
        // The notification text is the sender's show_name_all, a full-width colon, then the last
        // message.
        assertEquals(other.show_name_all + "：明天到", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(payload, tap.getStringExtra("chatMate"));
        waitFor(() -> rows(main.chatPage, R.id.lastMsg).size() == 2);
        // Opening the tap intent shows other's conversation with its message.
        assertEquals("明天到", text(rows(chat(tap)).get(0), R.id.chatText));
    }
}
