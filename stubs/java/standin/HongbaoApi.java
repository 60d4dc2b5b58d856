/*
 * Part of the backend stand-in (see Server): red packets. A packet ("hongbaos" table) is split into its
 * shares when sent; each claim ("hongbaoClaims": hbqId, hbId, userIdx, hbqMoney, hbqDate) takes the next
 * share, and the club's game decides what else moves. Money moves only through Ledger (log kinds: 6 packet
 * money out, 7 packet money in, 8 refund); the club hears of packets and claims through ImApi.
 * Rules the client shows but does not state (inferred, the plainest reading):
 * - every member, the sender too, claims once; a packet runs until its shares are gone or hbValidTime
 *   minutes have passed, when what is left goes back to the sender (looked at on every packet call).
 * - 扫雷: a claim whose amount ends in the mine digit pays hbMoney x hbReparations to the sender (not on the
 *   sender's own claim); claiming needs a balance that covers it.
 * - reward rules (扫雷, 接龙, 福利): a claim whose digits ("8.88" is 888) end with the rule's value (its name
 *   when the value is empty) gets ruleMoney from the house; the largest such reward only.
 * - 接龙: when the last share is taken, whoever took the smallest sends the next packet (jlMoney in
 *   jlDivCount shares) if his balance allows, and AutoHB (worded to him) tells him in the club's chat.
 * - 牛牛: the sender is banker; one share is kept for him. A hand scores from the two digits after the
 *   point: a pair (not 00) 99, else their sum mod 10 with 0 as 10 (牛牛). A player who beats the banker
 *   wins hbMesa x multiplier from him, else pays him as much; a tie goes to the banker. The multiplier is
 *   the ruleMoney of the rule whose value is the winner's score when isGroupRule is "1", else 1, and the
 *   house keeps nnCommission percent of the winner's gain. It settles when all shares are taken, or at
 *   the valid time (taking the banker's share for him). Sending needs a balance that covers every
 *   player's possible win, claiming one that covers the player's possible loss; a payment never takes
 *   more than the payer has.
 * - best luck: the largest claim, once the packet is over.
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import static standin.Ledger.amount;

public final class HongbaoApi {
    private static final Random RANDOM = new Random();

    private HongbaoApi() {
    }

    static void register() {
        Server.api("Hongbao/createHongbao", HongbaoApi::createHongbao);
        Server.api("Hongbao/checkHongbao", HongbaoApi::checkHongbao);
        Server.api("Hongbao/lingquHongbao", HongbaoApi::lingquHongbao);
        Server.api("Hongbao/getHongbaoInfo", HongbaoApi::getHongbaoInfo);
    }

    private static JSONObject createHongbao(Server.Request r) {
        JSONObject user = r.user();
        expire();
        JSONObject g = GroupApi.group(r.get("groupId"));
        JSONObject m = GroupApi.member(g, user);
        if (!GroupApi.approved(m)) {
            throw Server.fail("你不是该群成员");
        } else if (GroupApi.flag(m, "gmStatus")) {
            throw Server.fail("你已被封号");
        } else if (Db.text(user, "payPass").isEmpty()) {
            throw Server.fail("请先设置支付密码");
        } else if (!r.get("payPwd").equals(Db.text(user, "payPass"))) {
            throw Server.fail("支付密码错误");
        }
        String opt = Db.text(g, "gameOption");
        BigDecimal total = amount(r.get("hbMoney"));
        int count = Db.number(r.get("hbCount"));
        JSONObject hb = new JSONObject();
        boolean even = false;
        if (opt.equals("0")) {
            if (total.compareTo(amount(Db.text(g, "hbMinMoney"))) < 0 || total.compareTo(amount(Db.text(g, "hbMaxMoney"))) > 0) {
                throw Server.fail("请输入范围内的金额");
            } else if (!r.get("hbLandMine").matches("[0-9]")) {
                throw Server.fail("雷数存在0到9");
            }
            count = Db.number(Db.text(g, "hbDivCount"));
            hb.put("hbLandMine", r.get("hbLandMine"));
            hb.put("hbReparations", Db.text(g, "hbReparations"));
        } else if (opt.equals("1")) {
            total = amount(Db.text(g, "jlMoney"));
            count = Db.number(Db.text(g, "jlDivCount"));
        } else if (opt.equals("2")) {
            if (count < 1) {
                throw Server.fail("请输入红包个数");
            }
            even = r.get("hbMoneyType").equals("1");
            total = even ? total.multiply(BigDecimal.valueOf(count)) : total;
            String remark = r.get("hbRemark").trim();
            if (remark.length() > 25) {
                throw Server.fail("留言不能超过25个字");
            }
            hb.put("hbMoneyType", even ? "1" : "0");
            hb.put("hbRemark", remark.isEmpty() ? "恭喜发财，大吉大利！" : remark);
        } else {
            BigDecimal mesa = amount(r.get("hbMesa"));
            if (count < 2) {
                throw Server.fail("至少设置2个红包");
            } else if (mesa.compareTo(amount(Db.text(g, "hbMinMoney"))) < 0 || mesa.compareTo(amount(Db.text(g, "hbMaxMoney"))) > 0) {
                throw Server.fail("请输入范围内的台面");
            } else if (amount(Db.text(user, "realMoney")).compareTo(
                    total.add(mesa.multiply(maxMultiplier(g)).multiply(BigDecimal.valueOf(count - 1)))) < 0) {
                throw Server.fail("余额不足");
            }
            hb.put("hbMesa", Ledger.money(r.get("hbMesa")));
            hb.put("hbRemark", "台面 " + hb.get("hbMesa"));
            hb.put("nnCommission", Db.text(g, "nnCommission"));
            hb.put("isGroupRule", Db.text(g, "isGroupRule"));
        }
        return Server.withField(Server.reply("0", "发送成功"), "hbId", send(user, g, hb, total, count, even));
    }

    /** Takes the money, splits it into count shares (equal ones with even) and posts the packet. */
    static String send(JSONObject user, JSONObject g, JSONObject hb, BigDecimal total, int count, boolean even) {
        long cents = total.setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValue();
        if (count < 1 || cents < count) {
            throw Server.fail("单个红包金额不可低于0.01元");
        }
        Ledger.move(user, cents(cents), true, "6", "发红包", Db.text(g, "groupIdx"));
        hb.put("hbId", Db.nextId("hongbaos", "hbId"));
        hb.put("groupIdx", Db.text(g, "groupIdx"));
        hb.put("userIdx", Db.text(user, "userIdx"));
        hb.put("gameOption", Db.text(g, "gameOption"));
        hb.put("hbMoney", cents(cents));
        hb.put("hbCount", String.valueOf(count));
        hb.put("hbValidTime", Db.text(g, "hbValidTime"));
        hb.put("sentAt", String.valueOf(System.currentTimeMillis()));
        hb.put("state", "1");
        hb.put("shares", split(cents, count, even));
        Db.table("hongbaos").add(hb);
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("customizeMessageType", "Hongbao");
        attrs.put("money", cents(cents));
        attrs.put("logIdx", Db.text(hb, "hbId"));
        attrs.put("userIdx", Db.text(user, "userIdx"));
        attrs.put("gameOption", Db.text(hb, "gameOption"));
        ImApi.push(Db.text(user, "userIdx"), Db.text(g, "groupCode"), true, "[红包]", attrs);
        return Db.text(hb, "hbId");
    }

    /** count shares of at least 0.01 adding up to cents: equal ones, or cut at random points. */
    static JSONArray split(long cents, int count, boolean even) {
        JSONArray shares = new JSONArray();
        TreeSet<Long> cuts = new TreeSet<Long>();
        for (int i = 1; even && i < count; i++) {
            cuts.add(cents / count * i);
        }
        while (!even && cuts.size() < count - 1) {
            cuts.add(1 + (long) (RANDOM.nextDouble() * (cents - 1)));
        }
        cuts.add(cents);
        long prev = 0;
        for (long cut : cuts) {
            shares.add(cents(cut - prev));
            prev = cut;
        }
        return shares;
    }

    /** status "1" may claim, "2" has claimed, "3" over (msg says why); info for the open-packet dialog. */
    private static JSONObject checkHongbao(Server.Request r) {
        JSONObject user = r.user();
        expire();
        JSONObject hb = packet(r.get("hbId"));
        JSONObject reply;
        if (claimOf(hb, user) != null) {
            reply = Server.reply("2", "你已领取该红包");
        } else if (open(hb, user)) {
            reply = Server.reply("1", "");
        } else {
            reply = Server.reply("3", running(hb) || claims(hb).size() >= count(hb) ? "手慢了，红包派完了" : "该红包已过期");
        }
        return Server.withField(reply, "info", info(hb, user));
    }

    private static JSONObject lingquHongbao(Server.Request r) {
        JSONObject user = r.user();
        expire();
        JSONObject hb = packet(r.get("hbId"));
        JSONObject g = Db.find("groups", "groupIdx", Db.text(hb, "groupIdx"));
        JSONObject m = g == null ? null : GroupApi.member(g, user);
        JSONObject sender = Db.find("users", "userIdx", Db.text(hb, "userIdx"));
        String opt = Db.text(hb, "gameOption");
        if (claimOf(hb, user) != null) {
            throw Server.fail("你已领取该红包");
        } else if (!open(hb, user)) {
            throw Server.fail("手慢了，红包派完了");
        } else if (!GroupApi.approved(m)) {
            throw Server.fail("你不是该群成员");
        } else if (GroupApi.flag(m, "gmStatus")) {
            throw Server.fail("你已被封号");
        }
        BigDecimal risk = opt.equals("0") && user != sender ? amount(Db.text(hb, "hbMoney")).multiply(amount(Db.text(hb, "hbReparations")))
                : opt.equals("3") && user != sender ? amount(Db.text(hb, "hbMesa")).multiply(maxMultiplier(g)) : BigDecimal.ZERO;
        if (amount(Db.text(user, "realMoney")).compareTo(risk) < 0) {
            throw Server.fail("余额不足，无法抢包");
        }
        JSONObject claim = take(hb, user);
        String share = Db.text(claim, "hbqMoney");
        if (opt.equals("0") && user != sender && share.endsWith(Db.text(hb, "hbLandMine"))) {
            pay(user, sender, risk, BigDecimal.ZERO, "踩雷赔付", "雷包赔付", hb);
        }
        if (!opt.equals("3") && g != null) {
            reward(g, hb, user, share);
        }
        boolean last = claims(hb).size() >= count(hb);
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("customizeMessageType", "HongbaoTis");
        attrs.put("sId", Db.text(hb, "userIdx"));
        attrs.put("sName", Db.text(sender, "userName"));
        attrs.put("rId", Db.text(user, "userIdx"));
        attrs.put("rName", Db.text(user, "userName"));
        attrs.put("hbId", Db.text(hb, "hbId"));
        attrs.put("strContent", "");
        attrs.put("isExtra", last ? "0" : "1");
        attrs.put("gameOption", opt);
        if (g != null) {
            ImApi.push(Db.text(user, "userIdx"), Db.text(g, "groupCode"), true, Db.text(user, "userName") + "领取了" + Db.text(sender, "userName") + "的红包", attrs);
        }
        if (last) {
            finish(hb, false);
        }
        return Server.withField(Server.reply("0", "领取成功"), "extraInfo", share);
    }

    private static JSONObject getHongbaoInfo(Server.Request r) {
        JSONObject user = r.user();
        expire();
        JSONObject hb = packet(r.get("hbId"));
        JSONObject best = null;
        for (JSONObject c : running(hb) ? new ArrayList<JSONObject>() : claims(hb)) {
            best = best == null || amount(Db.text(c, "hbqMoney")).compareTo(amount(Db.text(best, "hbqMoney"))) > 0 ? c : best;
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : claims(hb)) {
            JSONObject u = Db.find("users", "userIdx", Db.text(c, "userIdx"));
            JSONObject o = new JSONObject();
            for (String f : new String[] {"hbqId", "hbqMoney", "hbqDate"}) {
                o.put(f, Db.text(c, f));
            }
            o.put("userId", Db.text(c, "userIdx"));
            o.put("userName", Db.text(u, "userName"));
            o.put("userIcon", Db.text(u, "userIcon"));
            o.put("isBestFeel", c == best ? "1" : "0");
            list.add(o);
        }
        JSONObject reply = Server.withField(Server.reply("0", ""), "info", info(hb, user));
        return Server.withField(reply, "list", list);
    }

    /** The packet as the dialog and the detail screen read it, with the viewer's own share. */
    private static JSONObject info(JSONObject hb, JSONObject viewer) {
        JSONObject sender = Db.find("users", "userIdx", Db.text(hb, "userIdx"));
        JSONObject o = new JSONObject();
        for (String f : new String[] {"gameOption", "hbMoney", "hbLandMine", "hbRemark", "hbMesa", "hbValidTime"}) {
            o.put(f, Db.text(hb, f));
        }
        o.put("userName", Db.text(sender, "userName"));
        o.put("userIcon", Db.text(sender, "userIcon"));
        o.put("hbUserId", Db.text(hb, "userIdx"));
        o.put("hbDivCount", Db.text(hb, "hbCount"));
        o.put("hbDivCnt", Db.text(hb, "hbCount"));
        JSONObject param = new JSONObject();
        param.put("jlDivCount", Db.text(hb, "hbCount"));
        param.put("jlMoney", Db.text(hb, "hbMoney"));
        o.put("gameParam", param.toJSONString());
        o.put("isEffect", running(hb) ? "1" : "0");
        o.put("hbqMoney", Db.text(claimOf(hb, viewer), "hbqMoney"));
        return o;
    }

    /** Ends the packets whose valid time has passed. */
    private static void expire() {
        long now = System.currentTimeMillis();
        for (JSONObject hb : new ArrayList<JSONObject>(Db.table("hongbaos"))) {
            BigDecimal minutes = amount(Db.text(hb, "hbValidTime"));
            if (running(hb) && now >= Long.parseLong(Db.text(hb, "sentAt")) + minutes.multiply(BigDecimal.valueOf(60000)).longValue()) {
                finish(hb, true);
            }
        }
    }

    /** Ends a packet: 牛牛 settles, the unclaimed rest goes back, 接龙 passes on when all were taken. */
    private static void finish(JSONObject hb, boolean expired) {
        hb.put("state", "0");
        JSONObject sender = Db.find("users", "userIdx", Db.text(hb, "userIdx"));
        if (sender == null) {
            return;
        }
        if (Db.text(hb, "gameOption").equals("3")) {
            if (claimOf(hb, sender) == null) {
                take(hb, sender);
            }
            settle(hb, sender);
        }
        List<?> shares = (List<?>) hb.get("shares");
        BigDecimal left = BigDecimal.ZERO;
        for (int i = claims(hb).size(); i < shares.size(); i++) {
            left = left.add(amount(String.valueOf(shares.get(i))));
        }
        if (left.signum() > 0) {
            Ledger.move(sender, left.toPlainString(), false, "8", "红包退款", Db.text(hb, "groupIdx"));
        }
        if (Db.text(hb, "gameOption").equals("1") && !expired) {
            relay(hb);
        }
    }

    /** 接龙: the smallest share's taker sends the next packet of the club's size, if he can pay it. */
    private static void relay(JSONObject hb) {
        JSONObject g = Db.find("groups", "groupIdx", Db.text(hb, "groupIdx"));
        JSONObject least = null;
        for (JSONObject c : claims(hb)) {
            least = least == null || amount(Db.text(c, "hbqMoney")).compareTo(amount(Db.text(least, "hbqMoney"))) < 0 ? c : least;
        }
        JSONObject u = least == null ? null : Db.find("users", "userIdx", Db.text(least, "userIdx"));
        if (g == null || u == null || !Db.text(g, "gameOption").equals("1")
                || amount(Db.text(u, "realMoney")).compareTo(amount(Db.text(g, "jlMoney"))) < 0) {
            return;
        }
        String id = send(u, g, new JSONObject(), amount(Db.text(g, "jlMoney")), Db.number(Db.text(g, "jlDivCount")), false);
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("customizeMessageType", "AutoHB");
        attrs.put("logIdx", id);
        JSONObject notice = ImApi.push(Db.text(u, "userIdx"), Db.text(g, "groupCode"), true, "[红包]", attrs);
        ((List<?>) notice.get("rcpt")).retainAll(List.of(Db.text(u, "userIdx")));
    }

    /** 牛牛: each player against the banker (see the header). */
    private static void settle(JSONObject hb, JSONObject banker) {
        int bank = score(Db.text(claimOf(hb, banker), "hbqMoney"));
        BigDecimal mesa = amount(Db.text(hb, "hbMesa"));
        BigDecimal cut = amount(Db.text(hb, "nnCommission"));
        for (JSONObject c : claims(hb)) {
            JSONObject p = Db.find("users", "userIdx", Db.text(c, "userIdx"));
            if (p == null || p == banker) {
                continue;
            }
            int hand = score(Db.text(c, "hbqMoney"));
            BigDecimal stake = mesa.multiply(multiplier(hb, Math.max(hand, bank)));
            if (hand > bank) {
                pay(banker, p, stake, cut, "牛牛庄家赔付", "牛牛赢", hb);
            } else {
                pay(p, banker, stake, cut, "牛牛输", "牛牛庄家赢", hb);
            }
        }
    }

    /** The 牛牛 score of a share: a pair (not 00) 99, else the two decimals' sum mod 10, 0 being 10. */
    static int score(String share) {
        long cents = amount(share).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValue();
        long d1 = cents / 10 % 10;
        long d2 = cents % 10;
        long sum = (d1 + d2) % 10;
        return d1 == d2 && d1 != 0 ? 99 : sum == 0 ? 10 : (int) sum;
    }

    private static BigDecimal multiplier(JSONObject hb, int score) {
        JSONObject g = Db.find("groups", "groupIdx", Db.text(hb, "groupIdx"));
        for (JSONObject rule : g == null || !"1".equals(hb.get("isGroupRule")) ? new ArrayList<JSONObject>() : GroupApi.rules(g)) {
            if (String.valueOf(score).equals(rule.get("ruleValue"))) {
                return amount(Db.text(rule, "ruleMoney"));
            }
        }
        return BigDecimal.ONE;
    }

    private static BigDecimal maxMultiplier(JSONObject g) {
        BigDecimal max = BigDecimal.ONE;
        for (JSONObject rule : g == null || !"1".equals(g.get("isGroupRule")) ? new ArrayList<JSONObject>() : GroupApi.rules(g)) {
            max = max.max(amount(Db.text(rule, "ruleMoney")));
        }
        return max;
    }

    /** The largest reward rule the share meets, paid by the house. */
    private static void reward(JSONObject g, JSONObject hb, JSONObject user, String share) {
        String digits = share.replace(".", "");
        JSONObject best = null;
        for (JSONObject rule : GroupApi.rules(g)) {
            String pattern = (Db.text(rule, "ruleValue").isEmpty() ? Db.text(rule, "ruleName") : Db.text(rule, "ruleValue")).replaceAll("\\D", "");
            if (!pattern.isEmpty() && digits.endsWith(pattern)
                    && (best == null || amount(Db.text(rule, "ruleMoney")).compareTo(amount(Db.text(best, "ruleMoney"))) > 0)) {
                best = rule;
            }
        }
        if (best != null) {
            Ledger.move(user, Ledger.money(Db.text(best, "ruleMoney")), false, "7", "红包奖励：" + Db.text(best, "ruleName"), Db.text(hb, "groupIdx"));
        }
    }

    /** Moves up to what the payer has; the receiver gets it less the percent cut. */
    private static void pay(JSONObject from, JSONObject to, BigDecimal amount, BigDecimal cut, String outTitle,
            String inTitle, JSONObject hb) {
        BigDecimal sum = amount.min(amount(Db.text(from, "realMoney"))).setScale(2, RoundingMode.HALF_UP);
        BigDecimal got = sum.multiply(BigDecimal.valueOf(100).subtract(cut)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        if (sum.signum() > 0 && from != to) {
            Ledger.move(from, sum.toPlainString(), true, "6", outTitle, Db.text(hb, "groupIdx"));
            if (got.signum() > 0) {
                Ledger.move(to, got.toPlainString(), false, "7", inTitle, Db.text(hb, "groupIdx"));
            }
        }
    }

    /** Gives the user the next share. */
    private static JSONObject take(JSONObject hb, JSONObject user) {
        String share = String.valueOf(((List<?>) hb.get("shares")).get(claims(hb).size()));
        Ledger.move(user, share, false, "7", "抢红包", Db.text(hb, "groupIdx"));
        JSONObject c = new JSONObject();
        c.put("hbqId", Db.nextId("hongbaoClaims", "hbqId"));
        c.put("hbId", Db.text(hb, "hbId"));
        c.put("userIdx", Db.text(user, "userIdx"));
        c.put("hbqMoney", share);
        c.put("hbqDate", Ledger.now());
        Db.table("hongbaoClaims").add(c);
        return c;
    }

    /** Whether the user may still claim: the packet runs and has a share for him (牛牛 keeps the banker's). */
    private static boolean open(JSONObject hb, JSONObject user) {
        int taken = claims(hb).size();
        if (Db.text(hb, "gameOption").equals("3") && !Db.text(hb, "userIdx").equals(Db.text(user, "userIdx"))) {
            JSONObject banker = Db.find("users", "userIdx", Db.text(hb, "userIdx"));
            taken += claimOf(hb, banker) == null ? 1 : 0;
        }
        return running(hb) && taken < count(hb);
    }

    private static JSONObject packet(String hbId) {
        JSONObject hb = Db.find("hongbaos", "hbId", hbId);
        if (hb == null) {
            throw Server.fail("红包不存在");
        }
        return hb;
    }

    private static List<JSONObject> claims(JSONObject hb) {
        return Db.all("hongbaoClaims", "hbId", Db.text(hb, "hbId"));
    }

    private static JSONObject claimOf(JSONObject hb, JSONObject user) {
        for (JSONObject c : user == null ? new ArrayList<JSONObject>() : claims(hb)) {
            if (Db.text(user, "userIdx").equals(c.get("userIdx"))) {
                return c;
            }
        }
        return null;
    }

    private static boolean running(JSONObject hb) {
        return "1".equals(hb.get("state"));
    }

    private static int count(JSONObject hb) {
        return Db.number(Db.text(hb, "hbCount"));
    }

    private static String cents(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }
}
