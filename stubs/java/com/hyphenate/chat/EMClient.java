/*
 * Stand-in for the chat service's client SDK: the session. Any password is accepted; the signed-in
 * user (the app's userIdx) is kept in preferences, so the session survives a process restart.
 * Messages travel through the backend stand-in (see EMChatManager).
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final GroupManager groupManager = new GroupManager();
    private final PushManager pushManager = new PushManager();
    private Context context;
    private SharedPreferences prefs;
    private String currentUser;

    /** Group membership lives on the server, which delivers group messages; nothing to load here. */
    public static class GroupManager {
        public void loadAllGroups() {
        }
    }

    /** No push service runs here (the client polls), so there is no push nickname to update. */
    public static class PushManager {
        public boolean updatePushNickname(String nickname) {
            return true;
        }
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Called once per process start, with the session kept from before. */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("em_client", Context.MODE_PRIVATE);
        currentUser = prefs.getString("user", null);
        chatManager.init(this.context, currentUser);
    }

    public Context getContext() {
        return context;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /**
     * This completes synchronously on the caller's thread before returning, whereas the real login
     * is asynchronous and calls back from an SDK thread.
     */
    public void login(String user, String password, EMCallBack callback) {
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            callback.onError(202, "user name or password is empty");
            return;
        }
        synchronized (this) {
            currentUser = user;
            prefs.edit().putString("user", user).commit();
        }
        chatManager.open(user);
        callback.onSuccess();
    }

    public void logout() {
        synchronized (this) {
            currentUser = null;
            prefs.edit().remove("user").commit();
        }
        chatManager.open(null);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public GroupManager groupManager() {
        return groupManager;
    }

    public PushManager pushManager() {
        return pushManager;
    }
}
