/*
 * Drives the payment entry point end to end under Robolectric. A plain host activity calls
 * FWPay.pay, the test builds the cashier from the intent that was started, and then it pumps the
 * main looper. Pumping stops when the cashier opens a pay page or the listener records an outcome.
 * Each callback is stored as one string in heard, so the equality asserts check both the text and
 * that exactly one callback fired. setUp sets the standin.payExpiry property to 0 before starting
 * Server and calling init.
 */
package com.nordetia.jubaosdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.nordetia.jubaosdk.common.core.OnPayResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.Server;

/** FWPay.pay through the cashier to the payment stand-in, which never answers paid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FWPayTest {
    /**
     * Listener outcomes in arrival order, each as paid or failed followed by code, message and
     * payId.
     */
    private final List<String> heard = new ArrayList<>();
    private final OnPayResultListener listener = new OnPayResultListener() {
        @Override
        public void onSuccess(Integer code, String message, String payId) {
            heard.add("paid " + code + " " + message + " " + payId);
        }

        @Override
        public void onFailed(Integer code, String message, String payId) {
            heard.add("failed " + code + " " + message + " " + payId);
        }
    };
    private Activity cashier;

    @Before
    public void setUp() throws Exception {
        System.setProperty("standin.payExpiry", "0");
        Server.start();
        FWPay.init(RuntimeEnvironment.getApplication(), "test-app", true);
    }

    private static PayOrder order(String payId) {
        return new PayOrder().setAmount("50.00").setGoodsName("测试商品").setPayId(payId).setPlayerId("1");
    }

    /** Pays as the app does and runs until the cashier opens a pay page (returned) or the listener hears. */
    private ShadowActivity.IntentForResult pay(PayOrder order, int channelType) throws Exception {
        Activity app = Robolectric.setupActivity(Activity.class);
        FWPay.pay(app, order, channelType, listener);
        // The test plays the system's part by building the cashier from the intent the host
        // started for a result.
        cashier = Robolectric.buildActivity(CashierActivity.class, shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
        ShadowActivity.IntentForResult page = null;
        // Runs up to 200 rounds of a 50 ms sleep plus idle, about 10 s. It stops at the first pay
        // page or callback, and returns null when only a callback came.
        for (int i = 0; i < 200 && page == null && heard.isEmpty(); i++) {
            idle();
            page = shadowOf(cashier).getNextStartedActivityForResult();
        }
        return page;
    }

    private static void idle() throws InterruptedException {
        // The real sleep gives background replies time to arrive before the main looper runs the
        // work they posted.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidOrderReportsOneFailure() throws Exception {
        // The channel type is read from index 1 of the JSON array FWPay reports for the order.
        int wechat = new JSONArray(FWPay.getChannelType(order("t-unpaid"))).getInt(1);
        ShadowActivity.IntentForResult page = pay(order("t-unpaid"), wechat);
        assertEquals(WapPayActivity.class.getName(), page.intent.getComponent().getClassName());
        assertTrue(heard.isEmpty());
        Activity wap = Robolectric.buildActivity(WapPayActivity.class, page.intent).setup().get();
        // Waits until the pay page finishes on its own, then hands its result to the cashier as
        // the system would.
        for (int i = 0; i < 200 && !wap.isFinishing(); i++) {
            idle();
        }
        shadowOf(cashier).receiveResult(page.intent, shadowOf(wap).getResultCode(), shadowOf(wap).getResultIntent());
        assertEquals(List.of("failed 1 支付失败 t-unpaid"), heard);
    }

    @Test
    public void channelNotOfferedFails() throws Exception {
        // Channel 9 opens no pay page, so pay returns null and only the failure callback fires.
        assertNull(pay(order("t-nochannel"), 9));
        assertEquals(List.of("failed 1 未开通该支付通道 t-nochannel"), heard);
    }

    @Test
    public void failedSubmitFails() throws Exception {
        // Channel 3 shows a toast and then reports the failure without opening any page.
        assertNull(pay(order("t-submit"), 3));
        assertEquals("该支付通道暂不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("failed 1 支付失败 t-submit"), heard);
    }
}
