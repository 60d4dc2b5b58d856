/*
 * Part of the backend stand-in (see Server): every movement of a user's money goes through here and
 * writes one row of the "logs" table, in the shape that getTransactionLogList reads.
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONObject;

public final class Ledger {
    private Ledger() {
    }

    /** "12.5" as "12.50"; blank or bad input is 0. */
    public static String money(String value) {
        return amount(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static BigDecimal amount(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Moves money into (out = false) or out of (out = true) the user's available balance and logs it.
     * type is one of the log kinds that getTransactionLogList offers for filtering. Fails with the
     * server's message when an outgoing amount exceeds the balance.
     */
    public static JSONObject move(JSONObject user, String money, boolean out, String type, String title,
            String groupIdx) {
        BigDecimal sum = amount(money);
        BigDecimal real = amount(String.valueOf(user.get("realMoney")));
        if (out && real.compareTo(sum) < 0) {
            throw Server.fail("余额不足");
        }
        user.put("realMoney", money(real.add(out ? sum.negate() : sum).toPlainString()));
        return log(user, sum, out, type, title, groupIdx);
    }

    /**
     * The frozen part (lockMoney): moves money from the available balance into it (lock = true, logged
     * as going out) or back (lock = false, logged as coming in).
     */
    public static JSONObject lock(JSONObject user, String money, boolean lock, String type, String title) {
        BigDecimal locked = unlocked(user, money, lock);
        JSONObject log = move(user, money, lock, type, title, null);
        user.put("lockMoney", money(locked.toPlainString()));
        return log;
    }

    /** Takes money out of lockMoney for good, logged as going out with frozen = "1" (realMoney stays). */
    public static JSONObject spendLocked(JSONObject user, String money, String type, String title) {
        user.put("lockMoney", money(unlocked(user, money, false).toPlainString()));
        JSONObject log = log(user, amount(money), true, type, title, null);
        log.put("frozen", "1");
        return log;
    }

    /** lockMoney after adding (add = true) or taking out the amount; fails when it holds too little. */
    private static BigDecimal unlocked(JSONObject user, String money, boolean add) {
        BigDecimal locked = amount(String.valueOf(user.get("lockMoney")));
        if (!add && locked.compareTo(amount(money)) < 0) {
            throw Server.fail("冻结积分不足");
        }
        return add ? locked.add(amount(money)) : locked.subtract(amount(money));
    }

    private static JSONObject log(JSONObject user, BigDecimal sum, boolean out, String type, String title,
            String groupIdx) {
        JSONObject log = new JSONObject();
        log.put("logId", Db.nextId("logs", "logId"));
        log.put("userIdx", user.get("userIdx"));
        log.put("money", money(sum.toPlainString()));
        log.put("mnInOut", out ? "1" : "0");
        log.put("type", type);
        log.put("title", title);
        log.put("groupIdx", groupIdx == null ? "" : groupIdx);
        log.put("logDate", now());
        Db.table("logs").add(log);
        return log;
    }
}
