/*
 * Holds a pay reply with a code, a message, a direct pay URL and a prepay id and URL; its fields
 * cover those of WapPayBean and ZwxWxPaySubmitResult together.
 */
package com.nordetia.jubaosdk.shell.cashier.entity;

import com.nordetia.bluearty.simplejson.annotation.NickName;

public class Result {

	/**
	 * code is an Integer, so an absent code stays null, and callers comparing it must allow for
	 * that.
	 */
	@NickName("code")
	private Integer code;
	@NickName("message")
	private String message;
	@NickName("payurl")
	private String payurl;
	@NickName("prepay_id")
	private String prepay_id;
	@NickName("prepay_url")
	private String prepay_url;

	public Integer getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getPayurl() {
		return payurl;
	}

	public String getPrepay_id() {
		return prepay_id;
	}

	public String getPrepay_url() {
		return prepay_url;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPayurl(String payurl) {
		this.payurl = payurl;
	}

	public void setPrepay_id(String prepay_id) {
		this.prepay_id = prepay_id;
	}

	public void setPrepay_url(String prepay_url) {
		this.prepay_url = prepay_url;
	}

}
