/*
 * Carries the request fields of a pay call: amount, app, channel, goods name, imsi, package,
 * partner, pay and player ids, and a remark. Each field is tagged with a @NickName key that
 * matches its field name. Every field has one getter and one setter with no checks or conversion,
 * so whatever the caller sets is what the bean holds.
 */
package com.nordetia.jubaosdk.shell.cashier.entity;

import com.nordetia.bluearty.simplejson.annotation.NickName;

public class NewApiPayBean {

    /**
     * The amount is kept as a String, so no numeric format or range is checked here; the caller
     * decides how it is written.
     */
    @NickName("amount")
    private String amount;
    @NickName("appId")
    private String appId;
    @NickName("channelId")
    private String channelId;
    /**
     * channelType is the only primitive field: left unset it reads 0, while every other field
     * reads null.
     */
    @NickName("channelType")
    private int channelType;
    @NickName("goodsName")
    private String goodsName;
    @NickName("imsi")
    private String imsi;
    @NickName("packageName")
    private String packageName;
    @NickName("partnerId")
    private String partnerId;
    @NickName("payId")
    private String payId;
    @NickName("playerId")
    private String playerId;
    @NickName("remark")
    private String remark;

    public String getAmount() {
        return this.amount;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public int getChannelType() {
        return this.channelType;
    }

    public String getGoodsName() {
        return this.goodsName;
    }

    public String getImsi() {
        return this.imsi;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getPartnerId() {
        return this.partnerId;
    }

    public String getPayId() {
        return this.payId;
    }

    public String getPlayerId() {
        return this.playerId;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
