/*
 * greenDAO queries over stored boot screen records, bound to the session's AppBootScreenDao when
 * constructed.
 */
package com.dalterex.app.core.modules.skin.db;

import com.dalterex.app.core.fw.db.AbsDaoPlus;
import com.dalterex.app.core.fw.db.gdao.AppBootScreenDao;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.skin.model.AppBootScreen;

import org.greenrobot.greendao.query.QueryBuilder;

public class AppBootScreenDaoPlus extends AbsDaoPlus<AppBootScreen> {

    public AppBootScreenDaoPlus() {
        super();
        dao = DalterexSDK.daoSession.getAppBootScreenDao();
    }

    /**
     * Returns the in-use record whose start and end times surround the current time, or null if
     * none does. For example, at now=1000 a record with start 500 and end 2000 matches. When
     * several match, the one with the highest local id wins, and a record stored with endTime -1
     * never matches here.
     */
    public AppBootScreen findLastestValidOne(){
        long nowtime = System.currentTimeMillis();
        QueryBuilder<AppBootScreen> qb = dao.queryBuilder();
        qb.where(AppBootScreenDao.Properties.IsUse.eq(AppBootScreen.AD_SCREEN_USE));
        qb.where(qb.and(AppBootScreenDao.Properties.StartTime.le(nowtime),AppBootScreenDao.Properties.EndTime.ge(nowtime)));
        qb.orderDesc(AppBootScreenDao.Properties.Id).limit(1);
        return qb.build().unique();
    }

    public AppBootScreen findByRemoteId(long remoteId){
        // limit(1) lets unique() return the first row even if the server id is stored twice, or
        // null when it is absent.
        return dao.queryBuilder().where(AppBootScreenDao.Properties.RemoreId.eq(remoteId)).limit(1).unique();
    }
}
