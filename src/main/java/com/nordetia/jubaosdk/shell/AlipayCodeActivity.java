/*
 * Shows a payment page in a WebView and, while the screen is in the foreground, polls the server
 * for the order's status until it settles, then returns a code and message to the caller. onCreate
 * reads the pay URL, success URL and order from the intent, and ends with a failure result if any
 * of them is missing. It also builds queryParam from the order's pay id and app id. onResume
 * starts a retrying query and onPause cancels it, so polling stops while an app opened from the
 * page is in front. Codes 0, 1 and 7 end as success, 8 as failure, and running out of attempts as
 * a timeout.
 */
package com.nordetia.jubaosdk.shell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordetia.jubaosdk.common.core.Dispatcher;
import com.nordetia.jubaosdk.common.entity.OrderEntity;
import com.nordetia.jubaosdk.common.http.JSONApi;
import com.nordetia.jubaosdk.common.http.JSONRetryCall;
import com.nordetia.jubaosdk.common.util.CommonUtils;
import com.nordetia.jubaosdk.shell.cashier.api.ApiUrls;
import com.nordetia.jubaosdk.shell.cashier.entity.QueryOrderParam;
import com.nordetia.jubaosdk.shell.cashier.entity.QueryOrderRet;
import com.star.weiyoushejiao.R;

public class AlipayCodeActivity extends Activity {

    private WebView webView;
    private String payUrl;
    private String successUrl;
    private OrderEntity orderParam;
    private JSONRetryCall<QueryOrderRet> queryCall;
    private QueryOrderParam queryParam;

    private void initWebView(){
        webView = (WebView) findViewById(R.id.pay_webview);
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setAllowFileAccess(false);
        s.setBuiltInZoomControls(true);

        s.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        s.setDatabaseEnabled(true);
        s.setDomStorageEnabled(true);
        s.setGeolocationEnabled(true);
    }

    /**
     * Result codes are 0 for success, 1 for failure and 2 for timeout, sent as a string extra
     * beside the message. Because the intent goes through setResult, it reaches whichever activity
     * started this one for a result.
     */
    private void finishWithResult(int code, String message){
        Intent intent = new Intent(AlipayCodeActivity.this, CashierActivity.class);
        intent.putExtra("code",code+"");
        intent.putExtra("message", message);
        setResult(0x1f6a, intent);
        finish();
    }

    private void loadPayPage(){
        payUrl = getIntent().getStringExtra("payurl");
        successUrl = getIntent().getStringExtra("successurl");
        orderParam = (OrderEntity)getIntent().getSerializableExtra("payparam");
        // Any missing extra ends the screen with a failure result before a page loads or a query
        // parameter is built.
        if(CommonUtils.isEmpty(payUrl) || CommonUtils.isEmpty(successUrl) || orderParam==null ){
            failAndFinish();
            return;
        }
        if(CommonUtils.isEmpty(orderParam.getAppId()) || CommonUtils.isEmpty(orderParam.getPayId())){
            failAndFinish();
            return;
        }

        queryParam = new QueryOrderParam();
        queryParam.setPayId(orderParam.getPayId());
        queryParam.setAppId(orderParam.getAppId());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links that start an app are handed to the system as an intent. Errors in parsing
                // or launching are ignored, so the page stays where it is.
                if (isAppStartUrl(url)) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and adding the browsable category make the URI
                        // pick its target by action and data only, so it cannot name an explicit
                        // activity.
                        intent.setComponent(null);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                } else {
                    // Other URLs load in this same WebView, and returning true stops the system
                    // from also opening them elsewhere.
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.loadUrl(payUrl);
    }

    private void startQuery(){
        queryCall = JSONApi.retryPostHttpCall(new Dispatcher(), ApiUrls.buildUrl("sdk.jubaopay.com/api/queryOrder.htm"), queryParam);
        queryCall.enqueue(new JSONRetryCall.JSONRetryCallback() {

            // With 600 ms between tries, 1000 attempts cap polling at about 1000 × 600 ms =
            // 600,000 ms, or ten minutes of waiting.
            private int maxAttempts = 1000;
            private int attempts = 0;

            @Override
            protected int retryCount() {
                return maxAttempts;
            }

            @Override
            protected int retryWaitMS() {
                return 600;
            }

            @Override
            protected boolean retryCallWhen(Object result) {
                return shouldRetry((QueryOrderRet) result);
            }

            private boolean shouldRetry(QueryOrderRet result) {
                // The counter rises on every check. Retrying stops on a settled code (0, 1, 7 or
                // 8) or once the count reaches maxAttempts, and handleResult compares the same
                // counter to tell a timeout apart.
                attempts++;
                return result.getCode() != 0 &&
                        result.getCode() != 1  &&
                        result.getCode() != 7 &&
                        result.getCode() != 8 &&
                        attempts != maxAttempts;
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((QueryOrderRet)object);
            }

            private void handleResult(QueryOrderRet result){
                if(result.getCode() == 0 ||
                        result.getCode() == 1 ||
                        result.getCode() == 7
                        ){
                    finishWithResult(0,"支付成功");
                } else if(result.getCode() == 8){
                    finishWithResult(1, "支付失败");
                } else if(attempts == maxAttempts){
                    finishWithResult(2, "支付超时");
                }
            }

            @Override
            public void onFailed(Throwable e) {

            }

            @Override
            public Class<QueryOrderRet> responseClassType() {
                return QueryOrderRet.class;
            }
        });
    }

    private void failAndFinish(){
        finishWithResult(1, "支付失败");
    }

    public boolean isAppStartUrl(String url) {
        // The match is a substring test anywhere in the URL, not just in its scheme or path.
        return url.contains("platformapi/startapp");
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history, so the user returns to earlier payment pages
        // before leaving the screen.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_code);
        initWebView();
        loadPayPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        queryCall.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new call and callback are built on each resume, so the attempt counter starts again at
        // zero every time.
        startQuery();
    }

}
