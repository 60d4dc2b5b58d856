/*
 * Holds the reply of a submit call: agent, bill number, code, message, pay type and token, each
 * tagged with a @NickName key equal to its field name and reached only through plain getters and
 * setters.
 */
package com.nordetia.jubaosdk.shell.cashier.entity;

import com.nordetia.bluearty.simplejson.annotation.NickName;

public class HfbSubmitResult {

	@NickName("agentId")
	private String agentId;
	@NickName("billNo")
	private String billNo;
	@NickName("code")
	private Integer code;
	@NickName("message")
	private String message;
	@NickName("payType")
	private String payType;
	@NickName("tokenId")
	private String tokenId;

	public String getAgentId() {
		return agentId;
	}

	public String getBillNo() {
		return billNo;
	}

	/**
	 * Unboxes the Integer code to int, so call it only after code has been set; a null code throws
	 * NullPointerException.
	 */
	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getPayType() {
		return payType;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

}
