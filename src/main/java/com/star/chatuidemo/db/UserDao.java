/*
 * Thin wrapper that hands an application context to the DemoDBManager singleton, which does the
 * storing.
 */
package com.star.chatuidemo.db;

import android.content.Context;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The current user's contacts, kept by DemoDBManager. */
public class UserDao {
    private final Context context;

    public UserDao(Context context) {
        // The application context outlives any screen that creates this DAO.
        this.context = context.getApplicationContext();
    }

    public void saveContactList(List<EaseUser> users) {
        DemoDBManager.getInstance().saveContactList(context, users);
    }

    public void saveContact(EaseUser user) {
        // Merges one contact into the store and leaves the others as they are.
        saveContactList(Collections.singletonList(user));
    }

    public Map<String, EaseUser> getContactList() {
        return DemoDBManager.getInstance().getContactList(context);
    }
}
