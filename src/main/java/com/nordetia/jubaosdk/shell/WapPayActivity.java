/*
 * Reuses AlipayCodeActivity's behaviour with its own layout; the override ignores the layout id it
 * is given.
 */
package com.nordetia.jubaosdk.shell;

import com.star.weiyoushejiao.R;

/**
 * The WAP pay page: the QR page's WebView, status polling and result, in its own layout.
 */
public class WapPayActivity extends AlipayCodeActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_wap_pay);
    }
}
