/*
 * Keeps each chat user's contacts in a private SharedPreferences file named after that user. Each
 * key is a contact's username and each value is a JSON array of nick then avatar, for example
 * ["Ann",null]. UserDao reaches this store only through the singleton, and the open file is cached
 * until closeDB.
 */
package com.star.chatuidemo.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.easeui.domain.EaseUser;
import com.star.chatuidemo.DemoHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;

/** The contact store (id -> nick, avatar) of the current chat user, one store per user. */
public class DemoDBManager {
    private static final DemoDBManager INSTANCE = new DemoDBManager();
    /**
     * Cached store of the user who was current at the first open; null until then and again after
     * closeDB.
     */
    private SharedPreferences db;

    public static DemoDBManager getInstance() {
        return INSTANCE;
    }

    /** The current user's store, opened on first use after closeDB. */
    private synchronized SharedPreferences open(Context context) {
        if (db == null) {
            // The file name is read once and kept, so a change of user takes effect only after
            // closeDB.
            db = context.getSharedPreferences("contacts_" + DemoHelper.getInstance().getCurrentUserName(),
                    Context.MODE_PRIVATE);
        }
        return db;
    }

    /** Closed before a login, so that the next user opens their own store. */
    public synchronized void closeDB() {
        db = null;
    }

    @SuppressWarnings("unchecked")
    synchronized void saveContactList(Context context, List<EaseUser> users) {
        SharedPreferences.Editor editor = open(context).edit();
        for (EaseUser u : users) {
            JSONArray row = new JSONArray();
            row.add(u.getNick());
            row.add(u.getAvatar());
            // Entries are only added or overwritten and never removed. A username listed twice
            // keeps its last row.
            editor.putString(u.getUsername(), row.toJSONString());
        }
        editor.apply();
    }

    synchronized Map<String, EaseUser> getContactList(Context context) {
        Map<String, EaseUser> users = new HashMap<String, EaseUser>();
        for (Map.Entry<String, ?> e : open(context).getAll().entrySet()) {
            // Each value is a two-item array, so index 0 is the nick and index 1 the avatar; a
            // JSON null comes back as null.
            List<?> row = (List<?>) JSONValue.parse(String.valueOf(e.getValue()));
            EaseUser u = new EaseUser(e.getKey());
            u.setNick((String) row.get(0));
            u.setAvatar((String) row.get(1));
            users.put(e.getKey(), u);
        }
        return users;
    }
}
