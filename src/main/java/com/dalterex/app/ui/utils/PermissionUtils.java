/*
 * Wraps XXPermissions to check and request groups of runtime permissions. PermissionInfo pairs the
 * permission list with a string resource used as a display name. requestPermission turns the
 * library callback into three optional actions: all granted, partly granted and denied. If the
 * user has denied permanently, it can also show a dialog that leads to the system permission
 * settings. The storage request re-initialises the storage paths before the caller's action runs.
 */
package com.dalterex.app.ui.utils;

import android.content.Context;
import android.os.Build;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.callback.VoidAction;

import java.util.Arrays;
import java.util.List;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    public static class PermissionInfo {
        /**
         * A value of 0 or less means no display name; the dialog text then gets an empty string.
         */
        public int nameId;
        public List<String> permissions;
        public PermissionInfo(int nameId, List<String> permissions) {
            this.nameId = nameId;
            this.permissions = permissions;
        }
    }

    public static PermissionInfo Storage = new PermissionInfo(R.string.menu_sd_list, Arrays.asList(
            Permission.READ_MEDIA_IMAGES, Permission.READ_MEDIA_VIDEO, Permission.WRITE_EXTERNAL_STORAGE));

    /**
     * nameId is 0, so a never-ask dialog for location shows an empty name in its message.
     */
    public static PermissionInfo Location = new PermissionInfo(0, Arrays.asList(
            Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION));

    //检测某一权限是否已经被授予
    public static boolean isGranted(Context context, String... permissions) {
        return XXPermissions.isGranted(context, permissions);
    }

    //存储权限权限是否已经被授予
    public static boolean isGrantedWriteStorage(Context context) {
        // Android 13 (TIRAMISU) and later checks the two media read permissions; older versions
        // check only WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return isGranted(context, Permission.READ_MEDIA_IMAGES, Permission.READ_MEDIA_VIDEO);
        } else {
            return isGranted(context, Permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static void requestStoragePermission(Context context, VoidAction allGrantedAction, VoidAction deniedAction) {
        // StorageMgr.reInitGlobalPath runs before allGrantedAction, so the caller sees the updated
        // paths. A partial grant runs nothing, because noAllGrantedAction is null.
        requestPermission(context, Storage, true, () -> {
            VLog.v(TAG, "gain storage permission, update global path");
            StorageMgr.reInitGlobalPath(context); //申请到权限后，执行关键业务处理
            if (allGrantedAction != null) {
                allGrantedAction.invoke();
            }
        }, null, deniedAction);
    }

    public static void requestLocationPermission(Context context, VoidAction allGrantedAction, VoidAction deniedAction) {
        requestPermission(context, Location, true, allGrantedAction, null, deniedAction);
    }

    public static void requestPermission(Context context, PermissionInfo info, boolean showNeverDialog,
                                         VoidAction allGrantedAction,
                                         VoidAction noAllGrantedAction,
                                         VoidAction deniedAction) {
        // The name is resolved once, before the request, so the onDenied callback can use it
        // later.
        String name = info.nameId<=0? "" : context.getString(info.nameId);
        XXPermissions.with(context)
                .permission(info.permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            if (allGrantedAction != null) allGrantedAction.invoke();
                            return;
                        } else {
                            if (noAllGrantedAction != null) noAllGrantedAction.invoke();
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean doNeverAsk) {
                        // deniedAction runs first; the settings dialog follows only when the
                        // denial is permanent and showNeverDialog is true.
                        if (deniedAction != null) deniedAction.invoke();
                        //如果是被永久拒绝就弹框提示跳转到应用权限系统设置页面
                        if (doNeverAsk && showNeverDialog) {
                            showNeverPermissionDialog(context, name, permissions);
                        }
                    }
                });
    }


    public static void showNeverPermissionDialog(Context context, String name, List<String> permissions) {
        // The localized message is formatted with the permission-group name.
        final DefaultDialog dlg = DialogUitls.createChoiceDlg(
                context, String.format(context.getString(R.string.tips_denied_permission_go_to_setting), name),
                "request_permission_dlg"
        );
        dlg.setFirstBtnText(context.getString(R.string.comm_btn_cancel));
        dlg.setSecondBtnText(context.getString(R.string.comm_btn_confirm));
        // Only the confirm button has a listener: it closes the dialog, then opens the system
        // settings page for the denied permissions.
        dlg.setSecondBtnTextClickListener(view->{
            dlg.dismiss();
            XXPermissions.startPermissionActivity(context, permissions);

        });
        dlg.show();
    }
}
