/*
 * Drives the withdrawal flows under Robolectric as user 2 with a usable balance of 100.00: adding
 * payout accounts, defaulting, deleting and choosing them, requesting withdrawals, reading records
 * after a review, and the withdraw password. setUp resets Db, sets the balance and logs in.
 * twoAccounts writes a WeChat and an Alipay account straight into userBanks so tests can start
 * from them. accounts flattens the user's account rows into one string so a single assert covers
 * kind, fields and default flag. list, record and action read or drive the list screens.
 */
package com.star.weiyoushejiao;

import static com.star.weiyoushejiao.AppSession.click;
import static com.star.weiyoushejiao.AppSession.handBack;
import static com.star.weiyoushejiao.AppSession.line;
import static com.star.weiyoushejiao.AppSession.login;
import static com.star.weiyoushejiao.AppSession.open;
import static com.star.weiyoushejiao.AppSession.row;
import static com.star.weiyoushejiao.AppSession.started;
import static com.star.weiyoushejiao.AppSession.text;
import static com.star.weiyoushejiao.AppSession.type;
import static com.star.weiyoushejiao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.items.UserBankItem;
import org.selrivo.widget.ActionSheetActivity;

import standin.Db;
import standin.MoneyApi;
import standin.Server;

/** The withdraw jobs, as the agent (userIdx 2, balance 100.00): payout accounts, requests, records, passwords. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    @Before
    public void setUp() throws Exception {
        Server.start();
        Db.reset();
        // Set after Db.reset so every withdrawal sum below starts from exactly 100.00.
        Db.find("users", "userIdx", "2").put("realMoney", "100.00");
        login("2", "0");
    }

    @Test
    public void addBankCardAndWechat() throws Exception {
        tixianAddModeActivity add = open(tixianAddModeActivity.class, new Intent());
        click(add, R.id.ll_sel_bank);
        bankListActivity banks = started(add);
        waitFor(() -> list(banks).getCount() == 15);
        // Row 3 of the 15 banks is the one stored below as 中国建设银行.
        list(banks).performItemClick(null, 3, 3);
        handBack(banks, add);
        type(add, R.id.et_sel_city, "北京");
        type(add, R.id.et_account_name, "张三");
        click(add, R.id.btn_add);
        // City and name alone are not enough: the card number is checked first and the screen
        // stays open.
        assertEquals("请输入银行卡卡号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_card_no, "6222000011112222");
        click(add, R.id.btn_add);
        waitFor(add::isFinishing);

        tixianAddModeActivity wx = open(tixianAddModeActivity.class, new Intent());
        ((Spinner) wx.findViewById(R.id.spinner)).setSelection(1);
        waitFor(() -> wx.findViewById(R.id.ll_weixin).isShown());
        type(wx, R.id.et_weixin_account, "wx_abc");
        click(wx, R.id.ll_default);
        click(wx, R.id.btn_add);
        waitFor(wx::isFinishing);
        // Kinds are stored as txType 9 bank, 10 WeChat, 11 Alipay. Only the WeChat account, added
        // with the default box ticked, has isDefault 1.
        assertEquals("[9 中国建设银行 北京 6222000011112222 张三 0, 10 wx_abc 1]", accounts());
    }

    @Test
    public void setDefaultDeleteAndChoose() throws Exception {
        twoAccounts();
        tixianSelModeActivity sel = open(tixianSelModeActivity.class, new Intent());
        waitFor(() -> list(sel).getCount() == 2);
        // Making Alipay the default clears the flag on WeChat, so there is always one default.
        action(sel, 1, 0); // 默认 on Alipay
        waitFor(() -> accounts().equals("[10 wx_abc 0, 11 a@b.cn 李四 1]"));
        action(sel, 0, 1); // 删除 WeChat
        waitFor(() -> list(sel).getCount() == 1);
        // After WeChat is deleted, the remaining Alipay row shows as checked.
        assertTrue(line(list(sel), 0).findViewById(R.id.ivCheck).isSelected());
        list(sel).performItemClick(null, 0, 0);
        // Tapping a row returns the chosen account in the result intent, here ubId 902.
        assertEquals("902", ((UserBankItem) shadowOf(sel).getResultIntent().getParcelableExtra("info")).ubId);
        assertEquals("[11 a@b.cn 李四 1]", accounts());
    }

    @Test
    public void requestTwoWithdrawals() throws Exception {
        twoAccounts();
        tixianActivity tx = open(tixianActivity.class, new Intent());
        // The default account, WeChat, is preselected once the accounts load.
        waitFor(() -> text(tx, R.id.tv_sel_name).equals("微信"));
        assertEquals("可用提现金额：100.00元", text(tx, R.id.tv_can_price));
        click(tx, R.id.btn_sel_allprice);
        assertEquals("100.00", text(tx, R.id.et_price));
        // 100.01 is one cent over the 100.00 available, so the request is refused.
        withdraw(tx, "100.01");
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        withdraw(tx, "30");
        waitFor(() -> "提现提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // An accepted request opens the withdrawal list.
        assertEquals(tixianListActivity.class.getName(), shadowOf(tx).getNextStartedActivity().getComponent().getClassName());

        click(tx, R.id.ll_sel_mode);
        tixianSelModeActivity sel = started(tx);
        waitFor(() -> list(sel).getCount() == 2);
        list(sel).performItemClick(null, 1, 1);
        handBack(sel, tx);
        assertEquals("支付宝 a@b.cn", text(tx, R.id.tv_sel_name) + " " + text(tx, R.id.tv_sel_account));
        withdraw(tx, "20.5");
        waitFor(() -> Db.table("tixian").size() == 2);
        JSONObject me = Db.find("users", "userIdx", "2");
        // 100 − 30 − 20.5 = 49.50 left usable, and both requests, 30 + 20.5 = 50.50, sit in
        // lockMoney until reviewed.
        assertEquals("49.50 50.50", me.get("realMoney") + " " + me.get("lockMoney"));
    }

    @Test
    public void recordsShowReviewAndDetail() throws Exception {
        twoAccounts();
        tixianActivity tx = open(tixianActivity.class, new Intent());
        waitFor(() -> text(tx, R.id.tv_sel_name).equals("微信"));
        withdraw(tx, "30");
        waitFor(() -> Db.table("tixian").size() == 1);
        withdraw(tx, "20");
        waitFor(() -> Db.table("tixian").size() == 2);
        // Rejects the first request, the 30, with a reason.
        MoneyApi.review(Db.table("tixian").get(0).get("txId").toString(), false, "账户有误");

        tixianListActivity records = open(tixianListActivity.class, new Intent());
        waitFor(() -> list(records).getCount() == 2);
        // Records are newest first: the 20 still pending, then the rejected 30.
        assertEquals("微信提现 +20.00 审核中", record(records, 0));
        assertEquals("微信提现 +30.00 不通过", record(records, 1));
        list(records).performItemClick(null, 1, 1);
        tixianDetailActivity detail = started(records);
        assertEquals("+30.00 不通过 账户有误 微信(wx_abc)", text(detail, R.id.tv_money) + " "
                + text(detail, R.id.tv_status) + " " + text(detail, R.id.tv_reason) + " " + text(detail, R.id.tv_mode));
        assertEquals(Db.table("tixian").get(0).get("resDate"), text(detail, R.id.tv_resDate));

        tradeLogActivity log = open(tradeLogActivity.class, new Intent());
        waitFor(() -> list(log).getCount() == 3);
        View back = line(list(log), 0);
        // The rejected 30 comes back: 100 − 30 − 20 + 30 = 80.00 usable and 20.00 still locked.
        // The newest log row is the refund.
        assertEquals("80.00 20.00 提现未通过，退回 +30.00", text(log, R.id.tvTotalZichan) + " " + text(log, R.id.tvLockJifen)
                + " " + text(back, R.id.tvItemTitle) + " " + text(back, R.id.tvItemContent));
    }

    @Test
    public void withdrawPasswordChecksAndRecovery() throws Exception {
        wodeWithdrawActivity w = open(wodeWithdrawActivity.class, new Intent());
        password(w, "111111");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        password(w, "123456");
        waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
        // The right withdraw password starts a screen with call_type 6.
        assertEquals(6, shadowOf(w).getNextStartedActivity().getIntExtra("call_type", 0));

        click(w, R.id.lobtn_ZhaohuiMima);
        zVerifyActivity verify = started(w);
        // Phone and code are typed by hand here instead of through smsCode.
        type(verify, R.id.etPhoneNumber, "13800000001");
        type(verify, R.id.etVerifyCode, "123456");
        click(verify, R.id.btnRegister);
        wodePassSetActivity set = started(verify);
        assertEquals("设置支付密码", text(set, R.id.tvTitle));
    }

    private static void twoAccounts() {
        Db.table("userBanks").add(row("{\"ubId\":\"901\",\"userIdx\":\"2\",\"txType\":\"10\","
                + "\"uwAccNumber\":\"wx_abc\",\"isDefault\":\"1\"}"));
        Db.table("userBanks").add(row("{\"ubId\":\"902\",\"userIdx\":\"2\",\"txType\":\"11\","
                + "\"uzAccNumber\":\"a@b.cn\",\"uzAccName\":\"李四\",\"isDefault\":\"0\"}"));
    }

    /** The agent's accounts as "txType, the kind's fields, isDefault". */
    private static String accounts() {
        StringBuilder s = new StringBuilder();
        // Fields missing from a row add nothing, so each kind shows only its own fields, in this
        // fixed key order.
        for (JSONObject b : Db.all("userBanks", "userIdx", "2")) {
            s.append(s.length() == 0 ? "[" : ", ").append(b.get("txType"));
            for (String k : new String[] {"bankName", "ubBchName", "ubAccNumber", "ubAccName", "uwAccNumber",
                    "uzAccNumber", "uzAccName", "isDefault"}) {
                s.append(b.get(k) == null ? "" : " " + b.get(k));
            }
        }
        return s + "]";
    }

    /** Long-presses a row and picks the action sheet's button (0 默认, 1 删除). */
    private static void action(tixianSelModeActivity sel, int row, int button) throws Exception {
        // The long-click listener is called directly with a null view, at the given row.
        list(sel).getOnItemLongClickListener().onItemLongClick(list(sel), null, row, row);
        ActionSheetActivity sheet = started(sel);
        ((ViewGroup) sheet.findViewById(R.id.contentLayout)).getChildAt(button).findViewById(R.id.btnSelect)
                .performClick();
        waitFor(sheet::isFinishing);
        // The sheet's choice reaches sel only once its result is handed back.
        handBack(sheet, sel);
    }

    private static void withdraw(tixianActivity tx, String money) {
        type(tx, R.id.et_price, money);
        click(tx, R.id.btn_tixian);
    }

    private static void password(wodeWithdrawActivity w, String pass) {
        click(w, R.id.lobtn_DengluMima);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pswView)).setText(pass);
        click(ShadowDialog.getLatestDialog(), R.id.btn_confirm_ok);
    }

    private static String record(Activity a, int pos) {
        View v = line(list(a), pos);
        return text(v, R.id.tvItemTitle) + " " + text(v, R.id.tvItemMoney) + " " + text(v, R.id.tvItemStatus);
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.lvList);
    }
}
