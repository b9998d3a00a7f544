/*
 * Maps VImage objects to the VIMAGE table of fifteen columns: a nullable Long id, six nullable
 * text fields and eight required numbers stored as INTEGER. bindValues writes them into statement
 * parameters 1 to 15, the readEntity methods read them back from a cursor starting at a given
 * offset, and Properties records the same ordinals for queries. Text fields round-trip null as
 * NULL, while numeric fields are always written, so a zero is stored rather than NULL. The row id
 * is copied into the entity after each insert.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.modules.album.model.VImage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VIMAGE" (entity VImage).
 */
public class VImageDao extends AbstractDao<VImage, Long> {

    public static final String TABLENAME = "VIMAGE";

    public VImageDao(DaoConfig config) {
        super(config);
    }

    public VImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Every numeric column is NOT NULL, and LONGITUDE and LATITUDE are TEXT, so coordinates are
     * kept as strings. The column order must match the Properties ordinals and the bind indices.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VIMAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LOCAL_URL\" TEXT," + // 1: localUrl
                "\"NAME\" TEXT," + // 2: name
                "\"FILE_ATTR\" INTEGER NOT NULL ," + // 3: fileAttr
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 4: fileSize
                "\"MAKE_TYPE\" INTEGER NOT NULL ," + // 5: makeType
                "\"MEDIA_TYPE\" INTEGER NOT NULL ," + // 6: mediaType
                "\"POSTION\" INTEGER NOT NULL ," + // 7: postion
                "\"LOCATION\" TEXT," + // 8: location
                "\"GPS_TYPE\" INTEGER NOT NULL ," + // 9: gpsType
                "\"LONGITUDE\" TEXT," + // 10: longitude
                "\"LATITUDE\" TEXT," + // 11: latitude
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 12: createTime
                "\"THUMBNAIL_PATH\" TEXT," + // 13: thumbnailPath
                "\"STATUS\" INTEGER NOT NULL );"); // 14: status
    }

    /**
     * Drops only VIMAGE; with ifExists false a missing table makes the statement fail.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIMAGE\"";
        db.execSQL(sql);
    }

    /**
     * Parameter n holds property ordinal n-1, e.g. gpsType (ordinal 9) goes to 10 and status
     * (ordinal 14) to 15. clearBindings sets every parameter to NULL first, so text fields skipped
     * for being null end up NULL instead of carrying the previous entity's value.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, VImage entity) {
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so SQLite assigns the next rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(2, localUrl);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        // Primitive getters are bound without null checks, so five consecutive parameters, 4 to 8,
        // are always set.
        stmt.bindLong(4, entity.getFileAttr());
        stmt.bindLong(5, entity.getFileSize());
        stmt.bindLong(6, entity.getMakeType());
        stmt.bindLong(7, entity.getMediaType());
        stmt.bindLong(8, entity.getPostion());

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(9, location);
        }

        // gpsType falls between location and the coordinates, which is why it takes parameter 10
        // and the coordinates 11 and 12.
        stmt.bindLong(10, entity.getGpsType());

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(11, longitude);
        }

        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(12, latitude);
        }

        stmt.bindLong(13, entity.getCreateTime());

        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(14, thumbnailPath);
        }

        stmt.bindLong(15, entity.getStatus());
    }

    /**
     * Same bindings as the DatabaseStatement overload for a raw SQLiteStatement; a column added to
     * one overload must be added to the other with the same index.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VImage entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(2, localUrl);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        stmt.bindLong(4, entity.getFileAttr());
        stmt.bindLong(5, entity.getFileSize());
        stmt.bindLong(6, entity.getMakeType());
        stmt.bindLong(7, entity.getMediaType());
        stmt.bindLong(8, entity.getPostion());

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(9, location);
        }

        stmt.bindLong(10, entity.getGpsType());

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(11, longitude);
        }

        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(12, latitude);
        }

        stmt.bindLong(13, entity.getCreateTime());

        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(14, thumbnailPath);
        }

        stmt.bindLong(15, entity.getStatus());
    }

    /**
     * Reads the id from the first column of this entity's block; NULL gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads fifteen columns from offset in Properties order, e.g. with offset 0 thumbnailPath
     * comes from index 13 and status from 14. Id and text columns are NULL-checked, while numeric
     * columns are read directly because the schema keeps them NOT NULL. fileSize and createTime
     * are read with getLong; the other numbers with getInt.
     */
    @Override
    public VImage readEntity(Cursor cursor, int offset) {
        VImage entity = new VImage(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // localUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getInt(offset + 3), // fileAttr
            cursor.getLong(offset + 4), // fileSize
            cursor.getInt(offset + 5), // makeType
            cursor.getInt(offset + 6), // mediaType
            cursor.getInt(offset + 7), // postion
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // location
            cursor.getInt(offset + 9), // gpsType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // longitude
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // latitude
            cursor.getLong(offset + 12), // createTime
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // thumbnailPath
            cursor.getInt(offset + 14) // status
        );
        return entity;
    }

    /**
     * Refreshes an existing VImage in place, overwriting each field from the row; a NULL text
     * column resets its field to null.
     */
    @Override
    public void readEntity(Cursor cursor, VImage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileAttr(cursor.getInt(offset + 3));
        entity.setFileSize(cursor.getLong(offset + 4));
        entity.setMakeType(cursor.getInt(offset + 5));
        entity.setMediaType(cursor.getInt(offset + 6));
        entity.setPostion(cursor.getInt(offset + 7));
        entity.setLocation(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGpsType(cursor.getInt(offset + 9));
        entity.setLongitude(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLatitude(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCreateTime(cursor.getLong(offset + 12));
        entity.setThumbnailPath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStatus(cursor.getInt(offset + 14));
    }

    /**
     * Writes the SQLite row id into the entity so it can later be updated or deleted by key; the
     * return value serves as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(VImage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Null for a null entity or for one not yet stored.
     */
    @Override
    public Long getKey(VImage entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Entity must be non-null; true once an id was set or assigned on insert.
     */
    @Override
    public boolean hasKey(VImage entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true on every call, marking VImage objects as updatable to the base DAO.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity VImage, for QueryBuilder and column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 14 match the column order in createTable and the cursor indices relative
         * to offset; Id is the only key property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LocalUrl = new Property(1, String.class, "localUrl", false, "LOCAL_URL");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property FileAttr = new Property(3, int.class, "fileAttr", false, "FILE_ATTR");
        /**
         * FileSize and CreateTime use long.class, matching their getLong reads, while the other
         * numeric properties are int.class.
         */
        public final static Property FileSize = new Property(4, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property MakeType = new Property(5, int.class, "makeType", false, "MAKE_TYPE");
        public final static Property MediaType = new Property(6, int.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property Postion = new Property(7, int.class, "postion", false, "POSTION");
        public final static Property Location = new Property(8, String.class, "location", false, "LOCATION");
        public final static Property GpsType = new Property(9, int.class, "gpsType", false, "GPS_TYPE");
        public final static Property Longitude = new Property(10, String.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(11, String.class, "latitude", false, "LATITUDE");
        public final static Property CreateTime = new Property(12, long.class, "createTime", false, "CREATE_TIME");
        public final static Property ThumbnailPath = new Property(13, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property Status = new Property(14, int.class, "status", false, "STATUS");
    }

}
