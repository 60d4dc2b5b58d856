/*
 * Converts the payment data of a Tonglian SDK pay result to and from JSON, using fourteen string
 * keys that must match between the two methods. Unlike the sibling serializers, deserialization
 * returns null on unparsable input, so callers must check the result before using it.
 * Serialization builds a map first instead of putting keys one at a time.
 */
package com.nordetia.jubaosdk.shell.cashier.entity.serializer;

import com.nordetia.bluearty.simplejson.serializer.Serializer;
import com.nordetia.jubaosdk.shell.cashier.entity.TonglianSDKPayResult.PayDataBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TonglianSDKSerializer implements Serializer<PayDataBean> {

    @Override
    public PayDataBean deserialization(String result) {
        // This stays null unless parsing succeeds, because the bean is assigned only after all its
        // fields are set.
        PayDataBean dataBean = null;
        try {
            JSONObject object = new JSONObject(result);
            PayDataBean payDataBean = new PayDataBean();
            // Every field is a string, and a missing key becomes an empty string, so JSON without
            // orderAmount yields an amount of "" rather than null.
            payDataBean.setCardNo(object.optString("cardNo", ""));
            payDataBean.setExt1(object.optString("ext1", ""));
            payDataBean.setInputCharset(object.optString("inputCharset", ""));
            payDataBean.setMerchantId(object.optString("merchantId", ""));
            payDataBean.setOrderAmount(object.optString("orderAmount", ""));
            payDataBean.setOrderCurrency(object.optString("orderCurrency", ""));
            payDataBean.setOrderDatetime(object.optString("orderDatetime", ""));
            payDataBean.setOrderNo(object.optString("orderNo", ""));
            payDataBean.setPayType(object.optString("payType", ""));
            payDataBean.setProductName(object.optString("productName", ""));
            payDataBean.setReceiveUrl(object.optString("receiveUrl", ""));
            payDataBean.setSignMsg(object.optString("signMsg", ""));
            payDataBean.setSignType(object.optString("signType", ""));
            payDataBean.setVersion(object.optString("version", ""));

            dataBean = payDataBean;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataBean;
    }

    @Override
    public String serialization(PayDataBean payDataBean) {
        // Building a map first avoids JSONObject.put, so no JSONException handling is needed.
        // Because HashMap keeps no key order, the key order of the output is unspecified.
        Map<String, String> objectMap = new HashMap<>();
        objectMap.put("cardNo", payDataBean.getCardNo());
        objectMap.put("ext1", payDataBean.getExt1());
        objectMap.put("inputCharset", payDataBean.getInputCharset());
        objectMap.put("merchantId", payDataBean.getMerchantId());
        objectMap.put("orderAmount", payDataBean.getOrderAmount());
        objectMap.put("orderCurrency", payDataBean.getOrderCurrency());
        objectMap.put("orderDatetime", payDataBean.getOrderDatetime());
        objectMap.put("orderNo", payDataBean.getOrderNo());
        objectMap.put("payType", payDataBean.getPayType());
        objectMap.put("productName", payDataBean.getProductName());
        objectMap.put("receiveUrl", payDataBean.getReceiveUrl());
        objectMap.put("signMsg", payDataBean.getSignMsg());
        objectMap.put("signType", payDataBean.getSignType());
        objectMap.put("version", payDataBean.getVersion());
        return new JSONObject(objectMap).toString();
    }
}
