/*
 * Builder-style order from the app: each setter returns this for chaining, and nothing is checked
 * here. FWPay.pay rejects an empty payId or amount. A null goodsName or playerId is left out of
 * request bodies, as SimpleJson skips null fields. The amount stays text and goes to the service
 * unchanged.
 */
package com.nordetia.jubaosdk.shell;

/**
 * What the app wants paid.
 */
public class PayOrder {

    private String amount;
    private String goodsName;
    private String payId;
    private String playerId;

    public PayOrder setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public PayOrder setGoodsName(String goodsName) {
        this.goodsName = goodsName;
        return this;
    }

    public PayOrder setPayId(String payId) {
        this.payId = payId;
        return this;
    }

    public PayOrder setPlayerId(String playerId) {
        this.playerId = playerId;
        return this;
    }

    public String getAmount() {
        return amount;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getPayId() {
        return payId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
