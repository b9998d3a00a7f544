/*
 * Remote urgent-event tab at index 2, whose list getters read the warn lists of remoteResService.
 * initView sets the urgent empty message and the action buttons, and both URL getters return null.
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
 * 远程紧急事件列表
 */
public class RemoteAlbumUrgentViewLayout extends RemoteAlbumListLayout{


    /**
     * Only the one-argument constructor sets fileTypeTab and tabTitle; this one leaves them at -1
     * and null.
     */
    public RemoteAlbumUrgentViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteAlbumUrgentViewLayout(Context context) {
        super(context);
        this.fileTypeTab = AlbumListLayout.INDEX_TAB_URGENT;
        this.tabTitle = getString(R.string.tab_urgent_event);
    }

    @Override
    public void initView() {
        super.initView();
        emptyTextview.setText(context.getString(R.string.title_urgent_nodata));
        // With no connected device the delete button is left as the parent set it. It is hidden
        // only when the device reports no remote-delete support.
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
        return remoteResService.getWarnFileList();
    }

    @Override
    protected List<RemoteFile> getMoreFileList() {
        return remoteResService.getWarnFileMoreList();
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
