/*
 * Maps AppBootScreen objects to rows of one SQLite table for the greenDAO runtime. createTable and
 * dropTable manage the table, the two bindValues overloads write an entity into an insert or
 * update statement, and readKey and both readEntity forms rebuild data from a cursor row. All of
 * them rely on one fixed column order, _id first and IS_USE last, which the Properties ordinals
 * repeat, so a column change must be made in every method and in Properties together. The _id key
 * is nullable, so an entity inserted without an id gets one from SQLite, copied back by
 * updateKeyAfterInsert.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.modules.skin.model.AppBootScreen;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "APP_BOOT_SCREEN" (entity AppBootScreen).
 */
public class AppBootScreenDao extends AbstractDao<AppBootScreen, Long> {

    /**
     * Must equal the table name written into the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "APP_BOOT_SCREEN";

    public AppBootScreenDao(DaoConfig config) {
        super(config);
    }

    public AppBootScreenDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the call does nothing when the table already exists; with false,
        // SQLite rejects a second create with an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER NOT NULL columns hold the entity's primitive fields and TEXT columns its
        // nullable strings; AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_BOOT_SCREEN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"REMORE_ID\" INTEGER NOT NULL ," + // 1: remoreId
                "\"VER_CODE\" INTEGER NOT NULL ," + // 2: verCode
                "\"SHOW_TIME\" INTEGER NOT NULL ," + // 3: showTime
                "\"START_TIME\" INTEGER NOT NULL ," + // 4: startTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 5: endTime
                "\"AD_LINK\" TEXT," + // 6: adLink
                "\"MD5\" TEXT," + // 7: md5
                "\"AD_RES_URL\" TEXT," + // 8: adResUrl
                "\"AD_RES_LOCAL_PATH\" TEXT," + // 9: adResLocalPath
                "\"RES_TYPE\" INTEGER NOT NULL ," + // 10: resType
                "\"FORMAT_TYPE\" INTEGER NOT NULL ," + // 11: formatType
                "\"IS_USE\" INTEGER NOT NULL );"); // 12: isUse
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_BOOT_SCREEN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppBootScreen entity) {
        // Needed because null strings and a null id are left unbound below; without the clear, a
        // value bound for the previous entity on a reused statement would be written again.
        // Unbound parameters are NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter index is column ordinal plus one, so _id is 1 and IS_USE is 13; a null id
            // leaves _id NULL and SQLite assigns the next row id.
            stmt.bindLong(1, id);
        }

        // Primitive fields are bound without a null check, ints widened to long, so each NOT NULL
        // column always gets a value.
        stmt.bindLong(2, entity.getRemoreId());
        stmt.bindLong(3, entity.getVerCode());
        stmt.bindLong(4, entity.getShowTime());
        stmt.bindLong(5, entity.getStartTime());
        stmt.bindLong(6, entity.getEndTime());

        // Each TEXT column is bound only when non-null, so null stays NULL in the row.
        String adLink = entity.getAdLink();
        if (adLink != null) {
            stmt.bindString(7, adLink);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(8, md5);
        }

        String adResUrl = entity.getAdResUrl();
        if (adResUrl != null) {
            stmt.bindString(9, adResUrl);
        }

        String adResLocalPath = entity.getAdResLocalPath();
        if (adResLocalPath != null) {
            stmt.bindString(10, adResLocalPath);
        }

        stmt.bindLong(11, entity.getResType());
        stmt.bindLong(12, entity.getFormatType());
        stmt.bindLong(13, entity.getIsUse());
    }

    /**
     * Same binding as the DatabaseStatement overload but on a raw Android statement; the two must
     * stay identical, or a row's contents would depend on which path wrote it.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AppBootScreen entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindLong(2, entity.getRemoreId());
        stmt.bindLong(3, entity.getVerCode());
        stmt.bindLong(4, entity.getShowTime());
        stmt.bindLong(5, entity.getStartTime());
        stmt.bindLong(6, entity.getEndTime());

        String adLink = entity.getAdLink();
        if (adLink != null) {
            stmt.bindString(7, adLink);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(8, md5);
        }

        String adResUrl = entity.getAdResUrl();
        if (adResUrl != null) {
            stmt.bindString(9, adResUrl);
        }

        String adResLocalPath = entity.getAdResLocalPath();
        if (adResLocalPath != null) {
            stmt.bindString(10, adResLocalPath);
        }

        stmt.bindLong(11, entity.getResType());
        stmt.bindLong(12, entity.getFormatType());
        stmt.bindLong(13, entity.getIsUse());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row: 0 for a plain query,
        // higher when its columns follow others in a joined row; _id sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AppBootScreen readEntity(Cursor cursor, int offset) {
        // Reads the thirteen columns at offset + 0 to offset + 12 in createTable order. NOT NULL
        // columns are read with no null check, while the key and TEXT columns turn SQL NULL into
        // Java null; verCode, showTime, resType, formatType and isUse come back as int, the other
        // numbers as long.
        AppBootScreen entity = new AppBootScreen(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // remoreId
            cursor.getInt(offset + 2), // verCode
            cursor.getInt(offset + 3), // showTime
            cursor.getLong(offset + 4), // startTime
            cursor.getLong(offset + 5), // endTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // adLink
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // md5
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // adResUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // adResLocalPath
            cursor.getInt(offset + 10), // resType
            cursor.getInt(offset + 11), // formatType
            cursor.getInt(offset + 12) // isUse
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppBootScreen entity, int offset) {
        // Refills an existing object in place with the same column mapping as the constructor form
        // above, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoreId(cursor.getLong(offset + 1));
        entity.setVerCode(cursor.getInt(offset + 2));
        entity.setShowTime(cursor.getInt(offset + 3));
        entity.setStartTime(cursor.getLong(offset + 4));
        entity.setEndTime(cursor.getLong(offset + 5));
        entity.setAdLink(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMd5(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAdResUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAdResLocalPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setResType(cursor.getInt(offset + 10));
        entity.setFormatType(cursor.getInt(offset + 11));
        entity.setIsUse(cursor.getInt(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(AppBootScreen entity, long rowId) {
        // Copies SQLite's row id into the entity, after which hasKey is true and getKey returns
        // it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppBootScreen entity) {
        // A null entity yields null instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AppBootScreen entity) {
        // Any entity with a non-null id counts as already having a row.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO write changes to a loaded entity back through an update.
        return true;
    }

    /**
     * Properties of entity AppBootScreen, for QueryBuilder and column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal must match the column position used above, e.g. IsUse, ordinal 12, is read
         * at offset + 12 and bound at index 13.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoreId = new Property(1, long.class, "remoreId", false, "REMORE_ID");
        public final static Property VerCode = new Property(2, int.class, "verCode", false, "VER_CODE");
        public final static Property ShowTime = new Property(3, int.class, "showTime", false, "SHOW_TIME");
        public final static Property StartTime = new Property(4, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(5, long.class, "endTime", false, "END_TIME");
        public final static Property AdLink = new Property(6, String.class, "adLink", false, "AD_LINK");
        public final static Property Md5 = new Property(7, String.class, "md5", false, "MD5");
        public final static Property AdResUrl = new Property(8, String.class, "adResUrl", false, "AD_RES_URL");
        public final static Property AdResLocalPath = new Property(9, String.class, "adResLocalPath", false, "AD_RES_LOCAL_PATH");
        public final static Property ResType = new Property(10, int.class, "resType", false, "RES_TYPE");
        public final static Property FormatType = new Property(11, int.class, "formatType", false, "FORMAT_TYPE");
        public final static Property IsUse = new Property(12, int.class, "isUse", false, "IS_USE");
    }

}
