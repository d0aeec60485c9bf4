// Stand-in for the IM SDK's conversation service (com.alibaba.mobileim.conversation): one account's conversations, in
// memory. A message sent to another account lands in that account's kit (created if need be) as unread, and raises a
// notification there while that account is logged in and the chat is not open.
package com.alibaba.mobileim.conversation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactService;
import com.alibaba.mobileim.utility.IMSmilyCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class YWConversationService {

    private static final String CHANNEL = "im_message";
    private static long order;

    private final YWIMKit kit;
    private final String userId;
    private final String appKey;
    private final Map<String, YWConversation> conversations = new LinkedHashMap<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private String openChat;

    public YWConversationService(YWIMKit kit, String userId, String appKey) {
        this.kit = kit;
        this.userId = userId;
        this.appKey = appKey;
    }

    /** Latest first. */
    public synchronized List<YWConversation> getConversationList() {
        List<YWConversation> list = new ArrayList<>(conversations.values());
        Collections.sort(list, (a, b) -> Long.compare(b.latest, a.latest));
        return list;
    }

    /** The P2P conversation with peerUserId, created if it does not exist yet. */
    public synchronized YWConversation getConversation(String peerUserId) {
        YWConversation c = conversations.get(peerUserId);
        if (c == null) {
            IYWContact contact = YWContactService.INSTANCE.contact(peerUserId, appKey);
            c = new YWConversation(peerUserId, YWConversationType.P2P, new YWP2PConversationBody(contact));
            conversations.put(peerUserId, c);
            changed();
        }
        return c;
    }

    public void markReaded(YWConversation conversation) {
        conversation.unreadCount = 0;
        changed();
    }

    public synchronized void markAllReaded() {
        for (YWConversation c : conversations.values()) {
            c.unreadCount = 0;
        }
        changed();
    }

    /** Sends text from this account to the conversation's peer; a test sends an incoming message this way from the peer's kit. */
    public void sendMessage(final YWConversation conversation, final String text) {
        // Unlike the SDK, which sends through the conversation's message sender with a timeout and
        // a callback, this stub hands the message straight to the peer account's kit in the same
        // process and gives the caller no result or error.
        IMChannel.runOnMain(() -> {
            YWMessage message = new YWMessage(userId, text);
            add(conversation, message);
            YWAPI.getIMKitInstance(conversation.getConversationId(), appKey).getConversationService().receive(userId, message);
        });
    }

    /** The chat with peerUserId is on screen (null: none): its messages are read as they come. */
    public void setOpenChat(String peerUserId) {
        openChat = peerUserId;
        if (peerUserId != null) {
            markReaded(getConversation(peerUserId));
        }
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private void receive(String from, YWMessage message) {
        YWConversation c = getConversation(from);
        boolean open = from.equals(openChat);
        if (!open) {
            c.unreadCount++;
        }
        add(c, message);
        if (!open && kit.getIMCore().getLoginUserId() != null && kit.isEnableNotification()) {
            notify(c, message);
        }
    }

    private void add(YWConversation c, YWMessage message) {
        synchronized (YWConversationService.class) {
            c.latest = ++order;
        }
        c.messages.add(message);
        changed();
    }

    private void changed() {
        for (Runnable l : listeners) {
            IMChannel.runOnMain(l);
        }
    }

    private void notify(YWConversation c, YWMessage message) {
        IMNotification advice = AdviceBinder.getAdvice(PointCutEnum.NOTIFICATION_POINTCUT, IMNotification.class);
        Context context = IMChannel.getApplication();
        int count = c.getUnreadCount();
        String name = ((YWP2PConversationBody) c.getConversationBody()).getContact().getShowName();
        String title = advice.getAppName() + (name != null ? name : c.getConversationId());
        CharSequence text = advice.getNotificationTips(c, message, count, IMSmilyCache.getInstance());
        if (text == null) {
            text = message.getContent();
        }
        String ticker = advice.getTicker(c, message, count);
        Intent intent = advice.getCustomNotificationIntent(c, message, count);
        if (intent == null) {
            intent = kit.getChattingActivityIntent(c.getConversationId(), appKey);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker != null ? ticker : title + text)
                .setNumber(count)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, c.getConversationId().hashCode(), intent, flags));
        int defaults = 0;
        if (advice.needVibrator(c, message)) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }
        if (advice.needSound(c, message)) {
            int sound = advice.getNotificationSoundResId();
            if (sound != 0) {
                b.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + sound));
            } else {
                defaults |= NotificationCompat.DEFAULT_SOUND;
            }
        }
        b.setDefaults(defaults);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        nm.notify(c.getConversationId().hashCode(), b.build());
    }
}
