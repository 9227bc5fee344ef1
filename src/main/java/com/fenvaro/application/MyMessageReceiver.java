/*
 * Handles MiPush SDK callbacks for the chat feature. A pass-through message carries a JSON chat
 * summary, which is parsed into a ChatMate. If that chat is already open on screen, the screen is
 * reloaded; otherwise a system notification is posted that opens ChatActivity. Command and
 * registration results update this receiver's copies of the registration id, alias, topic and
 * accepted time window, but only when the result code is 0. Notification arrival and click
 * callbacks record the message content and its topic or alias, then log them. The static activity
 * fields on ChatActivity and MainActivity are read and acted on only when they are non-null.
 */
package com.fenvaro.application;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.fenvaro.R;
import com.fenvaro.activity.ChatActivity;
import com.fenvaro.activity.MainActivity;
import com.fenvaro.entity.ChatMate;
import com.fenvaro.util.GsonUtil;
import com.fenvaro.util.LogPrint;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MyMessageReceiver extends PushMessageReceiver {

    /**
     * Both this and mBuilder are recreated for every notification in onReceivePassThroughMessage,
     * so nothing carries over between messages through them.
     */
    NotificationManager mNotificationManager;
    NotificationCompat.Builder mBuilder;
	/**
	 * Set from a successful register result, whether it arrives through onCommandResult or through
	 * onReceiveRegisterResult.
	 */
	private String mRegId;
	/**
	 * Written by successful set-alias and unset-alias results, and by notification callbacks whose
	 * message has an alias but no topic.
	 */
	private String mAlias;
	/**
	 * Written by successful topic commands, and by notification callbacks whose message carries a
	 * topic.
	 */
	private String mTopic;
	/**
	 * Together with mEndTime, holds the first and second arguments of a successful accept-time
	 * command, in that order.
	 */
	private String mStartTime;
	private String mEndTime;

    /**
     * Nothing happens unless the message content parses as a JSON ChatMate.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        ChatMate chatMate = null;
        try {//接收到透传消息，要转成对应的type
            chatMate = GsonUtil.fromJson(message.getContent(), ChatMate.class);
        } catch (Exception e) {
            // A malformed payload only prints the stack trace and leaves chatMate null, so the
            // early return below ends handling without a notification.
            e.printStackTrace();
        }
        LogPrint.printe("收到推送");
        if (chatMate == null) {
            return;
        }
        // When the chat with the same counterpart (equal he_id strings) is open, it is reloaded in
        // place instead of notifying. This reads the open screen's chatMate.he_id, so that screen
        // must hold a chatMate with he_id set.
        if(ChatActivity.activity!=null&&ChatActivity.activity.chatMate.he_id.equals(chatMate.he_id)){
            ChatActivity.activity.load();
        }else {
            //创建notification
            mBuilder = new NotificationCompat.Builder(context);
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The content intent set here is replaced by the ChatActivity intent before build(),
            // so only the latter reaches the notification. The text and ticker read
            // heUser.show_name_all without a check, so heUser must be present. For example, name
            // "A" and lastMsg "hello" give "A：hello", with a full-width colon.
            mBuilder
                    .setContentIntent(PendingIntent.getActivity(context, 1, new Intent(), 16))
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(chatMate.heUser.show_name_all + "：" + chatMate.lastMsg)
                    .setTicker(chatMate.heUser.show_name_all + "：" + chatMate.lastMsg)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setOngoing(false)
                            //添加默认声音提醒
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher);
            Intent it = new Intent(context, ChatActivity.class);
            // The extra carries the unparsed JSON content string rather than the ChatMate object.
            it.putExtra("chatMate", message.getContent());
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across messages and
            // overwrites its extras, so a tap opens the chat of the most recent message.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            mNotificationManager.notify(notifyId, mBuilder.build());
            // Refreshes the chat list only while MainActivity's static reference is set; the
            // open-chat branch above skips this refresh.
            if(MainActivity.activity!=null)MainActivity.activity.chatPage.load();
        }
    }

    /**
     * The topic takes precedence over the alias, so mAlias is left untouched when a topic is
     * present. The log then prints whatever the other field held from earlier callbacks, possibly
     * null.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {//点击通知后会回调本方法
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        LogPrint.printe(mTopic+":"+mAlias);
    }

    /**
     * Does the same bookkeeping as the click callback, but runs when the notification arrives.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {//通知到达时回调
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        LogPrint.printe(mTopic+":"+mAlias);
    }

    /**
     * Fields change only when the result code is 0; a failed command leaves the previous values in
     * place.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {//命令成功时更新对应字段
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null instead of throwing. For example, a list of size 1 gives
        // cmdArg1 its element and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    /**
     * Repeats only the register branch of onCommandResult, so mRegId is set by whichever callback
     * delivers a successful register result.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {//注册成功时保存regId
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }

    private String mCommand;
    /**
     * Holds the content of the last notification that arrived or was clicked.
     */
    private String mMessage;
    private String mReason;
    private long mResultCode = -1;
    /**
     * Passing the same id to every notify call makes each new chat notification replace the
     * previous one instead of stacking.
     */
    int notifyId = 100;//通知的id,每次传通知的时候替换成最新的
}
