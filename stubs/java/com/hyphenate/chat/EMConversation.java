/*
 * Stand-in for the chat service's client SDK: one conversation (a peer's userIdx, or a group's
 * groupCode) with its messages; received messages count as unread until marked read.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    /**
     * Only Chat and GroupChat exist here; the real type also has ChatRoom and others.
     */
    public enum EMConversationType { Chat, GroupChat }

    private final String id;
    private final EMConversationType type;
    final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public EMConversationType getType() {
        return type;
    }

    public String conversationId() {
        return id;
    }

    public synchronized int getUnreadMsgCount() {
        int n = 0;
        for (EMMessage m : messages) {
            n += m.unread ? 1 : 0;
        }
        return n;
    }

    /** A copy, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public void markAllMessagesAsRead() {
        synchronized (this) {
            for (EMMessage m : messages) {
                m.unread = false;
            }
        }
        EMClient.getInstance().chatManager().save();
    }

    public void removeMessage(String msgId) {
        synchronized (this) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).msgId.equals(msgId)) {
                    messages.remove(i);
                    break;
                }
            }
        }
        EMClient.getInstance().chatManager().save();
    }
}
