/*
 * Models the reply of the Tonglian submit call: a result code, a message and a nested PayDataBean
 * of payment parameters. The payData field names TonglianSDKSerializer through @SerializeBy rather
 * than a @NickName key. PayDataBean's toString turns the parameters back into a JSON string, which
 * TonglianPayHandler hands to PayResultSender when the code marks success. PayDataBean has no
 * annotations, so its field names are also the keys toString writes.
 */
package com.nordetia.jubaosdk.shell.cashier.entity;

import com.nordetia.bluearty.simplejson.annotation.NickName;
import com.nordetia.bluearty.simplejson.annotation.SerializeBy;
import com.nordetia.jubaosdk.shell.cashier.entity.serializer.TonglianSDKSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public class TonglianSDKPayResult {

	/**
	 * code is a primitive int, so a reply without a code reads 0 rather than null.
	 */
	@NickName("code")
	private int code;
	@NickName("message")
	private String message;
	@SerializeBy(TonglianSDKSerializer.class)
	private PayDataBean payData;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public PayDataBean getPayData() {
		return payData;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPayData(PayDataBean payData) {
		this.payData = payData;
	}

	/**
	 * Holds fourteen String payment parameters, from cardNo to version, with one plain getter and
	 * setter each; only toString adds behavior.
	 */
	public static class PayDataBean {

		private String cardNo;
		private String ext1;
		private String inputCharset;
		private String merchantId;
		private String orderAmount;
		private String orderCurrency;
		private String orderDatetime;
		private String orderNo;
		private String payType;
		private String productName;
		private String receiveUrl;
		/**
		 * signMsg and signType are carried as given; nothing here computes or checks a signature.
		 */
		private String signMsg;
		private String signType;
		private String version;

		public String getCardNo() {
			return cardNo;
		}

		public String getExt1() {
			return ext1;
		}

		public String getInputCharset() {
			return inputCharset;
		}

		public String getMerchantId() {
			return merchantId;
		}

		public String getOrderAmount() {
			return orderAmount;
		}

		public String getOrderCurrency() {
			return orderCurrency;
		}

		public String getOrderDatetime() {
			return orderDatetime;
		}

		public String getOrderNo() {
			return orderNo;
		}

		public String getPayType() {
			return payType;
		}

		public String getProductName() {
			return productName;
		}

		public String getReceiveUrl() {
			return receiveUrl;
		}

		public String getSignMsg() {
			return signMsg;
		}

		public String getSignType() {
			return signType;
		}

		public String getVersion() {
			return version;
		}

		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}

		public void setExt1(String ext1) {
			this.ext1 = ext1;
		}

		public void setInputCharset(String inputCharset) {
			this.inputCharset = inputCharset;
		}

		public void setMerchantId(String merchantId) {
			this.merchantId = merchantId;
		}

		public void setOrderAmount(String orderAmount) {
			this.orderAmount = orderAmount;
		}

		public void setOrderCurrency(String orderCurrency) {
			this.orderCurrency = orderCurrency;
		}

		public void setOrderDatetime(String orderDatetime) {
			this.orderDatetime = orderDatetime;
		}

		public void setOrderNo(String orderNo) {
			this.orderNo = orderNo;
		}

		public void setPayType(String payType) {
			this.payType = payType;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public void setReceiveUrl(String receiveUrl) {
			this.receiveUrl = receiveUrl;
		}

		public void setSignMsg(String signMsg) {
			this.signMsg = signMsg;
		}

		public void setSignType(String signType) {
			this.signType = signType;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		@Override
		public String toString() {
			// payMessage starts as null, and null is what comes back if building the JSON throws.
			String payMessage = null;
			JSONObject paramJson = null;
			try {
				paramJson = new JSONObject();

				// org.json's put removes the key when the value is null, so any unset field is
				// left out of the output rather than written as null; for example, with only
				// orderNo set, the result holds just that one key.
				paramJson.put("cardNo", cardNo);
				paramJson.put("ext1", ext1);
				paramJson.put("inputCharset", inputCharset);
				paramJson.put("merchantId", merchantId);
				paramJson.put("orderAmount", orderAmount);
				paramJson.put("orderCurrency", orderCurrency);
				paramJson.put("orderDatetime", orderDatetime);
				paramJson.put("orderNo", orderNo);
				paramJson.put("payType", payType);
				paramJson.put("productName", productName);
				paramJson.put("receiveUrl", receiveUrl);
				paramJson.put("signMsg", signMsg);
				paramJson.put("signType", signType);
				paramJson.put("version", version);
				payMessage = paramJson.toString();
			} catch (JSONException e) {
				// On JSONException the trace is printed and the method falls through to return
				// null rather than partial JSON.
				e.printStackTrace();
			}
			return payMessage;
		}

	}

}
