/*
 * Each JS message type implements handle, returning a reply string or null.
 */
package com.dalterex.app.ui.handler.js;

import android.content.Context;

/**
 * JS 数据回调处理接口
 */
public interface IJsHandler {
    String handle(Context context, JsData jsData);
}
