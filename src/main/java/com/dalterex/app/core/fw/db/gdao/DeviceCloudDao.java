/*
 * Maps DeviceCloud objects to rows of the DEVICE_CLOUD table: a nullable Long id used as the row
 * key plus five nullable text columns. The static createTable and dropTable manage the schema,
 * bindValues writes an entity into a prepared statement, and the readKey and readEntity methods
 * turn a cursor row back into an object, all relying on the column order that Properties fixes.
 * After an insert the base DAO calls updateKeyAfterInsert to copy the new row id into the entity.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.modules.camera.model.DeviceCloud;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DEVICE_CLOUD" (entity DeviceCloud).
 */
public class DeviceCloudDao extends AbstractDao<DeviceCloud, Long> {

    public static final String TABLENAME = "DEVICE_CLOUD";

    /**
     * Builds the DAO without a session; only the two-argument form links it to a DaoSession.
     */
    public DeviceCloudDao(DaoConfig config) {
        super(config);
    }

    public DeviceCloudDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * ifNotExists true gives CREATE TABLE IF NOT EXISTS "DEVICE_CLOUD" (...), which does nothing
     * when the table exists, while false makes SQLite fail on an existing table. Column order here
     * must match the Properties ordinals and the bind indices below.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_CLOUD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"MODEL\" TEXT," + // 2: model
                "\"BRAND\" TEXT," + // 3: brand
                "\"DEV_LOGO_PATH\" TEXT," + // 4: devLogoPath
                "\"BIG_DEV_LOGO_PATH\" TEXT);"); // 5: bigDevLogoPath
    }

    /**
     * With ifExists false the DROP fails when the table is absent; with true a missing table is
     * ignored.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_CLOUD\"";
        db.execSQL(sql);
    }

    /**
     * Bind index is property ordinal plus one, e.g. brand (ordinal 3) goes to parameter 4.
     * clearBindings first resets every parameter to NULL, so a field skipped for being null is
     * stored as NULL rather than keeping a value from the previous entity bound on this statement.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceCloud entity) {
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, and SQLite then assigns a new rowid to the INTEGER
        // PRIMARY KEY column on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }

        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(3, model);
        }

        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(4, brand);
        }

        String devLogoPath = entity.getDevLogoPath();
        if (devLogoPath != null) {
            stmt.bindString(5, devLogoPath);
        }

        String bigDevLogoPath = entity.getBigDevLogoPath();
        if (bigDevLogoPath != null) {
            stmt.bindString(6, bigDevLogoPath);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement; a column
     * change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceCloud entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }

        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(3, model);
        }

        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(4, brand);
        }

        String devLogoPath = entity.getDevLogoPath();
        if (devLogoPath != null) {
            stmt.bindString(5, devLogoPath);
        }

        String bigDevLogoPath = entity.getBigDevLogoPath();
        if (bigDevLogoPath != null) {
            stmt.bindString(6, bigDevLogoPath);
        }
    }

    /**
     * offset is where this entity's columns start in the cursor row, e.g. 0 for a plain select of
     * this table; the key is the first of them.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads six columns from offset onward in Properties order, so with offset 2 uuid comes from
     * cursor index 3. Each column is NULL-checked first, so a NULL id or text becomes Java null.
     */
    @Override
    public DeviceCloud readEntity(Cursor cursor, int offset) {
        DeviceCloud entity = new DeviceCloud(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // model
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // brand
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // devLogoPath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // bigDevLogoPath
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing object from the row, so a NULL column resets its field
     * to null rather than leaving the old value.
     */
    @Override
    public void readEntity(Cursor cursor, DeviceCloud entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBrand(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDevLogoPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBigDevLogoPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * Copies the SQLite row id into the entity so later updates or deletes by key find the row;
     * the returned value is used by the base DAO as the entity's key.
     */
    @Override
    protected final Long updateKeyAfterInsert(DeviceCloud entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity gives a null key instead of throwing.
     */
    @Override
    public Long getKey(DeviceCloud entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Entity must not be null; false for an object that was never inserted nor given an id.
     */
    @Override
    public boolean hasKey(DeviceCloud entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true on every call, marking DeviceCloud objects as updatable to the base DAO.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity DeviceCloud, for QueryBuilder and column names.
     */
    public static class Properties {
        /**
         * Each Property pairs ordinal, Java type, field name, primary-key flag and column name;
         * only Id is the key, and it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Model = new Property(2, String.class, "model", false, "MODEL");
        public final static Property Brand = new Property(3, String.class, "brand", false, "BRAND");
        public final static Property DevLogoPath = new Property(4, String.class, "devLogoPath", false, "DEV_LOGO_PATH");
        public final static Property BigDevLogoPath = new Property(5, String.class, "bigDevLogoPath", false, "BIG_DEV_LOGO_PATH");
    }

}
