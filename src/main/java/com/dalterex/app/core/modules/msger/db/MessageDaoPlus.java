package com.dalterex.app.core.modules.msger.db;

import com.dalterex.app.core.fw.db.AbsDaoPlus;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.msger.model.Message;

/**
 * Reads DalterexSDK.daoSession at construction, so the session must already be set.
 */
public class MessageDaoPlus extends AbsDaoPlus<Message> {
    public MessageDaoPlus() {
        this.dao = DalterexSDK.daoSession.getMessageDao();
    }
}
