package com.star.weiyoushejiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.star.chatuidemo.DemoHelper;
import com.star.chatuidemo.ui.ChatActivity;

import java.util.function.BooleanSupplier;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.selrivo.base.MyGlobal;
import org.selrivo.items.CtUserItem;

import standin.Db;
import standin.Server;

/** Chats carried by the server stand-in: a group message reaches the other member; reading clears unread. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Before
    @SuppressWarnings("unchecked")
    public void club() throws Exception {
        Server.start();
        if (Db.find("groups", "groupCode", "80001") == null) {
            JSONObject g = new JSONObject();
            g.put("groupIdx", "801");
            g.put("groupCode", "80001");
            Db.table("groups").add(g);
            for (String u : new String[] {"2", "4"}) {
                JSONObject m = new JSONObject();
                m.put("groupIdx", "801");
                m.put("userIdx", u);
                m.put("shStatus", "2");
                Db.table("groupMembers").add(m);
            }
        }
    }

    @Test
    public void groupTextReachesOtherMember() {
        login("2");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", "80001").putExtra("chatType", 2)).setup();
        ((EditText) chat.get().findViewById(R.id.etContent)).setText("大家好");
        chat.get().findViewById(R.id.btnSend).performClick();
        EMMessage sent = conversation("80001").getLastMessage();
        waitFor(() -> sent.status() == EMMessage.Status.SUCCESS);
        chat.pause().stop().destroy();

        login("4");
        waitFor(() -> conversation("80001") != null);
        assertEquals(1, conversation("80001").getUnreadMsgCount());
        ListView list = chat(new Intent().putExtra("userId", "80001").putExtra("chatType", 2))
                .findViewById(R.id.message_list);
        assertEquals("2: 大家好", text(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void privateChatListShowsUnreadUntilOpened() {
        login("3");
        ChatActivity chat = chat(new Intent().putExtra("userId", "4"));
        ((EditText) chat.findViewById(R.id.etContent)).setText("您好");
        chat.findViewById(R.id.btnSend).performClick();
        waitFor(() -> conversation("4").getLastMessage().status() == EMMessage.Status.SUCCESS);

        login("4");
        MyGlobal.getInstance().onlineList.put("3", new CtUserItem());
        EaseUser staff = new EaseUser("3");
        staff.setNick("客服小美");
        DemoHelper.getInstance().saveContact(staff);
        waitFor(() -> conversation("3") != null);
        LiaotianActivity chats = Robolectric.buildActivity(LiaotianActivity.class).setup().get();
        ListView list = chats.findViewById(R.id.lvList);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("客服小美|您好|1", text(row.findViewById(R.id.tvItemTitle)) + "|"
                + text(row.findViewById(R.id.tvItemContent)) + "|" + text(row.findViewById(R.id.unreadmsg)));

        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(chats).getNextStartedActivity();
        assertEquals("3|客服小美", open.getStringExtra("userId") + "|" + open.getStringExtra("chatTitle"));
        chat(open);
        assertEquals(0, conversation("3").getUnreadMsgCount());
    }

    private static void login(String user) {
        DemoHelper.getInstance().setCurrentUserName(user);
        EMClient.getInstance().login(user, "pw", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private static ChatActivity chat(Intent intent) {
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static EMConversation conversation(String id) {
        return EMClient.getInstance().chatManager().getConversation(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
