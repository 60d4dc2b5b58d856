/*
 * Submits an order for a WAP pay channel and sends the returned pay URL to a web page. The order
 * gets the channel's pay method and is posted. The WapPayBean reply then either opens the URL in
 * the current activity or starts WapPayActivity. On a failed code or a network failure a toast is
 * shown and the activity finishes.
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
import com.nordetia.jubaosdk.shell.WapPayActivity;
import com.nordetia.jubaosdk.shell.cashier.api.ApiUrls;
import com.nordetia.jubaosdk.shell.cashier.util.ActivityLauncher;
import com.nordetia.jubaosdk.shell.cashier.entity.WapPayBean;

public class WapPayHandler implements OrderSubmitter {

	private Activity mActivity;
	private SDKChannel mChannel;

	private Dispatcher dispatcher;

	public WapPayHandler(Activity activity, SDKChannel channel) {
		dispatcher = new Dispatcher();
		this.mActivity = activity;
		this.mChannel = channel;
	}

	@Override
	public void submitOrder(final OrderEntity entity) {
		entity.setPayMethodChannel(mChannel.getPayChannel());
		JSONCall call = JSONApi.newPostHttpCall(dispatcher, ApiUrls.buildUrl("sdk.paygate.example/api/submitOrder.htm"), entity);
		call.setCallbackOnUi(true);
		call.enqueue(new JSONCall.JSONCallback<WapPayBean>() {

			@Override
			public Class<WapPayBean> responseClassType() {
				return WapPayBean.class;
			}

			@Override
			public void onSuccess(WapPayBean bean) {
				onPayResult(bean);
			}

			@Override
			public void onFailed(Throwable e) {
				DialogUtil.dismissProgress();

				ToastUtil.showToast(mActivity, "网络错误", Toast.LENGTH_SHORT);

				mActivity.finish();
			}

			private void onPayResult(WapPayBean bean) {
				if (ApiUrls.RESULT.SUCCESS.equals(bean.getCode())) {
					// When hideWebView is 1, the current activity loads the URL itself and stays
					// open. Any other value starts WapPayActivity for a result.
					if (1 == mChannel.getHideWebView()) {
						// The cast is guarded, so openPayUrl runs only when the activity
						// implements WapPayPage; it gets the same URL, success URL, order and
						// channel that the launched activity would receive.
						if (mActivity instanceof WapPayPage) {
							((WapPayPage) mActivity).openPayUrl(bean.getPayurl(), mChannel.getSuccessUrl(), entity, mChannel);
						}
					} else {
						// The progress dialog is closed before the new page starts, and mActivity
						// stays open to receive its result.
						DialogUtil.dismissProgress();
						// The page reports back to this one under request code 8041, see ActivityLauncher.
						ActivityLauncher.startWithParams(mActivity, WapPayActivity.class, bean.getPayurl(), mChannel.getSuccessUrl(), entity, mChannel);
					}
				} else {
					// A non-success code ends the flow: the server's message is shown and the
					// activity closes.
					DialogUtil.dismissProgress();
					Toast.makeText(mActivity, bean.getMessage(), Toast.LENGTH_SHORT).show();
					mActivity.finish();
				}
			}
		});
	}

}
