/*
 * Holds the success code and builds service addresses; buildUrl only prefixes the http scheme,
 * with no checks.
 */
package com.nordetia.jubaosdk.shell.cashier.api;

/**
 * Addresses of the payment service and its result codes.
 */
public class ApiUrls {

    public interface RESULT {
        Integer SUCCESS = 0;
    }

    /** "host/path" as an http address on that host. */
    public static String buildUrl(String hostAndPath) {
        return "http://" + hostAndPath;
    }
}
