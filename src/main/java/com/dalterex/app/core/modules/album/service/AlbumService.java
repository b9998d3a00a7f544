/*
 * Owns the album module's local and remote resource services and its camera download manager,
 * driving them through the AbsService lifecycle. init creates and initialises both resource
 * services. initDelay runs their delayed setup and then builds CameraDownloadMgr from the
 * CameraService module. onDestroy shuts down the local service and the manager.
 */
package com.dalterex.app.core.modules.album.service;

import android.content.Context;

import com.dalterex.app.core.modules.album.service.download.CameraDownloadMgr;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;

public class AlbumService extends AbsService {

    public LocalResService localResService;
    public RemoteResService remoteResService;
    public CameraDownloadMgr cameraDownloadMgr;

    public AlbumService(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        localResService = new LocalResService(context);
        remoteResService = new RemoteResService(context,this);
        localResService.init();
        remoteResService.init();
    }

    @Override
    protected void initInnerDelay() {

    }

    @Override
    protected void initDelay() {
        localResService.initDelay();
        remoteResService.initDelay();
        // onDestroy uses cameraDownloadMgr, which exists only after this method has run.
        this.cameraDownloadMgr = new CameraDownloadMgr(DalterexSDK.getModule(CameraService.class));
    }

    @Override
    protected void onDestroy() {
        localResService.onDestroy();
        cameraDownloadMgr.onDestroy();
    }
}
