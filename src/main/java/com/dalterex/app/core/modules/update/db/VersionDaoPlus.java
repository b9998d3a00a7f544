/*
 * Reads Version rows through the VersionDao taken from DalterexSDK.daoSession, looking them up by
 * model or by category.
 */
package com.dalterex.app.core.modules.update.db;

import com.dalterex.app.core.fw.db.AbsDaoPlus;
import com.dalterex.app.core.fw.db.gdao.VersionDao;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.update.model.Version;

import java.util.List;

public class VersionDaoPlus extends AbsDaoPlus<Version> {
    public VersionDaoPlus() {
        super();
        this.dao = DalterexSDK.daoSession.getVersionDao();
    }

    /**
     * 按型号获取版本记录
     */
    public Version findVersion(String model) {
        // limit(1) keeps unique() from failing when several rows share a model, and the result is
        // null when no row matches.
        return dao.queryBuilder().where(VersionDao.Properties.Model.eq(model))
                .limit(1).build().unique();
    }

    /**
     * cat takes the Version.CAT_* values. When nothing matches, the result is an empty list.
     */
    public List<Version> findVersionsByCategory(int cat) {
        return dao.queryBuilder().where(VersionDao.Properties.Category.eq(cat))
                .build().list();
    }
}
