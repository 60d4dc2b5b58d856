/*
 * Drives the club chat and the red-packet screens under Robolectric against a local Server and Db,
 * then checks the texts the screens show and the balances users end with. setUp restarts the
 * server and reseeds the tables before every test, so every test starts from the same wallets and
 * members. A test first picks the club's game with game, then makes packets either through the
 * send form or directly with send, and takes shares with claim. Every screen is opened after
 * login, because the chat, the wallet, the form and the detail all read the signed-in user.
 */
package com.star.weiyoushejiao;

import static com.star.weiyoushejiao.AppSession.click;
import static com.star.weiyoushejiao.AppSession.line;
import static com.star.weiyoushejiao.AppSession.login;
import static com.star.weiyoushejiao.AppSession.open;
import static com.star.weiyoushejiao.AppSession.post;
import static com.star.weiyoushejiao.AppSession.row;
import static com.star.weiyoushejiao.AppSession.started;
import static com.star.weiyoushejiao.AppSession.text;
import static com.star.weiyoushejiao.AppSession.type;
import static com.star.weiyoushejiao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.star.chatuidemo.ui.ChatActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.base.MyUtil;

import standin.Db;
import standin.Server;

/**
 * The red-packet jobs from the club chat, against the server stand-in: club 1 (chat 10000001) of the agent 2
 * (总代, 10000.00) with the players 4 (玩家一号, 100.00, no pay password) and 5 (玩家二号, 100.00); each test
 * sets the club's game.
 */
@RunWith(RobolectricTestRunner.class)
public class HongbaoTest {
    @Before
    public void setUp() throws Exception {
        Server.start();
        // Reset before seeding, so packet ids start again at 1 in every test; the tests read
        // packets "1" and "2" by those ids.
        Db.reset();
        // Only player 5 gets a pay password here; player 4 has none, which the pay-password test
        // depends on.
        Db.table("users").add(row("{\"userIdx\":\"5\",\"userName\":\"玩家二号\",\"payPass\":\"123456\","
                + "\"realMoney\":\"100.00\",\"lockMoney\":\"0.00\"}"));
        // hbValidTime 5 is what the send form and the detail show as 5分钟, and form waits for that
        // text.
        Db.table("groups").add(row("{\"groupIdx\":\"1\",\"groupCode\":\"10000001\",\"hbValidTime\":\"5\"}"));
        // All three users join club 1, so each one can open its chat and claim from it.
        for (String u : new String[] {"2", "4", "5"}) {
            Db.table("groupMembers").add(row("{\"groupIdx\":\"1\",\"userIdx\":\"" + u + "\",\"shStatus\":\"2\"}"));
        }
    }

    @Test
    public void sendOffersPayPasswordThenTakesItInTheGrid() throws Exception {
        // User 4 has no pay password, so the first send shows a confirm dialog whose OK button
        // opens the password-setting screen.
        game("2");
        login("4", "0");
        hbSendActivity send = form();
        type(send, R.id.etHBNum, "3");
        type(send, R.id.etHBPrice, "1.5");
        click(send, R.id.btnSend);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        wodePassSetActivity set = started(send);
        assertEquals(7, set.getIntent().getIntExtra("call_type", 0));
        type(set, R.id.etPassword1, "654321");
        type(set, R.id.etPassword2, "654321");
        click(set, R.id.btnOption);
        waitFor(set::isFinishing);

        // The second send with 111111 fails with the toast and leaves the form open; the third
        // send with the new 654321 closes it.
        click(send, R.id.btnSend);
        grid(send, "111111");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        click(send, R.id.btnSend);
        grid(send, "654321");
        waitFor(send::isFinishing);
        JSONObject hb = Db.find("hongbaos", "hbId", "1");
        // Worked: 1.50 in 3 shares is taken from 4's 100.00, which leaves 98.50.
        assertEquals("1.50 3 98.50", hb.get("hbMoney") + " " + ((List<?>) hb.get("shares")).size() + " " + money("4"));
    }

    @Test
    public void sendFormFollowsTheGameAndShowsItsMistakes() throws Exception {
        // hbDivCount 3 fixes the share count at 3 and disables the count field; the amount must
        // lie between 1 and 50.
        game("0", "hbMinMoney", "1", "hbMaxMoney", "50", "hbDivCount", "3", "hbReparations", "1.5");
        login("5", "0");
        hbSendActivity send = form();
        assertEquals("3 false", text(send, R.id.etHBNum) + " " + send.findViewById(R.id.etHBNum).isEnabled());
        // 0.5 is under hbMinMoney 1, so the click only shows the range toast and no password grid
        // opens.
        type(send, R.id.etHBPrice, "0.5");
        type(send, R.id.etSummary, "37");
        click(send, R.id.btnSend);
        assertEquals("请输入范围内的金额", text(ShadowToast.getLatestToast().getView(), R.id.tvContent));
        // 10 is in range; the summary 37 typed earlier is stored as mine 7, with 10.00 over 3
        // shares.
        type(send, R.id.etHBPrice, "10");
        click(send, R.id.btnSend);
        grid(send, "123456");
        waitFor(send::isFinishing);
        assertEquals("7 10.00 3", hbField("1", "hbLandMine") + " " + hbField("1", "hbMoney") + " " + hbField("1", "hbCount"));

        // Switches the same club to game 3 and cuts 5's balance to 12.00 before a new form is
        // opened.
        game("3", "hbMinMoney", "1", "hbMaxMoney", "20", "nnCommission", "5");
        Db.find("users", "userIdx", "5").put("realMoney", "12.00");
        send = form();
        type(send, R.id.etHBNum, "3");
        // A table of 30 is over hbMaxMoney 20, so the toast asks for an in-range table, while the
        // amount field reads 3.
        type(send, R.id.etSummary, "30");
        click(send, R.id.btnSend);
        assertEquals("3 请输入范围内的台面", text(send, R.id.etHBPrice) + " "
                + text(ShadowToast.getLatestToast().getView(), R.id.tvContent));
        // A table of 5 passes the range check and the grid opens, but the server answers 余额不足
        // against 12.00 and the form stays open.
        type(send, R.id.etSummary, "5");
        click(send, R.id.btnSend);
        grid(send, "123456");
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
    }

    @Test
    public void grabClaimsThroughTheDialogThenGoesStraightToDetail() throws Exception {
        // A 福利 packet of 1.00 in 2 shares; since hbRemark is empty, the dialog shows the sender's
        // name and the default greeting.
        String hb = welfare("1.00", "2", "0");
        ChatActivity chat = chat("5", 1);
        Dialog dlg = tapPacket(chat);
        assertEquals("总代 恭喜发财，大吉大利！", text(dlg, R.id.tvTitle) + " " + text(dlg, R.id.tvSummary));
        click(dlg, R.id.ivConfirm);
        hbDetailActivity detail = started(chat);
        waitFor(() -> text(detail, R.id.tvHBmiddle).equals("已领取 1/2个"));
        // The detail shows the share 5 took, so 5's balance must be 100 plus that share.
        assertEquals(new BigDecimal("100").add(new BigDecimal(text(detail, R.id.tvHBPrice))), new BigDecimal(money("5")));
        assertEquals("未领取的红包， 将于5分钟后发起退款", text(detail, R.id.tvHBdescribe));

        // Once 5 has claimed, tapping the packet again opens the detail for the same hbIdx, and no
        // packet dialog is left showing.
        click(line(list(chat), 0), R.id.bubble);
        assertEquals(hb, ((hbDetailActivity) started(chat)).getIntent().getStringExtra("hbIdx"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof hbDialog && ShadowDialog.getLatestDialog().isShowing());

        // The agent takes the last share, so when 4 taps the packet the dialog says it is all gone
        // and shows tvbtnKan.
        claim("2", hb);
        ChatActivity four = chat("4", 1);
        dlg = tapPacket(four);
        assertEquals("手慢了，红包派完了", text(dlg, R.id.tvSummary));
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.tvbtnKan).getVisibility());
        login("4", "1"); // a finance goes straight to the detail, and only there
        // Counts packet dialogs before the tap, so the check below proves the tap adds none.
        int packets = packetDialogs();
        click(line(list(four), 0), R.id.bubble);
        started(four);
        // The pause gives the click's work time to finish; after the one detail start, no other
        // activity may start and no packet dialog may appear.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(shadowOf(four).getNextStartedActivity());
        assertEquals(packets, packetDialogs());
    }

    @Test
    public void niuniuDetailShowsBankerAndBestLuckAndTheWalletsSettleEachHand() throws Exception {
        // niuniu fixes the shares, and all three users claim before the detail is opened.
        String hb = niuniu();
        login("4", "0");
        hbDetailActivity d = open(hbDetailActivity.class, new Intent().putExtra("hbIdx", hb));
        LinearLayout rows = d.findViewById(R.id.loHBMembers);
        // One member row per claim, three in all; each row shows its claim time as HH:mm:ss.
        waitFor(() -> rows.getChildCount() == 3);
        StringBuilder all = new StringBuilder(text(d, R.id.tvHBTitle) + "|" + text(d, R.id.tvHBSummary) + "|"
                + text(d, R.id.tvHBPrice) + "|" + text(d, R.id.tvHBmiddle));
        for (int i = 0; i < 3; i++) {
            View r = rows.getChildAt(i);
            assertTrue(text(r, R.id.tvItemContent).matches("\\d\\d:\\d\\d:\\d\\d"));
            all.append("|").append(text(r, R.id.tvItemTitle)).append(" ").append(text(r, R.id.tvItemPrice))
                    .append(r.findViewById(R.id.loItembest).getVisibility() == View.VISIBLE ? " 手气最佳 " : " ")
                    .append(text(r, R.id.tvItemState));
        }
        // Rows are in claim order; best luck goes to the largest share, 1.35, which is also the
        // banker's row.
        assertEquals("总代的红包|台面 5.00|0.91|已领取 3/3个|玩家一号 0.91元 |玩家二号 0.74元 |总代 1.35元 手气最佳 庄家 ",
                all.toString());
        // The refund line is hidden for this fully claimed packet, while the partly claimed 福利
        // packet shows it.
        assertEquals(View.GONE, d.findViewById(R.id.tvHBdescribe).getVisibility());
        // hands: 玩家一号 0.91 is 牛牛 (10), 玩家二号 0.74 is 1, the banker 1.35 is 8; 牛牛 pays x3 by the
        // club's rule, the loser pays the table once, and the house keeps 5% of what is won.
        assertEquals("115.16 95.74 9988.10", wallet("4") + " " + wallet("5") + " " + wallet("2"));
    }

    @Test
    public void claimNoticesShowOnlyToSenderAndClaimer() throws Exception {
        // Both players claim the 1.00 in 2 shares, so the sender also gets the used-up notice.
        String hb = welfare("1.00", "2", "0");
        claim("4", hb);
        claim("5", hb);
        // User 4's chat holds 3 rows, but only its own claim is visible there; the agent sees both
        // claims and the used-up notice.
        assertEquals("[你领取了总代的红包]", notices(chat("4", 3)).toString());
        assertEquals("[玩家一号领取了你的红包, 玩家二号领取了你的红包, 你的红包已被领完]", notices(chat("2", 3)).toString());
    }

    @Test
    public void mineClaimShowsTheMineAndTheWalletsPayTheHitAndTheReward() throws Exception {
        // hbDivCount 2 splits the packet in two, and hbReparations 1.5 sets what a claimer who
        // hits the mine pays.
        game("0", "hbMinMoney", "0.01", "hbMaxMoney", "50", "hbDivCount", "2", "hbReparations", "1.5");
        Db.table("groupRules").add(row("{\"ruleId\":\"1\",\"groupIdx\":\"1\",\"ruleName\":\"尾数1\",\"ruleValue\":\"1\","
                + "\"ruleMoney\":\"0.50\"}"));
        // 0.02 in two shares is 0.01 each: it ends in the mine 1 (the claimer pays 1.5 x 0.02) and in the rule's 1.
        send("2", "hbMoney", "0.02", "hbLandMine", "1");
        // User 4 opens the dialog and claims the first share.
        ChatActivity chat = chat("4", 1);
        Dialog dlg = tapPacket(chat);
        String mine = text(dlg, R.id.tvSummary);
        click(dlg, R.id.ivConfirm);
        hbDetailActivity detail = started(chat);
        waitFor(() -> text(detail, R.id.tvHBmiddle).equals("已领取 1/2个"));
        // The dialog and the detail both show amount and mine as "0.02 - 1", and the share is
        // 0.01.
        assertEquals("0.02 - 1 0.02 - 1 0.01", mine + " " + text(detail, R.id.tvHBSummary) + " " + text(detail, R.id.tvHBPrice));
        // Worked: 4 has 100 + 0.01 share - 0.03 mine + 0.50 rule = 100.48; the agent has 10000 -
        // 0.02 + 0.03 = 10000.01, so the 0.50 does not come out of the agent's wallet.
        assertEquals("100.48 10000.01", wallet("4") + " " + wallet("2"));
    }

    @Test
    public void unclaimedRestGoesBackToTheSendersWalletAfterValidTime() throws Exception {
        // With 5 shown as 5分钟, 0.01 makes the packet expire after 0.6 s, which falls inside the
        // 700 ms sleep.
        Db.find("groups", "groupIdx", "1").put("hbValidTime", "0.01");
        // Type "1" makes 2.50 the amount of each share: 5.00 leaves the agent, 4 takes 2.50 and
        // the other 2.50 comes back, which gives 9997.50.
        claim("4", welfare("2.50", "2", "1"));
        Thread.sleep(700);
        assertEquals("该红包已过期 9997.50", text(tapPacket(chat("2", 1)), R.id.tvSummary) + " " + wallet("2"));
    }

    @Test
    public void relaySmallestClaimSendsTheNextPacket() throws Exception {
        // Game 1 fixes 2 shares of 3 and disables the amount field, so the agent sends without
        // typing.
        game("1", "jlDivCount", "2", "jlMoney", "3", "jlMethod", "接龙");
        login("2", "0");
        hbSendActivity send = form();
        assertEquals("2 3 false", text(send, R.id.etHBNum) + " " + text(send, R.id.etHBPrice) + " "
                + send.findViewById(R.id.etHBPrice).isEnabled());
        click(send, R.id.btnSend);
        grid(send, "123456");
        waitFor(send::isFinishing);
        // The shares are fixed at 2.00 and 1.00, so 5, who claims second, gets the smallest one.
        shares("1", "2.00", "1.00");
        claim("4", "1");
        claim("5", "1");
        // Packet 2 is sent by 5 from its own wallet: 100 + 1.00 - 3 = 98.00.
        assertEquals("5 98.00", hbField("2", "userIdx") + " " + money("5"));
        // User 4's chat waits for 4 rows but shows only its own claim; 5's chat waits for 5 rows
        // and also shows the relay notice.
        assertEquals("[你领取了总代的红包]", notices(chat("4", 4)).toString());
        assertEquals("[你领取了总代的红包, 你抢到接龙最小的金额，为防止逃包系统将自动发送，请点击红包还可以再次抢]",
                notices(chat("5", 5)).toString());
    }

    // ---- helpers ----

    private static void game(String option, String... fields) {
        // Writes onto club 1's row; fields come as name/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        JSONObject g = Db.find("groups", "groupIdx", "1");
        g.put("gameOption", option);
        for (int i = 0; i < fields.length; i += 2) {
            g.put(fields[i], fields[i + 1]);
        }
        // The option also goes into the app's preferences under selGameOption, so the server row
        // and the app hold the same game.
        MyUtil.putStringPreferences(RuntimeEnvironment.getApplication(), "selGameOption", option);
    }

    /** A 牛牛 packet of the agent (3 shares, table 5.00, 牛牛 doubles x3) claimed by 4, 5 and the banker. */
    private String niuniu() throws Exception {
        // isGroupRule 1 together with the 牛牛 rule (value 10, money 3) gives the x3 payout.
        game("3", "hbMinMoney", "1", "hbMaxMoney", "20", "nnCommission", "5", "isGroupRule", "1");
        Db.table("groupRules").add(row("{\"ruleId\":\"1\",\"groupIdx\":\"1\",\"ruleName\":\"牛牛\",\"ruleValue\":\"10\","
                + "\"ruleMoney\":\"3\"}"));
        // 3.00 in 3 shares on a table of 5, sent by the agent, who is the banker.
        String hb = send("2", "hbMoney", "3", "hbCount", "3", "hbMesa", "5");
        // Worked: 4 gets 100 + 0.91 + (15 - 5%) = 115.16; 5 gets 100 + 0.74 - 5 = 95.74; the agent
        // gets 10000 - 3 + 1.35 - 15 + 4.75 = 9988.10.
        shares(hb, "0.91", "0.74", "1.35");
        claim("4", hb);
        claim("5", hb);
        // The agent claims last, so its row comes last and is marked 庄家.
        claim("2", hb);
        return hb;
    }

    /** The send form once the club's settings (35) are in. */
    private static hbSendActivity form() throws Exception {
        hbSendActivity send = open(hbSendActivity.class, new Intent());
        // The text appears once the club's settings are in, so checks and typing after form act on
        // the club's game.
        waitFor(() -> text(send, R.id.tvHBdescribe).contains("5分钟"));
        return send;
    }

    /** Fixes the packet's shares (it splits at random) so that a test knows who gets what. */
    private static void shares(String hb, String... shares) {
        JSONArray a = new JSONArray();
        a.addAll(Arrays.asList(shares));
        // In every test this runs before any claim, so each claim takes a share the test chose.
        Db.find("hongbaos", "hbId", hb).put("shares", a);
    }

    private static String hbField(String hb, String field) {
        // Returns the stored string, for example "10.00", with no formatting.
        return (String) Db.find("hongbaos", "hbId", hb).get(field);
    }

    private static String money(String user) {
        // Reads the balance straight from Db, unlike wallet, which reads what the screen shows.
        return (String) Db.find("users", "userIdx", user).get("realMoney");
    }

    /** Types into the grid-password dialog (the field typed in holds focus, which Robolectric does not track). */
    private static void grid(Activity a, String pwd) {
        // Takes the latest dialog, so this must follow right after the click that opened the
        // password grid.
        TextView p = ShadowDialog.getLatestDialog().findViewById(R.id.pswView);
        shadowOf(a).setCurrentFocus(p);
        p.setText(pwd);
    }

    /** The club chat signed in as the user, once it holds n messages. */
    private static ChatActivity chat(String user, int n) throws Exception {
        login(user, "0");
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("userId", "10000001").putExtra("chatType", 2));
        // Waits for at least n rows; more rows may already be there.
        waitFor(() -> list(chat).getCount() >= n);
        return chat;
    }

    private static ListView list(ChatActivity chat) {
        return chat.findViewById(R.id.message_list);
    }

    /** The balance the 我 screen shows the user. */
    private static String wallet(String user) throws Exception {
        login(user, "0");
        return text(open(wodeMainActivity.class, new Intent()), R.id.tvTotalMoney);
    }

    /** The notices the chat shows this user (rows whose text is shown). */
    private static List<String> notices(ChatActivity chat) {
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list(chat).getCount(); i++) {
            View r = line(list(chat), i);
            View main = r.findViewById(R.id.llMain);
            // Rows without tvContent are skipped, and a row with no llMain counts as visible.
            if (r.findViewById(R.id.tvContent) != null && (main == null || main.getVisibility() == View.VISIBLE)) {
                shown.add(text(r, R.id.tvContent));
            }
        }
        return shown;
    }

    private static int packetDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Counts only hbDialog instances among all the dialogs shown.
            n += d instanceof hbDialog ? 1 : 0;
        }
        return n;
    }

    /** Taps the packet in the first row and waits for the open-packet dialog. */
    private static Dialog tapPacket(ChatActivity chat) throws Exception {
        // Remembers the current dialog so the wait needs a new one; otherwise an older hbDialog
        // would satisfy it at once.
        Dialog before = ShadowDialog.getLatestDialog();
        click(line(list(chat), 0), R.id.bubble);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof hbDialog && ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    /** A 福利 packet of the agent: amount (each with type "1"), count, type. */
    private static String welfare(String money, String count, String type) throws Exception {
        game("2");
        // An empty hbRemark gives the default greeting that the dialog shows.
        return send("2", "hbMoney", money, "hbCount", count, "hbMoneyType", type, "hbRemark", "");
    }

    private static void claim(String user, String hb) throws Exception {
        // Posts as the user with code 42 for club 1 and the packet id.
        post(user, 42, "groupId", "1", "hbId", hb);
    }

    private static String send(String user, String... fields) throws Exception {
        // Every send carries club 1 and payPwd 123456, then the caller's fields; the packet id
        // comes back in extraInfo.
        List<String> kv = new ArrayList<String>(Arrays.asList("groupId", "1", "payPwd", "123456"));
        kv.addAll(Arrays.asList(fields));
        return post(user, 40, kv.toArray(new String[0])).getString("extraInfo");
    }
}
