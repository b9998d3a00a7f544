/*
 * Fetches boot screen ad definitions from the server and turns them into AppBootScreen objects.
 * queryBootScreen builds a JSON request around the last connected camera's model, posts it, and
 * passes a 200 body to handleRsp. handleRsp keeps only entries of resource type 5. Any other
 * status, or any exception while building, sending or parsing, gives a wrapper with a null list
 * and code -1. Any parsed reply gives code 0.
 */
package com.dalterex.app.core.modules.skin.db;

import com.dalterex.app.core.fw.mycloud.SvrApi;
import com.dalterex.app.core.fw.mycloud.SvrRstWrapper;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.skin.model.AppBootScreen;
import com.dalterex.libs.comnutils.utils.VLog;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppBootScreenNao {
    private static final String tag = "AppBootScreenNao";
    public SvrRstWrapper<List<AppBootScreen>> queryBootScreen(int screen){
        // code() and body() below do the exchange synchronously, so the calling thread waits for
        // the server.
        HttpRequest request = HttpRequest.post(SvrApi.QUERY_AD_SUPPORT);
        request.contentType("application/json");
        try {
            JSONObject obj = new JSONObject();
            // Stays empty when there is no camera service or no last connected device, and the
            // query is still sent.
            String devmodel = "";
            CameraService cameraService = DalterexSDK.getModule(CameraService.class);
            if(cameraService != null ){
                Device curDev = cameraService.getLastConnectedDev();
                if(curDev != null){
                    devmodel = curDev.model;
                }
            }
            obj.put("devModel",devmodel);
            obj.put("appModel",DalterexSDK.appMode.getUpdateModel());
            obj.put("screen",screen);
            obj.put("clientType", 2);
            // The same resource type that handleRsp keeps from the reply.
            obj.put("resourceType", 5);
            request.send(obj.toString());
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(tag,String.format("url:%s|param:%s|rsp:%s|rbody:%s",SvrApi.QUERY_AD_SUPPORT,obj.toString(),rsp,rbody));
            // Non-200 replies fall through to the -1 result.
            if(rsp == 200){
                return handleRsp(rbody);
            }

        } catch (Exception e) {
            VLog.e(tag,e);
        }
        return new SvrRstWrapper<>(null,-1);
    }

    private SvrRstWrapper<List<AppBootScreen>> handleRsp(String rbody) throws JSONException {
        List<AppBootScreen> list = new ArrayList<>();
        JSONObject body = new JSONObject(rbody);
        // A missing error_code makes getInt throw, which queryBootScreen catches and turns into
        // -1. A nonzero error_code returns an empty list with code 0, not a failure.
        int error_code = body.getInt("error_code");
        if(error_code == 0){
            JSONObject error_info = body.getJSONObject("error_info");
            JSONArray arr = error_info.getJSONArray("data");
            if(arr != null && arr.length() > 0){
                for(int i = 0; i < arr.length() ; i ++){
                    JSONObject one = arr.getJSONObject(i);
                    int restype = one.optInt("resourceType");
                    // Entries of any other type are dropped: resourceType 3 is skipped, and so is
                    // a missing field, which optInt reads as 0.
                    if(restype != 5){
                        continue;
                    }
                    AppBootScreen bootScreen = new AppBootScreen();
                    bootScreen.setResType(restype);
                    bootScreen.setRemoreId(one.optLong("id"));
                    bootScreen.setVerCode(one.optInt("verCode"));

                    bootScreen.setFormatType(one.optInt("formatType"));

                    bootScreen.setMd5(one.optString("md5"));
                    bootScreen.setAdResUrl(one.optString("url"));
                    // optLong yields 0 for absent times, which findLastestValidOne then treats as
                    // an ordinary timestamp.
                    bootScreen.setStartTime(one.optLong("startTime"));
                    bootScreen.setEndTime(one.optLong("endTime"));
                    bootScreen.setAdLink(one.optString("webLink"));
                    bootScreen.setShowTime(one.optInt("duration"));
                    // Marks each entry with the in-use value that findLastestValidOne filters on.
                    bootScreen.setIsUse(AppBootScreen.AD_SCREEN_USE);
                    list.add(bootScreen);
                }
            }
        }
        return new SvrRstWrapper<>(list,0);
    }
}
