/*
 * One implementation per channel route; CashierActivity picks one by payType and calls submitOrder
 * once.
 */
package com.nordetia.jubaosdk.shell.cashier.handler;

import com.nordetia.jubaosdk.common.entity.OrderEntity;

/**
 * Sends an order for one channel and carries on from the service's answer.
 */
public interface OrderSubmitter {

    void submitOrder(OrderEntity entity);
}
