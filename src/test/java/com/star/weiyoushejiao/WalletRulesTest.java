package com.star.weiyoushejiao;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.time.LocalDate;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnectionTest;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.items.TixianItem;
import org.selrivo.items.TradeLogItem;

import standin.Db;
import standin.Ledger;
import standin.MoneyApi;
import standin.Server;

/**
 * The balance and log rules the wallet screens rest on, through MyHttpConnection as the screens post:
 * a transfer moves the money and logs both sides; a wrong pay password or a short balance moves
 * nothing; only a group's finance adds or deducts points, never below zero; a withdrawal freezes the
 * amount and a rejection gives it back; logs come in pages of 20, by day range and type; another
 * user's log is open to the referrer and group roles only.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {
    private static final int ERROR = MyHttpConnection.NET_RESULT_ERROR_CONTENT;
    private MyGlobal app;

    @Before
    public void setUp() throws Exception {
        Server.start();
        Db.reset();
        app = (MyGlobal) RuntimeEnvironment.getApplication();
        user("901", "100.00");
        user("902", "0.00");
    }

    @Test
    public void transferMovesMoneyAndLogsBothSides() throws Exception {
        assertEquals(ERROR, post("901", 12, "guestId", "902", "money", "30", "payPwd", "000000").getInt("state"));
        assertEquals("支付密码错误", app.retMsg);
        assertEquals(ERROR, post("901", 12, "guestId", "902", "money", "100.01", "payPwd", "123456").getInt("state"));
        assertEquals(0, post("901", 12, "guestId", "902", "money", "30.5", "payPwd", "123456").getInt("state"));

        assertEquals("69.50|0.00 true 30.50", logs("901"));
        assertEquals("30.50|0.00 false 30.50", logs("902"));
    }

    @Test
    public void withdrawalFreezesAndRejectionReturns() throws Exception {
        post("901", 55, "txType", "10", "uwAccNumber", "wx901", "isDefault", "1");
        JSONObject def = (JSONObject) JSONValue.parse(post("901", 53).getString("extraInfo"));
        String ubId = (String) ((JSONObject) def.get("userBankInfo")).get("ubId");
        assertEquals(ERROR, post("901", 59, "ubId", ubId, "money", "120").getInt("state"));
        assertEquals(0, post("901", 59, "ubId", ubId, "money", "40").getInt("state"));
        assertEquals("60.00|40.00 true 40.00", logs("901"));

        TixianItem tx = (TixianItem) post("901", 60).getParcelableArrayList("extraArrList").get(0);
        MoneyApi.review(tx.txId, false, "账户有误");
        tx = (TixianItem) post("901", 60).getParcelableArrayList("extraArrList").get(0);
        assertEquals("2 账户有误", tx.status + " " + tx.reason);
        assertEquals("100.00|0.00 false 40.00", logs("901"));
    }

    @Test
    public void onlyFinanceAddsAndDeductsNeverBelowZero() throws Exception {
        member("901", "1");
        member("902", "0");
        assertEquals(ERROR, post("902", 70, "guestId", "901", "groupId", "77", "moneyVal", "5").getInt("state"));
        assertEquals("没有操作权限", app.retMsg);
        assertEquals(0, post("901", 70, "guestId", "902", "groupId", "77", "moneyVal", "20").getInt("state"));
        assertEquals(ERROR, post("901", 71, "guestId", "902", "groupId", "77", "moneyVal", "20.01").getInt("state"));
        assertEquals(0, post("901", 71, "guestId", "902", "groupId", "77", "moneyVal", "20").getInt("state"));
        assertEquals("0.00|0.00 true 20.00", logs("902"));
        assertEquals("100.00", Db.find("users", "userIdx", "901").get("realMoney"));
    }

    @Test
    public void logPagesOfTwentyByDayRangeAndType() throws Exception {
        JSONObject u = Db.find("users", "userIdx", "901");
        for (int i = 1; i <= 22; i++) {
            Ledger.move(u, String.valueOf(i), false, i == 22 ? "3" : "1", "t" + i, "");
        }
        Db.table("logs").get(0).put("logDate", "2020-01-01 08:00:00");
        String today = LocalDate.now().toString();
        assertEquals("20 252.00", page("901", today, "1", " ", 17));
        assertEquals("1 252.00", page("901", today, "2", " ", 17));
        assertEquals("2 253.00", page("901", "2020-01-01", "2", "", 17));
        assertEquals("1 22.00", page("901", today, "1", "3", 17));
    }

    @Test
    public void othersLogsOnlyForReferrerAndGroupRoles() throws Exception {
        Db.find("users", "userIdx", "902").put("rcUserIdx", "901");
        user("903", "0.00");
        assertEquals("0 0.00", page("901", "", "1", "902", 20));
        assertEquals(ERROR, post("903", 20, "rcUserId", "902").getInt("state"));
        assertEquals(ERROR, post("903", 17, "guestId", "902").getInt("state"));
        member("903", "1");
        member("902", "0");
        assertEquals(0, post("903", 17, "guestId", "902").getInt("state"));
    }

    /** Rows on the page and the 累计 total of a log request (17 own, with type; 20 a referred player's). */
    private String page(String user, String from, String pageNum, String typeOrPlayer, int req) throws Exception {
        Bundle b = post(user, req, "startDate", from, "endDate", LocalDate.now().toString(), "pageNum", pageNum,
                req == 17 ? "type" : "rcUserId", typeOrPlayer);
        return b.getParcelableArrayList("extraArrList").size() + " " + b.getString(req == 17 ? "extraInfo2" : "extraInfo");
    }

    private static void member(String idx, String finance) {
        Db.table("groupMembers").add((JSONObject) JSONValue.parse("{\"groupIdx\":\"77\",\"userIdx\":\"" + idx
                + "\",\"shStatus\":\"2\",\"isFinance\":\"" + finance + "\"}"));
    }

    /** Today's log as the log screen reads it: "real|frozen", then the newest row's "out? amount". */
    private String logs(String user) throws Exception {
        String today = LocalDate.now().toString();
        Bundle b = post(user, 17, "startDate", today, "endDate", today, "pageNum", "1", "type", "");
        JSONObject info = (JSONObject) JSONValue.parse(b.getString("extraInfo"));
        TradeLogItem row = (TradeLogItem) b.getParcelableArrayList("extraArrList").get(0);
        return info.get("realMoney") + "|" + info.get("frozenMoney") + " " + row.getState() + " " + row.money;
    }

    private static void user(String idx, String money) {
        JSONObject u = new JSONObject();
        u.put("userIdx", idx);
        u.put("userName", "u" + idx);
        u.put("oauthToken", "t" + idx);
        u.put("payPass", "123456");
        u.put("realMoney", money);
        u.put("lockMoney", "0.00");
        Db.table("users").add(u);
    }

    /** Posts as the stored user would and waits for the handler's bundle. */
    private Bundle post(String user, int type, String... params) throws Exception {
        MyUtil.putStringPreferences(app, "userIdx", user);
        MyUtil.putStringPreferences(app, "oauthToken", "t" + user);
        return MyHttpConnectionTest.post(app, type, params);
    }
}
