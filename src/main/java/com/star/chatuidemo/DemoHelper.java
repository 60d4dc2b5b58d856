package com.star.chatuidemo;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.star.chatuidemo.db.DemoDBManager;
import com.star.chatuidemo.db.UserDao;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;

/**
 * The app's glue to the chat client: the session, the contacts that give chat ids a nick and an
 * avatar, and the listener that turns new messages into the main screen's badge broadcasts.
 */
public class DemoHelper {
    private static DemoHelper instance;

    /** Chat id -> contact, loaded from UserDao by getContactList. */
    public Map<String, EaseUser> contactList;
    private Context appContext;
    private String username;
    private final Model model = new Model();
    private final UserProfileManager profileManager = new UserProfileManager();
    private final List<DataSyncListener> syncContactListeners = new CopyOnWriteArrayList<DataSyncListener>();

    public interface DataSyncListener {
        void onSyncComplete(boolean success);
    }

    public class Model {
        public void setContactSynced(boolean synced) {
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
            saveContact(user);
        }
    }

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            String me = EMClient.getInstance().getCurrentUser();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(appContext);
            for (EMMessage message : messages) {
                // A join request for a group this user audits: counted per group and in total.
                if ("ZxshTis".equals(message.getStringAttribute("customizeMessageType", ""))) {
                    String group = message.getStringAttribute("groupCode", "") + me;
                    MyUtil.putIntPreferences(appContext, group, MyUtil.getIntPreferences(appContext, group) + 1);
                    String total = "zxsh_total_cnt" + me;
                    MyUtil.putIntPreferences(appContext, total, MyUtil.getIntPreferences(appContext, total) + 1);
                    broadcastManager.sendBroadcast(new Intent("com.star.hbchat.action.RefreshMyMessageZxsh"));
                }
            }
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
        appContext = context.getApplicationContext();
        contactList = null;
        DemoDBManager.getInstance().closeDB();
        EMClient.getInstance().init(appContext);
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /** Signs out of the chat client and forgets this user's contacts in memory; cb may be null. */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMClient.getInstance().logout();
        contactList = null;
        DemoDBManager.getInstance().closeDB();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void setCurrentUserName(String username) {
        this.username = username;
        MyUtil.putStringPreferences(appContext, "chatUserName", username);
    }

    public String getCurrentUserName() {
        if (username == null) {
            username = MyUtil.getStringPreferences(appContext, "chatUserName");
        }
        return username;
    }

    public Map<String, EaseUser> getContactList() {
        if (contactList == null) {
            contactList = new UserDao(appContext).getContactList();
        }
        return contactList;
    }

    public void saveContact(EaseUser user) {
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
        for (DataSyncListener listener : syncContactListeners) {
            listener.onSyncComplete(success);
        }
    }
}
