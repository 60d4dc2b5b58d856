/*
 * Builds its rows from the chat manager's conversations on each resume and on each incoming
 * message while resumed. Each row reads the nick, avatar and unread count at bind time, so a
 * contact sync needs only a redraw. Names come from the contact list, then the online list in
 * myglobal, then the raw id. A tap hands the peer id and that name to ChatActivity.
 */
package com.star.weiyoushejiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.star.chatuidemo.DemoHelper;
import com.star.chatuidemo.ui.ChatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.CtUserItem;

/**
 * The private chats (tab loTabMenu3): one row per private conversation, the same ones the main
 * screen's chat badge counts, newest first, with the peer's nick and avatar, the last message and the
 * unread count. A tap opens the chat.
 */
public class LiaotianActivity extends MyBaseActivity {
    /**
     * Rebuilt in place by refresh, then filtered and sorted; the adapter reads it directly.
     */
    private final List<EMConversation> rows = new ArrayList<EMConversation>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.ease_row_chat_history, parent, false);
            }
            EMConversation conversation = rows.get(position);
            // Null for a peer who is not a contact, and the image loader is then given a null
            // avatar.
            EaseUser user = DemoHelper.getInstance().getContactList().get(conversation.conversationId());
            ((TextView) view.findViewById(R.id.tvItemTitle)).setText(nickOf(conversation.conversationId()));
            EMMessage last = conversation.getLastMessage();
            ((TextView) view.findViewById(R.id.tvItemContent)).setText(last.getText());
            TextView unread = (TextView) view.findViewById(R.id.unreadmsg);
            unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
            // INVISIBLE rather than GONE keeps the row layout the same whether or not there is an
            // unread count.
            unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            imageLoader.displayImage(user == null ? null : user.getAvatar(), (ImageView) view.findViewById(R.id.ivPhoto),
                    ImageLoaderUtil.getDspOptionMember());
            return view;
        }
    };

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            refresh();
        }
    };

    private final DemoHelper.DataSyncListener contactsListener = new DemoHelper.DataSyncListener() {
        @Override
        public void onSyncComplete(boolean success) {
            // Names and avatars are looked up when a row is bound, so redrawing is enough after a
            // contact sync.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liaotian);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.lvList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String peer = rows.get(position).conversationId();
                Intent it = new Intent(mContext, ChatActivity.class);
                it.putExtra("userId", peer);
                // No chatType is passed, so ChatActivity opens a private chat.
                it.putExtra("chatTitle", nickOf(peer));
                startActivity(it);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // Both listeners are attached only while in front; the refresh below covers anything
        // missed while paused.
        DemoHelper.getInstance().addSyncContactListener(contactsListener);
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        DemoHelper.getInstance().removeSyncContactListener(contactsListener);
    }

    private String nickOf(String id) {
        EaseUser user = DemoHelper.getInstance().getContactList().get(id);
        CtUserItem online = myglobal.onlineList.get(id);
        // Order: contact nick if set, else the online list's userName, else the id.
        return user != null && user.getNick() != null ? user.getNick() : online != null ? online.userName : id;
    }

    /** Staff see every private chat; players those with the people in the chatting list (as the badge). */
    private void refresh() {
        String ctType = myglobal.user.getUserCtType();
        // User types "2" and "3" count as staff; every other value, null included, counts as a
        // player.
        boolean staff = "2".equals(ctType) || "3".equals(ctType);
        rows.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Keeps private conversations that have a last message, leaves out id "1", and for
            // players also requires the peer to be in myglobal.onlineList.
            if (conversation.getType() == EMConversation.EMConversationType.Chat && !conversation.conversationId().equals("1")
                    && conversation.getLastMessage() != null
                    && (staff || myglobal.onlineList.containsKey(conversation.conversationId()))) {
                rows.add(conversation);
            }
        }
        Collections.sort(rows, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // Arguments are swapped (b before a) so the newest last message sorts first.
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        adapter.notifyDataSetChanged();
    }
}
