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

    /** "host/path", with or without a scheme, as that path on the payment service. */
    public static String buildUrl(String hostAndPath) {
        String rest = hostAndPath.replaceFirst("^[A-Za-z]+://", "");
        int slash = rest.indexOf('/');
        return BASE + (slash < 0 ? "/" : rest.substring(slash));
    }
}
