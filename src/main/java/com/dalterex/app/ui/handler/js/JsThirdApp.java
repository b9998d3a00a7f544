/*
 * Launches another app for the JS side: params appid picks the app, type the action and url the
 * link. Only appid 1 is handled. If the package in JD_PACKAGE_NAME is missing, a toast is shown
 * and nothing starts; otherwise a VIEW intent is built and started. Every path returns null.
 */
package com.dalterex.app.ui.handler.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dalterex.app.R;
import com.dalterex.libs.comnutils.ui.VToast;

import java.text.MessageFormat;

public class JsThirdApp implements IJsHandler {
    private final String JD_PACKAGE_NAME = "com.jingdong.app.mall";
    private static final String PARAM_KEY_APPID = "appid";
    private static final String PARAM_KEY_TYPE = "type";
    private static final String PARAM_KEY_URL = "url";

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is mapped to false.
     */
    private boolean hasAppInstall(Context context, String packageName){
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public String handle(Context context, JsData jsData) {
        Intent it = null;
        int appId = jsData.params.optInt(PARAM_KEY_APPID);
        int type = jsData.params.optInt(PARAM_KEY_TYPE);
        String url = jsData.params.optString(PARAM_KEY_URL);
        switch (appId){
            case 1: // jd
                if(!hasAppInstall(context, JD_PACKAGE_NAME)){
                    VToast.makeLong(MessageFormat.format(context.getString(R.string.comm_msg_uninstalled), context.getString(R.string.third_app_jd)));
                    return null;
                }
                it = new Intent(Intent.ACTION_VIEW);
                // For type 3 the data URI is a deep link carrying url inside its params; other
                // types set no data.
                if(type == 3) {
                    // 打开京东领取优惠券, url 为传入的 h5 链接
                    it.setData(Uri.parse("openapp.jdmobile://virtual?params={\"category\":\"jump\",\"des\":\"getCoupon\",\"url\":'" + url + "'}"));
                }
                break;
        }
        if(it != null){
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if(!(context instanceof Activity)) {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(it);
        }
        return null;
    }
}
