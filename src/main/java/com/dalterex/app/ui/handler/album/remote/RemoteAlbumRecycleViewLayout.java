/*
 * Remote playback-video tab at index 0, the same index as the local video tab. initView sets the
 * no-video message and the action buttons. The two list getters read the recycler video lists held
 * by remoteResService, and both URL getters return null.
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
 * 远程视频文件列表
 */
public class RemoteAlbumRecycleViewLayout extends RemoteAlbumListLayout{


    /**
     * Only the one-argument constructor sets the tab, so inflating with attributes leaves
     * fileTypeTab at -1 and tabTitle null.
     */
    public RemoteAlbumRecycleViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteAlbumRecycleViewLayout(Context context) {
        super(context);
        this.fileTypeTab = AlbumListLayout.INDEX_TAB_VIDEO_OR_RECYCLE;
        this.tabTitle = getString(R.string.tab_playback_video);
    }

    @Override
    public void initView() {
        super.initView();
        emptyTextview.setText(context.getString(R.string.title_video_nodata));
        shareBtnLayout.setVisibility(View.GONE);
        editBtnLayout.setVisibility(View.GONE);
        // Unlike the other remote tabs, delete is set in both branches. It is hidden when a
        // connected device lacks remote-delete support and shown otherwise, including when no
        // device is connected.
        Device device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        if(device != null && !AppLib.getInstance().funcMgr.getDevFunctions(device).isSupportDelRemoteFile()){
            delBtnLayout.setVisibility(View.GONE);
        }else{
            delBtnLayout.setVisibility(View.VISIBLE);
        }
        downBtnLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<RemoteFile> getFileList() {
        return remoteResService.getRecyclerVideoList();
    }

    @Override
    protected List<RemoteFile> getMoreFileList() {
        return remoteResService.getRecyclerVideoMoreList();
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
