/*
 * Drives the app's chat screens under Robolectric against the Db tables and ImApi pushes: each
 * test logs in as a user, opens an activity with an Intent, acts on its views and then polls with
 * waitFor until the asynchronous result reaches the list or the EMClient conversation. A test
 * switches user by calling login again partway through, so its second half sees, as the other
 * member, what the first half sent. setUp runs AppSession.club() before every test, and the
 * private helpers at the end read the main screen's badges, build the group-chat Intent and look
 * up conversations by id.
 */
package com.star.weiyoushejiao;

import static com.star.weiyoushejiao.AppSession.click;
import static com.star.weiyoushejiao.AppSession.line;
import static com.star.weiyoushejiao.AppSession.login;
import static com.star.weiyoushejiao.AppSession.member;
import static com.star.weiyoushejiao.AppSession.open;
import static com.star.weiyoushejiao.AppSession.pageLoading;
import static com.star.weiyoushejiao.AppSession.row;
import static com.star.weiyoushejiao.AppSession.started;
import static com.star.weiyoushejiao.AppSession.tap;
import static com.star.weiyoushejiao.AppSession.text;
import static com.star.weiyoushejiao.AppSession.type;
import static com.star.weiyoushejiao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.star.chatuidemo.ui.ChatActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.selrivo.base.MyUtil;

import standin.Db;
import standin.ImApi;

/** The chat jobs, carried by the server stand-in: club 1 (chat 10000001) with the agent 2 and the player 4. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from what AppSession.club() sets up rather
        // than from rows or messages left by an earlier test.
        AppSession.club();
    }

    @Test
    public void groupTextReachesOtherMember() throws Exception {
        login("2", "0");
        ChatActivity chat = open(ChatActivity.class, group());
        type(chat, R.id.etContent, "大家好");
        click(chat, R.id.btnSend);
        // The send is asynchronous; switching to player 4 before the last message reports SUCCESS
        // could leave it unsent, and then the member would never see it.
        waitFor(() -> chat("10000001").getLastMessage().status() == EMMessage.Status.SUCCESS);

        login("4", "0");
        // Player 4's client holds conversation 10000001 only once the group message has reached
        // him, so the chat is opened after this and not before.
        waitFor(() -> chat("10000001") != null);
        // The sender's member page saves his nick to the contacts, which the chat rows name him by.
        friendDetailActivity page = open(friendDetailActivity.class,
                new Intent().putExtra("userId", "2").putExtra("groupId", "1"));
        // The member page loads over the network, and the nick must be in the contacts before the
        // chat rows are built, or the row would not carry the name.
        waitFor(() -> text(page, R.id.tvNicheng).equals("总代"));
        ListView list = open(ChatActivity.class, group()).findViewById(R.id.message_list);
        // Row 0 is the only message, rendered as "nick: content" from the contact saved above.
        assertEquals("总代: 大家好", ((TextView) line(list, 0)).getText().toString());
    }

    @Test
    public void redPacketShowsForSenderAndMember() throws Exception {
        login("2", "0");
        // Stored before the chat screen opens, so the red-packet flow it leads to runs under game
        // option 2.
        MyUtil.putStringPreferences(RuntimeEnvironment.getApplication(), "selGameOption", "2");
        ChatActivity chat = open(ChatActivity.class, group());
        click(chat, R.id.btnHongbao);
        hbSendActivity send = started(chat);
        type(send, R.id.etHBNum, "3");
        type(send, R.id.etHBPrice, "6");
        click(send, R.id.btnSend);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pswView)).setText("123456");
        ListView rows = chat.findViewById(R.id.message_list);
        waitFor(() -> rows.getCount() == 1);
        // The sender's row shows the amount with two decimals, "6" typed becoming "6.00", next to
        // its own label; the member below sees the sponsor name and a different label for the same
        // packet.
        assertEquals("6.00 查看红包", text(line(rows, 0), R.id.tv_money_greeting) + " "
                + text(line(rows, 0), R.id.tv_red_type));

        login("4", "0");
        waitFor(() -> chat("10000001") != null);
        ListView list = open(ChatActivity.class, group()).findViewById(R.id.message_list);
        assertEquals("福利红包 领取红包", text(line(list, 0), R.id.tv_sponsor_name) + " "
                + text(line(list, 0), R.id.tv_red_type));
    }

    @Test
    public void privateChatOpensFromMemberPageAndServiceList() throws Exception {
        login("4", "0");
        friendDetailActivity page = open(friendDetailActivity.class,
                new Intent().putExtra("userId", "2").putExtra("groupId", "1"));
        waitFor(() -> text(page, R.id.tvNicheng).equals("总代"));
        // btnConfirm on the member page starts a private chat whose userId is the viewed member,
        // 2, and whose title is the nick loaded above.
        click(page, R.id.btnConfirm);
        ChatActivity chat = started(page);
        assertEquals("总代 2", text(chat, R.id.tvTitle) + " " + chat.getIntent().getStringExtra("userId"));

        onlineServicerActivity service = open(onlineServicerActivity.class, new Intent());
        ListView staff = service.findViewById(R.id.lvList);
        // The service list holds two staff rows; row 1 is the one that leads to user 3.
        waitFor(() -> staff.getCount() == 2);
        tap(staff, 1);
        chat = started(service);
        assertEquals("客服小美 3", text(chat, R.id.tvTitle) + " " + chat.getIntent().getStringExtra("userId"));
    }

    @Test
    public void mainBadgesFollowNewMessagesAndClearAfterReading() throws Exception {
        // User 6 is added as a pending member (status "1") of club 1, so the agent's audit entry
        // has a request to count.
        Db.table("users").add(row("{\"userIdx\":\"6\",\"userName\":\"玩家二号\",\"userCtType\":\"1\"}"));
        member(1, "6", "1", "2024-01-01 00:00:00");
        login("2", "0");
        // Built through an ActivityController rather than open, so the test can later pause and
        // resume the same main screen to make it recount its badges.
        ActivityController<mainActivity> c = Robolectric.buildActivity(mainActivity.class).setup();
        mainActivity main = c.get();
        ListView list = main.findViewById(R.id.lvList);
        // Four rows for the agent; the badges helper reads row 2 as the audit entry and row 3 as
        // club 1.
        waitFor(() -> list.getCount() == 4);
        // A join request's notice to the auditor (as Group/loginGroup sends it), a private and a group message.
        Map<String, String> audit = new HashMap<String, String>();
        // The customizeMessageType and groupCode attributes mark the push to the agent as an audit
        // notice for group 10000001, not as plain chat.
        audit.put("customizeMessageType", "ZxshTis");
        audit.put("groupCode", "10000001");
        ImApi.push("1", "2", false, "申请加入群", audit);
        ImApi.push("4", "2", false, "您好", null);
        ImApi.push("4", "10000001", true, "大家好", null);
        // One badge each: the audit notice, the group message and the private message from player
        // 4.
        waitFor(() -> badges(main, list).equals("1 1 1"));

        main.findViewById(R.id.loTabMenu3).performClick();
        LiaotianActivity chats = started(main);
        ListView rows = chats.findViewById(R.id.lvList);
        // The private chat list shows the text of player 4's message and its unread count of 1
        // before it is read.
        assertEquals("您好 1", text(line(rows, 0), R.id.tvItemContent) + " " + text(line(rows, 0), R.id.unreadmsg));
        // Opening the private chat, the group chat (row 3) and the audit group in turn marks each
        // as read; the badges are only recounted after the pause and resume below.
        tap(rows, 0);
        started(chats);
        tap(list, 3);
        started(main);
        tap(list, 2);
        auditGroupActivity groups = started(main);
        waitFor(() -> ((ListView) groups.findViewById(R.id.lvList)).getCount() == 1);
        tap(groups.findViewById(R.id.lvList), 0);
        c.pause().resume();
        // All three badges hidden give two blanks joined by the two separator spaces, so the
        // expected string is two spaces.
        waitFor(() -> badges(main, list).equals("  "));
    }

    @Test
    public void playerSeesUnreadPrivateChatOnStart() throws Exception {
        // The message is pushed before player 4 logs in, so the test covers an unread chat that
        // already exists when the app starts.
        ImApi.push("3", "4", false, "您好", null);
        login("4", "0");
        waitFor(() -> chat("3") != null);
        mainActivity main = open(mainActivity.class, new Intent());
        // The private-chat badge on the main screen must show 1 without any new push after the
        // screen opens.
        waitFor(() -> shown(main.findViewById(R.id.unread_my_msg)).equals("1"));
        main.findViewById(R.id.loTabMenu3).performClick();
        LiaotianActivity chats = started(main);
        assertEquals("客服小美", text(line(chats.findViewById(R.id.lvList), 0), R.id.tvItemTitle));
    }

    @Test
    public void notificationsPage() throws Exception {
        for (int i = 10; i < 35; i++) {
            // Titles run 通知10 to 通知34 with the minute equal to i, so 通知34 is the newest and must
            // come first.
            Db.table("notifies").add(row("{\"title\":\"通知" + i + "\",\"regTime\":\"2024-03-01 08:" + i + ":00\"}"));
        }
        login("4", "0");
        xNewsActivity news = open(xNewsActivity.class, new Intent());
        ListView list = news.findViewById(R.id.lvList);
        // The first page holds 20 rows.
        waitFor(() -> list.getCount() == 20);
        // With the token expired the page-2 request fails; the thread flag clearing shows the
        // failed request has ended and another may go.
        Db.find("users", "userIdx", "4").put("oauthToken", "expired"); // page 2 fails once, then is asked again
        pageLoading(news, list, 19);
        waitFor(() -> !news.getThread_flag());
        Db.find("users", "userIdx", "4").put("oauthToken", "token4");
        // Scrolling near the end again asks for page 2 once more; 27 rows are the 25 added notices
        // plus two more already in the notifies table, the last titled 欢迎.
        list.setSelection(18);
        waitFor(() -> list.getCount() == 27);
        assertEquals("通知34 欢迎", text(line(list, 0), R.id.tvItemTitle) + " "
                + text(line(list, 26), R.id.tvItemTitle));
    }

    /** The audit, group and private-chat badges on the main screen ("" for each one hidden). */
    private static String badges(mainActivity main, ListView list) {
        // Reads, in order, the audit row (list row 2), the club row (row 3) and the main screen's
        // private-chat badge.
        return shown(line(list, 2).findViewById(R.id.unreadmsg)) + " "
                + shown(line(list, 3).findViewById(R.id.unreadmsg)) + " " + shown(main.findViewById(R.id.unread_my_msg));
    }

    private static String shown(View v) {
        // A hidden badge yields "", so three hidden badges give "  ".
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    private static Intent group() {
        // chatType 2 with the group code as userId opens club 1's group chat.
        return new Intent().putExtra("userId", "10000001").putExtra("chatType", 2);
    }

    private static EMConversation chat(String id) {
        // getConversation returns null until the client holds a conversation with that id, which
        // is why callers wait for it to be non-null.
        return EMClient.getInstance().chatManager().getConversation(id);
    }
}
