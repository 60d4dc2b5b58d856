/*
 * Checks single runtime permissions, and checks and optionally requests a fixed pair:
 * external-storage write and phone state.
 */
package com.nordetia.jubaosdk.shell.cashier.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

	public static boolean hasPermission(Activity activity, String permission) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean checkAndRequestPermissions(Activity activity, boolean request, int requestCode) {
		boolean granted = true;

		// Below Android M permissions are granted at install time, so the method returns true
		// without checking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE
			};

			if (ContextCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(activity,
					Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

				// Both permissions are requested even if one is already granted. false is returned
				// even after the request, because the user's answer arrives later through the
				// activity's permission callback with requestCode.
				if (request) {
					ActivityCompat.requestPermissions(activity, permissions, requestCode);
				}
				granted = false;
			}
		}

		return granted;
	}

}
