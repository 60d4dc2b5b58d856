/*
 * Stand-in for the red-packet service's SDK. The app's red packets are its own HTTP service, so this
 * only keeps what the Application hands it.
 */
package com.easemob.redpacketsdk;

import android.content.Context;

public class RedPacket {
    private static final RedPacket INSTANCE = new RedPacket();
    private Context context;
    private boolean debugMode;

    public static RedPacket getInstance() {
        return INSTANCE;
    }

    public void initContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
