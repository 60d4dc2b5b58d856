/*
 * Part of the chat-service stand-in: the server side of the chat. Messages live in the "messages" table,
 * each with a growing seq and its recipients (rcpt); the client stand-in (com.hyphenate.chat) sends with
 * Im/send and fetches the ones for its user with Im/fetch.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class ImApi {
    private ImApi() {
    }

    static void register() {
        // user, to, chatType ("Chat"/"GroupChat"), text, attrs (a JSON object): a client's message.
        Server.api("Im/send", request -> {
            String from = chatUser(request);
            JSONObject attrs = (JSONObject) JSONValue.parse(request.get("attrs"));
            JSONObject msg = store(from, request.get("to"), "GroupChat".equals(request.get("chatType")),
                    request.get("text"), attrs, false);
            JSONObject reply = Server.ok();
            reply.put("seq", msg.get("seq"));
            return reply;
        });
        // user, after: the user's messages with a seq above after, oldest first. Each is handed out once:
        // the server keeps the last seq it gave each user ("handed") and gives only what lies after it.
        Server.api("Im/fetch", request -> {
            String user = chatUser(request);
            JSONObject handed = Db.find("handed", "user", user);
            if (handed == null) {
                handed = new JSONObject();
                handed.put("user", user);
                handed.put("seq", "0");
                Db.table("handed").add(handed);
            }
            long after = Math.max(Long.parseLong(request.get("after").isEmpty() ? "0" : request.get("after")),
                    Long.parseLong(Db.text(handed, "seq")));
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject msg : Db.table("messages")) {
                if (Long.parseLong((String) msg.get("seq")) > after && ((List<?>) msg.get("rcpt")).contains(user)) {
                    rows.add(msg);
                    handed.put("seq", msg.get("seq"));
                }
            }
            return Server.list(rows);
        });
    }

    private static String chatUser(Server.Request request) {
        if (Db.find("users", "userIdx", request.get("user")) == null) {
            throw Server.fail("未知用户");
        }
        return request.get("user");
    }

    /**
     * Stores a message for delivery: to a user (group = false, to = the peer's userIdx) or to every
     * member of a group (group = true, to = the group's groupCode). attrs are the message's ext
     * attributes (customizeMessageType and the fields that row reads). Used by the server itself for the
     * notices only it originates; these reach their sender's own client too (as sent by them).
     */
    public static JSONObject push(String from, String to, boolean group, String text, Map<String, String> attrs) {
        return store(from, to, group, text, attrs, true);
    }

    @SuppressWarnings("unchecked")
    private static JSONObject store(String from, String to, boolean group, String text, Map<?, ?> attrs,
            boolean toSender) {
        JSONArray rcpt = new JSONArray();
        if (group) {
            JSONObject g = Db.find("groups", "groupCode", to);
            for (JSONObject m : g == null ? new ArrayList<JSONObject>()
                    : Db.all("groupMembers", "groupIdx", String.valueOf(g.get("groupIdx")))) {
                if ("2".equals(String.valueOf(m.get("shStatus")))) {
                    rcpt.add(String.valueOf(m.get("userIdx")));
                }
            }
        } else {
            rcpt.add(to);
        }
        rcpt.remove(from);
        if (toSender) {
            rcpt.add(from);
        }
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
        msg.put("rcpt", rcpt);
        Db.table("messages").add(msg);
        return msg;
    }
}
