/*
 * Holds the three ids of an order query (app, partner and pay id) with plain accessors.
 */
package com.nordetia.jubaosdk.shell.cashier.entity;

import com.nordetia.bluearty.simplejson.annotation.NickName;

public class QueryOrderParam {

	@NickName("appid")
	private String appId;
	@NickName("partnerid")
	private String partnerId;
	@NickName("payid")
	private String payId;

	public String getAppId() {
		return appId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPayId() {
		return payId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

}
