/*
 * Submits an order for the Tonglian channel and closes the calling activity once the reply is
 * handled. submitOrder stamps the channel's pay method on the order, posts it and expects a
 * TonglianSDKPayResult. On a success code the pay data go to PayResultSender; on a failed code or
 * a network failure a toast is shown. Every path dismisses the progress dialog and then calls
 * finish.
 */
package com.nordetia.jubaosdk.shell.cashier.handler;

import android.app.Activity;
import android.widget.Toast;

import com.nordetia.jubaosdk.common.core.Dispatcher;
import com.nordetia.jubaosdk.common.entity.OrderEntity;
import com.nordetia.jubaosdk.common.entity.SDKChannel;
import com.nordetia.jubaosdk.common.http.JSONApi;
import com.nordetia.jubaosdk.common.http.JSONCall;
import com.nordetia.jubaosdk.common.util.DialogUtil;
import com.nordetia.jubaosdk.common.util.ToastUtil;
import com.nordetia.jubaosdk.shell.cashier.PayResultSender;
import com.nordetia.jubaosdk.shell.cashier.api.ApiUrls;
import com.nordetia.jubaosdk.shell.cashier.entity.TonglianSDKPayResult;

public class TonglianPayHandler implements OrderSubmitter {

	private Activity mActivity;
	private SDKChannel mChannel;

	/**
	 * Each handler creates its own Dispatcher and hands it to every call it builds.
	 */
	private Dispatcher dispatcher;

	public TonglianPayHandler(Activity activity , SDKChannel channel) {
		dispatcher = new Dispatcher();
		this.mActivity = activity;
		this.mChannel = channel;
	}

	@Override
	public void submitOrder(OrderEntity entity) {
		// Changes the caller's entity, so the posted body carries this channel's pay method.
		entity.setPayMethodChannel(mChannel.getPayChannel());

		JSONCall call = JSONApi.newPostHttpCall(dispatcher, ApiUrls.buildUrl("sdk.paygate.example/api/submitOrder.htm"), entity);
		call.setCallbackOnUi(true);
		call.enqueue(new JSONCall.JSONCallback<TonglianSDKPayResult>() {

			@Override
			public Class<TonglianSDKPayResult> responseClassType() {
				return TonglianSDKPayResult.class;
			}

			@Override
			public void onSuccess(TonglianSDKPayResult result) {
				onPayResult(result);
			}

			@Override
			public void onFailed(Throwable e) {
				DialogUtil.dismissProgress();

				ToastUtil.showToast(mActivity, "网络错误", Toast.LENGTH_SHORT);
				mActivity.finish();
			}

			private void onPayResult(TonglianSDKPayResult result) {
				DialogUtil.dismissProgress();

				if (ApiUrls.RESULT.SUCCESS.equals(result.getCode())){

					TonglianSDKPayResult.PayDataBean data = result.getPayData();

					// Sends the PayDataBean as JSON text with the fixed status "00", and does so
					// before finish, so the result goes out while the activity is still open.
					PayResultSender.send(mActivity, mActivity, data.toString(), "00");

					mActivity.finish();
				} else {
					Toast.makeText(mActivity,result.getMessage(),Toast.LENGTH_SHORT).show();
					mActivity.finish();
				}
			}
		});
	}

}
