/*
 * The screen is driven by the current intent. open() reads the extras and shows or hides the group
 * buttons, then refresh() replaces messages with the conversation's list and redraws. The list is
 * reloaded whenever a message arrives while the screen is resumed, on every resume, and after each
 * send. Send callbacks only redraw, so the row label reflects the status the message has at that
 * moment.
 */
package com.star.chatuidemo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.redpacketui.utils.MyRedPackeContant;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.star.chatuidemo.DemoHelper;
import com.star.weiyoushejiao.MyCustomChatRow;
import com.star.weiyoushejiao.R;
import com.star.weiyoushejiao.groupDetailActivity;
import com.star.weiyoushejiao.groupMembersActivity;
import com.star.weiyoushejiao.hbSendActivity;
import com.star.weiyoushejiao.tradeSFinfoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.selrivo.base.MyBaseActivity;

/**
 * A chat (extras userId: the peer's userIdx or the group's groupCode; chatType 2 for a group, else a
 * private chat; chatTitle). Shows the conversation, marks it read, sends text; in a group it also
 * opens the red-packet, transfer (members in transfer mode), finance-contact and group-detail screens,
 * which read the selected group from the preferences.
 */
public class ChatActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Messages whose customizeMessageType attribute is one of these values are drawn by
     * MyCustomChatRow rather than as plain text.
     */
    private static final List<String> CUSTOM = Arrays.asList(MyRedPackeContant.HONGBAO, MyRedPackeContant.HB_TIS,
            MyRedPackeContant.TRADE, MyRedPackeContant.GROUP_TIS, MyRedPackeContant.AUTO_HB);

    private String toChatId;
    private boolean group;
    /**
     * The adapter reads this field on every call, so each reassignment in refresh must be followed
     * by notifyDataSetChanged.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private ListView listView;
    private EditText etContent;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage m = messages.get(position);
            if (CUSTOM.contains(m.getStringAttribute("customizeMessageType", ""))) {
                // Custom rows are built new on every bind and are never recycled.
                MyCustomChatRow row = new MyCustomChatRow(ChatActivity.this, m, position, this);
                row.setUpView();
                return row;
            }
            // A recycled view is reused only when it is a TextView, so a custom row handed back is
            // discarded.
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(ChatActivity.this);
            boolean sent = m.direct() == EMMessage.Direct.SEND;
            tv.setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
            tv.setPadding(16, 8, 16, 8);
            // Own messages are labelled "我" and others by nameOf. A message in FAIL status gets
            // the " (未发送)" suffix, which shows once the send callback redraws.
            tv.setText((sent ? "我" : nameOf(m.getFrom())) + ": " + m.getText()
                    + (m.status() == EMMessage.Status.FAIL ? " (未发送)" : ""));
            return tv;
        }
    };

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> received) {
            // Any incoming message reloads this conversation, even one that belongs to another
            // chat.
            refresh();
        }
    };

    private final EMCallBack sendCallback = new EMCallBack() {
        @Override
        public void onSuccess() {
            // Success and error both only redraw, so the row picks up the message's new status.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int code, String message) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chat);
        listView = (ListView) findViewById(R.id.message_list);
        listView.setAdapter(adapter);
        etContent = (EditText) findViewById(R.id.etContent);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnSend).setOnClickListener(this);
        findViewById(R.id.btnHongbao).setOnClickListener(this);
        findViewById(R.id.btnZhuanzhang).setOnClickListener(this);
        findViewById(R.id.btnGroupDetail).setOnClickListener(this);
        findViewById(R.id.btnCaiwu).setOnClickListener(this);
        open(getIntent());
    }

    /** Brought back to the front for another chat (main screen's REORDER_TO_FRONT). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent so that getIntent afterwards returns the new chat's extras.
        setIntent(intent);
        open(intent);
    }

    private void open(Intent intent) {
        toChatId = intent.getStringExtra("userId");
        // A missing chatType falls back to 1, which opens a private chat.
        group = intent.getIntExtra("chatType", 1) == 2;
        ((TextView) findViewById(R.id.tvTitle)).setText(intent.getStringExtra("chatTitle"));
        findViewById(R.id.btnHongbao).setVisibility(group ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnZhuanzhang).setVisibility(group ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnGroupDetail).setVisibility(group ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnCaiwu).setVisibility(group ? View.VISIBLE : View.GONE);
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached only while the screen is in front; the refresh below catches up
        // on anything that arrived while it was paused.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /** Shows the conversation as it is now and marks it read, so the main screen's badges clear. */
    private void refresh() {
        // Null when no conversation with this id exists yet, for example a first chat, and the
        // list is then empty.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatId);
        messages = conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message.
        listView.setSelection(messages.size() - 1);
        // Marks read and broadcasts only when something was unread, so repeated refreshes send no
        // extra broadcasts.
        if (conversation != null && conversation.getUnreadMsgCount() > 0) {
            conversation.markAllMessagesAsRead();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.star.hbchat.action.NewMessage"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.star.hbchat.action.RefreshMyMessage"));
        }
    }

    private String nameOf(String id) {
        EaseUser u = DemoHelper.getInstance().getContactList().get(id);
        // Falls back to the raw id when the sender is not a contact or has no nick.
        return u == null || u.getNick() == null ? id : u.getNick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSend:
                String text = etContent.getText().toString().trim();
                // Input that is empty or only whitespace is not sent.
                if (text.length() > 0) {
                    EMMessage message = EMMessage.createTxtSendMessage(text, toChatId);
                    // The chat type must match the conversation kind; a group id sent as a Chat
                    // would go to a user with that id.
                    message.setChatType(group ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
                    message.setMessageStatusCallback(sendCallback);
                    EMClient.getInstance().chatManager().sendMessage(message);
                    etContent.setText("");
                    // Refreshing right after the send shows the message at once, before its
                    // callback reports the outcome.
                    refresh();
                }
                break;
            case R.id.btnHongbao:
                startActivity(new Intent(this, hbSendActivity.class));
                break;
            case R.id.btnGroupDetail:
                startActivity(new Intent(this, groupDetailActivity.class));
                break;
            case R.id.btnZhuanzhang:
                startActivity(new Intent(this, groupMembersActivity.class)
                        .putExtra("call_type", groupMembersActivity.CALL_ZHUAN));
                break;
            case R.id.btnCaiwu:
                startActivity(new Intent(this, tradeSFinfoActivity.class));
                break;
            default:
                break;
        }
    }
}
