/*
 * Stand-in for the chat service's client SDK: a chat message (text plus string attributes), as the
 * client keeps it and as the server stand-in (standin.ImApi) carries it in JSON.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.Map;

import org.json.simple.JSONObject;

public class EMMessage {
    public enum Direct { SEND, RECEIVE }

    public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

    /**
     * There is no ChatRoom value, which the real ChatType has.
     */
    public enum ChatType { Chat, GroupChat }

    private static long counter;

    String msgId;
    String from;
    String to;
    String text;
    long time;
    Direct direct = Direct.SEND;
    Status status = Status.CREATE;
    ChatType chatType = ChatType.Chat;
    boolean unread;
    JSONObject attrs = new JSONObject();
    EMCallBack statusCallback;

    /**
     * Text is the only kind of message here; the real SDK also makes image, voice, location and
     * file messages.
     */
    public static EMMessage createTxtSendMessage(String content, String toUser) {
        EMMessage m = new EMMessage();
        m.from = EMClient.getInstance().getCurrentUser();
        m.to = toUser;
        m.text = content;
        m.time = System.currentTimeMillis();
        synchronized (EMMessage.class) {
            m.msgId = m.from + "-" + m.time + "-" + (++counter);
        }
        return m;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    /**
     * This takes strings only; the real setAttribute also takes int, long, boolean and JSON
     * values.
     */
    @SuppressWarnings("unchecked")
    public void setAttribute(String key, String value) {
        attrs.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object v = attrs.get(key);
        return v == null ? defaultValue : v.toString();
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return time;
    }

    public String getText() {
        return text;
    }

    /** Told on the main thread when the send status changes later on. */
    public void setMessageStatusCallback(EMCallBack callback) {
        statusCallback = callback;
    }

    @SuppressWarnings("unchecked")
    JSONObject toJson() {
        JSONObject o = new JSONObject();
        o.put("msgId", msgId);
        o.put("from", from);
        o.put("to", to);
        o.put("text", text);
        o.put("time", String.valueOf(time));
        o.put("chatType", chatType.name());
        o.put("attrs", attrs);
        o.put("status", status.name());
        o.put("unread", unread ? "1" : "0");
        return o;
    }

    /** A message read back from JSON; me decides its direction. */
    static EMMessage fromJson(Map<?, ?> o, String me) {
        EMMessage m = new EMMessage();
        m.msgId = String.valueOf(o.get("msgId"));
        m.from = String.valueOf(o.get("from"));
        m.to = String.valueOf(o.get("to"));
        m.text = o.get("text") == null ? "" : o.get("text").toString();
        m.time = Long.parseLong(String.valueOf(o.get("time")));
        m.chatType = ChatType.valueOf(String.valueOf(o.get("chatType")));
        if (o.get("attrs") instanceof Map) {
            m.attrs.putAll((Map<?, ?>) o.get("attrs"));
        }
        m.direct = m.from.equals(me) ? Direct.SEND : Direct.RECEIVE;
        m.status = o.get("status") == null ? Status.SUCCESS : Status.valueOf(o.get("status").toString());
        m.unread = "1".equals(o.get("unread"));
        return m;
    }
}
