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
        JSONObject log = new JSONObject();
        log.put("logId", Db.nextId("logs", "logId"));
        log.put("userIdx", user.get("userIdx"));
        log.put("money", money(sum.toPlainString()));
        log.put("mnInOut", out ? "1" : "0");
        log.put("type", type);
        log.put("title", title);
        log.put("groupIdx", groupIdx == null ? "" : groupIdx);
        log.put("logDate", now());
        log.put("balance", user.get("realMoney"));
        Db.table("logs").add(log);
        return log;
    }
}
