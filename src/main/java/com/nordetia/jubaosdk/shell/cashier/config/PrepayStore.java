/*
 * One process-wide prepay id in a public static field, read and written directly.
 */
package com.nordetia.jubaosdk.shell.cashier.config;

/**
 * The prepay id of the last order the service accepted for the WeChat submit route.
 */
public class PrepayStore {

    public static String prepayId;
}
