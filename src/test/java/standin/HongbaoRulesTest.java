package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The join, split and claim rules the group and red-packet jobs rest on, over HTTP as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class HongbaoRulesTest {
    private JSONObject agent;
    private JSONObject p1;
    private JSONObject p2;

    @Before
    public void setUp() throws Exception {
        Server.start();
        Db.reset();
        agent = user("2");
        p1 = user("1");
        p2 = user("1");
    }

    @Test
    public void joinThenWelfarePacketSplitsAndEachClaimsOnce() throws Exception {
        String g = club("2", "5", "flMethod", "福利");
        post(p1, "Group/loginGroup", "groupId", g, "password", "");
        assertEquals("1", item(post(p1, "Group/getGroupList", "searchKey", "", "pageNum", "1")).get("shStatus"));
        post(agent, "Group/setGroupMemberShStatus", "groupId", g, "guestId", id(p1), "shStatus", "2");
        assertEquals("2", item(post(p1, "Group/getGroupList", "searchKey", "", "pageNum", "1")).get("shStatus"));

        JSONObject sent = post(agent, "Hongbao/createHongbao", "groupId", g, "hbMoney", "10.00", "payPwd", "123456",
                "hbCount", "3", "hbMoneyType", "0", "hbRemark", "");
        String hb = (String) sent.get("hbId");
        assertEquals("990.00", agent.get("realMoney"));
        assertEquals("-1", post(p2, "Hongbao/lingquHongbao", "groupId", g, "hbId", hb).get("status"));
        assertEquals("1", post(p1, "Hongbao/checkHongbao", "groupId", g, "hbId", hb).get("status"));
        String share = (String) post(p1, "Hongbao/lingquHongbao", "groupId", g, "hbId", hb).get("extraInfo");
        assertEquals(money(100).add(new BigDecimal(share)), new BigDecimal((String) p1.get("realMoney")));
        assertEquals("2", post(p1, "Hongbao/checkHongbao", "groupId", g, "hbId", hb).get("status"));
        assertEquals("-1", post(p1, "Hongbao/lingquHongbao", "groupId", g, "hbId", hb).get("status"));
        post(agent, "Hongbao/lingquHongbao", "groupId", g, "hbId", hb);
        join(g, p2);
        post(p2, "Hongbao/lingquHongbao", "groupId", g, "hbId", hb);

        JSONObject info = post(p1, "Hongbao/getHongbaoInfo", "hbId", hb);
        BigDecimal sum = BigDecimal.ZERO;
        int best = 0;
        for (Object o : (JSONArray) info.get("list")) {
            JSONObject c = (JSONObject) o;
            assertTrue(new BigDecimal((String) c.get("hbqMoney")).compareTo(money(0.01)) >= 0);
            sum = sum.add(new BigDecimal((String) c.get("hbqMoney")));
            best += "1".equals(c.get("isBestFeel")) ? 1 : 0;
        }
        assertEquals(money(10), sum);
        assertEquals(1, best);
        assertEquals("0", ((JSONObject) info.get("info")).get("isEffect"));
        assertEquals(money(1200), total());
    }

    @Test
    public void mineHitPaysSenderAndWrongPayPasswordSendsNothing() throws Exception {
        String g = club("0", "5", "hbMinMoney", "0.01", "hbMaxMoney", "50", "hbDivCount", "2", "hbReparations", "1.5");
        join(g, p1);
        join(g, p2);
        assertEquals("-1", post(agent, "Hongbao/createHongbao", "groupId", g, "hbMoney", "60.00", "payPwd", "123456",
                "hbLandMine", "1").get("status"));
        assertEquals("-1", post(agent, "Hongbao/createHongbao", "groupId", g, "hbMoney", "0.02", "payPwd", "111111",
                "hbLandMine", "1").get("status"));
        assertEquals("1000.00", agent.get("realMoney"));
        // 0.02 in two shares is 0.01 each: both end in the mine 1 and pay 0.02 x 1.5 to the sender.
        String hb = (String) post(agent, "Hongbao/createHongbao", "groupId", g, "hbMoney", "0.02", "payPwd", "123456",
                "hbLandMine", "1").get("hbId");
        post(p1, "Hongbao/lingquHongbao", "groupId", g, "hbId", hb);
        post(p2, "Hongbao/lingquHongbao", "groupId", g, "hbId", hb);
        assertEquals("99.98", p1.get("realMoney"));
        assertEquals("99.98", p2.get("realMoney"));
        assertEquals("1000.04", agent.get("realMoney"));
    }

    @Test
    public void unclaimedRestGoesBackAfterValidTime() throws Exception {
        String g = club("2", "0.01", "flMethod", "福利");
        join(g, p1);
        String hb = (String) post(agent, "Hongbao/createHongbao", "groupId", g, "hbMoney", "2.50", "payPwd", "123456",
                "hbCount", "2", "hbMoneyType", "1", "hbRemark", "").get("hbId");
        assertEquals("2.50", post(p1, "Hongbao/lingquHongbao", "groupId", g, "hbId", hb).get("extraInfo"));
        Thread.sleep(800);
        assertEquals("3", post(agent, "Hongbao/checkHongbao", "groupId", g, "hbId", hb).get("status"));
        assertEquals("997.50", agent.get("realMoney"));
        assertEquals("102.50", p1.get("realMoney"));
    }

    private JSONObject user(String ctType) {
        JSONObject u = new JSONObject();
        String id = Db.nextId("users", "userIdx");
        u.put("userIdx", id);
        u.put("userName", "u" + id);
        u.put("userCtType", ctType);
        u.put("realMoney", ctType.equals("2") ? "1000.00" : "100.00");
        u.put("lockMoney", "0.00");
        u.put("payPass", "123456");
        u.put("oauthToken", "t" + id);
        Db.table("users").add(u);
        return u;
    }

    /** A club made by the agent: game, valid minutes, then the game's fields. */
    private String club(String game, String minutes, String... fields) throws Exception {
        String[] base = {"groupId", "0", "groupName", "club", "orderId", "1", "groupNotice", "n", "weixinID", "w",
            "zhifubaoID", "z", "gameOption", game, "hbValidTime", minutes, "hbMethod", "m"};
        String[] all = new String[base.length + fields.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(fields, 0, all, base.length, fields.length);
        return (String) post(agent, "Group/editGroupInfo", all).get("groupId");
    }

    private void join(String g, JSONObject p) throws Exception {
        post(p, "Group/loginGroup", "groupId", g, "password", "");
        post(agent, "Group/setGroupMemberShStatus", "groupId", g, "guestId", id(p), "shStatus", "2");
    }

    private BigDecimal total() {
        return new BigDecimal((String) agent.get("realMoney")).add(new BigDecimal((String) p1.get("realMoney")))
                .add(new BigDecimal((String) p2.get("realMoney")));
    }

    private static JSONObject item(JSONObject list) {
        return (JSONObject) ((JSONArray) list.get("list")).get(0);
    }

    private static String id(JSONObject u) {
        return (String) u.get("userIdx");
    }

    private static BigDecimal money(double v) {
        return BigDecimal.valueOf(v).setScale(2);
    }

    private static JSONObject post(JSONObject user, String api, String... kv) throws Exception {
        StringBuilder body = new StringBuilder("userId=" + id(user) + "&oauthToken=" + user.get("oauthToken"));
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.service.example/index.php/Api/" + api).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return (JSONObject) JSONValue.parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
