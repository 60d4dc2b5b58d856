/*
 * Submits an order to the payment server and keeps the returned prepay id for later use, then
 * closes the hosting activity. submitOrder writes the channel's pay channel onto the order and
 * posts it as JSON through this instance's dispatcher. It asks for its callback on the UI side,
 * where every outcome ends the same way: the progress dialog is dismissed and the activity
 * finishes. Only a success code writes the shared PrepayStore.prepayId; an error code shows the
 * server's message, and a network failure shows a fixed network-error toast.
 */
package com.nordetia.jubaosdk.order.submit.zwx;

import android.app.Activity;
import android.widget.Toast;

import com.nordetia.jubaosdk.common.core.Dispatcher;
import com.nordetia.jubaosdk.common.entity.OrderEntity;
import com.nordetia.jubaosdk.common.entity.SDKChannel;
import com.nordetia.jubaosdk.common.http.JSONApi;
import com.nordetia.jubaosdk.common.http.JSONCall;
import com.nordetia.jubaosdk.common.util.DialogUtil;
import com.nordetia.jubaosdk.common.util.ToastUtil;
import com.nordetia.jubaosdk.shell.cashier.api.ApiUrls;
import com.nordetia.jubaosdk.shell.cashier.config.PrepayStore;
import com.nordetia.jubaosdk.shell.cashier.entity.ZwxWxPaySubmitResult;

public class OrderSubmitter implements com.nordetia.jubaosdk.shell.cashier.handler.OrderSubmitter {


    private Dispatcher dispatcher = new Dispatcher();
    private Activity activity;
    private SDKChannel channel;


    public OrderSubmitter(Activity activity, SDKChannel channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void submitOrder(OrderEntity param) {

        // The order is changed in place, so the caller's entity keeps this channel's pay channel
        // after the call.
        param.setPayMethodChannel(channel.getPayChannel());
        JSONCall call = JSONApi.newPostHttpCall(dispatcher, ApiUrls.buildUrl("sdk.jubaopay.com/api/submitOrder.htm"), param);
        call.setCallbackOnUi(true);
        call.enqueue(new JSONCall.JSONCallback() {

            private void handleResult(ZwxWxPaySubmitResult result) {
                DialogUtil.dismissProgress();
                // The comparison is made on the constant, so a null result code falls to the error
                // branch instead of throwing.
                if (ApiUrls.RESULT.SUCCESS.equals(result.getCode())) {
                    PrepayStore.prepayId = result.getPrepay_id();
                    activity.finish();
                } else {
                    Toast.makeText(activity,result.getMessage(), Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            }

            @Override
            public void onSuccess(Object o) {
                // responseClassType names ZwxWxPaySubmitResult, which is the type this cast
                // expects the parsed body to be.
                handleResult((ZwxWxPaySubmitResult) o);
            }

            @Override
            public void onFailed(Throwable e) {
                DialogUtil.dismissProgress();
                ToastUtil.showToast(activity, "网络错误", android.widget.Toast.LENGTH_SHORT);
                activity.finish();
            }

            @Override
            public Class<ZwxWxPaySubmitResult> responseClassType() {
                return ZwxWxPaySubmitResult.class;
            }

        });
    }
}
