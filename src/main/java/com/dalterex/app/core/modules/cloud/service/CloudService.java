package com.dalterex.app.core.modules.cloud.service;

import android.content.Context;

import com.dalterex.app.core.fw.mycloud.ServerRst;
import com.dalterex.app.core.fw.mycloud.SvrApi;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.libs.comnutils.utils.VLog;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;

/**
 * Cloud storage for files the app hands to the maker's service, such as the feedback log archive.
 */
public class CloudService extends AbsService {

    public CloudService(Context context) {
        super(context);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void initDelay() {

    }

    @Override
    protected void onDestroy() {

    }

    /**
     * Uploads the log archive under the phone's id and returns the path the cloud keeps it at, or
     * null when there is no archive or the upload fails.
     */
    public String uploadLog(File zip, String imei) {
        if (zip == null || !zip.exists()) {
            return null;
        }
        try {
            HttpRequest request = HttpRequest.post(SvrApi.LOG_UPLOAD);
            request.part("imei", imei);
            request.part("file", zip.getName(), zip);
            ServerRst<String> rst = ServerRst.makeString(request.code(), request.body());
            VLog.v(TAG, "uploadLog " + zip.getName() + " rst:" + rst);
            return rst.isSuccess() ? rst.result : null;
        } catch (HttpRequest.HttpRequestException e) {
            VLog.e(TAG, e);
            return null;
        }
    }
}
