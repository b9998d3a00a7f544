/*
 * Requests storage permission (media images and video from Android 13, external storage write
 * below that) and fine location at runtime. After the user denies a group, that group is held back
 * for 48 hours. callPermission rebuilds permissionList from the stored deny times and drops
 * entries already granted. It then either shows a PermissionRequestDialog whose confirm callback
 * requests every listed key at once, or, when nothing is missing, may start the update check.
 * onRequestPermissionsResult removes granted entries, stamps a deny time for each group still
 * listed, and closes the dialog.
 */
package com.dalterex.app.ui.handler;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.utils.PermissionUtils;
import com.dalterex.app.ui.widget.dialogs.PermissionRequestDialog;
import com.dalterex.libs.comnutils.utils.VCallBack;
import com.dalterex.libs.comnutils.utils.VLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 权限检查
 */
public class PermissionHandler {

    private static final String TAG = PermissionHandler.class.getSimpleName();

    private static final int REQUEST_PERMISSIONS_CODE = 1024;
    /**
     * Set by check so that only the first call on an instance starts the flow; callPermission
     * itself has no such guard.
     */
    private boolean hasRequestedPermission = false;

    private final BaseActivity activity;
    private PermissionRequestDialog dialog;

    private final UpdateHandler updateHandler;

    public PermissionHandler(BaseActivity baseActivity) {
        this.activity = baseActivity;
        updateHandler = new UpdateHandler(baseActivity);
        updatePermissionList();
    }

    /**
     * 权限缺失情况
     */
    private final List<PermissionRequestDialog.PermissionBen> permissionList = new ArrayList<>();

    private void updatePermissionList() {
        permissionList.clear();
        // A missing timestamp defaults to 0, so a group never denied always passes the period test
        // below.
        long denyDate = VParams.getParam("permission_deny_storage_taglong", 0l);
        // The group is skipped while fewer than 48 hours have passed since the denial. For
        // example, denied at T and checked at T+47h, the difference is below 172,800,000 ms, so
        // storage is left out.
        if (System.currentTimeMillis() - denyDate > PERMISSION_CALL_PERIOD) {
            String[] pers = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                pers = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
            permissionList.add(new PermissionRequestDialog.PermissionBen(R.string.permission_lable_storage, R.drawable.permission_icon_album, pers));
        }

        //定位（48h检查一次）
        long permissionDenyLocationTime = VParams.getParam("permission_deny_location_taglong", 0l);
        if (System.currentTimeMillis() - permissionDenyLocationTime > PERMISSION_CALL_PERIOD) {
            permissionList.add(new PermissionRequestDialog.PermissionBen(R.string.permission_lable_location, R.drawable.permission_icon_location, Manifest.permission.ACCESS_FINE_LOCATION));
        }
    }

    /**
     * 1000*60*60*48 = 172,800,000 ms; this still fits in int arithmetic before it is widened to
     * long.
     */
    private static final long PERMISSION_CALL_PERIOD = 1000 * 60 * 60 * 48;//48h

    /**
     * 弹窗回调
     */
    private final VCallBack dialogCallback = new VCallBack() {
        @Override
        public Object callBack(Object param) {
            // Flattens every listed group's keys into one array, so a single system request covers
            // all missing permissions.
            List<String> permissions = new ArrayList<>();
            for (PermissionRequestDialog.PermissionBen ben : permissionList) {
                permissions.addAll(Arrays.asList(ben.key));
            }
            activity.requestPermissions(permissions.toArray(new String[0]), REQUEST_PERMISSIONS_CODE);
            return null;
        }
    };

    public void check() {
        if (hasRequestedPermission) {
            return;
        }
        hasRequestedPermission = true;
        callPermission(true);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_CODE && permissions != null && permissions.length != 0) {
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    // For each granted result, removes the first entry that
                    // PermissionUtils.isGranted now reports as granted, then stops scanning. The
                    // global storage path is reinitialised only when the granted permission is
                    // WRITE_EXTERNAL_STORAGE.
                    for (Iterator<PermissionRequestDialog.PermissionBen> ite = permissionList.iterator(); ite.hasNext(); ) {
                        PermissionRequestDialog.PermissionBen ben = ite.next();
                        if (PermissionUtils.isGranted(activity, ben.key)) {
                            ite.remove();
                            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                                VLog.v(TAG, "gain storage permission, update global path");
                                StorageMgr.reInitGlobalPath(activity);
                            }
                            break;
                        }
                    }
                }
            }
            //deny
            for (PermissionRequestDialog.PermissionBen ben : permissionList) {
                //存储缺失-> 2天
                List<String> bens = Arrays.asList(ben.key);
                if (bens.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || bens.contains(Manifest.permission.READ_MEDIA_IMAGES)) {
                    VParams.setParam("permission_deny_storage_taglong", System.currentTimeMillis());
                } else if (bens.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    VParams.setParam("permission_deny_location_taglong", System.currentTimeMillis());
                }
            }
            if (null != dialog) {
                dialog.dismissAllowingStateLoss();
                dialog = null;
            }
        }
    }

    public void callPermission(boolean startCheckUpdate) {
        // Below Android 6 nothing runs here, not even the update check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            updatePermissionList();
            for (Iterator<PermissionRequestDialog.PermissionBen> ite = permissionList.iterator(); ite.hasNext(); ) {
                PermissionRequestDialog.PermissionBen ben = ite.next();
                if (PermissionUtils.isGranted(activity, ben.key)) {
                    ite.remove();
                }
            }
            if (permissionList.size() > 0) {
                // An open dialog is reused and only refreshed, so repeated calls do not stack
                // dialogs.
                if (null == dialog) {
                    dialog = new PermissionRequestDialog(activity, dialogCallback);
                    dialog.show(activity);
                }
                dialog.refresh(permissionList);
            } else {
                // The update check starts only when every wanted permission is granted or held
                // back by its deny period.
                if (startCheckUpdate) {
                    updateHandler.check(false);
                }
            }
        }
    }
}
