/*
 * Stand-in for the chat service's client SDK: the signed-in user's conversations, kept in
 * preferences per user. Messages go to and come from the backend stand-in (standin.ImApi) at
 * MyHttpConnection.secure_url + "Im/...": sendMessage posts Im/send on a worker thread; a background
 * thread polls Im/fetch and hands new messages to the main thread, where they join their
 * conversations as unread and the EMMessageListeners hear of them; one from another user vibrates and
 * sounds as the UI kit's settings provider allows.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.easeui.controller.EaseUI;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyHttpConnection;

public class EMChatManager {
    private static final long POLL_MS = 1500;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
    private Context context;
    private Handler main;
    private String user;
    private long seq;
    private Thread poller;
    private boolean woken;

    void init(Context context, String user) {
        this.context = context;
        main = new Handler(Looper.getMainLooper());
        listeners.clear(); // a process starts with no screen listening
        open(user);
    }

    /** Holds the given user's conversations from now on (none for null) and fetches what is new. */
    synchronized void open(String user) {
        this.user = user;
        conversations.clear();
        seq = 0;
        if (user == null) {
            return;
        }
        JSONObject data = (JSONObject) JSONValue.parse(context.getSharedPreferences("em_chat_" + user,
                Context.MODE_PRIVATE).getString("data", "{}"));
        seq = data.get("seq") == null ? 0 : Long.parseLong(data.get("seq").toString());
        if (data.get("messages") != null) {
            for (Object o : (List<?>) data.get("messages")) {
                EMMessage m = EMMessage.fromJson((Map<?, ?>) o, user);
                conversationOf(m).messages.add(m);
            }
        }
        wake();
    }

    /**
     * The real method only loads stored conversations, but this one also wakes the poller for an
     * immediate server fetch. It reloads from preferences only when the signed-in user has
     * changed.
     */
    public void loadAllConversations() {
        String current = EMClient.getInstance().getCurrentUser();
        synchronized (this) {
            if (current == null ? user == null : current.equals(user)) {
                wake();
                return;
            }
        }
        open(current);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations);
    }

    /** The conversation, or null when there is none with that id. */
    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(final EMMessage m) {
        m.direct = EMMessage.Direct.SEND;
        m.status = EMMessage.Status.INPROGRESS;
        EMConversation c;
        synchronized (this) {
            c = conversationOf(m);
        }
        synchronized (c) {
            c.messages.add(m);
        }
        save();
        final Handler handler = main;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject r = call("send", "user", m.from, "to", m.to, "chatType", m.chatType.name(),
                        "text", m.text, "attrs", m.attrs.toJSONString());
                final boolean ok = r != null && "0".equals(String.valueOf(r.get("status")));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        m.status = ok ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
                        save();
                        EMCallBack cb = m.statusCallback;
                        if (cb != null && ok) {
                            cb.onSuccess();
                        } else if (cb != null) {
                            // Every failure, whether no reply or a non-zero status, gives code 1
                            // and one message, where the real SDK reports distinct error codes.
                            cb.onError(1, "send failed");
                        }
                    }
                });
            }
        }).start();
    }

    /** The message's conversation, made when missing: the group for a group message, else the peer. */
    private EMConversation conversationOf(EMMessage m) {
        boolean group = m.chatType == EMMessage.ChatType.GroupChat;
        String id = group || m.direct == EMMessage.Direct.SEND ? m.to : m.from;
        EMConversation c = conversations.get(id);
        if (c == null) {
            c = new EMConversation(id, group ? EMConversation.EMConversationType.GroupChat
                    : EMConversation.EMConversationType.Chat);
            conversations.put(id, c);
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    synchronized void save() {
        if (user == null) {
            return;
        }
        JSONArray all = new JSONArray();
        for (EMConversation c : conversations.values()) {
            for (EMMessage m : c.getAllMessages()) {
                all.add(m.toJson());
            }
        }
        JSONObject data = new JSONObject();
        data.put("seq", String.valueOf(seq));
        data.put("messages", all);
        context.getSharedPreferences("em_chat_" + user, Context.MODE_PRIVATE).edit()
                .putString("data", data.toJSONString()).apply();
    }

    private synchronized void wake() {
        woken = true;
        notifyAll();
        if (poller == null) {
            poller = new Thread(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            }, "chat-poll");
            poller.setDaemon(true);
            poller.start();
        }
    }

    private void poll() {
        while (true) {
            String u;
            long after;
            synchronized (this) {
                u = user;
                after = seq;
            }
            JSONObject r = u == null ? null : call("fetch", "user", u, "after", String.valueOf(after));
            final List<?> list = r == null ? null : (List<?>) r.get("list");
            if (list != null && !list.isEmpty()) {
                final String forUser = u;
                synchronized (this) {
                    if (forUser.equals(user) && seq == after) {
                        seq = Long.parseLong(String.valueOf(((Map<?, ?>) list.get(list.size() - 1)).get("seq")));
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                deliver(forUser, list);
                            }
                        });
                    }
                }
            }
            synchronized (this) {
                try {
                    if (!woken) {
                        wait(POLL_MS);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                woken = false;
            }
        }
    }

    private void deliver(String forUser, List<?> list) {
        List<EMMessage> got = new ArrayList<EMMessage>();
        synchronized (this) {
            if (!forUser.equals(user)) {
                return;
            }
            for (Object o : list) {
                EMMessage m = EMMessage.fromJson((Map<?, ?>) o, forUser);
                m.unread = m.direct == EMMessage.Direct.RECEIVE;
                EMConversation c = conversationOf(m);
                synchronized (c) {
                    c.messages.add(m);
                }
                got.add(m);
            }
        }
        save();
        // Listeners run on the main thread here; the real SDK calls them from its own worker
        // thread.
        for (EMMessageListener l : listeners) {
            l.onMessageReceived(got);
        }
        EMMessage last = null;
        for (EMMessage m : got) {
            last = m.direct == EMMessage.Direct.RECEIVE ? m : last;
        }
        if (last != null) {
            notifyNew(last);
        }
    }

    /** A message from another user: vibrates and sounds as the UI kit's settings provider allows. */
    private void notifyNew(EMMessage m) {
        // The real chat manager neither vibrates nor plays a tone; in the real SDK the UI kit's
        // notifier does that.
        EaseUI.EaseSettingsProvider settings = EaseUI.getInstance().getSettingsProvider();
        if (settings == null || !settings.isMsgNotifyAllowed(m)) {
            return;
        }
        if (settings.isMsgVibrateAllowed(m)) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
        }
        if (settings.isMsgSoundAllowed(m)) {
            // null where the device has no notification sound set
            Ringtone tone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (tone != null) {
                tone.play();
            }
        }
    }

    /** Posts the form fields (name, value, ...) to the server's Im/action; the JSON reply, or null. */
    private static JSONObject call(String action, String... fields) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(MyHttpConnection.secure_url + "Im/" + action)
                    .openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return (JSONObject) JSONValue.parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return null;
        }
    }
}
