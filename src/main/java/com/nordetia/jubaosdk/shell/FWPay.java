/*
 * Public entry of the payment SDK. init stores the app id in a static field and sets JSONApi debug
 * logging. getChannelType posts a blocking query on the caller's thread. pay registers the
 * listener with PayResultSender, checks the order and starts CashierActivity, which carries the
 * payment from there. init must run first, or pay reports incomplete order data.
 */
package com.nordetia.jubaosdk.shell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nordetia.jubaosdk.common.core.OnPayResultListener;
import com.nordetia.jubaosdk.common.entity.OrderEntity;
import com.nordetia.jubaosdk.common.http.JSONApi;
import com.nordetia.jubaosdk.common.util.CommonUtils;
import com.nordetia.jubaosdk.shell.cashier.PayResultSender;
import com.nordetia.jubaosdk.shell.cashier.api.ApiUrls;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry: set up once with the app id, then asks for the channels and pays orders.
 */
public class FWPay {

    /**
     * Null until init, and pay treats that as missing order data.
     */
    private static String appId;

    /** Keeps the app id every order carries; debug logs each call to the payment service. */
    public static void init(Context context, String id, boolean debug) {
        appId = id;
        JSONApi.setDebug(debug);
    }

    /** Blocking. The channel types the service offers for this order as JSON array text, "[]" for none. */
    public static String getChannelType(PayOrder order) throws IOException, JSONException {
        // Channel type 0 is sent, as no channel has been chosen yet.
        JSONObject reply = new JSONObject(JSONApi.post(ApiUrls.buildUrl("sdk.jubaopay.com/api/getChannelType.htm"), entity(order, 0)));
        // SUCCESS is an Integer, so equals compares it with the boxed code; a missing code reads
        // as -1 and fails. Any other code, or a missing array, yields "[]".
        JSONArray types = ApiUrls.RESULT.SUCCESS.equals(reply.optInt("code", -1)) ? reply.optJSONArray("channelTypes") : null;
        return types == null ? "[]" : types.toString();
    }

    /** Opens the cashier for the order on that channel; the listener hears the outcome once. */
    public static void pay(Activity activity, PayOrder order, int channelType, OnPayResultListener listener) {
        // Registered before the checks so a rejected order still reaches the listener.
        PayResultSender.start(listener, order.getPayId());
        if (CommonUtils.isEmpty(appId) || CommonUtils.isEmpty(order.getPayId())
                || CommonUtils.isEmpty(order.getAmount())) {
            PayResultSender.deliver(-1, "订单信息不完整");
            return;
        }
        activity.startActivity(new Intent(activity, CashierActivity.class).putExtra("payparam", entity(order, channelType)));
    }

    private static OrderEntity entity(PayOrder order, int channelType) {
        return new OrderEntity(appId, order.getPayId(), order.getAmount(), order.getGoodsName(), order.getPlayerId(), channelType);
    }
}
