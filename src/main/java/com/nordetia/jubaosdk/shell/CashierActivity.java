/*
 * Turns an OrderEntity into a placed order. onCreate posts it to the newApiPay endpoint with a
 * main-thread callback, openChannel picks the route from the payType of the reply's channel, and
 * the pay pages report back through onActivityResult. Every path ends in finish, which dismisses
 * the progress dialog and sends a default failure. PayResultSender passes on only its first
 * result, so any result sent before finish wins and the default is dropped.
 */
package com.nordetia.jubaosdk.shell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nordetia.jubaosdk.common.core.Dispatcher;
import com.nordetia.jubaosdk.common.entity.OrderEntity;
import com.nordetia.jubaosdk.common.entity.SDKChannel;
import com.nordetia.jubaosdk.common.http.JSONApi;
import com.nordetia.jubaosdk.common.http.JSONCall;
import com.nordetia.jubaosdk.common.util.DialogUtil;
import com.nordetia.jubaosdk.shell.cashier.PayResultSender;
import com.nordetia.jubaosdk.shell.cashier.api.ApiUrls;
import com.nordetia.jubaosdk.shell.cashier.entity.NewApiPayBean;
import com.nordetia.jubaosdk.shell.cashier.entity.NewApiPayResult;
import com.nordetia.jubaosdk.shell.cashier.entity.Result;
import com.nordetia.jubaosdk.shell.cashier.handler.OrderSubmitter;
import com.nordetia.jubaosdk.shell.cashier.handler.TonglianPayHandler;
import com.nordetia.jubaosdk.shell.cashier.handler.WapPayHandler;
import com.nordetia.jubaosdk.shell.cashier.handler.WapPayPage;
import com.nordetia.jubaosdk.shell.cashier.util.ActivityLauncher;
import com.star.weiyoushejiao.R;

/**
 * The cashier: places the order with the payment service, hands it to the route of the channel the
 * service names (payType), and reports the outcome to the pay listener once. Whatever closes it without
 * a result reports a failure.
 */
public class CashierActivity extends Activity implements WapPayPage {

    /**
     * payType values as the service sends them; each case in openChannel handles one.
     */
    private static final int PAY_CODE_PAGE = 1;
    private static final int PAY_WAP = 2;
    private static final int PAY_TONGLIAN = 3;
    private static final int PAY_ZWX = 4;

    private OrderEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_api);
        // Put there by FWPay.pay; the screen depends on it being present.
        entity = (OrderEntity) getIntent().getSerializableExtra("payparam");
        // Shown until a route takes over or the activity finishes.
        DialogUtil.showProgress(this, "正在创建订单…");
        NewApiPayBean bean = new NewApiPayBean();
        bean.setAppId(entity.getAppId());
        bean.setPayId(entity.getPayId());
        bean.setAmount(entity.getAmount());
        bean.setGoodsName(entity.getGoodsName());
        bean.setPlayerId(entity.getPlayerId());
        bean.setChannelType(entity.getChannelType());
        // The package name travels only in this request, not in OrderEntity.
        bean.setPackageName(getPackageName());
        JSONCall<NewApiPayResult> call = JSONApi.newPostHttpCall(new Dispatcher(), ApiUrls.buildUrl("sdk.jubaopay.com/api/newApiPay.htm"), bean);
        // The callbacks below touch the activity and its dialog, so they run on the main thread.
        call.setCallbackOnUi(true);
        call.enqueue(new JSONCall.JSONCallback<NewApiPayResult>() {

            @Override
            public Class<NewApiPayResult> responseClassType() {
                return NewApiPayResult.class;
            }

            @Override
            public void onSuccess(NewApiPayResult reply) {
                openChannel(reply.getResult(), reply.getChannel());
            }

            @Override
            public void onFailed(Throwable e) {
                // Sent before finish so the listener gets this code and message rather than
                // finish's default failure.
                PayResultSender.deliver(-1, "网络错误");
                finish();
            }
        });
    }

    private void openChannel(Result result, SDKChannel channel) {
        // A missing part, or a result code other than success, ends the payment with the result's
        // own code and message, or with -1 and a generic message when there is no result.
        if (result == null || channel == null || !ApiUrls.RESULT.SUCCESS.equals(result.getCode())) {
            PayResultSender.deliver(result == null ? -1 : result.getCode(), result == null ? "支付失败" : result.getMessage());
            finish();
            return;
        }
        OrderSubmitter submitter;
        switch (channel.getPayType()) {
            // The code page opens at once and no submitter runs; this activity stays open for the
            // page's result.
            case PAY_CODE_PAGE:
                DialogUtil.dismissProgress();
                ActivityLauncher.startWithParams(this, AlipayCodeActivity.class, result.getPayurl(), channel.getSuccessUrl(), entity, channel);
                return;
            case PAY_WAP:
                submitter = new WapPayHandler(this, channel);
                break;
            case PAY_TONGLIAN:
                submitter = new TonglianPayHandler(this, channel);
                break;
            case PAY_ZWX:
                // Fully qualified because it shares its simple name with the imported
                // OrderSubmitter interface.
                submitter = new com.nordetia.jubaosdk.order.submit.zwx.OrderSubmitter(this, channel);
                break;
            default:
                PayResultSender.deliver(-1, "不支持的支付方式");
                finish();
                return;
        }
        // Each handler receives this activity, which is a WapPayPage, so a route can reach
        // openPayUrl.
        submitter.submitOrder(entity);
    }

    @Override
    public void openPayUrl(String payUrl, String successUrl, OrderEntity entity, SDKChannel channel) {
        // The dialog goes before the pay page opens over it.
        DialogUtil.dismissProgress();
        ActivityLauncher.startWithParams(this, WapPayActivity.class, payUrl, successUrl, entity, channel);
    }

    /** A pay page's result: 0x1f6a carries its code (as a string) and message; anything else is a cancel. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including RESULT_CANCELED when the page is backed out of, reports
        // code 3.
        if (resultCode == 0x1f6a) {
            PayResultSender.deliver(Integer.parseInt(data.getStringExtra("code")), data.getStringExtra("message"));
        } else {
            PayResultSender.deliver(3, "支付已取消");
        }
        finish();
    }

    @Override
    public void finish() {
        DialogUtil.dismissProgress();
        // Does nothing for the listener when a result has already gone out; Back reaches this too,
        // since Activity's default back handling calls finish.
        PayResultSender.deliver(1, "支付失败");
        super.finish();
    }
}
