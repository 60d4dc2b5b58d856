/*
 * Part of the backend stand-in (see Server): the wallet. Transfers, a group finance's credit and debit,
 * the money logs (the "logs" rows Ledger writes), referred players, recharge orders (they stay unpaid:
 * paying is the payment stand-in's), payout accounts, banks (stubs/data/banks.json) and withdrawals,
 * which freeze the amount until review() decides them.
 * Rebates (返点, type 9) are only read here: no endpoint writes one, since no rule for them is known and
 * the client never sends a club's rebate ratios (groupSettingActivity shows 粉币返点比例 and 推荐返点比例
 * but posts neither), so 返点总计 stays 0.00.
 */
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import static standin.GroupApi.page;

public final class MoneyApi {
    /** Log kinds, type "1".."9" in this order, offered as getTransactionLogList's typeList. */
    static final String[] TYPES = {"充值", "提现", "转账", "上分", "下分", "发红包", "抢红包", "退款", "返点"};
    static final String WITHDRAW = "2";
    static final String TRANSFER = "3";
    static final String REBATE = "9";
    private static final String[] TX_STATUS = {"审核中", "通过", "不通过"};
    private static final long[] PAY_AMOUNTS = {10, 50, 100, 200, 500, 1000};

    private MoneyApi() {
    }

    static void register() {
        Server.api("User/transferMoney", MoneyApi::transfer);
        Server.api("Group/addUserMoney", r -> credit(r, false));
        Server.api("Group/subUserMoney", r -> credit(r, true));
        Server.api("User/getTransactionLogList", MoneyApi::logList);
        Server.api("User/getTransactionLogInfo", MoneyApi::logInfo);
        Server.api("User/getRcUserTransLogList", MoneyApi::rcLogList);
        Server.api("User/getMyRcUserList", MoneyApi::rcUsers);
        Server.api("User/getPayMoneyList", MoneyApi::payAmounts);
        Server.api("User/generationPayOrder", MoneyApi::payOrder);
        Server.api("User/getUserBankDefInfo", MoneyApi::defaultAccount);
        Server.api("User/getUserBankList", r -> Server.list(Db.all("userBanks", "userIdx", idx(r.user()))));
        Server.api("User/setUserBank", MoneyApi::addAccount);
        Server.api("User/setUserBankDef", MoneyApi::setDefault);
        Server.api("User/delUserBank", r -> {
            Db.table("userBanks").remove(account(r));
            return Server.ok();
        });
        Server.api("User/getBankList", r -> {
            r.user();
            return Server.list(Db.table("banks"));
        });
        Server.api("User/requestTixian", MoneyApi::requestTixian);
        Server.api("User/getTixianList", r -> Server.list(newestFirst(Db.all("tixian", "userIdx", idx(r.user())))));
    }

    private static JSONObject transfer(Server.Request r) {
        JSONObject me = r.user();
        JSONObject guest = guest(r, me);
        String money = amount(r.get("money"));
        if (Db.text(me, "payPass").isEmpty() || !r.get("payPwd").equals(Db.text(me, "payPass"))) {
            throw Server.fail("支付密码错误");
        }
        String group = r.get("groupId");
        Ledger.move(me, money, true, TRANSFER, "转账给" + name(guest), group).put("guestIdx", idx(guest));
        Ledger.move(guest, money, false, TRANSFER, "收到" + name(me) + "的转账", group).put("guestIdx", idx(me));
        return Server.ok();
    }

    /** 上分 / 下分: the agent (userCtType 2), or the group's finance on a plain member of the group. */
    private static JSONObject credit(Server.Request r, boolean sub) {
        JSONObject me = r.user();
        JSONObject guest = guest(r, me);
        String group = r.get("groupId");
        if (!"2".equals(me.get("userCtType"))) {
            JSONObject mine = member(group, me);
            JSONObject theirs = member(group, guest);
            if (mine == null || !"1".equals(mine.get("isFinance")) || theirs == null
                    || "2".equals(guest.get("userCtType")) || "1".equals(theirs.get("isManager"))
                    || "1".equals(theirs.get("isFinance"))) {
                throw Server.fail("没有操作权限");
            }
        }
        String money = amount(r.get("moneyVal"));
        Ledger.move(guest, money, sub, sub ? "5" : "4", sub ? "下分" : "上分", group).put("guestIdx", idx(me));
        return Server.ok();
    }

    private static JSONObject logList(Server.Request r) {
        JSONObject me = r.user();
        JSONObject who = r.get("guestId").isEmpty() ? me : Db.find("users", "userIdx", r.get("guestId"));
        if (who == null || !mayView(me, who)) {
            throw refuse("没有查看权限");
        }
        JSONObject reply = logPage(r, who, r.get("type").trim());
        JSONObject info = new JSONObject();
        info.put("realMoney", Ledger.money(Db.text(who, "realMoney")));
        info.put("frozenMoney", Ledger.money(Db.text(who, "lockMoney")));
        reply.put("info", info);
        JSONArray types = new JSONArray();
        for (int i = 0; i < TYPES.length; i++) {
            JSONObject t = new JSONObject();
            t.put("type", String.valueOf(i + 1));
            t.put("name", TYPES[i]);
            t.put("typeValue", String.valueOf(i + 1));
            types.add(t);
        }
        reply.put("typeList", types);
        return reply;
    }

    private static JSONObject rcLogList(Server.Request r) {
        JSONObject me = r.user();
        JSONObject who = Db.find("users", "userIdx", r.get("rcUserId"));
        if (who == null || !idx(me).equals(Db.text(who, "rcUserIdx"))) {
            throw refuse("不是您推荐的玩家");
        }
        return logPage(r, who, "");
    }

    /** The user's rows in the date range and of the type ("" all), newest first; sumMoney totals them all. */
    private static JSONObject logPage(Server.Request r, JSONObject who, String type) {
        String from = r.get("startDate");
        String to = r.get("endDate");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject log : newestFirst(Db.all("logs", "userIdx", idx(who)))) {
            String day = Db.text(log, "logDate").substring(0, 10);
            if ((type.isEmpty() || type.equals(log.get("type"))) && (from.isEmpty() || day.compareTo(from) >= 0)
                    && (to.isEmpty() || day.compareTo(to) <= 0)) {
                rows.add(log);
                if (!"1".equals(log.get("frozen"))) {
                    sum = sum.add(Ledger.amount(Db.text(log, "money")));
                }
            }
        }
        JSONObject reply = Server.list(page(rows, r.get("pageNum")));
        reply.put("sumMoney", Ledger.money(sum.toPlainString()));
        return reply;
    }

    private static JSONObject logInfo(Server.Request r) {
        JSONObject me = r.user();
        JSONObject log = Db.find("logs", "logId", r.get("logId"));
        JSONObject who = log == null ? null : Db.find("users", "userIdx", Db.text(log, "userIdx"));
        if (who == null || !mayView(me, who)) {
            throw Server.fail("记录不存在");
        }
        JSONObject info = new JSONObject();
        for (String key : new String[] {"mnInOut", "money", "title", "logDate"}) {
            info.put(key, Db.text(log, key));
        }
        JSONObject tx = log.get("txId") == null ? null : Db.find("tixian", "txId", Db.text(log, "txId"));
        info.put("content", tx == null ? "交易成功" : TX_STATUS[Integer.parseInt(Db.text(tx, "status"))]);
        JSONObject reply = Server.ok();
        reply.put("info", info);
        return reply;
    }

    /** 我的玩家: the users the caller referred, with the rebate each brought (type 9 rows naming them). */
    private static JSONObject rcUsers(Server.Request r) {
        JSONObject me = r.user();
        String key = r.get("searchKey").trim();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject u : Db.all("users", "rcUserIdx", idx(me))) {
            if (name(u).contains(key) || idx(u).contains(key)) {
                BigDecimal rebate = BigDecimal.ZERO;
                for (JSONObject log : Db.all("logs", "userIdx", idx(me))) {
                    if (REBATE.equals(log.get("type")) && idx(u).equals(log.get("guestIdx"))) {
                        rebate = rebate.add(Ledger.amount(Db.text(log, "money")));
                    }
                }
                JSONObject row = new JSONObject();
                row.put("userId", idx(u));
                row.put("userName", Db.text(u, "userName"));
                row.put("userIcon", Db.text(u, "userIcon"));
                row.put("prcMoney", Ledger.money(rebate.toPlainString()));
                rows.add(row);
            }
        }
        return Server.list(page(rows, r.get("pageNum")));
    }

    private static JSONObject payAmounts(Server.Request r) {
        r.user();
        JSONObject reply = Server.ok();
        for (String list : new String[] {"weixinList", "alipayList", "unionpayList"}) {
            JSONArray amounts = new JSONArray();
            for (long a : PAY_AMOUNTS) {
                amounts.add(a);
            }
            reply.put(list, amounts);
        }
        return reply;
    }

    /** A recharge order, unpaid; the money comes in only once a payment for it is confirmed. */
    private static JSONObject payOrder(Server.Request r) {
        JSONObject me = r.user();
        String money = amount(r.get("payMoney"));
        if (!r.get("fromPt").matches("1[012]")) {
            throw Server.fail("请选择支付方式");
        }
        JSONObject order = new JSONObject();
        order.put("orderId", Db.nextId("rechargeOrders", "orderId"));
        order.put("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.get("orderId"));
        order.put("userIdx", idx(me));
        order.put("payMoney", money);
        order.put("fromPt", r.get("fromPt"));
        order.put("status", "0");
        Db.table("rechargeOrders").add(order);
        JSONObject reply = Server.ok();
        reply.put("orderNo", order.get("orderNo"));
        reply.put("laidianfu", "0");
        return reply;
    }

    private static JSONObject defaultAccount(Server.Request r) {
        JSONObject me = r.user();
        JSONObject reply = Server.ok();
        for (JSONObject b : Db.all("userBanks", "userIdx", idx(me))) {
            if ("1".equals(b.get("isDefault"))) {
                reply.put("userBankInfo", b);
            }
        }
        reply.put("realMoney", Ledger.money(Db.text(me, "realMoney")));
        return reply;
    }

    /** Keeps only the fields of the chosen kind: 9 bank card, 10 WeChat, 11 Alipay. */
    private static JSONObject addAccount(Server.Request r) {
        JSONObject me = r.user();
        String type = r.get("txType");
        JSONObject b = new JSONObject();
        if ("9".equals(type)) {
            JSONObject bank = Db.find("banks", "bankId", r.get("ubBankId"));
            if (bank == null) {
                throw Server.fail("请选择银行");
            }
            b.put("ubBankId", bank.get("bankId"));
            b.put("bankName", bank.get("bankName"));
            need(r, b, "ubBchName", "请输入开户行城市");
            need(r, b, "ubAccNumber", "请输入银行卡卡号");
            need(r, b, "ubAccName", "请输入账号姓名");
        } else if ("10".equals(type)) {
            need(r, b, "uwAccNumber", "请输入微信账号");
        } else if ("11".equals(type)) {
            need(r, b, "uzAccNumber", "请输入支付宝号");
            need(r, b, "uzAccName", "请输入支付宝名字");
        } else {
            throw Server.fail("请选择提现方式");
        }
        b.put("ubId", Db.nextId("userBanks", "ubId"));
        b.put("userIdx", idx(me));
        b.put("txType", type);
        b.put("isDefault", "0");
        Db.table("userBanks").add(b);
        if ("1".equals(r.get("isDefault"))) {
            makeDefault(me, b);
        }
        return Server.reply("0", "添加成功");
    }

    private static JSONObject setDefault(Server.Request r) {
        JSONObject b = account(r);
        makeDefault(r.user(), b);
        return Server.ok();
    }

    private static void makeDefault(JSONObject me, JSONObject chosen) {
        for (JSONObject b : Db.all("userBanks", "userIdx", idx(me))) {
            b.put("isDefault", b == chosen ? "1" : "0");
        }
    }

    /** The caller's own account named by ubId. */
    private static JSONObject account(Server.Request r) {
        JSONObject b = Db.find("userBanks", "ubId", r.get("ubId"));
        if (b == null || !idx(r.user()).equals(b.get("userIdx"))) {
            throw Server.fail("请选择提现方式");
        }
        return b;
    }

    /** Freezes the amount (realMoney to lockMoney) and records the request, pending review. */
    private static JSONObject requestTixian(Server.Request r) {
        JSONObject me = r.user();
        JSONObject b = account(r);
        String money = amount(r.get("money"));
        JSONObject tx = new JSONObject();
        tx.put("txId", Db.nextId("tixian", "txId"));
        Ledger.lock(me, money, true, WITHDRAW, "提现申请").put("txId", tx.get("txId"));
        tx.put("userIdx", idx(me));
        tx.put("userId", idx(me));
        tx.put("txType", b.get("txType"));
        tx.put("money", money);
        tx.put("ubId", b.get("ubId"));
        tx.put("ubBankName", Db.text(b, "bankName"));
        for (String key : new String[] {"ubAccName", "ubAccNumber", "uwAccNumber", "uzAccName", "uzAccNumber"}) {
            tx.put(key, Db.text(b, key));
        }
        tx.put("reqDate", Ledger.now());
        tx.put("status", "0");
        tx.put("reason", "");
        tx.put("resDate", "0000-00-00 00:00:00");
        Db.table("tixian").add(tx);
        return Server.reply("0", "提现提交成功");
    }

    /**
     * The review of a pending withdrawal, which no client call makes (an operator's, here a test's):
     * approved, the frozen amount is paid out; rejected, it returns to the available balance.
     */
    public static void review(String txId, boolean approve, String reason) throws IOException {
        synchronized (Db.class) {
            JSONObject tx = Db.find("tixian", "txId", txId);
            if (tx == null || !"0".equals(tx.get("status"))) {
                throw new IllegalStateException("no pending withdrawal " + txId);
            }
            JSONObject user = Db.find("users", "userIdx", Db.text(tx, "userIdx"));
            String money = Db.text(tx, "money");
            JSONObject log = approve ? Ledger.spendLocked(user, money, WITHDRAW, "提现通过，冻结积分付出")
                    : Ledger.lock(user, money, false, WITHDRAW, "提现未通过，退回");
            log.put("txId", txId);
            tx.put("status", approve ? "1" : "2");
            tx.put("reason", approve ? "" : reason);
            tx.put("resDate", Ledger.now());
            Db.save();
        }
    }

    /** A positive amount with at most two decimals, as "12.50". */
    private static String amount(String typed) {
        try {
            BigDecimal v = new BigDecimal(typed.trim());
            if (v.signum() > 0 && v.stripTrailingZeros().scale() <= 2) {
                return Ledger.money(v.toPlainString());
            }
        } catch (NumberFormatException e) {
            // falls through to the refusal
        }
        throw Server.fail("请输入正确的金额");
    }

    /** The other party named by guestId: an existing user other than the caller. */
    private static JSONObject guest(Server.Request r, JSONObject me) {
        JSONObject guest = Db.find("users", "userIdx", r.get("guestId"));
        if (guest == null || guest == me) {
            throw Server.fail("用户不存在");
        }
        return guest;
    }

    /** The user's approved membership row in the group, or null. */
    private static JSONObject member(String groupIdx, JSONObject user) {
        for (JSONObject m : Db.all("groupMembers", "groupIdx", groupIdx)) {
            if (idx(user).equals(m.get("userIdx")) && "2".equals(m.get("shStatus"))) {
                return m;
            }
        }
        return null;
    }

    /** Own logs; the agent; the referrer; an owner or finance of a group the user is a member of. */
    private static boolean mayView(JSONObject me, JSONObject who) {
        if (me == who || "2".equals(me.get("userCtType")) || idx(me).equals(Db.text(who, "rcUserIdx"))) {
            return true;
        }
        for (JSONObject m : Db.all("groupMembers", "userIdx", idx(me))) {
            if (("1".equals(m.get("isManager")) || "1".equals(m.get("isFinance")))
                    && member(Db.text(m, "groupIdx"), me) != null && member(Db.text(m, "groupIdx"), who) != null) {
                return true;
            }
        }
        return false;
    }

    private static void need(Server.Request r, JSONObject into, String field, String msg) {
        if (r.get(field).trim().isEmpty()) {
            throw Server.fail(msg);
        }
        into.put(field, r.get(field).trim());
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            out.add(0, row);
        }
        return out;
    }

    /** An array endpoint's refusal. */
    private static Server.Reply refuse(String msg) {
        JSONObject o = new JSONObject();
        o.put("result", "-1");
        o.put("msg", msg);
        return new Server.Reply(o);
    }

    private static String idx(JSONObject user) {
        return Db.text(user, "userIdx");
    }

    private static String name(JSONObject user) {
        return Db.text(user, "userName").isEmpty() ? idx(user) : Db.text(user, "userName");
    }
}
