/*
 * Ties the generated DAOs to one database. The static methods create or drop all eight tables in a
 * fixed order. The constructor registers each DAO class so AbstractDaoMaster can build its config,
 * and both newSession methods pass those configs to a new DaoSession. OpenHelper connects the
 * schema version to Android's database open and create cycle.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalterex.libs.comnutils.utils.VLog;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry point of the data layer: knows the schema version and every DAO, and creates sessions.
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final String TAG = "DaoMaster";

    /**
     * Passed to both the master and the open helper; raising it makes Android call onUpgrade on an
     * older database, which OpenHelper leaves to subclasses.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * The parameters match ReCreateAllTableListener.onCreateAllTables, as dropAllTables matches
     * onDropAllTables, so a MigrationHelper listener can forward to these; adding a DAO means
     * adding it here, in dropAllTables and in the constructor.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AppBootScreenDao.createTable(db, ifNotExists);
        ConfigInfoDao.createTable(db, ifNotExists);
        DeviceCloudDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        VImageDao.createTable(db, ifNotExists);
        VVideoDao.createTable(db, ifNotExists);
        VersionDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        AppBootScreenDao.dropTable(db, ifExists);
        ConfigInfoDao.dropTable(db, ifExists);
        DeviceCloudDao.dropTable(db, ifExists);
        DeviceDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        VImageDao.dropTable(db, ifExists);
        VVideoDao.dropTable(db, ifExists);
        VersionDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database interface so both constructors
        // share one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registration builds that DAO's config into daoConfigMap, which every session
        // created later receives.
        super(db, SCHEMA_VERSION);
        registerDaoClass(AppBootScreenDao.class);
        registerDaoClass(ConfigInfoDao.class);
        registerDaoClass(DeviceCloudDao.class);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(VImageDao.class);
        registerDaoClass(VVideoDao.class);
        registerDaoClass(VersionDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key within the session, so reading the same row
        // twice returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables on first open. Subclasses decide what happens on upgrade.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            VLog.i(TAG, "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a newly created, empty database.
            createAllTables(db, false);
        }
    }

}
