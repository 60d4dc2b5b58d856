/*
 * Part of the backend stand-in (see Server): the clubs (groups), their members, join requests and their
 * audit, the per-club roles, and each club's game settings and rules.
 * Tables: "groups" (groupIdx, groupCode = the club's chat conversation id, the editGroupInfo settings,
 * ownerIdx, makeTime), "groupMembers" (groupIdx, userIdx, shStatus "1" pending / "2" member / "3" refused,
 * isManager (owner), isFinance, isAdmin, gmStatus "1" banned, remark, reqTime) and "groupRules"
 * (ruleId, groupIdx, ruleName, ruleValue, ruleMoney); "deletedGroups" (groupIdx) keeps ids from being reused.
 * Rules the client implies but does not state (inferred, the plainest reading):
 * - general agents and service staff (userCtType 2, 3) are members of every club without a request; their
 *   member row is made when they first enter. The agent who creates a club is its first member.
 * - auditors of a club are the staff and the club's owner; "在线审核" lists the clubs with pending requests.
 * - a club has one owner and one finance (granting moves the role), any number of admins.
 * - changing a club's game drops its rules, which belong to the old game.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class GroupApi {
    static final int PAGE = 20;
    static final String[] COMMON = {"groupName", "orderId", "groupNotice", "weixinID", "zhifubaoID", "gameOption",
            "hbValidTime", "hbMethod"};
    /** The settings each game keeps (by gameOption); the others are cleared. */
    static final String[][] GAME = {{"hbMinMoney", "hbMaxMoney", "hbDivCount", "hbReparations"},
            {"jlDivCount", "jlMoney", "jlMethod"}, {"flMethod"}, {"hbMinMoney", "hbMaxMoney", "nnCommission", "isGroupRule"}};
    static final String[] GAME_ALL = {"hbMinMoney", "hbMaxMoney", "hbDivCount", "hbReparations", "jlDivCount", "jlMoney",
            "jlMethod", "flMethod", "flDivCount", "nnCommission", "isGroupRule"};

    private GroupApi() {
    }

    static void register() {
        Server.api("Group/getGroupList", GroupApi::getGroupList);
        Server.api("Group/getZxshGroupList", GroupApi::getZxshGroupList);
        Server.api("Group/loginGroup", GroupApi::loginGroup);
        Server.api("Group/getGroupInfo", GroupApi::getGroupInfo);
        Server.api("Group/setGroupInfo", GroupApi::setGroupInfo);
        Server.api("Group/getGroupMainInfo", GroupApi::getGroupMainInfo);
        Server.api("Group/editGroupInfo", GroupApi::editGroupInfo);
        Server.api("Group/delGroup", GroupApi::delGroup);
        Server.api("Group/updateGroupIcon", GroupApi::updateGroupIcon);
        Server.api("Group/getGroupMemberList", GroupApi::getGroupMemberList);
        Server.api("Group/setGroupMemberShStatus", GroupApi::setGroupMemberShStatus);
        Server.api("Group/expelGroup", GroupApi::expelGroup);
        Server.api("Group/setGroupMemberRemark", GroupApi::setGroupMemberRemark);
        Server.api("Group/setGroupManager", r -> setRole(r, "isManager"));
        Server.api("Group/setGroupFinance", r -> setRole(r, "isFinance"));
        Server.api("Group/setGroupAdmin", r -> setRole(r, "isAdmin"));
        Server.api("Group/setGroupMemberStatus", GroupApi::setGroupMemberStatus);
        Server.api("Group/getGroupRuleList", GroupApi::getGroupRuleList);
        Server.api("Group/setGroupRule", GroupApi::setGroupRule);
        Server.api("Group/delGroupRule", GroupApi::delGroupRule);
    }

    // ---- lists and entering ----

    private static JSONObject getGroupList(Server.Request r) {
        JSONObject user = r.user();
        String key = r.get("searchKey").trim();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject g : sorted()) {
            if (key.isEmpty() || Db.text(g, "groupName").contains(key) || Db.text(g, "groupCode").contains(key)) {
                rows.add(groupItem(g, user));
            }
        }
        JSONObject reply = Server.list(page(rows, r.get("pageNum")));
        boolean auditor = staff(user);
        for (JSONObject m : Db.all("groupMembers", "userIdx", Db.text(user, "userIdx"))) {
            auditor |= flag(m, "isManager");
        }
        reply.put("isZxsh", auditor ? "1" : "0");
        return reply;
    }

    private static JSONObject getZxshGroupList(Server.Request r) {
        JSONObject user = r.user();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject g : sorted()) {
            if (canAudit(user, g) && !requests(g, true).isEmpty()) {
                rows.add(groupItem(g, user));
            }
        }
        return Server.list(page(rows, r.get("pageNum")));
    }

    /** Enters the club (a member: the roles come back) or asks to join it (anyone else). */
    private static JSONObject loginGroup(Server.Request r) {
        JSONObject user = r.user();
        JSONObject g = group(r.get("groupId"));
        JSONObject m = member(g, user);
        if (staff(user) && !approved(m)) {
            m = join(g, user);
        }
        if (approved(m)) {
            JSONObject reply = Server.ok();
            for (String f : new String[] {"isManager", "isFinance", "isAdmin"}) {
                reply.put(f, flag(m, f) ? "1" : "0");
            }
            JSONObject finance = null;
            for (JSONObject o : members(g)) {
                finance = finance == null && flag(o, "isFinance") ? user(o) : finance;
            }
            reply.put("financeId", finance == null ? "" : Db.text(finance, "userIdx"));
            reply.put("financeName", finance == null ? "" : Db.text(finance, "userName"));
            reply.put("financeIcon", finance == null ? "" : Db.text(finance, "userIcon"));
            return reply;
        }
        if (m == null) {
            m = newMember(g, user);
            Db.table("groupMembers").add(m);
        } else if ("1".equals(m.get("shStatus"))) {
            return Server.reply("0", "您已申请加入该群");
        }
        m.put("shStatus", "1");
        m.put("reqTime", Ledger.now());
        askAuditors(g, user);
        return Server.reply("0", "申请已提交，等待审核");
    }

    // ---- one club ----

    private static JSONObject getGroupInfo(Server.Request r) {
        JSONObject user = r.user();
        JSONObject g = group(r.get("groupId"));
        JSONObject m = member(g, user);
        JSONObject info = new JSONObject();
        for (String f : new String[] {"groupName", "groupIcon", "groupNotice", "orderId", "weixinID", "zhifubaoID",
                "gameOption", "hbValidTime", "hbMethod"}) {
            info.put(f, Db.text(g, f));
        }
        for (String f : GAME_ALL) {
            info.put(f, Db.text(g, f));
        }
        for (String f : new String[] {"isManager", "isFinance", "isAdmin"}) {
            info.put(f, flag(m, f) ? "1" : "0");
        }
        info.put("userCount", String.valueOf(members(g).size()));
        info.put("gameParam", gameParam(g));
        JSONObject reply = Server.ok();
        reply.put("groupInfo", info);
        reply.put("hbMothod", Db.text(g, "hbMethod"));
        JSONArray list = new JSONArray();
        for (JSONObject o : members(g)) {
            list.add(memberItem(o));
        }
        reply.put("groupMemberList", list);
        reply.put("groupRuleList", ruleItems(g));
        reply.put("requestMemberCn", String.valueOf(requests(g, true).size()));
        return reply;
    }

    /** The name (type 1) or the notice (type 5), by the club's owner, finance, admin or staff. */
    private static JSONObject setGroupInfo(Server.Request r) {
        JSONObject user = r.user();
        JSONObject g = group(r.get("groupId"));
        JSONObject m = member(g, user);
        if (!staff(user) && !flag(m, "isManager") && !flag(m, "isFinance") && !flag(m, "isAdmin")) {
            throw Server.fail("没有权限");
        }
        String content = r.get("content").trim();
        if (r.get("type").equals("1")) {
            if (content.isEmpty()) {
                throw Server.fail("请输入群名");
            }
            g.put("groupName", content);
        } else if (r.get("type").equals("5")) {
            g.put("groupNotice", content);
        } else {
            throw Server.fail("参数错误");
        }
        return Server.ok();
    }

    /** What the send-packet form and the contact screen need. */
    private static JSONObject getGroupMainInfo(Server.Request r) {
        r.user();
        JSONObject g = group(r.get("groupId"));
        JSONObject info = new JSONObject();
        for (String f : new String[] {"gameOption", "hbDivCount", "hbMinMoney", "hbMaxMoney", "hbValidTime", "weixinID",
                "zhifubaoID"}) {
            info.put(f, Db.text(g, f));
        }
        info.put("userCount", String.valueOf(members(g).size()));
        info.put("gameParam", gameParam(g));
        info.put("weixinQrImg", "");
        return Server.withField(Server.ok(), "info", info);
    }

    /** Creates (groupId "0") or edits a club, by a general agent; keeps the fields of the chosen game. */
    private static JSONObject editGroupInfo(Server.Request r) {
        JSONObject user = agent(r);
        String opt = r.get("gameOption");
        if (r.get("groupName").trim().isEmpty()) {
            throw Server.fail("请输入群名");
        } else if (!opt.matches("[0-3]")) {
            throw Server.fail("请设置玩法");
        } else if (positive(r.get("hbValidTime")) == null) {
            throw Server.fail("请输入红包有效时间");
        }
        if (opt.equals("0") || opt.equals("3")) {
            BigDecimal min = positive(r.get("hbMinMoney"));
            BigDecimal max = positive(r.get("hbMaxMoney"));
            if (min == null || max == null || min.compareTo(max) >= 0) {
                throw Server.fail(opt.equals("0") ? "请输入正确的红包金额范围" : "请输入正确的台面金额范围");
            }
        }
        String count = opt.equals("0") ? r.get("hbDivCount") : r.get("jlDivCount");
        if (opt.matches("[01]") && !count.trim().matches("0*[1-9]\\d{0,3}")) {
            throw Server.fail("请输入正确的红包几包值");
        } else if (opt.equals("0") && positive(r.get("hbReparations")) == null) {
            throw Server.fail("请输入正确的红包几倍值");
        } else if (opt.equals("1") && (positive(r.get("jlMoney")) == null
                || Ledger.amount(r.get("jlMoney")).movePointRight(2).compareTo(new BigDecimal(count.trim())) < 0)) {
            throw Server.fail("请输入正确的红包金额");
        } else if (opt.matches("[12]") && r.get(opt.equals("1") ? "jlMethod" : "flMethod").trim().isEmpty()) {
            throw Server.fail("请输入玩法");
        } else if (opt.equals("3") && positive(r.get("nnCommission")) == null) {
            throw Server.fail("请输入正确的佣金值");
        }
        JSONObject g;
        String id = r.get("groupId");
        if (id.isEmpty() || id.equals("0")) {
            g = new JSONObject();
            // A deleted club's id, and so its chat id, is never given again.
            String idx = String.valueOf(Math.max(Db.number(Db.nextId("groups", "groupIdx")),
                    Db.number(Db.nextId("deletedGroups", "groupIdx"))));
            g.put("groupIdx", idx);
            // The chat conversation id, kept apart from user ids (a private chat's id is the peer's userIdx).
            g.put("groupCode", String.valueOf(10000000L + Long.parseLong(idx)));
            g.put("groupIcon", "");
            g.put("ownerIdx", Db.text(user, "userIdx"));
            g.put("makeTime", Ledger.now());
            Db.table("groups").add(g);
            join(g, user);
        } else {
            g = group(id);
            if (!opt.equals(Db.text(g, "gameOption"))) {
                Db.table("groupRules").removeAll(Db.all("groupRules", "groupIdx", Db.text(g, "groupIdx")));
            }
        }
        for (String f : COMMON) {
            g.put(f, r.get(f).trim());
        }
        for (String f : GAME_ALL) {
            g.put(f, "");
        }
        for (String f : GAME[Integer.parseInt(opt)]) {
            g.put(f, r.get(f).trim());
        }
        g.put("isGroupRule", opt.equals("3") && r.get("isGroupRule").equals("1") ? "1" : "0");
        return Server.withField(Server.ok(), "groupId", Db.text(g, "groupIdx"));
    }

    private static JSONObject delGroup(Server.Request r) {
        agent(r);
        JSONObject g = group(r.get("groupId"));
        String idx = Db.text(g, "groupIdx");
        Db.table("groups").remove(g);
        Db.table("deletedGroups").add(Server.withField(new JSONObject(), "groupIdx", idx));
        Db.table("groupMembers").removeAll(Db.all("groupMembers", "groupIdx", idx));
        Db.table("groupRules").removeAll(Db.all("groupRules", "groupIdx", idx));
        return Server.ok();
    }

    /** Makes the club's icon: a grid of up to nine members' avatars (a colour for one without). */
    private static JSONObject updateGroupIcon(Server.Request r) throws Exception {
        agent(r);
        JSONObject g = group(r.get("groupId"));
        List<JSONObject> ms = members(g);
        int n = Math.max(1, Math.min(9, ms.size()));
        int grid = n == 1 ? 1 : n <= 4 ? 2 : 3;
        int cell = 150 / grid;
        BufferedImage img = new BufferedImage(cell * grid, cell * grid, BufferedImage.TYPE_INT_RGB);
        Graphics2D gr = img.createGraphics();
        gr.setColor(Color.WHITE);
        gr.fillRect(0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < n && i < ms.size(); i++) {
            JSONObject u = user(ms.get(i));
            byte[] data = u == null ? null : UserApi.file(Db.text(u, "userIcon"));
            BufferedImage face = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
            int x = i % grid * cell + 1;
            int y = i / grid * cell + 1;
            if (face != null) {
                gr.drawImage(face, x, y, cell - 2, cell - 2, null);
            } else {
                gr.setColor(Color.getHSBColor((Db.text(ms.get(i), "userIdx").hashCode() & 0xff) / 255f, 0.5f, 0.8f));
                gr.fillRect(x, y, cell - 2, cell - 2);
            }
        }
        gr.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        String path = "Uploads/group/" + Db.text(g, "groupIdx") + "_" + System.currentTimeMillis() + ".png";
        UserApi.storeFile(path, out.toByteArray());
        g.put("groupIcon", path);
        return Server.ok();
    }

    // ---- members ----

    /** The members (searchKey on name or id, isMore), or with isRequest "1" the join requests, newest first. */
    private static JSONObject getGroupMemberList(Server.Request r) {
        JSONObject user = r.user();
        JSONObject g = Db.find("groups", "groupIdx", r.get("groupId"));
        if (g == null) {
            throw noList("该群不存在");
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if (r.get("isRequest").equals("1")) {
            if (!canAudit(user, g)) {
                throw noList("没有权限");
            }
            rows = requests(g, false);
            rows.sort((a, b) -> Db.text(b, "reqTime").compareTo(Db.text(a, "reqTime")));
        } else {
            String key = r.get("searchKey").trim();
            for (JSONObject m : members(g)) {
                JSONObject u = user(m);
                if (key.isEmpty() || u != null && Db.text(u, "userName").contains(key) || Db.text(m, "userIdx").equals(key)) {
                    rows.add(m);
                }
            }
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject m : page(rows, r.get("pageNo"))) {
            items.add(memberItem(m));
        }
        JSONObject reply = Server.list(items);
        reply.put("isMore", rows.size() > Math.max(1, Db.number(r.get("pageNo"))) * PAGE ? "1" : "0");
        return reply;
    }

    /** An auditor agrees ("2") to or refuses ("3") a pending request; agreeing tells the club. */
    private static JSONObject setGroupMemberShStatus(Server.Request r) {
        JSONObject user = r.user();
        JSONObject g = group(r.get("groupId"));
        if (!canAudit(user, g)) {
            throw Server.fail("没有权限");
        }
        JSONObject m = member(g, Db.find("users", "userIdx", r.get("guestId")));
        String st = r.get("shStatus");
        if (m == null || !"1".equals(m.get("shStatus"))) {
            throw Server.fail("该申请已处理");
        } else if (!st.matches("[23]")) {
            throw Server.fail("参数错误");
        }
        m.put("shStatus", st);
        if (st.equals("2")) {
            notice(user, g, user(m), "1", "欢迎新成员\"" + Db.text(user(m), "userName") + "\"加入群");
        }
        return Server.reply("0", "操作成功！");
    }

    /** Removes members (memberIds, comma-separated) whom the caller may kick, telling the club. */
    private static JSONObject expelGroup(Server.Request r) {
        JSONObject user = r.user();
        JSONObject g = group(r.get("groupId"));
        for (String id : r.get("memberIds").split(",")) {
            JSONObject target = Db.find("users", "userIdx", id.trim());
            JSONObject m = member(g, target);
            if (!approved(m)) {
                throw Server.fail("该用户不是群成员");
            } else if (!canManage(user, member(g, user), target, m) || flag(m, "isManager") || flag(m, "isFinance")
                    || "2".equals(target.get("userCtType"))) {
                throw Server.fail("没有权限");
            }
            notice(user, g, target, "2", "管理踢出了用户\"" + Db.text(target, "userName") + "\"");
            Db.table("groupMembers").remove(m);
            tell(target, g, "UserRemove", "你已被移出群\"" + Db.text(g, "groupName") + "\"");
        }
        return Server.reply("0", "移除成功！");
    }

    private static JSONObject setGroupMemberRemark(Server.Request r) {
        JSONObject user = r.user();
        JSONObject g = group(r.get("groupId"));
        JSONObject target = Db.find("users", "userIdx", r.get("guestId"));
        JSONObject m = member(g, target);
        if (!approved(m) || !canManage(user, member(g, user), target, m)) {
            throw Server.fail("没有权限");
        }
        m.put("remark", r.get("remark").trim());
        return Server.ok();
    }

    /** Grants ("1") or takes back ("0") owner, finance or admin, by a general agent; one role a person. */
    private static JSONObject setRole(Server.Request r, String role) {
        agent(r);
        JSONObject g = group(r.get("groupId"));
        JSONObject m = member(g, Db.find("users", "userIdx", r.get("guestId")));
        if (!approved(m)) {
            throw Server.fail("该用户不是群成员");
        }
        if (r.get("status").equals("1")) {
            for (String f : new String[] {"isManager", "isFinance", "isAdmin"}) {
                if (!f.equals(role) && flag(m, f)) {
                    throw Server.fail("一个人同时只能当一个职位");
                }
            }
            for (JSONObject o : role.equals("isAdmin") ? new ArrayList<JSONObject>() : members(g)) {
                if (role.equals("isFinance") && o != m && flag(o, role)) {
                    tell(user(o), g, "CaiwuShezhi", "你已被取消群\"" + Db.text(g, "groupName") + "\"的财务");
                }
                o.put(role, "0");
            }
        }
        m.put(role, r.get("status").equals("1") ? "1" : "0");
        if (role.equals("isFinance")) {
            tell(user(m), g, "CaiwuShezhi", (r.get("status").equals("1") ? "你已被设为群\"" : "你已被取消群\"")
                    + Db.text(g, "groupName") + "\"的财务");
        }
        return Server.ok();
    }

    /** Bans ("1") or unbans ("0") a member in the club; an owner can't be banned. */
    private static JSONObject setGroupMemberStatus(Server.Request r) {
        JSONObject user = r.user();
        JSONObject g = group(r.get("groupId"));
        JSONObject target = Db.find("users", "userIdx", r.get("guestId"));
        JSONObject m = member(g, target);
        if (!approved(m) || !canManage(user, member(g, user), target, m) || flag(m, "isManager")) {
            throw Server.fail("没有权限");
        }
        m.put("gmStatus", r.get("status").equals("1") ? "1" : "0");
        if (r.get("status").equals("1")) {
            tell(target, g, "Fenghao", "你已在群\"" + Db.text(g, "groupName") + "\"被封号");
        }
        return Server.ok();
    }

    // ---- rules ----

    private static JSONObject getGroupRuleList(Server.Request r) {
        r.user();
        JSONObject g = Db.find("groups", "groupIdx", r.get("groupId"));
        if (g == null) {
            throw noList("该群不存在");
        }
        JSONObject reply = Server.list(new ArrayList<Object>());
        reply.remove("list");
        reply.put("groupRuleList", ruleItems(g));
        return reply;
    }

    /** Adds (ruleId "0") or changes a rule. 牛牛: value 7/8/9/10/99 once each, money the multiplier. */
    private static JSONObject setGroupRule(Server.Request r) {
        agent(r);
        JSONObject g = group(r.get("groupId"));
        boolean nn = Db.text(g, "gameOption").equals("3");
        String name = r.get("ruleName").trim();
        String value = r.get("ruleValue").trim();
        String id = r.get("ruleId");
        if (name.isEmpty()) {
            throw Server.fail("请输入规则名称");
        } else if (nn ? !value.matches("7|8|9|10|99") : value.isEmpty() && !Db.text(g, "gameOption").equals("2")) {
            throw Server.fail("请输入规则");
        } else if (positive(r.get("ruleMoney")) == null) {
            throw Server.fail(nn ? "请输入倍数" : "请输入奖励金额");
        }
        JSONObject rule = null;
        for (JSONObject o : rules(g)) {
            if (nn && value.equals(o.get("ruleValue")) && !id.equals(o.get("ruleId"))) {
                throw Server.fail("该规则已存在");
            }
            rule = id.equals(o.get("ruleId")) ? o : rule;
        }
        if (rule == null) {
            if (!id.isEmpty() && !id.equals("0")) {
                throw Server.fail("规则不存在");
            }
            rule = new JSONObject();
            rule.put("ruleId", Db.nextId("groupRules", "ruleId"));
            rule.put("groupIdx", Db.text(g, "groupIdx"));
            Db.table("groupRules").add(rule);
        }
        rule.put("ruleName", name);
        rule.put("ruleValue", value);
        rule.put("ruleMoney", r.get("ruleMoney").trim());
        return Server.ok();
    }

    private static JSONObject delGroupRule(Server.Request r) {
        agent(r);
        JSONObject g = group(r.get("groupId"));
        for (JSONObject o : rules(g)) {
            if (r.get("ruleId").equals(o.get("ruleId"))) {
                Db.table("groupRules").remove(o);
                return Server.ok();
            }
        }
        throw Server.fail("规则不存在");
    }

    // ---- shared with HongbaoApi ----

    static JSONObject group(String groupIdx) {
        JSONObject g = Db.find("groups", "groupIdx", groupIdx);
        if (g == null) {
            throw Server.fail("该群不存在");
        }
        return g;
    }

    /** The user's member row in the club, or null. */
    static JSONObject member(JSONObject g, JSONObject user) {
        for (JSONObject m : user == null ? new ArrayList<JSONObject>() : Db.all("groupMembers", "groupIdx", Db.text(g, "groupIdx"))) {
            if (Db.text(user, "userIdx").equals(Db.text(m, "userIdx"))) {
                return m;
            }
        }
        return null;
    }

    static boolean approved(JSONObject m) {
        return m != null && "2".equals(m.get("shStatus"));
    }

    static boolean flag(JSONObject row, String f) {
        return row != null && "1".equals(row.get(f));
    }

    static List<JSONObject> rules(JSONObject g) {
        return Db.all("groupRules", "groupIdx", Db.text(g, "groupIdx"));
    }

    /** The game settings as the client re-parses them: a JSON object in a string. */
    static String gameParam(JSONObject g) {
        JSONObject p = new JSONObject();
        for (String f : new String[] {"jlDivCount", "jlMoney", "jlMethod", "flDivCount", "flMethod"}) {
            p.put(f, Db.text(g, f));
        }
        return p.toJSONString();
    }

    static List<JSONObject> members(JSONObject g) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject m : Db.all("groupMembers", "groupIdx", Db.text(g, "groupIdx"))) {
            if (approved(m)) {
                found.add(m);
            }
        }
        return found;
    }

    // ---- helpers ----

    private static JSONObject user(JSONObject member) {
        return Db.find("users", "userIdx", Db.text(member, "userIdx"));
    }

    private static boolean staff(JSONObject user) {
        return Db.text(user, "userCtType").matches("[23]");
    }

    private static JSONObject agent(Server.Request r) {
        JSONObject user = r.user();
        if (!"2".equals(user.get("userCtType"))) {
            throw Server.fail("没有权限");
        }
        return user;
    }

    private static boolean canAudit(JSONObject user, JSONObject g) {
        return staff(user) || flag(member(g, user), "isManager");
    }

    /**
     * Whether the viewer may remark, ban or kick the target (the client's matrix): an agent anyone else;
     * an owner or finance anyone but agents, owners and finance; an admin or service staff also not
     * service staff or admins.
     */
    private static boolean canManage(JSONObject viewer, JSONObject viewerMember, JSONObject target,
            JSONObject targetMember) {
        String targetType = Db.text(target, "userCtType");
        boolean top = flag(targetMember, "isManager") || flag(targetMember, "isFinance");
        if (viewer == target) {
            return false;
        } else if ("2".equals(viewer.get("userCtType"))) {
            return true;
        } else if (flag(viewerMember, "isManager") || flag(viewerMember, "isFinance")) {
            return !targetType.equals("2") && !top;
        }
        return (flag(viewerMember, "isAdmin") || "3".equals(viewer.get("userCtType")))
                && !targetType.matches("[23]") && !top && !flag(targetMember, "isAdmin");
    }

    private static JSONObject newMember(JSONObject g, JSONObject user) {
        JSONObject m = new JSONObject();
        m.put("groupIdx", Db.text(g, "groupIdx"));
        m.put("userIdx", Db.text(user, "userIdx"));
        for (String f : new String[] {"isManager", "isFinance", "isAdmin", "gmStatus"}) {
            m.put(f, "0");
        }
        for (String f : new String[] {"remark", "reqTime"}) {
            m.put(f, "");
        }
        return m;
    }

    /** Makes the user a member straight away (staff, and the creator). */
    private static JSONObject join(JSONObject g, JSONObject user) {
        JSONObject m = member(g, user);
        if (m == null) {
            m = newMember(g, user);
            Db.table("groupMembers").add(m);
        }
        m.put("shStatus", "2");
        return m;
    }

    /** The member rows that came from a join request; only the pending ones with pending. */
    private static List<JSONObject> requests(JSONObject g, boolean pending) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject m : Db.all("groupMembers", "groupIdx", Db.text(g, "groupIdx"))) {
            if (!Db.text(m, "reqTime").isEmpty() && (!pending || "1".equals(m.get("shStatus")))) {
                found.add(m);
            }
        }
        return found;
    }

    /** The clubs by weight (orderId, highest first), then by age. */
    private static List<JSONObject> sorted() {
        List<JSONObject> rows = new ArrayList<JSONObject>(Db.table("groups"));
        rows.sort((a, b) -> Ledger.amount(Db.text(b, "orderId")).compareTo(Ledger.amount(Db.text(a, "orderId"))));
        return rows;
    }

    static <T> List<T> page(List<T> rows, String pageNo) {
        int from = Math.min(rows.size(), (Math.max(1, Db.number(pageNo)) - 1) * PAGE);
        return rows.subList(from, Math.min(rows.size(), from + PAGE));
    }

    private static JSONObject groupItem(JSONObject g, JSONObject user) {
        JSONObject o = new JSONObject();
        for (String f : new String[] {"groupCode", "groupName", "groupIcon", "gameOption", "makeTime"}) {
            o.put(f, Db.text(g, f));
        }
        o.put("groupId", Db.text(g, "groupIdx"));
        o.put("managerId", Db.text(g, "ownerIdx"));
        JSONObject m = member(g, user);
        o.put("shStatus", staff(user) ? "2" : m == null || Db.text(m, "shStatus").isEmpty() ? "0" : Db.text(m, "shStatus"));
        return o;
    }

    private static JSONObject memberItem(JSONObject m) {
        JSONObject u = user(m);
        JSONObject o = new JSONObject();
        o.put("userId", Db.text(m, "userIdx"));
        o.put("userName", Db.text(u, "userName"));
        o.put("userIcon", Db.text(u, "userIcon"));
        o.put("userCtType", Db.text(u, "userCtType"));
        o.put("shStatus", Db.text(m, "shStatus"));
        for (String f : new String[] {"isManager", "isFinance", "isAdmin"}) {
            o.put(f, flag(m, f) ? "1" : "0");
        }
        return o;
    }

    private static JSONArray ruleItems(JSONObject g) {
        JSONArray list = new JSONArray();
        for (JSONObject rule : rules(g)) {
            JSONObject o = new JSONObject();
            for (String f : new String[] {"ruleId", "ruleName", "ruleValue", "ruleMoney"}) {
                o.put(f, Db.text(rule, f));
            }
            list.add(o);
        }
        return list;
    }

    /** A GroupTis notice to the club: mType "1" joined, "2" kicked. */
    private static void notice(JSONObject from, JSONObject g, JSONObject who, String type, String text) {
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("customizeMessageType", "GroupTis");
        attrs.put("mId", Db.text(who, "userIdx"));
        attrs.put("mName", Db.text(who, "userName"));
        attrs.put("mType", type);
        attrs.put("mContent", text);
        ImApi.push(Db.text(from, "userIdx"), Db.text(g, "groupCode"), true, text, attrs);
    }

    /**
     * A notice to the member alone, from the system sender "1": kind CaiwuShezhi (the finance role set or
     * taken back), Fenghao (banned) or UserRemove (kicked), with the club's id, the member's userCtType and
     * the text as mContent.
     */
    private static void tell(JSONObject member, JSONObject g, String kind, String text) {
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("customizeMessageType", kind);
        attrs.put("groupId", Db.text(g, "groupIdx"));
        attrs.put("userCtType", Db.text(member, "userCtType"));
        attrs.put("mContent", text);
        ImApi.push("1", Db.text(member, "userIdx"), false, text, attrs);
    }

    /** A ZxshTis notice (the audit badge) to each auditor of the club, from the system sender "1". */
    private static void askAuditors(JSONObject g, JSONObject applicant) {
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("customizeMessageType", "ZxshTis");
        attrs.put("groupCode", Db.text(g, "groupCode"));
        for (JSONObject u : new ArrayList<JSONObject>(Db.table("users"))) {
            if (canAudit(u, g)) {
                ImApi.push("1", Db.text(u, "userIdx"), false, "\"" + Db.text(applicant, "userName") + "\"申请加入群", attrs);
            }
        }
    }

    /** A number above 0, or null. */
    private static BigDecimal positive(String v) {
        BigDecimal d = Ledger.amount(v);
        return d.signum() > 0 ? d : null;
    }

    /** An error answer for a list call, which the client reads from result. */
    private static Server.Reply noList(String msg) {
        JSONObject o = new JSONObject();
        o.put("result", "-1");
        o.put("msg", msg);
        return new Server.Reply(o);
    }
}
