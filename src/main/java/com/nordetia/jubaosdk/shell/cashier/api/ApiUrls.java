package com.nordetia.jubaosdk.shell.cashier.api;

/**
 * Addresses of the payment service and its result codes. The service answers under the backend's host
 * name, so the one setting that places the backend places it too.
 */
public class ApiUrls {

    private static final String BASE = "http://www.service.example";

    public interface RESULT {
        Integer SUCCESS = 0;
    }

    /** "host/path" as that path on the payment service. */
    public static String buildUrl(String hostAndPath) {
        return BASE + hostAndPath.substring(hostAndPath.indexOf('/'));
    }
}
