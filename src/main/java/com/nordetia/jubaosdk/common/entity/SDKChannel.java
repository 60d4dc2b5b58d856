/*
 * Plain holder for one channel's settings. No field carries a NickName, so a SimpleJson mapping
 * would use the field names as keys. It has only the implicit no-arg constructor, which fromJson
 * needs to build it.
 */
package com.nordetia.jubaosdk.common.entity;

/**
 * A pay channel as the payment service describes it: payType picks the cashier's route.
 */
public class SDKChannel {

    /**
     * CashierActivity routes on this value: 1 opens the code page, 2 to 4 each pick an
     * OrderSubmitter, and any other value ends the payment as unsupported.
     */
    private int payType;
    private String payChannel;
    private int channelType;
    /**
     * Handed to the pay page together with the pay URL.
     */
    private String successUrl;
    /**
     * sdkUpstream, useHistory and hideWebView are ints, so a mapped reply that lacks them leaves
     * 0, while the String fields stay null.
     */
    private int sdkUpstream;
    private String time;
    private String count;
    private int useHistory;
    private String srcSchemes;
    private String dstSchemes;
    private int hideWebView;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public void setSuccessUrl(String successUrl) {
        this.successUrl = successUrl;
    }

    public int getSdkUpstream() {
        return sdkUpstream;
    }

    public void setSdkUpstream(int sdkUpstream) {
        this.sdkUpstream = sdkUpstream;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getUseHistory() {
        return useHistory;
    }

    public void setUseHistory(int useHistory) {
        this.useHistory = useHistory;
    }

    public String getSrcSchemes() {
        return srcSchemes;
    }

    public void setSrcSchemes(String srcSchemes) {
        this.srcSchemes = srcSchemes;
    }

    public String getDstSchemes() {
        return dstSchemes;
    }

    public void setDstSchemes(String dstSchemes) {
        this.dstSchemes = dstSchemes;
    }

    public int getHideWebView() {
        return hideWebView;
    }

    public void setHideWebView(int hideWebView) {
        this.hideWebView = hideWebView;
    }
}
