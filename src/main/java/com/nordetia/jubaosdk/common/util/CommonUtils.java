/*
 * Null-or-empty check for strings, used to validate the order's fields.
 */
package com.nordetia.jubaosdk.common.util;

public class CommonUtils {

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
