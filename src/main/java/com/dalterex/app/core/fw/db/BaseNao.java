/*
 * Gives subclasses a log tag from the runtime class's simple name, the shared Jackson mapper from
 * JsonUtils, and a check that allows cloud access only while AppLib.testToolSelectAppMode is
 * empty.
 */
package com.dalterex.app.core.fw.db;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalterex.app.core.AppLib;
import com.dalterex.libs.comnutils.utils.JsonUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;

public class BaseNao {
    public final String TAG = this.getClass().getSimpleName();
    public ObjectMapper omapper = JsonUtils.getObjectMapper();
    public boolean isAllowAccessCloud(){
        return StringUtils.isEmpty(AppLib.testToolSelectAppMode);
    }
}
