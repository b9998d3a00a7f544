package com.dalterex.app.core.modules.base.db;

import com.dalterex.app.core.fw.db.AbsDaoPlus;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.ConfigInfo;

public class ConfigDaoPlus extends AbsDaoPlus<ConfigInfo> {

    /**
     * Needs DalterexSDK.initBase to have run first; before that daoSession is null.
     */
    public ConfigDaoPlus() {
        dao = DalterexSDK.daoSession.getConfigInfoDao();
    }
}
