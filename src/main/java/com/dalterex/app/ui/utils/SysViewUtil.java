package com.dalterex.app.ui.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.service.LocationMgr;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.VLog;

/**
 * 系统界面工具: the location service check (Wi-Fi SSIDs and scan results need it) and the system
 * Wi-Fi panel.
 */
public class SysViewUtil {
    private static final String TAG = "SysViewUtil";

    /**
     * Same as {@link #checkLocService(boolean)} with the toast shown.
     */
    public static boolean checkLocService() {
        return checkLocService(true);
    }

    /**
     * @param isShowTip shows a toast when the location service is off
     * @return true when GPS or network location is on
     */
    public static boolean checkLocService(boolean isShowTip) {
        boolean isEnable = isLocServiceEnable(MyApplication.getContext());
        if (!isEnable && isShowTip) {
            VToast.makeShort(R.string.shell_msg_loc_service_off);
        }
        return isEnable;
    }

    /**
     * @param activity           the screen the dialog is shown on
     * @param isShowDialog       when the location service is off, asks to open the location
     *                           settings; otherwise only a toast is shown
     * @param isFinishWhenCancel finishes the activity when the user declines
     * @return true when GPS or network location is on
     */
    public static boolean checkLocService(final Activity activity, boolean isShowDialog, final boolean isFinishWhenCancel) {
        if (activity == null) {
            return checkLocService(true);
        }
        if (isLocServiceEnable(activity)) {
            return true;
        }
        if (!isShowDialog || activity.isFinishing()) {
            VToast.makeShort(R.string.shell_msg_loc_service_off);
            return false;
        }
        final DefaultDialog dialog = DialogUitls.createChoiceDlg(activity,
                activity.getString(R.string.shell_msg_loc_service_off), "checkLocService");
        dialog.setFirstBtnText(activity.getString(R.string.comm_btn_cancel));
        dialog.setSecondBtnText(activity.getString(R.string.comm_btn_goto_setting));
        dialog.setFirstBtnClickListener(v -> {
            dialog.dismiss();
            if (isFinishWhenCancel) {
                activity.finish();
            }
        });
        dialog.setSecondBtnTextClickListener(v -> {
            dialog.dismiss();
            openLocationSetting(activity);
        });
        dialog.show();
        return false;
    }

    /**
     * Opens the Wi-Fi panel (Android 10 and later) or the Wi-Fi settings, so the user can join the
     * camera's network and come back.
     */
    public static void openWifiPanel(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent = new Intent(Settings.Panel.ACTION_WIFI);
        } else {
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        }
        if (!startActivity(activity, intent)) {
            startActivity(activity, new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    private static void openLocationSetting(Activity activity) {
        if (!startActivity(activity, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))) {
            startActivity(activity, new Intent(Settings.ACTION_SETTINGS));
        }
    }

    private static boolean isLocServiceEnable(Context context) {
        try {
            return LocationMgr.isLocServiceEnable(context);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return false;
        }
    }

    private static boolean startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            VLog.e(TAG, "no activity for " + intent.getAction());
            return false;
        }
    }
}
