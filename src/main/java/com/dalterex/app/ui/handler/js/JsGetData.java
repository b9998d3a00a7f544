/*
 * Answers JS data queries: the params "type" value selects the reply, and type 1 is routed to
 * getUserinfo.
 */
package com.dalterex.app.ui.handler.js;

import android.content.Context;

import org.json.JSONObject;

public class JsGetData implements IJsHandler {
    private static final String PARAM_KEY_TYPE = "type";

    @Override
    public String handle(Context context, JsData jsData) {
        String resp = null;
        // optInt gives 0 for a missing or non-numeric type, so any value but 1 returns null.
        int type = jsData.params.optInt(PARAM_KEY_TYPE);
        if( type == 1 ){
            resp = getUserinfo();
        }
        return resp;
    }

    private String getUserinfo(){
        try {
            JSONObject object = new JSONObject();
            object.put("username", "demo-user");
            object.put("nickname", "测试");
            object.put("phoneNo", "10000000000");
            object.put("sex", 1);
            object.put("location", "广东.深圳");
        }catch (Exception e){
        }
        return "{}";
    }
}
