/*
 * Holds a simple pay reply with an Integer code, a message and a pay URL; WapPayHandler reads the
 * code to choose between opening payurl and showing message.
 */
package com.nordetia.jubaosdk.shell.cashier.entity;

import com.nordetia.bluearty.simplejson.annotation.NickName;

public class WapPayBean {

	@NickName("code")
	private Integer code;
	@NickName("message")
	private String message;
	@NickName("payurl")
	private String payurl;
	
	
	public Integer getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public String getPayurl() {
		return payurl;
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
	
}
