/*
 * Implemented by CashierActivity, whose openPayUrl dismisses the progress dialog and opens
 * WapPayActivity with the page data.
 */
package com.nordetia.jubaosdk.shell.cashier.handler;

import com.nordetia.jubaosdk.common.entity.OrderEntity;
import com.nordetia.jubaosdk.common.entity.SDKChannel;

/**
 * A screen that opens a WAP pay URL itself.
 */
public interface WapPayPage {

    void openPayUrl(String payUrl, String successUrl, OrderEntity entity, SDKChannel channel);
}
