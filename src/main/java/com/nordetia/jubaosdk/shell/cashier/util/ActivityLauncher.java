/*
 * Starts a pay page for a result, packing the pay URL, success URL, order and chosen channel
 * settings into the Intent extras.
 */
package com.nordetia.jubaosdk.shell.cashier.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.nordetia.jubaosdk.common.entity.OrderEntity;
import com.nordetia.jubaosdk.common.entity.SDKChannel;

public class ActivityLauncher {

    /**
     * Null arguments are skipped, so the started page finds a missing key rather than a null
     * value; the channel is not passed whole, only its count, time and useHistory values.
     */
    public static void startWithParams(Activity activity,
                                       Class<?> clazz,
                                       String payUrl,
                                       String successUrl,
                                       OrderEntity entity,
                                       SDKChannel channel) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(activity, clazz);

        if (entity != null) {
            bundle.putSerializable("payparam", entity);
        }

        if (channel != null) {
            bundle.putString("countparam", channel.getCount());
            bundle.putString("timeparam", channel.getTime());
            bundle.putInt("usehistoryparam", channel.getUseHistory());
        }

        if (payUrl != null) {
            intent.putExtra("payurl", payUrl);
        }

        if (successUrl != null) {
            intent.putExtra("successurl", successUrl);
        }

        // Merges the bundle entries into the same extras that already hold payurl and successurl.
        intent.putExtras(bundle);

        try {
            activity.startActivityForResult(intent, 8041);
        } catch (ActivityNotFoundException e) {
            // If no activity matches, the trace is printed and the method returns normally.
            e.printStackTrace();
        }
    }
}
