/*
 * Holds a prepay reply with an Integer code, a message and a prepay id and URL; it matches Result
 * without the payurl field.
 */
package com.nordetia.jubaosdk.shell.cashier.entity;

import com.nordetia.bluearty.simplejson.annotation.NickName;

public class ZwxWxPaySubmitResult {

	@NickName("code")
	private Integer code;
	@NickName("message")
	private String message;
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

	public void setPrepay_id(String prepay_id) {
		this.prepay_id = prepay_id;
	}

	public void setPrepay_url(String prepay_url) {
		this.prepay_url = prepay_url;
	}

}
