/*
 * Part of the chat-service stand-in: the server side of the chat. Messages live in the "messages" table,
 * each with a growing seq; the client stand-in (com.hyphenate.chat) fetches the ones for its user.
 */
package standin;

import java.util.Map;

import org.json.simple.JSONObject;

public final class ImApi {
    private ImApi() {
    }

    /**
     * Stores a message for delivery: to a user (group = false, to = the peer's userIdx) or to every
     * member of a group (group = true, to = the group's groupCode). attrs are the message's ext
     * attributes (customizeMessageType and the fields that row reads). Used by the client's send and by
     * the server itself for the notices only it originates.
     */
    public static JSONObject push(String from, String to, boolean group, String text, Map<String, String> attrs) {
        JSONObject msg = new JSONObject();
        msg.put("seq", Db.nextId("messages", "seq"));
        msg.put("msgId", "m" + msg.get("seq"));
        msg.put("from", from);
        msg.put("to", to);
        msg.put("chatType", group ? "GroupChat" : "Chat");
        msg.put("text", text);
        JSONObject ext = new JSONObject();
        if (attrs != null) {
            ext.putAll(attrs);
        }
        msg.put("attrs", ext);
        msg.put("time", String.valueOf(System.currentTimeMillis()));
        Db.table("messages").add(msg);
        return msg;
    }
}
