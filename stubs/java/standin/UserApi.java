/*
 * Part of the backend stand-in (see Server): accounts and sign-in, profile, passwords, referral codes,
 * the app version, notices, staff lists, and the GET pages (images, uploads, codes, help).
 * There is no SMS gateway here: User/sendSms keeps the code it sends in the "sms" table, one row per
 * phone ({phone, code}), where a test reads it (Db.find("sms", "phone", phone).get("code")), and prints
 * it on the server's console ("[standin] SMS ...") for a person following the README's start.
 * Stored files (uploads, generated code images) live in the "files" table ({path, data}, data base64),
 * served at host_url + path and through Image/showImage?f=path.
 * A user's referral code is set once (rcUserIdx, "0" for the top of the tree); until then
 * getAppLastVersion answers isSetRcCode "0".
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.simple.JSONObject;


public final class UserApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserApi() {
    }

    static void register() {
        Server.api("User/sendSms", UserApi::sendSms);
        Server.api("User/registerUser", UserApi::registerUser);
        Server.api("User/loginUser", UserApi::loginUser);
        Server.api("User/setUserInfo", UserApi::setUserInfo);
        Server.api("User/checkUserInfo", UserApi::checkUserInfo);
        Server.api("User/getUserInfoById", UserApi::getUserInfoById);
        Server.api("User/setRcCode", UserApi::setRcCode);
        Server.api("User/getRcCodeImg", r -> Server.withField(Server.ok(), "rcCodeImg", rcCodeImg(r.user())));
        Server.api("Image/uploadImage", UserApi::uploadImage);
        Server.api("App/getAppLastVersion", UserApi::getAppLastVersion);
        Server.api("Notify/getNotifyList", UserApi::getNotifyList);
        Server.api("User/getCtUserList", r -> Server.list(ctUsers(r.user(), false)));
        Server.api("User/getChattingMemberList", r -> Server.list(ctUsers(r.user(), true)));
        Server.page("/Uploads/", r -> image(file(r.path.substring(1)), 0, 0));
        Server.page("/index.php/Api/Image/showImage", r -> image(file(r.get("f")), Db.number(r.get("w")), Db.number(r.get("h"))));
        Server.page("/index.php/Api/Image/getQrcode", r -> image(codePng(r.get("text")), 0, 0));
        Server.page("/index.php/Home/My/help", UserApi::help);
        Server.page("/index.php/Home/App/download", r -> html("新版本", "<p>最新版本 " + version().get("version")
                + "</p><p>" + version().get("content") + "</p>"));
    }

    private static JSONObject sendSms(Server.Request r) {
        String phone = r.get("phone");
        if (!phone.matches("1[3-9]\\d{9}")) {
            throw Server.fail("请输入正确的手机号");
        }
        JSONObject row = Db.find("sms", "phone", phone);
        if (row == null) {
            row = new JSONObject();
            row.put("phone", phone);
            Db.table("sms").add(row);
        }
        row.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        System.out.println("[standin] SMS to " + phone + ": 验证码 " + row.get("code"));
        return Server.reply("0", "验证码发送成功");
    }

    /** Fails unless code is the last one sent to phone; the caller removes its row from "sms" once done. */
    private static JSONObject checkCode(String phone, String code) {
        JSONObject row = Db.find("sms", "phone", phone);
        if (row == null || code.isEmpty() || !code.equals(row.get("code"))) {
            throw Server.fail("验证码错误");
        }
        return row;
    }

    private static JSONObject registerUser(Server.Request r) {
        String type = r.get("type");
        String phone = r.get("phone");
        String pwd = r.get("loginPwd");
        JSONObject user = Db.find("users", "userPhone", phone);
        if (type.equals("2")) {
            throw Server.fail("第三方登录不可用：无法向该平台验证授权");
        } else if (!type.equals("0") && !type.equals("10")) {
            throw Server.fail("参数错误");
        } else if (!phone.matches("1[3-9]\\d{9}")) {
            throw Server.fail("请输入正确的手机号");
        } else if (type.equals("0") && user != null) {
            throw Server.fail("该手机号已注册");
        } else if (type.equals("10") && user == null) {
            throw Server.fail("该手机号未注册");
        }
        JSONObject sms = checkCode(phone, r.get("smsCode"));
        if (pwd.length() < 6) {
            throw Server.fail("密码不能少于6位");
        }
        Db.table("sms").remove(sms);
        if (user == null) {
            user = new JSONObject();
            String idx = Db.nextId("users", "userIdx");
            user.put("userIdx", idx);
            user.put("userPhone", phone);
            for (String f : new String[] {"payPass", "userName", "userIcon", "userDesc", "rcUserIdx"}) {
                user.put(f, "");
            }
            user.put("userSex", "1");
            user.put("userCtType", "1");
            user.put("realMoney", "0.00");
            user.put("lockMoney", "0.00");
            user.put("status", "0");
            user.put("regTime", Ledger.now());
            long code = 100000 + Long.parseLong(idx);
            while (Db.find("users", "rcCode", String.valueOf(code)) != null) {
                code++;
            }
            user.put("rcCode", String.valueOf(code));
            Db.table("users").add(user);
        }
        user.put("userPass", pwd);
        return signedIn(user);
    }

    private static JSONObject loginUser(Server.Request r) {
        String phone = r.get("phone");
        JSONObject user = phone.isEmpty() ? null : Db.find("users", "userPhone", phone);
        if (user == null) {
            throw Server.fail("该账号不存在");
        } else if (!r.get("loginPwd").equals(user.get("userPass"))) {
            throw Server.fail("密码错误");
        }
        return signedIn(user);
    }

    /** The session token stays the same across logins once issued. */
    private static JSONObject signedIn(JSONObject user) {
        if (Db.text(user, "oauthToken").isEmpty()) {
            user.put("oauthToken", UUID.randomUUID().toString().replace("-", ""));
        }
        return Server.withField(Server.ok(), "info", info(user, true));
    }

    /** A user row as UserItem reads it; the token, phone and pay-password mark only for the user himself. */
    public static JSONObject info(JSONObject user, boolean self) {
        JSONObject o = new JSONObject();
        o.put("userId", Db.text(user, "userIdx"));
        o.put("userName", Db.text(user, "userName"));
        o.put("pyName", "");
        o.put("userIcon", Db.text(user, "userIcon"));
        o.put("sex", Db.text(user, "userSex"));
        o.put("userDesc", Db.text(user, "userDesc"));
        o.put("realMoney", Ledger.money(Db.text(user, "realMoney")));
        o.put("frozenMoney", Ledger.money(Db.text(user, "lockMoney")));
        o.put("status", Db.text(user, "status"));
        o.put("rcCode", Db.text(user, "rcCode"));
        o.put("rcCount", String.valueOf(Db.all("users", "rcUserIdx", Db.text(user, "userIdx")).size()));
        o.put("userCtType", Db.text(user, "userCtType"));
        if (self) {
            o.put("oauthToken", Db.text(user, "oauthToken"));
            o.put("phone", Db.text(user, "userPhone"));
            String pay = Db.text(user, "payPass");
            o.put("payPwd", pay.isEmpty() ? "" : md5(pay));
        }
        return o;
    }

    private static JSONObject setUserInfo(Server.Request r) {
        JSONObject user = r.user();
        String content = r.get("content");
        switch (r.get("type")) {
            case "1":
                if (content.trim().isEmpty()) {
                    throw Server.fail("昵称不能为空");
                }
                user.put("userName", content.trim());
                break;
            case "2":
                if (file(content) == null) {
                    throw Server.fail("图片不存在");
                }
                user.put("userIcon", content);
                return Server.withField(Server.ok(), "userInfo", info(user, true));
            case "3":
                user.put("userSex", content.equals("1") ? "1" : "0");
                break;
            case "5":
                if (content.length() > 30) {
                    throw Server.fail("签名不能超过30个字");
                }
                user.put("userDesc", content);
                break;
            case "6":
                if (content.length() < 6) {
                    throw Server.fail("密码不能少于6位");
                }
                user.put("userPass", content);
                break;
            case "9":
                if (!r.get("phone").equals(user.get("userPhone"))) {
                    throw Server.fail("手机号与账号不符");
                }
                JSONObject sms = checkCode(r.get("phone"), r.get("smsCode"));
                payPass(user, content);
                Db.table("sms").remove(sms);
                break;
            case "7":
                payPass(user, content);
                break;
            default:
                throw Server.fail("参数错误");
        }
        return Server.ok();
    }

    private static void payPass(JSONObject user, String content) {
        if (!content.matches("\\d{6}")) {
            throw Server.fail("支付密码必须是6位数字");
        }
        user.put("payPass", content);
    }

    private static JSONObject checkUserInfo(Server.Request r) {
        JSONObject user = r.user();
        String type = r.get("type");
        String field = type.equals("7") ? "payPass" : type.equals("6") || type.equals("0") ? "userPass" : null;
        if (field == null) {
            throw Server.fail("参数错误");
        } else if (Db.text(user, field).isEmpty() || !r.get("content").equals(user.get(field))) {
            throw Server.fail("密码错误");
        }
        return Server.ok();
    }

    /** Another user's profile, with his roles in groupId; the balance only for himself or his superiors. */
    private static JSONObject getUserInfoById(Server.Request r) {
        JSONObject viewer = r.user();
        JSONObject guest = Db.find("users", "userIdx", r.get("guestId"));
        if (guest == null) {
            throw Server.fail("用户不存在");
        }
        boolean self = guest == viewer;
        JSONObject info = info(guest, self);
        JSONObject member = member(r.get("groupId"), Db.text(guest, "userIdx"));
        for (String f : new String[] {"isManager", "isFinance", "isAdmin", "gmStatus"}) {
            info.put(f, member == null || Db.text(member, f).isEmpty() ? "0" : Db.text(member, f));
        }
        info.put("userRemark", member == null ? "" : Db.text(member, "remark"));
        JSONObject mine = member(r.get("groupId"), Db.text(viewer, "userIdx"));
        boolean show = self || Db.text(viewer, "userCtType").matches("[23]")
                || mine != null && ("1".equals(mine.get("isManager")) || "1".equals(mine.get("isFinance")));
        info.put("isShowMoney", show ? "1" : "0");
        if (!show) {
            info.put("realMoney", "");
            info.put("frozenMoney", "");
        }
        return Server.withField(Server.ok(), "info", info);
    }

    private static JSONObject member(String groupIdx, String userIdx) {
        for (JSONObject m : Db.all("groupMembers", "groupIdx", groupIdx)) {
            if (userIdx.equals(Db.text(m, "userIdx"))) {
                return m;
            }
        }
        return null;
    }

    private static JSONObject setRcCode(Server.Request r) {
        JSONObject user = r.user();
        JSONObject referrer = Db.find("users", "rcCode", r.get("rcCode").trim());
        if (!Db.text(user, "rcUserIdx").isEmpty()) {
            throw Server.fail("已经填写过推荐码");
        } else if (referrer == null) {
            throw Server.fail("推荐码不存在");
        } else if (referrer == user) {
            throw Server.fail("不能填写自己的推荐码");
        }
        user.put("rcUserIdx", referrer.get("userIdx"));
        return Server.reply("0", "推荐码设置成功");
    }

    /** The user's referral image: a code picture of his referral code, made once and stored. */
    private static String rcCodeImg(JSONObject user) throws Exception {
        String path = "Uploads/rc/" + Db.text(user, "rcCode") + ".png";
        if (file(path) == null) {
            storeFile(path, codePng(Db.text(user, "rcCode")));
        }
        return path;
    }

    private static JSONObject uploadImage(Server.Request r) {
        JSONObject user = r.user();
        byte[] data = r.files.get("uploadImage");
        if (data == null || data.length == 0) {
            throw Server.fail("请选择图片");
        }
        String path = "Uploads/avatar/" + Db.text(user, "userIdx") + "_" + System.currentTimeMillis() + ".jpg";
        storeFile(path, data);
        return Server.withField(Server.ok(), "info", path);
    }

    /** The one row of the "version" table (stubs/data/version.json): the latest release. */
    private static JSONObject version() {
        return Db.table("version").get(0);
    }

    private static JSONObject getAppLastVersion(Server.Request r) throws Exception {
        JSONObject user = r.user();
        JSONObject v = version();
        JSONObject info = new JSONObject();
        for (String f : new String[] {"version", "appUrl", "content", "downloadUrl"}) {
            info.put(f, Db.text(v, f));
        }
        info.put("isUpdate", newer(Db.text(v, "version"), r.get("version")) ? "1" : "0");
        info.put("isSetRcCode", Db.text(user, "rcUserIdx").isEmpty() ? "0" : "1");
        info.put("rcCodeImg", rcCodeImg(user));
        info.put("userCtType", Db.text(user, "userCtType"));
        return Server.withField(Server.ok(), "info", info);
    }

    /** Whether dotted version a is above b ("1.10" > "1.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Db.number(x[i]) : 0, i < y.length ? Db.number(y[i]) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    /** The official notices ("notifies" table), newest first, 20 a page. */
    private static JSONObject getNotifyList(Server.Request r) {
        r.user();
        List<JSONObject> rows = new ArrayList<JSONObject>(Db.table("notifies"));
        rows.sort((a, b) -> Db.text(b, "regTime").compareTo(Db.text(a, "regTime")));
        int from = Math.min(rows.size(), (Math.max(1, Db.number(r.get("pageNum"))) - 1) * 20);
        return Server.list(rows.subList(from, Math.min(rows.size(), from + 20)));
    }

    /**
     * The staff (general agents and service staff) other than the user; with peers, also everyone he has
     * a private chat with (messages table), so that staff see the players who wrote to them.
     */
    private static List<JSONObject> ctUsers(JSONObject me, boolean peers) {
        Map<String, JSONObject> found = new LinkedHashMap<String, JSONObject>();
        for (JSONObject u : Db.table("users")) {
            if (Db.text(u, "userCtType").matches("[23]")) {
                found.put(Db.text(u, "userIdx"), u);
            }
        }
        for (JSONObject m : peers ? Db.all("messages", "chatType", "Chat") : new ArrayList<JSONObject>()) {
            String peer = me.get("userIdx").equals(m.get("from")) ? Db.text(m, "to")
                    : me.get("userIdx").equals(m.get("to")) ? Db.text(m, "from") : "";
            JSONObject u = Db.find("users", "userIdx", peer);
            if (u != null) {
                found.put(peer, u);
            }
        }
        found.remove(Db.text(me, "userIdx"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject u : found.values()) {
            JSONObject o = new JSONObject();
            o.put("userId", Db.text(u, "userIdx"));
            o.put("userCtType", Db.text(u, "userCtType"));
            o.put("userCtTypeName", Db.text(u, "userCtType").equals("2") ? "总代" : Db.text(u, "userCtType").equals("3") ? "客服" : "玩家");
            o.put("userName", Db.text(u, "userName"));
            o.put("userIcon", Db.text(u, "userIcon"));
            rows.add(o);
        }
        return rows;
    }

    private static Server.Response help(Server.Request r) {
        if (r.get("idx").equals("1")) {
            StringBuilder staff = new StringBuilder("<p>在首页点「在线客服」即可与客服聊天。</p><ul>");
            for (JSONObject u : Db.table("users")) {
                if (Db.text(u, "userCtType").equals("3")) {
                    staff.append("<li>").append(Db.text(u, "userName")).append("（账号 ").append(Db.text(u, "userIdx")).append("）</li>");
                }
            }
            return html("联系客服", staff + "</ul>");
        }
        return html("说明", "<p>进群后由群内成员发红包、抢红包，积分记入钱包。</p><ul>"
                + "<li>扫雷：领到的金额尾数等于雷数时，按倍数赔付发包人。</li>"
                + "<li>接龙：抢到最小金额的人由系统自动发下一个红包。</li>"
                + "<li>福利：普通红包，拼手气或平均分。</li>"
                + "<li>牛牛：按金额小数点后的数字比大小，与庄家结算台面。</li></ul>"
                + "<p>未领取的红包到期后退回发包人。</p>");
    }

    private static Server.Response html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        return new Server.Response("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps a file at a web-root path (e.g. "Uploads/x.png"), replacing one there. */
    public static void storeFile(String path, byte[] data) {
        JSONObject row = Db.find("files", "path", path);
        if (row == null) {
            row = new JSONObject();
            row.put("path", path);
            Db.table("files").add(row);
        }
        row.put("data", Base64.getEncoder().encodeToString(data));
    }

    /** The stored file at the path, or null. */
    public static byte[] file(String path) {
        JSONObject row = Db.find("files", "path", path);
        return row == null ? null : Base64.getDecoder().decode(Db.text(row, "data"));
    }

    /** Image bytes as a page, scaled to w x h when both are given; a missing file answers a text page. */
    private static Server.Response image(byte[] data, int w, int h) throws IOException {
        if (data == null) {
            return new Server.Response("text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        BufferedImage src = w > 0 && h > 0 ? ImageIO.read(new ByteArrayInputStream(data)) : null;
        if (src != null) {
            BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    dst.setRGB(x, y, src.getRGB(x * src.getWidth() / w, y * src.getHeight() / h));
                }
            }
            data = png(dst);
        }
        boolean png = data.length > 1 && data[1] == 'P';
        return new Server.Response(png ? "image/png" : "image/jpeg", data);
    }

    /** The text's QR code (UTF-8), each module a square of 8 pixels, in a white border. */
    static byte[] codePng(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int cell = 8;
        int px = matrix.getWidth() * cell;
        BufferedImage img = new BufferedImage(px, px, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < px; y++) {
            for (int x = 0; x < px; x++) {
                img.setRGB(x, y, matrix.get(x / cell, y / cell) ? 0x000000 : 0xFFFFFF);
            }
        }
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
