/*
 * Checks whether Google Play services can be used on the device and, if not, shows the library's
 * error dialog for the reported status.
 */
package com.dalterex.app.core.libs.maps.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleUtils {
	public static boolean isPlayServiceOk(Context ctx) {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
		return status == ConnectionResult.SUCCESS;
	}
	
	public static void showErrorDialog(Activity act) {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
		if (status != ConnectionResult.SUCCESS) {
			// The value 10 is the request code that the dialog's resolution reports back to the
			// activity.
			GooglePlayServicesUtil.getErrorDialog(status, act, 10).show();
		}
	}
}
