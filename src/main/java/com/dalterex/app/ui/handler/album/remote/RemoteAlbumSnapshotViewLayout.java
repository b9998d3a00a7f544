/*
 * Remote snapshot-event tab at index 1, the same index as the local image tab. initView sets the
 * capture empty message and the buttons. The list getters read the event lists of
 * remoteResService, and both URL getters return null.
 */
package com.dalterex.app.ui.handler.album.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.handler.album.AlbumListLayout;

import java.util.List;

/**
 * 远程手机图片事件列表
 */
public class RemoteAlbumSnapshotViewLayout extends RemoteAlbumListLayout{


    /**
     * Neither attribute constructor sets the tab, so views built through them keep fileTypeTab at
     * -1 and tabTitle null.
     */
    public RemoteAlbumSnapshotViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteAlbumSnapshotViewLayout(Context context) {
        super(context);
        this.fileTypeTab = AlbumListLayout.INDEX_TAB_IMAGE_OR_EVENT;
        this.tabTitle = getString(R.string.tab_snapshot_event);
    }

    public RemoteAlbumSnapshotViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        super.initView();
        emptyTextview.setText(context.getString(R.string.title_capture_nodata));
        // Delete is hidden only for a connected device without remote-delete support; otherwise it
        // keeps the visibility set by the parent. Share and edit are hidden, and download is
        // shown.
        Device device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        if(device != null && !AppLib.getInstance().funcMgr.getDevFunctions(device).isSupportDelRemoteFile()){
            delBtnLayout.setVisibility(View.GONE);
        }
        shareBtnLayout.setVisibility(View.GONE);
        editBtnLayout.setVisibility(View.GONE);
        downBtnLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<RemoteFile> getFileList() {
        return remoteResService.getEventFileList();
    }

    @Override
    protected List<RemoteFile> getMoreFileList() {
        return remoteResService.getEventFileMoreList();
    }

    @Override
    protected List<String> getAllVideoUrls() {
        return null;
    }

    @Override
    protected List<String> getAllImagesUrls() {
        return null;
    }

}
