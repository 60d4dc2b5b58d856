/*
 * Filled by SimpleJson.fromJson; code is boxed, so a reply without it stays null instead of 0.
 */
package com.nordetia.jubaosdk.shell.cashier.entity;

import com.nordetia.bluearty.simplejson.annotation.NickName;

/**
 * Status query reply.
 */
public class QueryOrderRet {

    @NickName("code")
    private Integer code;

    /** -1 when the reply carried no code, so a missing code never reads as 0 (paid). */
    public int getCode() {
        return code == null ? -1 : code;
    }
}
