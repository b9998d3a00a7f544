/*
 * Maps ConfigInfo settings objects to rows of one SQLite table for the greenDAO runtime, with the
 * same structure as the other generated DAOs: table SQL, two matching bindValues overloads, cursor
 * readers, key handling and a Properties list. Every method relies on one column order, _id first
 * and CRASH_NUM last, so a column change must be made everywhere at once. One field,
 * isShwoPlayerDial, is a Java boolean stored as 0 or 1 in an INTEGER column; the other flag-like
 * fields are ints stored as they are. The _id key is nullable, and an insert without one takes
 * SQLite's new row id.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.modules.base.model.ConfigInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONFIG_INFO" (entity ConfigInfo).
 */
public class ConfigInfoDao extends AbstractDao<ConfigInfo, Long> {

    /**
     * Must equal the table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "CONFIG_INFO";

    public ConfigInfoDao(DaoConfig config) {
        super(config);
    }

    public ConfigInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists fails in SQLite.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Twelve columns, ordinals 0 to 11; NOT NULL columns hold primitives, TEXT columns
        // nullable strings, and AUTOINCREMENT prevents reuse of a deleted row's id.
        db.execSQL("CREATE TABLE " + constraint + "\"CONFIG_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"IS_SUPPORT_NATIVE_PLAY\" INTEGER NOT NULL ," + // 1: isSupportNativePlay
                "\"IS_LANGUAGE_FOLLOW_SYSTEM\" INTEGER NOT NULL ," + // 2: isLanguageFollowSystem
                "\"LANGUAGE\" TEXT," + // 3: language
                "\"COUNTRY\" TEXT," + // 4: country
                "\"TIME_FORMAT\" TEXT," + // 5: timeFormat
                "\"SPEED_UNIT\" TEXT," + // 6: speedUnit
                "\"IS_SHWO_PLAYER_DIAL\" INTEGER NOT NULL ," + // 7: isShwoPlayerDial
                "\"APP_STORAGE_SIZE\" INTEGER NOT NULL ," + // 8: appStorageSize
                "\"APP_STORAGE_PATH\" TEXT," + // 9: appStoragePath
                "\"APP_USE_TIMES\" INTEGER NOT NULL ," + // 10: appUseTimes
                "\"CRASH_NUM\" INTEGER NOT NULL );"); // 11: crashNum
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONFIG_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConfigInfo entity) {
        // Clears bindings left from a previous entity on a reused statement, since null fields
        // below are skipped and must end up NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bound at index ordinal plus one; a null id leaves _id NULL so SQLite assigns the row
            // id.
            stmt.bindLong(1, id);
        }

        // isSupportNativePlay and isLanguageFollowSystem are ints in the entity and are stored
        // unchanged, with no mapping to 0 or 1.
        stmt.bindLong(2, entity.getIsSupportNativePlay());
        stmt.bindLong(3, entity.getIsLanguageFollowSystem());

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(4, language);
        }

        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(5, country);
        }

        String timeFormat = entity.getTimeFormat();
        if (timeFormat != null) {
            stmt.bindString(6, timeFormat);
        }

        String speedUnit = entity.getSpeedUnit();
        if (speedUnit != null) {
            stmt.bindString(7, speedUnit);
        }
        // The boolean is stored as 1 or 0; on read, getShort != 0 turns any nonzero value in the
        // column into true.
        stmt.bindLong(8, entity.getIsShwoPlayerDial() ? 1L : 0L);
        // appStorageSize is a long and is bound as is; appUseTimes and crashNum are ints widened
        // to long.
        stmt.bindLong(9, entity.getAppStorageSize());

        String appStoragePath = entity.getAppStoragePath();
        if (appStoragePath != null) {
            stmt.bindString(10, appStoragePath);
        }

        stmt.bindLong(11, entity.getAppUseTimes());
        stmt.bindLong(12, entity.getCrashNum());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConfigInfo entity) {
        // Must bind exactly as the DatabaseStatement overload does, so either statement type
        // writes the same row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindLong(2, entity.getIsSupportNativePlay());
        stmt.bindLong(3, entity.getIsLanguageFollowSystem());

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(4, language);
        }

        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(5, country);
        }

        String timeFormat = entity.getTimeFormat();
        if (timeFormat != null) {
            stmt.bindString(6, timeFormat);
        }

        String speedUnit = entity.getSpeedUnit();
        if (speedUnit != null) {
            stmt.bindString(7, speedUnit);
        }
        stmt.bindLong(8, entity.getIsShwoPlayerDial() ? 1L : 0L);
        stmt.bindLong(9, entity.getAppStorageSize());

        String appStoragePath = entity.getAppStoragePath();
        if (appStoragePath != null) {
            stmt.bindString(10, appStoragePath);
        }

        stmt.bindLong(11, entity.getAppUseTimes());
        stmt.bindLong(12, entity.getCrashNum());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor row; the key is at offset + 0
        // and may be NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ConfigInfo readEntity(Cursor cursor, int offset) {
        // Columns must arrive in createTable order at offset + 0 to offset + 11; TEXT columns and
        // the key map SQL NULL to null, NOT NULL columns are read directly.
        ConfigInfo entity = new ConfigInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // isSupportNativePlay
            cursor.getInt(offset + 2), // isLanguageFollowSystem
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // language
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // country
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // timeFormat
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // speedUnit
            cursor.getShort(offset + 7) != 0, // isShwoPlayerDial
            cursor.getLong(offset + 8), // appStorageSize
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // appStoragePath
            cursor.getInt(offset + 10), // appUseTimes
            cursor.getInt(offset + 11) // crashNum
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ConfigInfo entity, int offset) {
        // In-place form of the read above, with the same mapping; keep both forms in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsSupportNativePlay(cursor.getInt(offset + 1));
        entity.setIsLanguageFollowSystem(cursor.getInt(offset + 2));
        entity.setLanguage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCountry(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimeFormat(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSpeedUnit(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsShwoPlayerDial(cursor.getShort(offset + 7) != 0);
        entity.setAppStorageSize(cursor.getLong(offset + 8));
        entity.setAppStoragePath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAppUseTimes(cursor.getInt(offset + 10));
        entity.setCrashNum(cursor.getInt(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(ConfigInfo entity, long rowId) {
        // Stores SQLite's row id on the entity so later saves treat it as an existing row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ConfigInfo entity) {
        // Returns null for a null entity rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ConfigInfo entity) {
        // A non-null id means the entity is treated as already stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows updates of a loaded entity to be written back.
        return true;
    }

    /**
     * Properties of entity ConfigInfo, for QueryBuilder and column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IsSupportNativePlay = new Property(1, int.class, "isSupportNativePlay", false, "IS_SUPPORT_NATIVE_PLAY");
        public final static Property IsLanguageFollowSystem = new Property(2, int.class, "isLanguageFollowSystem", false, "IS_LANGUAGE_FOLLOW_SYSTEM");
        public final static Property Language = new Property(3, String.class, "language", false, "LANGUAGE");
        public final static Property Country = new Property(4, String.class, "country", false, "COUNTRY");
        public final static Property TimeFormat = new Property(5, String.class, "timeFormat", false, "TIME_FORMAT");
        public final static Property SpeedUnit = new Property(6, String.class, "speedUnit", false, "SPEED_UNIT");
        /**
         * Declared boolean.class to match the entity's field, although the column itself is
         * INTEGER holding 0 or 1.
         */
        public final static Property IsShwoPlayerDial = new Property(7, boolean.class, "isShwoPlayerDial", false, "IS_SHWO_PLAYER_DIAL");
        public final static Property AppStorageSize = new Property(8, long.class, "appStorageSize", false, "APP_STORAGE_SIZE");
        public final static Property AppStoragePath = new Property(9, String.class, "appStoragePath", false, "APP_STORAGE_PATH");
        public final static Property AppUseTimes = new Property(10, int.class, "appUseTimes", false, "APP_USE_TIMES");
        public final static Property CrashNum = new Property(11, int.class, "crashNum", false, "CRASH_NUM");
    }

}
