/*
 * Opens an in-app screen named by the params "viewid". View id 1 starts the feedback option
 * activity and passes the params "type" through as its "type" extra.
 */
package com.dalterex.app.ui.handler.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalterex.app.ui.activity.AppFeedbackOptionActivity;

/**
 * 跳转应用内界面
 */
public class JsInnerView implements IJsHandler {
    private static final String PARAM_KEY_VIEWID = "viewid";
    private static final int VIEWID_FEEDBAKC = 1;

    @Override
    public String handle(Context context, JsData jsData) {
        Intent it = null;
        int viewId = jsData.params.optInt(PARAM_KEY_VIEWID);
        switch (viewId){
            case VIEWID_FEEDBAKC:
                int type = jsData.params.optInt("type");
                it = new Intent(context, AppFeedbackOptionActivity.class);
                it.putExtra("type", type);
                break;
        }

        if(it != null){
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. Unknown
            // view ids leave the intent null, so nothing starts.
            if(!(context instanceof Activity)) {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(it);
        }
        return null;
    }
}
