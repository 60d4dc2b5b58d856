/*
 * Maps a payment channel configuration to and from a flat JSON object with eleven keys.
 * Deserialization fills an SDKChannel field by field, and serialization writes the same keys back,
 * so adding a field means editing both methods with matching key names.
 */
package com.nordetia.jubaosdk.shell.cashier.entity.serializer;

import com.nordetia.bluearty.simplejson.serializer.Serializer;
import com.nordetia.jubaosdk.common.entity.SDKChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKChannelSerializer implements Serializer<SDKChannel> {

    @Override
    public SDKChannel deserialization(String result) {
        SDKChannel sdkChannel = new SDKChannel();
        try {
            // If parsing fails here, every field keeps whatever the SDKChannel constructor sets
            // rather than the defaults below.
            JSONObject object = new JSONObject(result);
            sdkChannel.setPayType(object.optInt("payType", -1));
            sdkChannel.setPayChannel(object.optString("payChannel", ""));
            sdkChannel.setChannelType(object.optInt("channelType", -1));
            sdkChannel.setSuccessUrl(object.optString("successUrl", ""));
            sdkChannel.setSdkUpstream(object.optInt("sdkUpstream", -1));
            // time and count are kept as strings, so a missing key gives the text "0", while the
            // integer fields default to -1.
            sdkChannel.setTime(object.optString("time", "0"));
            sdkChannel.setCount(object.optString("count", "0"));
            sdkChannel.setUseHistory(object.optInt("useHistory", -1));
            sdkChannel.setSrcSchemes(object.optString("srcSchemes", ""));
            sdkChannel.setDstSchemes(object.optString("dstSchemes", ""));
            sdkChannel.setHideWebView(object.optInt("hideWebView", -1));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sdkChannel;
    }

    @Override
    public String serialization(SDKChannel sdkChannel) {
        JSONObject object = new JSONObject();
        try {
            // The key order here differs from the reader's but has no effect, because JSON object
            // values are looked up by name.
            object.put("payType", sdkChannel.getPayType());
            object.put("channelType", sdkChannel.getChannelType());
            object.put("payChannel", sdkChannel.getPayChannel());
            object.put("time", sdkChannel.getTime());
            object.put("count", sdkChannel.getCount());
            object.put("successUrl", sdkChannel.getSuccessUrl());
            object.put("useHistory", sdkChannel.getUseHistory());
            object.put("sdkUpstream", sdkChannel.getSdkUpstream());
            object.put("srcSchemes", sdkChannel.getSrcSchemes());
            object.put("dstSchemes", sdkChannel.getDstSchemes());
            object.put("hideWebView", sdkChannel.getHideWebView());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
