/*
 * Process-wide singleton around the chat client, set up once by init with the application context
 * that every other method and listener uses. Contacts are cached in memory from UserDao on first
 * use and dropped on init and logout. The message listener turns custom message attributes into
 * preference counters and local broadcasts. Broadcasts that no receiver took are queued and
 * retried whenever any activity resumes, through the lifecycle callbacks that init registers.
 */
package com.star.chatuidemo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.star.chatuidemo.db.DemoDBManager;
import com.star.chatuidemo.db.UserDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;

/**
 * The app's glue to the chat client: the session, the contacts that give chat ids a nick and an
 * avatar, and the listener that turns new messages into the main screen's badge and notice broadcasts.
 */
public class DemoHelper {
    /**
     * Created on the first getInstance call, which is synchronized so two threads cannot build two
     * instances.
     */
    private static DemoHelper instance;

    /** Chat id -> contact, loaded from UserDao by getContactList. */
    public Map<String, EaseUser> contactList;
    /**
     * Set by init; the other methods and both listeners rely on it.
     */
    private Context appContext;
    /**
     * Cache of the stored chat user name; null means it must be read from preferences.
     */
    private String username;
    private final Model model = new Model();
    private final UserProfileManager profileManager = new UserProfileManager();
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified.
     */
    private final List<DataSyncListener> syncContactListeners = new CopyOnWriteArrayList<DataSyncListener>();

    public interface DataSyncListener {
        void onSyncComplete(boolean success);
    }

    public class Model {
        public void setContactSynced(boolean synced) {
            // Kept in the "contactSynced" preference through MyUtil.
            MyUtil.putBooleanPreferences(appContext, "contactSynced", synced);
        }
    }

    public class UserProfileManager {
        /** The signed-in user's own nick and avatar, from the stored app user, join the contacts. */
        public void asyncGetCurrentUserInfo() {
            MyGlobal global = MyGlobal.getInstance();
            String me = EMClient.getInstance().getCurrentUser();
            if (me == null) {
                return;
            }
            EaseUser user = new EaseUser(me);
            String icon = global.user.getUserIcon();
            user.setAvatar(icon.isEmpty() || icon.contains("http://") ? icon : MyHttpConnection.host_url + icon);
            user.setNick(global.user.getUserName());
            // Goes through saveContact, so the user lands in both the in-memory map and UserDao.
            saveContact(user);
        }
    }

    /** The notice kinds the server sends a member alone, and the broadcast each becomes. */
    private static final Map<String, String> NOTICES = new HashMap<String, String>();

    static {
        // Kinds absent from this map produce no notice broadcast.
        NOTICES.put("CaiwuShezhi", MyHttpConnection.CaiwuShezhi);
        NOTICES.put("Fenghao", MyHttpConnection.Fenghao);
        NOTICES.put("UserRemove", "action_user_remove");
    }

    /** Notices that arrived before the main screen listened (they come as the app starts): sent again. */
    private final List<Intent> unheard = new CopyOnWriteArrayList<Intent>();

    private final Application.ActivityLifecycleCallbacks resender = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // The list iterates a snapshot, so removing an entry inside the loop, or the message
            // listener adding one meanwhile, does not disturb this walk.
            for (Intent notice : unheard) {
                // sendBroadcast returns true once a registered receiver matched, and only then is
                // the notice dropped; the next resumed activity tries the rest again.
                if (LocalBroadcastManager.getInstance(appContext).sendBroadcast(notice)) {
                    unheard.remove(notice);
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Keys the per-user counters below.
            String me = EMClient.getInstance().getCurrentUser();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(appContext);
            for (EMMessage message : messages) {
                // A join request for a group this user audits: counted per group and in total.
                if ("ZxshTis".equals(message.getStringAttribute("customizeMessageType", ""))) {
                    // Keyed by group code plus user id, so group "g7" for user "u1" counts under
                    // "g7u1" and each signed-in user has separate counts.
                    String group = message.getStringAttribute("groupCode", "") + me;
                    MyUtil.putIntPreferences(appContext, group, MyUtil.getIntPreferences(appContext, group) + 1);
                    String total = "zxsh_total_cnt" + me;
                    MyUtil.putIntPreferences(appContext, total, MyUtil.getIntPreferences(appContext, total) + 1);
                    broadcastManager.sendBroadcast(new Intent("com.star.hbchat.action.RefreshMyMessageZxsh"));
                }
                // A role, ban or kick notice: the broadcast the main screen acts on.
                String action = NOTICES.get(message.getStringAttribute("customizeMessageType", ""));
                if (action != null) {
                    Intent notice = new Intent(action);
                    for (String extra : new String[] {"groupId", "userCtType", "mContent"}) {
                        // Absent attributes become "", so receivers always find all three extras.
                        notice.putExtra(extra, message.getStringAttribute(extra, ""));
                    }
                    if (!broadcastManager.sendBroadcast(notice)) {
                        // No receiver for the action was registered yet; the resender above tries
                        // again later.
                        unheard.add(notice);
                    }
                }
            }
            // Sent once per batch, after all messages, even when no message was custom.
            broadcastManager.sendBroadcast(new Intent("com.star.hbchat.action.NewMessage"));
            broadcastManager.sendBroadcast(new Intent("com.star.hbchat.action.RefreshMyMessage"));
        }
    };

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context, so the helper holds no activity.
        appContext = context.getApplicationContext();
        // Drops any cached contacts, so the next getContactList reloads them from UserDao.
        contactList = null;
        DemoDBManager.getInstance().closeDB();
        EMClient.getInstance().init(appContext);
        // This listener is what turns incoming messages into the broadcasts above.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        ((Application) appContext).registerActivityLifecycleCallbacks(resender);
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /** Signs out of the chat client and forgets this user's contacts in memory; cb may be null. */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMClient.getInstance().logout();
        // The next getContactList reads the database again, for whichever user is signed in then.
        contactList = null;
        DemoDBManager.getInstance().closeDB();
        if (callback != null) {
            // Called right after the chat client's logout call returns; no failure path exists
            // here.
            callback.onSuccess();
        }
    }

    public void setCurrentUserName(String username) {
        this.username = username;
        // Also stored, so getCurrentUserName can recover it once the in-memory copy is lost.
        MyUtil.putStringPreferences(appContext, "chatUserName", username);
    }

    public String getCurrentUserName() {
        if (username == null) {
            // Falls back to the stored value once and caches it.
            username = MyUtil.getStringPreferences(appContext, "chatUserName");
        }
        return username;
    }

    public Map<String, EaseUser> getContactList() {
        if (contactList == null) {
            // Loaded once; later calls return the same map, which saveContact updates in place.
            contactList = new UserDao(appContext).getContactList();
        }
        return contactList;
    }

    public void saveContact(EaseUser user) {
        // Loads the map first if needed, so the new entry is not lost when the cache is built
        // later.
        getContactList().put(user.getUsername(), user);
        new UserDao(appContext).saveContact(user);
    }

    public Model getModel() {
        return model;
    }

    public UserProfileManager getUserProfileManager() {
        return profileManager;
    }

    public void addSyncContactListener(DataSyncListener listener) {
        syncContactListeners.add(listener);
    }

    public void removeSyncContactListener(DataSyncListener listener) {
        syncContactListeners.remove(listener);
    }

    public void notifyContactsSyncListener(boolean success) {
        // Runs on the caller's thread, and every listener hears the same flag.
        for (DataSyncListener listener : syncContactListeners) {
            listener.onSyncComplete(success);
        }
    }
}
