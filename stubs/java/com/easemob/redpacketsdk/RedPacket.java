/*
 * Stand-in for the red-packet service's SDK. The app's red packets are its own HTTP service, so this
 * needs nothing of what the Application hands it.
 */
package com.easemob.redpacketsdk;

import android.content.Context;

public class RedPacket {
    private static final RedPacket INSTANCE = new RedPacket();

    public static RedPacket getInstance() {
        return INSTANCE;
    }

    /**
     * This does nothing, unlike the real SDK's initialisation.
     */
    public void initContext(Context context) {
    }

    public void setDebugMode(boolean debugMode) {
    }
}
