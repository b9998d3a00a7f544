package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumListLayout;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.async.VTask;

/**
 * Album of the connected camera's files (album type 1). On creation it asks the camera for a fresh
 * file list; the tabs reload when the list changes. On devices that page their file lists
 * automatically (isAutoLoadPage), the tabs are then read page by page to their ends, one tab after
 * another: a tab that reaches its end posts MSG_CONTINUE_AUTO_LOAD_PAGE, and the next tab with
 * more pages starts. Thumbnail downloads stay paused until every tab is read.
 */
public class CameraAlbumActivity extends AlbumActivity {

    private static final String TAG = CameraAlbumActivity.class.getSimpleName();

    /**
     * Posted by a remote list layout when its automatic paging reached the end of its list.
     */
    public static final int MSG_CONTINUE_AUTO_LOAD_PAGE = 50001;

    /**
     * Whether the tabs load their pages by themselves instead of when scrolled to the bottom.
     */
    public boolean isAutoLoadPage;

    /**
     * The camera whose files are shown; the one connected when the screen opened.
     */
    public Device mDevice;

    /**
     * Labels of RemoteFile.postion: postion 1 shows filePosStr[0].
     */
    public String[] filePosStr;

    private AlbumService albumService;

    /**
     * True while tabs are being read page by page; thumbnail downloads are paused meanwhile.
     */
    private boolean isAutoLoadingPages = false;

    /**
     * True once the camera's file list has been read again without automatic paging; that read
     * starts every tab's paging over and fills the first tab only.
     */
    private boolean isFileListRefreshed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything the remote layouts read from this activity is set before super.onCreate
        // builds them.
        albumType = CAMERA_ALBUM;
        albumService = DalterexSDK.getModule(AlbumService.class);
        mDevice = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        isAutoLoadPage = mDevice != null && SocUtils.isAutoLoadFilePage(mDevice);
        filePosStr = new String[]{getString(R.string.file_pos_front), getString(R.string.file_pos_rear)};
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The camera album shows the reminder bar outside select mode.
        remaindLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // The tabs first show the cached lists, then the list is fetched again from the camera.
        super.initData();
        refreshCameraFileList();
    }

    private void refreshCameraFileList() {
        new VTask<Void, Boolean>() {
            @Override
            protected Boolean doBackground(Void params) {
                // The service posts the changed lists, and each tab reloads on that message.
                return albumService.remoteResService.refreshCameraFileListAndChangModeToPlayback(true);
            }

            @Override
            protected void doPost(Boolean isSuccess) {
                VLog.v(TAG, "refresh camera file list: " + isSuccess);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (isSuccess && isAutoLoadPage) {
                    continueAutoLoadPage();
                } else if (isSuccess) {
                    isFileListRefreshed = true;
                    onAlbumListLayoutSelected(mCurrentAlbumIndex);
                }
            }
        }.start();
    }

    /**
     * Starts the next page load of the first shown tab that still has pages. When none has, the
     * automatic paging is over and thumbnail downloads resume.
     */
    private void continueAutoLoadPage() {
        if (isFinishing() || isDestroyed() || mAlbumViewList == null) {
            return;
        }
        for (AlbumListLayout layout : mAlbumViewList) {
            if (layout instanceof RemoteAlbumListLayout) {
                RemoteAlbumListLayout remoteLayout = (RemoteAlbumListLayout) layout;
                if (remoteLayout.isHasMore && !remoteLayout.isDestroy) {
                    isAutoLoadingPages = true;
                    remoteLayout.loadMoreData();
                    return;
                }
            }
        }
        VLog.v(TAG, "all camera file pages loaded.");
        isAutoLoadingPages = false;
        albumService.remoteResService.downloadKeeper.resume();
    }

    /**
     * Any tab but the first reads its first page when the user first picks it, once the file list
     * has been read again.
     */
    @Override
    protected void onAlbumListLayoutSelected(int index) {
        RemoteAlbumListLayout layout = (RemoteAlbumListLayout) mAlbumViewList.get(index);
        if (isFileListRefreshed && index > 0 && !layout.hasLoadData) {
            layout.hasLoadData = true;
            layout.loadMoreData();
        }
    }

    @Override
    protected void handleMsg(Message msg) {
        if (msg.what == MSG_CONTINUE_AUTO_LOAD_PAGE) {
            continueAutoLoadPage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening a camera video pauses thumbnail downloads; they go on when the album shows
        // again, unless automatic paging still holds them.
        if (!isAutoLoadingPages) {
            albumService.remoteResService.downloadKeeper.resume();
        }
    }

    @Override
    protected void onDestroy() {
        uiHandler.removeMessages(MSG_CONTINUE_AUTO_LOAD_PAGE);
        super.onDestroy();
    }
}
