/*
 * Offers an app update to the user. showVersionDlg puts the single Version in an
 * UpdateVersionInfoDialog stored in activity.dialog and wires its confirm button. A version with
 * resp 1 opens downloadPath through ACTION_VIEW. Any other version is installed from localPath if
 * that file exists and its MD5 matches version.md5; if not, UpdateAppDialog downloads it and calls
 * back into the install step. Installing hands the file to the system with an ACTION_VIEW intent
 * and the APK MIME type.
 */
package com.dalterex.app.ui.handler;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.dialogs.UpdateAppDialog;
import com.dalterex.app.ui.widget.dialogs.UpdateVersionInfoDialog;
import com.dalterex.libs.comnutils.utils.MD5Utils;
import com.dalterex.libs.comnutils.utils.VCallBack;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateAppHandler {

    private static final String TAG = "UpdateAppHandler";

    private BaseActivity activity;

    public UpdateAppHandler(BaseActivity activity) {
        this.activity = activity;
    }


    public void showVersionDlg(Version version) {
        List<Version> versionList = new ArrayList<>();
        versionList.add(version);
        activity.dialog = new UpdateVersionInfoDialog(activity, versionList);
        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.dialog.dismiss();
                // With resp 1 the download is left to whichever app handles the URL; an empty
                // downloadPath means the click only closes the dialog.
                if (version.resp == 1) {//浏览器下载
                    if (!StringUtils.isEmpty(version.downloadPath)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(version.downloadPath);
                        intent.setData(content_url);
                        activity.startActivity(intent);
                    }
                } else {//App下载
                    // No local path yet means nothing has been downloaded, so the download dialog
                    // opens directly.
                    if (StringUtils.isEmpty(version.localPath)) {
                        gotoDownloadUpdateFile(version);
                    } else {
                        //MD5校验
                        File file = new File(version.localPath);
                        boolean isExist = file.exists();
                        String md5 = MD5Utils.getFileMd5(file);
                        VLog.i(TAG, version.localPath + " isExist:" + isExist + " [" + version.md5 + "], [" + md5 + "]");
                        // A null digest counts as a mismatch. The comparison ignores hex letter
                        // case, and any mismatch leads to a fresh download.
                        if (isExist && (null != md5 && md5.equalsIgnoreCase(version.md5))) {
                            gotoInstallApp(version);
                        } else {
                            gotoDownloadUpdateFile(version);
                        }
                    }
                }
            }
        };
        ((UpdateVersionInfoDialog) activity.dialog).setConfirmBtnListener(confirmListener);
        ((UpdateVersionInfoDialog) activity.dialog).setCancelVisibility(version.suggest != 10);
        activity.dialog.show();
    }

    private void gotoDownloadUpdateFile(Version version) {
        UpdateAppDialog dialog = new UpdateAppDialog(activity, version, new VCallBack<Object>() {
            @Override
            public Object callBack(Object version) {
                // Casts the callback argument back to Version and installs from that object's
                // localPath.
                gotoInstallApp((Version) version);
                return null;
            }
        });
        dialog.show();
    }

    private void gotoInstallApp(Version version) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(version.localPath);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //API 24及以上通过FileProvider获取Uri, authority须与manifest里面provider标签的authorities一样
            uri = FileProvider.getUriForFile(activity, "com.dalterex.mufuvideov2.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
