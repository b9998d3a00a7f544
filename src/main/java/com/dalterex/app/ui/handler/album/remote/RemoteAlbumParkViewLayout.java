/*
 * Remote parking-event tab at index 3. initView adjusts the action buttons for the connected
 * device, and the two list getters read the park lists held by remoteResService.
 */
package com.dalterex.app.ui.handler.album.remote;

import android.content.Context;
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
 * 远程停车事件列表
 */
public class RemoteAlbumParkViewLayout extends RemoteAlbumListLayout{

    public RemoteAlbumParkViewLayout(Context context) {
        super(context);
        this.fileTypeTab = AlbumListLayout.INDEX_TAB_PARK;
        this.tabTitle = getString(R.string.tab_remote_park_file);
    }

    @Override
    public void initView() {
        super.initView();
        emptyTextview.setText(context.getString(R.string.title_park_nodata));
        // Delete is hidden only when a device is connected and reports no remote-delete support;
        // with no device it keeps whatever visibility the parent gave it. Share and edit are
        // always hidden here, and download is always shown.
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
        return remoteResService.getParkFileList();
    }

    @Override
    protected List<RemoteFile> getMoreFileList() {
        return remoteResService.getParkFileMoreList();
    }

    /**
     * Both URL getters return null rather than an empty list for this tab.
     */
    @Override
    protected List<String> getAllVideoUrls() {
        return null;
    }

    @Override
    protected List<String> getAllImagesUrls() {
        return null;
    }
}
