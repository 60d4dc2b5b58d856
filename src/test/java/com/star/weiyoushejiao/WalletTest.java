/*
 * Drives the wallet flows under Robolectric: transfers from a group chat, points added and taken
 * by a finance user, balances, trade logs, the finance contact page and recharge. AppSession.club
 * runs before each test, and each test then logs in as the user its flow needs. Balances are
 * checked on screen and in the Db user rows. transfer, points and pay drive tradeProcActivity,
 * whose pay-password dialog either finishes the screen or shows a toast. list picks the ListView
 * of whichever screen is asked about.
 */
package com.star.weiyoushejiao;

import static com.star.weiyoushejiao.AppSession.click;
import static com.star.weiyoushejiao.AppSession.login;
import static com.star.weiyoushejiao.AppSession.open;
import static com.star.weiyoushejiao.AppSession.started;
import static com.star.weiyoushejiao.AppSession.text;
import static com.star.weiyoushejiao.AppSession.type;
import static com.star.weiyoushejiao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetia.jubaosdk.shell.CashierActivity;
import com.nordetia.jubaosdk.shell.WapPayActivity;
import com.star.chatuidemo.ui.ChatActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.base.MyHttpConnection;

import standin.Db;
import standin.Ledger;

/** The wallet jobs, each from the screen where the user starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Before
    public void setUp() throws Exception {
        AppSession.club();
    }

    @Test
    public void transferTwiceFromGroupChatAndOpenTheChatRow() throws Exception {
        login("2", "0");
        // The group chat 10000001 (chatType 2) offers the transfer button, which lists the group's
        // three members.
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("userId", "10000001").putExtra("chatType", 2));
        click(chat, R.id.btnZhuanzhang);
        groupMembersActivity members = started(chat);
        waitFor(() -> list(members).getCount() == 3);
        // Rows 1 and 2 are the two other members. Each transfer first goes through the
        // empty-amount and wrong-password refusals inside transfer.
        assertEquals("转账给玩家一号 ¥12.5", transfer(members, 1, "12.5"));
        assertEquals("转账给财务小王 ¥30", transfer(members, 2, "30"));
        // User 2 paid 12.5 and 30, so 10000.00 − 42.50 = 9957.50. User 4 got 12.50 and user 5 got
        // 30.
        assertEquals("9957.50 112.50 530.00", money("2") + " " + money("4") + " " + money("5"));

        ChatActivity toPlayer = open(ChatActivity.class, new Intent().putExtra("userId", "4"));
        // The chat with user 4 shows the transfer as its first message. The row is built from the
        // adapter so its views can be read without layout.
        View row = list(toPlayer).getAdapter().getView(0, null, list(toPlayer));
        assertEquals("转账给玩家一号", text(row, R.id.tv_money_greeting));
        row.findViewById(R.id.bubble).performClick();
        // Tapping the transfer bubble opens a screen that shows the amount as it was typed.
        assertEquals("¥12.5", text(started(toPlayer), R.id.tvContent));
    }

    /** Taps the member, tries an empty amount and a wrong pay password, then pays the amount with the right one. */
    private static String transfer(groupMembersActivity members, int pos, String money) throws Exception {
        // pos is passed as both position and id.
        list(members).performItemClick(null, pos, pos);
        tradeProcActivity proc = started(members);
        // Clicking with no amount must only toast and leave the screen open.
        click(proc, R.id.btnZhuan);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        type(proc, R.id.etMoney, money);
        pay(proc, "000000");
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        // The right password finishes proc and opens tradeResultActivity, whose status and content
        // lines are returned.
        pay(proc, "123456");
        tradeResultActivity result = started(proc);
        return text(result, R.id.tvStatus) + " " + text(result, R.id.tvContent);
    }

    private static void pay(tradeProcActivity proc, String password) throws Exception {
        // The count is taken before the click so the wait can tell a new toast from one already
        // shown.
        int toasts = ShadowToast.shownToastCount();
        click(proc, R.id.btnZhuan);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pswView)).setText(password);
        // Success finishes the screen and failure shows a toast. Waiting for either lets one
        // helper serve both cases.
        waitFor(() -> proc.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void financeAddsAndDeductsPointsFromMemberPage() throws Exception {
        // User 5 is the finance member and adds or takes points from user 4 on the member page for
        // group 1.
        login("5", "1");
        friendDetailActivity member = open(friendDetailActivity.class,
                new Intent().putExtra("userId", "4").putExtra("groupId", "1"));
        waitFor(() -> text(member, R.id.tvRealMoney).equals("100.00"));
        assertEquals("添加玩家一号的积分 ¥20", points(member, R.id.llShangfen, "20"));
        // 100.00 + 20 = 120.00.
        waitFor(() -> text(member, R.id.tvRealMoney).equals("120.00"));
        click(member, R.id.llXiafen);
        tradeProcActivity proc = started(member);
        // 500 exceeds the member's 120.00, so the deduction is refused with 余额不足 and the member
        // page stays as it was.
        type(proc, R.id.etMoney, "500");
        pay(proc, "123456");
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals("扣除玩家一号的积分 ¥8.5", points(member, R.id.llXiafen, "8.5"));
        // 120.00 − 8.5 = 111.50.
        waitFor(() -> text(member, R.id.tvRealMoney).equals("111.50"));
    }

    private static String points(friendDetailActivity member, int row, String money) throws Exception {
        click(member, row);
        tradeProcActivity proc = started(member);
        type(proc, R.id.etMoney, money);
        pay(proc, "123456");
        // Passes proc's result code back to the member page by hand so the page reloads the
        // member's points. pay has already waited for proc to finish.
        shadowOf(member).receiveResult(proc.getIntent(), shadowOf(proc).getResultCode(), null);
        tradeResultActivity result = started(proc);
        return text(result, R.id.tvStatus) + " " + text(result, R.id.tvContent);
    }

    @Test
    public void balanceWalletEntriesAndPoints() throws Exception {
        login("4", "0");
        // Frozen 40.00 and usable 60.00 are set straight in the row. The screens must show the
        // usable part as the total and the frozen part apart.
        Db.find("users", "userIdx", "4").put("lockMoney", "40.00");
        Db.find("users", "userIdx", "4").put("realMoney", "60.00");
        wodeMainActivity main = open(wodeMainActivity.class, new Intent());
        waitFor(() -> text(main, R.id.tvTotalMoney).equals("60.00"));
        click(main, R.id.lobtn_Qianbao);
        wodeQianbaoActivity wallet = started(main);
        assertEquals("60.00", text(wallet, R.id.tvTotalMoney));
        click(wallet, R.id.lobtn_Jifen);
        wodeJifenActivity jifen = started(wallet);
        assertEquals("60.00 40.00", text(jifen, R.id.tvZongZichan) + " " + text(jifen, R.id.tvDongjieJifen));
        StringBuilder opened = new StringBuilder();
        // Each click starts one screen. getNextStartedActivity takes it off the queue, so every
        // pass reads the screen of its own click.
        for (int id : new int[] {R.id.lobtn_Fukuan, R.id.lobtn_Qianbao1, R.id.lobtn_Qianbao2, R.id.lobtn_Qianbao3}) {
            click(wallet, id);
            opened.append(shadowOf(wallet).getNextStartedActivity().getComponent().getShortClassName()).append(' ');
        }
        assertEquals(".wodeChargeActivity .WebViewActivity .wodeWanjiaListActivity .tradeLogActivity ", opened.toString());
        click(wallet, R.id.lobtn_YinhangKa);
        // The bank-card row only opens a dialog and starts no screen.
        assertEquals("下分系统开发中，请联系财务", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvContent));
    }

    @Test
    public void ownLogPagesTypeFilterDatesAndDetail() throws Exception {
        login("2", "0");
        JSONObject me = Db.find("users", "userIdx", "2");
        // Amounts 1 to 25. Every fifth entry (5, 10, 15, 20, 25) is flagged and typed 3, the rest
        // typed 1.
        for (int i = 1; i <= 25; i++) {
            Ledger.move(me, String.valueOf(i), i % 5 == 0, i % 5 == 0 ? "3" : "1", "第" + i + "笔", "1");
        }
        tradeLogActivity log = open(tradeLogActivity.class, new Intent());
        waitFor(() -> list(log).getCount() >= 20); // a tall screen loads page 2 by itself
        // All amounts sum to 325. The flagged 75 leave and the other 250 arrive, so 10000.00 + 250
        // − 75 = 10175.00.
        assertEquals("10175.00 0.00 325.00", text(log, R.id.tvTotalZichan) + " " + text(log, R.id.tvLockJifen)
                + " " + text(log, R.id.tvTotalLeiji));
        // Scrolling to row 19, the last of a 20-row page, loads the last 5 entries.
        list(log).setSelection(19);
        waitFor(() -> list(log).getCount() == 25);

        click(log, R.id.btnType);
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.secPopupBody);
        menu.getChildAt(3).findViewById(R.id.secPopUpItem).performClick(); // 全部, 充值, 提现, 转账
        // Type 3 is the fourth menu item, 转账, and it leaves the five flagged entries totalling
        // 5+10+15+20+25 = 75.
        waitFor(() -> list(log).getCount() == 5);
        assertEquals("转账 75.00", text(log, R.id.tvTypeValue) + " " + text(log, R.id.tvTotalLeiji));

        click(log, R.id.btnEndDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Setting 2020-01-01 as end date is rejected with a toast.
        picker.updateDate(2020, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "你输入的日期是错误的。".equals(ShadowToast.getTextOfLatestToast()));

        // Row 0 is the newest entry. It is flagged, so its amount shows as −25.00.
        list(log).performItemClick(null, 0, 0);
        tradeDetailActivity detail = started(log);
        waitFor(() -> text(detail, R.id.tvZhuanzhangShuoming).equals("第25笔"));
        assertEquals("-25.00", text(detail, R.id.tvFukuanJine));
    }

    @Test
    public void memberLogFromMemberPageAndPlayerLogFromPlayers() throws Exception {
        login("2", "0");
        // One flagged move of 7 on user 4 takes the balance from 100.00 to 93.00, the total the
        // member report shows.
        Ledger.move(Db.find("users", "userIdx", "4"), "7", true, "5", "下分", "1");
        friendDetailActivity member = open(friendDetailActivity.class,
                new Intent().putExtra("userId", "4").putExtra("groupId", "1"));
        click(member, R.id.llBaobiao);
        tradeLogActivity report = started(member);
        waitFor(() -> list(report).getCount() == 1);
        assertEquals("玩家一号的明细 93.00", text(report, R.id.tvTitle) + " " + text(report, R.id.tvTotalZichan));

        // Twenty-two players referred by user 2 are added. With the two already there the full
        // list has 24, more than one 20-row page.
        for (int i = 10; i < 32; i++) {
            Db.table("users").add(AppSession.row("{\"userIdx\":\"" + i + "\",\"userName\":\"玩家" + i + "\",\"rcUserIdx\":\"2\"}"));
        }
        wodeWanjiaListActivity players = open(wodeWanjiaListActivity.class, new Intent());
        waitFor(() -> list(players).getCount() >= 20);
        list(players).setSelection(19);
        waitFor(() -> list(players).getCount() == 24);
        type(players, R.id.etSearch, "玩家");
        // The second search is typed before the first answers. Only its result, a single row, may
        // remain.
        type(players, R.id.etSearch, "玩家一"); // typed while the search for 玩家 runs
        waitFor(() -> list(players).getCount() == 1);
        list(players).performItemClick(null, 0, 0);
        tradeMoneyLogActivity flow = started(players);
        waitFor(() -> list(flow).getCount() == 1);
        // The player's flow page sums that player's one entry of 7.00.
        assertEquals("由玩家一号的流水明细 累计 7.00", text(flow, R.id.tvTitle) + " " + text(flow, R.id.tvTypeName)
                + " " + text(flow, R.id.tvTypeValue));
    }

    @Test
    public void financeContactPageCopiesIds() throws Exception {
        login("4", "0");
        // User 4 opens the finance contact page from the group chat's finance button.
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("userId", "10000001").putExtra("chatType", 2));
        click(chat, R.id.btnCaiwu);
        tradeSFinfoActivity info = started(chat);
        waitFor(() -> text(info, R.id.tvWeixinNum).equals("wx_cw"));
        assertEquals("cw@pay.cn", text(info, R.id.tvZhifubaoNum));
        waitFor(ImageLoader.getInstance().getDiscCache().get(MyHttpConnection.getQianbaoPath("wx_cw"))::isFile); // the QR of the group's WeChat ID
        // A long press on the Alipay id copies it and toasts. The clipboard check below proves the
        // copied text.
        info.findViewById(R.id.tvZhifubaoNum).performLongClick();
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("cw@pay.cn", clip.getText().toString());
    }

    @Test
    public void rechargeWechatEndsUnpaidAndUnionPayOpensPayPage() throws Exception {
        // Set before login. With this property at 0 the WeChat order below ends with the 支付失败
        // toast.
        System.setProperty("standin.payExpiry", "0");
        login("4", "0");
        wodeChargeActivity charge = open(wodeChargeActivity.class, new Intent());
        click(charge, R.id.tvAmount);
        View wheel = ShadowDialog.getLatestDialog().findViewById(R.id.idPay);
        for (int act : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at y 0, then move and up at y −40, scrolls the amount wheel one row, which the
            // check below shows as 50.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, 0, act == 0 ? 0 : -40, 0)); // one row up
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("50", text(charge, R.id.tvAmount));
        click(charge, R.id.btnPay);
        // The order is made on the server first, so the wait lets the cashier screen start.
        waitFor(() -> shadowOf(charge).peekNextStartedActivityForResult() != null);
        CashierActivity cashier = started(charge);
        waitFor(() -> shadowOf(cashier).peekNextStartedActivityForResult() != null);
        WapPayActivity page = started(cashier);
        waitFor(page::isFinishing);
        // Forwards WapPayActivity's result to the cashier by hand. The cashier then reports the
        // failure.
        shadowOf(cashier).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        click(charge, R.id.lobtn_unionpay);
        click(charge, R.id.btnPay);
        // Choosing WeChat after pressing pay must not change the order being made. The started
        // page still carries the union-pay terms.
        click(charge, R.id.lobtn_WeixinZhifu); // a change of mind while the order is made
        waitFor(() -> shadowOf(charge).peekNextStartedActivity() != null);
        String url = shadowOf(charge).getNextStartedActivity().getStringExtra("urlStr");
        assertEquals("total_fee=100.00&paytype=kuaijie", url.substring(url.indexOf('?') + 1, url.indexOf("&orderno")));
        // Both orders are stored unpaid (status 0): 50.00 with fromPt 10 for WeChat and 100.00
        // with fromPt 12 for union pay.
        assertEquals("50.00 10 0|100.00 12 0", order(0) + "|" + order(1));
    }

    private static String order(int i) {
        JSONObject o = Db.table("rechargeOrders").get(i);
        return o.get("payMoney") + " " + o.get("fromPt") + " " + o.get("status");
    }

    private static String money(String user) {
        return (String) Db.find("users", "userIdx", user).get("realMoney");
    }

    private static ListView list(Activity a) {
        // Chat screens keep their rows in message_list. Every other screen here uses lvList.
        return a.findViewById(a instanceof ChatActivity ? R.id.message_list : R.id.lvList);
    }
}
