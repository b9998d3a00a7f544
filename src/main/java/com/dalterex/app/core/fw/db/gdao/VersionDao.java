/*
 * Maps Version entities to rows of the SQLite table VERSION through greenDAO's AbstractDao, keyed
 * by the nullable Long id kept in the "_id" column. createTable and dropTable manage the schema.
 * Both bindValues methods write an entity into an insert or update statement as parameters 1 to
 * 20. Both readEntity methods read it back from cursor columns offset to offset+19. Properties
 * describes the same columns for queries, so column order in createTable, bind indexes, cursor
 * offsets and Property ordinals must change together, or every later field shifts by one.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.modules.update.model.Version;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VERSION" (entity Version).
 */
public class VersionDao extends AbstractDao<Version, Long> {

    /**
     * Must stay equal to the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "VERSION";

    /**
     * Builds the DAO from a config that carries the table and column data; this form has no
     * session.
     */
    public VersionDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as above, but also ties the DAO to the given session.
     */
    public VersionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement is a no-op on an existing table instead of failing. "_id
     * INTEGER PRIMARY KEY" makes the id SQLite's row id, so an insert with a null id gets a fresh
     * one. Every name is double-quoted so that words such as DESC can serve as column names. NOT
     * NULL columns are the ones backed by int fields.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VERSION\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CATEGORY\" INTEGER NOT NULL ," + // 1: category
                "\"MODEL\" TEXT," + // 2: model
                "\"VERSION\" TEXT," + // 3: version
                "\"OLDVERSION\" TEXT," + // 4: oldversion
                "\"USE_TYPE\" INTEGER NOT NULL ," + // 5: useType
                "\"RESP\" INTEGER NOT NULL ," + // 6: resp
                "\"SUGGEST\" INTEGER NOT NULL ," + // 7: suggest
                "\"INSTALL_TIME\" INTEGER NOT NULL ," + // 8: installTime
                "\"DOWNLOAD_PATH\" TEXT," + // 9: downloadPath
                "\"LOCAL_PATH\" TEXT," + // 10: localPath
                "\"MD5\" TEXT," + // 11: md5
                "\"SIZE\" INTEGER NOT NULL ," + // 12: size
                "\"DESC\" TEXT," + // 13: desc
                "\"DESC_EN\" TEXT," + // 14: descEn
                "\"DESC_TW\" TEXT," + // 15: descTw
                "\"WARN_DES\" TEXT," + // 16: warnDes
                "\"WARN_DES_EN\" TEXT," + // 17: warnDesEn
                "\"WARN_DES_TW\" TEXT," + // 18: warnDesTw
                "\"ST\" TEXT);"); // 19: st
    }

    /**
     * With ifExists false, dropping a missing table throws an SQL error. Dropping always discards
     * every stored Version row.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VERSION\"";
        db.execSQL(sql);
    }

    /**
     * SQL parameters are 1-based while column ordinals are 0-based, so each field binds at its
     * ordinal plus one; for example md5, ordinal 11, binds at 12.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Version entity) {
        // A statement may be reused across entities, so bindings are cleared first; a skipped null
        // field then writes NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Int fields cannot be null, so they are always bound; their columns are NOT NULL.
        stmt.bindLong(2, entity.getCategory());

        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(3, model);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(4, version);
        }

        String oldversion = entity.getOldversion();
        if (oldversion != null) {
            stmt.bindString(5, oldversion);
        }

        stmt.bindLong(6, entity.getUseType());
        stmt.bindLong(7, entity.getResp());
        stmt.bindLong(8, entity.getSuggest());
        stmt.bindLong(9, entity.getInstallTime());

        // Text fields are bound only when non-null; otherwise the cleared parameter stores NULL.
        String downloadPath = entity.getDownloadPath();
        if (downloadPath != null) {
            stmt.bindString(10, downloadPath);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(11, localPath);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(12, md5);
        }

        stmt.bindLong(13, entity.getSize());

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(14, desc);
        }

        String descEn = entity.getDescEn();
        if (descEn != null) {
            stmt.bindString(15, descEn);
        }

        String descTw = entity.getDescTw();
        if (descTw != null) {
            stmt.bindString(16, descTw);
        }

        String warnDes = entity.getWarnDes();
        if (warnDes != null) {
            stmt.bindString(17, warnDes);
        }

        String warnDesEn = entity.getWarnDesEn();
        if (warnDesEn != null) {
            stmt.bindString(18, warnDesEn);
        }

        String warnDesTw = entity.getWarnDesTw();
        if (warnDesTw != null) {
            stmt.bindString(19, warnDesTw);
        }

        String st = entity.getSt();
        if (st != null) {
            stmt.bindString(20, st);
        }
    }

    /**
     * Same bindings for the platform SQLiteStatement; the indexes and null checks here must stay
     * identical to the DatabaseStatement version.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Version entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindLong(2, entity.getCategory());

        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(3, model);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(4, version);
        }

        String oldversion = entity.getOldversion();
        if (oldversion != null) {
            stmt.bindString(5, oldversion);
        }

        stmt.bindLong(6, entity.getUseType());
        stmt.bindLong(7, entity.getResp());
        stmt.bindLong(8, entity.getSuggest());
        stmt.bindLong(9, entity.getInstallTime());

        String downloadPath = entity.getDownloadPath();
        if (downloadPath != null) {
            stmt.bindString(10, downloadPath);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(11, localPath);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(12, md5);
        }

        stmt.bindLong(13, entity.getSize());

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(14, desc);
        }

        String descEn = entity.getDescEn();
        if (descEn != null) {
            stmt.bindString(15, descEn);
        }

        String descTw = entity.getDescTw();
        if (descTw != null) {
            stmt.bindString(16, descTw);
        }

        String warnDes = entity.getWarnDes();
        if (warnDes != null) {
            stmt.bindString(17, warnDes);
        }

        String warnDesEn = entity.getWarnDesEn();
        if (warnDesEn != null) {
            stmt.bindString(18, warnDesEn);
        }

        String warnDesTw = entity.getWarnDesTw();
        if (warnDesTw != null) {
            stmt.bindString(19, warnDesTw);
        }

        String st = entity.getSt();
        if (st != null) {
            stmt.bindString(20, st);
        }
    }

    /**
     * offset is where this entity's columns begin in the cursor row, so it is nonzero when other
     * columns come first. A NULL _id gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from one cursor row. With offset 0, md5 is read from column 11; with
     * offset 5, from column 16.
     */
    @Override
    public Version readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, so they must match the parameter order of this Version
        // constructor. Text columns that are NULL become null rather than a string.
        Version entity = new Version(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // category
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // model
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // version
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // oldversion
            cursor.getInt(offset + 5), // useType
            cursor.getInt(offset + 6), // resp
            cursor.getInt(offset + 7), // suggest
            cursor.getInt(offset + 8), // installTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // downloadPath
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // localPath
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // md5
            cursor.getInt(offset + 12), // size
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // desc
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // descEn
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // descTw
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // warnDes
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // warnDesEn
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // warnDesTw
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // st
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity, nulls included, so a refreshed entity keeps no
     * value from before.
     */
    @Override
    public void readEntity(Cursor cursor, Version entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategory(cursor.getInt(offset + 1));
        entity.setModel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOldversion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUseType(cursor.getInt(offset + 5));
        entity.setResp(cursor.getInt(offset + 6));
        entity.setSuggest(cursor.getInt(offset + 7));
        entity.setInstallTime(cursor.getInt(offset + 8));
        entity.setDownloadPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLocalPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMd5(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSize(cursor.getInt(offset + 12));
        entity.setDesc(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDescEn(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDescTw(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setWarnDes(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setWarnDesEn(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setWarnDesTw(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSt(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }

    /**
     * rowId is the row id SQLite returned for the insert. Because "_id" is INTEGER PRIMARY KEY,
     * the row id is the key; it is stored into the entity and returned.
     */
    @Override
    protected final Long updateKeyAfterInsert(Version entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Null-tolerant: a null entity gives a null key.
     */
    @Override
    public Long getKey(Version entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Reads getId() directly, so the entity must not be null. It returns true once an id is set,
     * for example after an insert.
     */
    @Override
    public boolean hasKey(Version entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets greenDAO update and refresh these entities in place rather than only
     * insert them.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity Version, for QueryBuilder and column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. The key
         * field "id" maps to column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive int type matches a NOT NULL column in createTable.
         */
        public final static Property Category = new Property(1, int.class, "category", false, "CATEGORY");
        public final static Property Model = new Property(2, String.class, "model", false, "MODEL");
        /**
         * The column shares the table's name VERSION. Both are quoted in the generated SQL.
         */
        public final static Property Version = new Property(3, String.class, "version", false, "VERSION");
        public final static Property Oldversion = new Property(4, String.class, "oldversion", false, "OLDVERSION");
        public final static Property UseType = new Property(5, int.class, "useType", false, "USE_TYPE");
        public final static Property Resp = new Property(6, int.class, "resp", false, "RESP");
        public final static Property Suggest = new Property(7, int.class, "suggest", false, "SUGGEST");
        /**
         * Typed as int, matching the getInt read in readEntity.
         */
        public final static Property InstallTime = new Property(8, int.class, "installTime", false, "INSTALL_TIME");
        public final static Property DownloadPath = new Property(9, String.class, "downloadPath", false, "DOWNLOAD_PATH");
        public final static Property LocalPath = new Property(10, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property Md5 = new Property(11, String.class, "md5", false, "MD5");
        public final static Property Size = new Property(12, int.class, "size", false, "SIZE");
        /**
         * DESC is also an SQL keyword, so any hand-written SQL against this column must quote it,
         * as createTable does.
         */
        public final static Property Desc = new Property(13, String.class, "desc", false, "DESC");
        public final static Property DescEn = new Property(14, String.class, "descEn", false, "DESC_EN");
        public final static Property DescTw = new Property(15, String.class, "descTw", false, "DESC_TW");
        public final static Property WarnDes = new Property(16, String.class, "warnDes", false, "WARN_DES");
        public final static Property WarnDesEn = new Property(17, String.class, "warnDesEn", false, "WARN_DES_EN");
        public final static Property WarnDesTw = new Property(18, String.class, "warnDesTw", false, "WARN_DES_TW");
        /**
         * Ordinal 19 is the last column, read from offset+19 and bound at parameter 20.
         */
        public final static Property St = new Property(19, String.class, "st", false, "ST");
    }

}
