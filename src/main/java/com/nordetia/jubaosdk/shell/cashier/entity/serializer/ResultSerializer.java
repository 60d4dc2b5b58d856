/*
 * Converts a payment result between a JSON string and a Result object, key by key, so the two
 * methods must use the same five key names for a value to survive a round trip.
 */
package com.nordetia.jubaosdk.shell.cashier.entity.serializer;

import com.nordetia.bluearty.simplejson.serializer.Serializer;
import com.nordetia.jubaosdk.shell.cashier.entity.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultSerializer implements Serializer<Result> {

    @Override
    public Result deserialization(String result) {
        Result res = new Result();
        try {
            // Only this constructor can throw here, since the opt reads below never do, so
            // unparsable text skips every setter and returns a freshly constructed Result.
            JSONObject object = new JSONObject(result);
            // A missing or non-numeric code becomes -1, and missing strings become empty.
            res.setCode(object.optInt("code", -1));
            res.setMessage(object.optString("message", ""));
            res.setPayurl(object.optString("payurl", ""));
            res.setPrepay_id(object.optString("prepay_id", ""));
            res.setPrepay_url(object.optString("prepay_url", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public String serialization(Result res) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", res.getCode());
            object.put("message", res.getMessage());
            object.put("payurl", res.getPayurl());
            object.put("prepay_id", res.getPrepay_id());
            object.put("prepay_url", res.getPrepay_url());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
