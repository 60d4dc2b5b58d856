/*
 * Stand-in for the payment service (the payment SDK's service at sdk.jubaopay.com and sdk.paygate.example,
 * which stubs/hosts points at this server as it does the backend's names; told apart by path): the channel
 * list, orders, their submit and their status. Nothing can be paid here: an order's status answers
 * "waiting" (code 2) until it expires after -Dstandin.payExpiry seconds (default 300), then "closed
 * unpaid" (code 8), and nothing here marks one paid.
 * Requests are form posts, replies JSON.
 */
package standin;

import java.nio.charset.StandardCharsets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class PayApi {
    /** The channels offered: channelType, the cashier's route for it (payType), channel name. */
    private static final String[][] CHANNELS = {
        {"1", "1", "alipay_qr"}, {"2", "2", "wechat_wap"}, {"3", "3", "tonglian"}, {"4", "4", "zwx_wechat"}};
    private static final String BASE = "http://" + Server.HOST;

    private PayApi() {
    }

    static void register() {
        Server.page("/api/getChannelType.htm", PayApi::channelTypes);
        Server.page("/api/newApiPay.htm", PayApi::newApiPay);
        Server.page("/api/submitOrder.htm", PayApi::submitOrder);
        Server.page("/api/queryOrder.htm", PayApi::queryOrder);
        Server.page("/pay/page", r -> new Server.Response("text/html; charset=utf-8",
                "<html><body><p>支付服务替身：此处无法付款。</p></body></html>".getBytes(StandardCharsets.UTF_8)));
    }

    @SuppressWarnings("unchecked")
    private static Server.Response channelTypes(Server.Request r) {
        JSONArray types = new JSONArray();
        for (String[] channel : CHANNELS) {
            types.add(Long.valueOf(channel[0]));
        }
        JSONObject reply = code(0, "ok");
        reply.put("channelTypes", types);
        return json(reply);
    }

    /** Places (or places again) the order and answers its channel; code 0 means accepted, not paid. */
    @SuppressWarnings("unchecked")
    private static Server.Response newApiPay(Server.Request r) throws Exception {
        String[] channel = null;
        for (String[] c : CHANNELS) {
            channel = c[0].equals(r.get("channelType")) ? c : channel;
        }
        JSONObject reply = new JSONObject();
        if (channel == null) {
            reply.put("result", code(1, "未开通该支付通道"));
            return json(reply);
        }
        JSONObject order = Db.find("payOrders", "payId", r.get("payId"));
        if (order == null) {
            order = new JSONObject();
            Db.table("payOrders").add(order);
        }
        for (String field : new String[] {"payId", "appId", "amount", "goodsName", "playerId", "channelType"}) {
            order.put(field, r.get(field));
        }
        order.put("created", String.valueOf(System.currentTimeMillis()));
        Db.save();
        JSONObject result = code(0, "ok");
        result.put("payurl", BASE + "/pay/page?payid=" + r.get("payId"));
        result.put("prepay_id", "");
        result.put("prepay_url", "");
        JSONObject sdkChannel = new JSONObject();
        sdkChannel.put("payType", Long.valueOf(channel[1]));
        sdkChannel.put("payChannel", channel[2]);
        sdkChannel.put("channelType", Long.valueOf(channel[0]));
        sdkChannel.put("successUrl", BASE + "/pay/return");
        sdkChannel.put("hideWebView", 0L);
        reply.put("result", result);
        reply.put("channel", sdkChannel);
        return json(reply);
    }

    /** Only the WAP channel has a pay page to hand out; the others need native plugins that are not here. */
    @SuppressWarnings("unchecked")
    private static Server.Response submitOrder(Server.Request r) {
        if (order(r.get("appId"), r.get("payId")) == null) {
            return json(code(1, "订单不存在"));
        }
        if (!"wechat_wap".equals(r.get("payMethodChannel"))) {
            return json(code(1, "该支付通道暂不可用"));
        }
        JSONObject reply = code(0, "ok");
        reply.put("payurl", BASE + "/pay/page?payid=" + r.get("payId"));
        return json(reply);
    }

    private static Server.Response queryOrder(Server.Request r) {
        JSONObject order = order(r.get("appid"), r.get("payid"));
        if (order == null) {
            return json(code(8, "订单不存在"));
        }
        long age = System.currentTimeMillis() - Long.parseLong((String) order.get("created"));
        return json(age >= Long.getLong("standin.payExpiry", 300) * 1000
                ? code(8, "订单未支付，已关闭") : code(2, "等待支付"));
    }

    private static JSONObject order(String appId, String payId) {
        JSONObject order = Db.find("payOrders", "payId", payId);
        return order != null && appId.equals(order.get("appId")) ? order : null;
    }

    @SuppressWarnings("unchecked")
    private static JSONObject code(int code, String message) {
        JSONObject o = new JSONObject();
        o.put("code", Long.valueOf(code));
        o.put("message", message);
        return o;
    }

    private static Server.Response json(JSONObject reply) {
        return new Server.Response("application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
