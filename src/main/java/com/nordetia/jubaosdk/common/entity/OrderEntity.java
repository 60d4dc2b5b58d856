/*
 * Carries the order from FWPay to CashierActivity as a Serializable intent extra.
 * SimpleJson.toJson turns it into a submit body whose keys are the NickName values. Every field is
 * fixed at construction except payMethodChannel, which has only a setter.
 */
package com.nordetia.jubaosdk.common.entity;

import com.nordetia.bluearty.simplejson.annotation.NickName;

import java.io.Serializable;

/**
 * An order on its way through the cashier, and the body of its submit calls.
 */
public class OrderEntity implements Serializable {

    /**
     * Each NickName matches its field name, so renaming a field keeps the key that goes over the
     * wire.
     */
    @NickName("appId")
    private String appId;
    @NickName("payId")
    private String payId;
    @NickName("amount")
    private String amount;
    @NickName("goodsName")
    private String goodsName;
    @NickName("playerId")
    private String playerId;
    @NickName("channelType")
    private int channelType;
    @NickName("payMethodChannel")
    private String payMethodChannel;

    public OrderEntity(String appId, String payId, String amount, String goodsName, String playerId, int channelType) {
        this.appId = appId;
        this.payId = payId;
        this.amount = amount;
        this.goodsName = goodsName;
        this.playerId = playerId;
        this.channelType = channelType;
    }

    public String getAppId() {
        return appId;
    }

    public String getPayId() {
        return payId;
    }

    public String getAmount() {
        return amount;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setPayMethodChannel(String payMethodChannel) {
        this.payMethodChannel = payMethodChannel;
    }
}
