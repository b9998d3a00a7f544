/*
 * Opens the greenDAO database for the current app mode and hands back a session, and routes schema
 * upgrades into a table migration. initDb wraps DaoMaster.OpenHelper in an anonymous subclass
 * whose onUpgrade forwards to this class's onUpgrade. That method passes DaoMaster's create and
 * drop callbacks, plus the listed DAO classes, to MigrationHelper.migrate.
 */
package com.dalterex.app.core.fw.db;

import android.content.Context;

import com.dalterex.app.core.fw.db.gdao.AppBootScreenDao;
import com.dalterex.app.core.fw.db.gdao.ConfigInfoDao;
import com.dalterex.app.core.fw.db.gdao.DaoMaster;
import com.dalterex.app.core.fw.db.gdao.DaoSession;
import com.dalterex.app.core.fw.db.gdao.DeviceCloudDao;
import com.dalterex.app.core.fw.db.gdao.DeviceDao;
import com.dalterex.app.core.fw.db.gdao.MessageDao;
import com.dalterex.app.core.fw.db.gdao.VImageDao;
import com.dalterex.app.core.fw.db.gdao.VVideoDao;
import com.dalterex.app.core.fw.db.gdao.VersionDao;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.libs.comnutils.utils.VLog;

import org.greenrobot.greendao.database.Database;

public class GreenDaoMgr {

    public static final String TAG = "GreenDaoMgr";

    private DaoMaster.OpenHelper mHelper;
    /**
     * The file name comes from DalterexSDK.appMode, so each app mode keeps a separate database. The
     * name is fixed when this object is built, so appMode must be set before then.
     */
    private String dbName = DalterexSDK.appMode.name() + ".db";

    /**
     * Each call builds a new helper and replaces mHelper, so callers are expected to keep the
     * returned session rather than call this repeatedly.
     */
    public DaoSession initDb(Context context) {
        mHelper = new DaoMaster.OpenHelper(context, dbName) {

                                              @Override
                                              public void onUpgrade(Database db, int oldVersion, int newVersion) {
                                                  super.onUpgrade(db, oldVersion, newVersion);
                                                  VLog.i(TAG, "update version:" + oldVersion + " to " + newVersion);
                                                  // The qualified this reaches the outer GreenDaoMgr
                                                  // method; an unqualified call here would resolve to
                                                  // this same override and recurse.
                                                  GreenDaoMgr.this.onUpgrade(db, oldVersion, newVersion);
                                              }

                                          };
        // getWritableDb opens or creates the file named dbName, and it runs the upgrade override
        // first if the stored schema version is older.
        DaoMaster daoMaster = new DaoMaster(mHelper.getWritableDb());
        return daoMaster.newSession();

    }


    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        VLog.i(TAG, "update version:" + oldVersion + " to " + newVersion);

        // MigrationHelper receives its table rebuild steps through this listener, which reuses
        // DaoMaster's generated statements and passes the ifNotExists and ifExists flags through
        // unchanged.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, AppBootScreenDao.class, ConfigInfoDao.class,DeviceCloudDao.class,MessageDao.class, DeviceDao.class, VersionDao.class, VImageDao.class, VVideoDao.class);

    }

}
