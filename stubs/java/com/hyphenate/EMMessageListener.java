/* Stand-in for the chat service's client SDK: told on the main thread of the messages just received. */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    /**
     * There is one callback only; the real listener also has onCmdMessageReceived and others.
     */
    void onMessageReceived(List<EMMessage> messages);
}
