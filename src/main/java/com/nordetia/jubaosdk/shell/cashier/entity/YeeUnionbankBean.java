/*
 * Holds a pay reply whose link may come in either payurl or url, along with a code, a message and
 * a bindpaynow flag; unlike the other entities it has no @NickName tags.
 */
package com.nordetia.jubaosdk.shell.cashier.entity;

import com.nordetia.jubaosdk.common.util.CommonUtils;

public class YeeUnionbankBean {

	private Integer code;
	private String message;

	/**
	 * payurl and url have no setters here; they are read only through getPayurl.
	 */
	private String payurl;
	private boolean bindpaynow;
	private String url;

	public Integer getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	// Prefers payurl, falls back to url, else null.
	public String getPayurl() {
		if (CommonUtils.isEmpty(payurl)) {
			if (CommonUtils.isEmpty(url)) {
				return null;
			} else {
				return url;
			}
		} else {
			return payurl;
		}
	}

	public boolean isBindpaynow() {
		return bindpaynow;
	}

	public void setBindpaynow(boolean bindpaynow) {
		this.bindpaynow = bindpaynow;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
