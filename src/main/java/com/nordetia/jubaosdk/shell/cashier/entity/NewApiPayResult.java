/*
 * Pairs the chosen SDKChannel with a Result reply; each field names its own serializer class
 * through @SerializeBy instead of a @NickName key.
 */
package com.nordetia.jubaosdk.shell.cashier.entity;

import com.nordetia.bluearty.simplejson.annotation.SerializeBy;
import com.nordetia.jubaosdk.common.entity.SDKChannel;
import com.nordetia.jubaosdk.shell.cashier.entity.serializer.ResultSerializer;
import com.nordetia.jubaosdk.shell.cashier.entity.serializer.SDKChannelSerializer;

public class NewApiPayResult {

    @SerializeBy(SDKChannelSerializer.class)
    private SDKChannel channel;

    /**
     * Uses the shared Result entity, which holds the code, the message and the pay and prepay
     * URLs.
     */
    @SerializeBy(ResultSerializer.class)
    private Result result;

    public SDKChannel getChannel() {
        return this.channel;
    }

    public Result getResult() {
        return this.result;
    }

    public void setChannel(SDKChannel channel) {
        this.channel = channel;
    }

    public void setResult(Result result) {
        this.result = result;
    }

}
