/*
 * Maps VVideo objects to the VVIDEO table of twenty columns: a nullable Long id, seven nullable
 * text fields, a boolean deleted flag stored as 0 or 1, and eleven other required INTEGER values.
 * bindValues fills statement parameters 1 to 20, the readEntity methods rebuild or refresh an
 * object from a cursor row starting at an offset, and Properties holds the same ordinals for
 * queries. After an insert the new row id is copied back into the entity.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.modules.album.model.VVideo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VVIDEO" (entity VVideo).
 */
public class VVideoDao extends AbstractDao<VVideo, Long> {

    public static final String TABLENAME = "VVIDEO";

    public VVideoDao(DaoConfig config) {
        super(config);
    }

    public VVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Every numeric column, IS_DELETED included, is NOT NULL; SQLite has no boolean type, so the
     * flag is an INTEGER. The order must stay in step with Properties and the bind indices.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VVIDEO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CODE_RATE\" INTEGER NOT NULL ," + // 1: codeRate
                "\"START_TIME\" INTEGER NOT NULL ," + // 2: startTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 3: endTime
                "\"DURATION\" INTEGER NOT NULL ," + // 4: duration
                "\"LOCAL_URL\" TEXT," + // 5: localUrl
                "\"REMOTE_URL\" TEXT," + // 6: remoteUrl
                "\"NAME\" TEXT," + // 7: name
                "\"FILE_ATTR\" INTEGER NOT NULL ," + // 8: fileAttr
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 9: fileSize
                "\"MAKE_TYPE\" INTEGER NOT NULL ," + // 10: makeType
                "\"MEDIA_TYPE\" INTEGER NOT NULL ," + // 11: mediaType
                "\"IS_DELETED\" INTEGER NOT NULL ," + // 12: isDeleted
                "\"POSTION\" INTEGER NOT NULL ," + // 13: postion
                "\"LOCATION\" TEXT," + // 14: location
                "\"LONGITUDE\" TEXT," + // 15: longitude
                "\"LATITUDE\" TEXT," + // 16: latitude
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 17: createTime
                "\"THUMBNAIL_PATH\" TEXT," + // 18: thumbnailPath
                "\"STATUS\" INTEGER NOT NULL );"); // 19: status
    }

    /**
     * With ifExists false the DROP fails when VVIDEO does not exist.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VVIDEO\"";
        db.execSQL(sql);
    }

    /**
     * Parameter n holds ordinal n-1, from codeRate at 2 through status at 20. clearBindings resets
     * all parameters to NULL first, so null text fields are stored as NULL rather than keeping an
     * earlier entity's value.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, VVideo entity) {
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL so SQLite assigns the next rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Primitive numbers are bound without null checks, so a zero codeRate or duration is
        // stored as 0.
        stmt.bindLong(2, entity.getCodeRate());
        stmt.bindLong(3, entity.getStartTime());
        stmt.bindLong(4, entity.getEndTime());
        stmt.bindLong(5, entity.getDuration());

        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(6, localUrl);
        }

        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(7, remoteUrl);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }

        stmt.bindLong(9, entity.getFileAttr());
        stmt.bindLong(10, entity.getFileSize());
        stmt.bindLong(11, entity.getMakeType());
        stmt.bindLong(12, entity.getMediaType());
        // The boolean is stored as 1 for true and 0 for false, the only two values this DAO
        // writes.
        stmt.bindLong(13, entity.getIsDeleted() ? 1L : 0L);
        stmt.bindLong(14, entity.getPostion());

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(15, location);
        }

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(16, longitude);
        }

        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(17, latitude);
        }

        stmt.bindLong(18, entity.getCreateTime());

        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(19, thumbnailPath);
        }

        stmt.bindLong(20, entity.getStatus());
    }

    /**
     * Same bindings for a raw SQLiteStatement; keep both overloads in step when columns change.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VVideo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindLong(2, entity.getCodeRate());
        stmt.bindLong(3, entity.getStartTime());
        stmt.bindLong(4, entity.getEndTime());
        stmt.bindLong(5, entity.getDuration());

        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(6, localUrl);
        }

        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(7, remoteUrl);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }

        stmt.bindLong(9, entity.getFileAttr());
        stmt.bindLong(10, entity.getFileSize());
        stmt.bindLong(11, entity.getMakeType());
        stmt.bindLong(12, entity.getMediaType());
        stmt.bindLong(13, entity.getIsDeleted() ? 1L : 0L);
        stmt.bindLong(14, entity.getPostion());

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(15, location);
        }

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(16, longitude);
        }

        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(17, latitude);
        }

        stmt.bindLong(18, entity.getCreateTime());

        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(19, thumbnailPath);
        }

        stmt.bindLong(20, entity.getStatus());
    }

    /**
     * The id is the first column of this entity's block; NULL gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * The constructor takes codeRate, startTime, endTime and duration before id, so arguments
     * follow the constructor's order while the cursor indices still follow Properties, e.g. with
     * offset 0 id is read from index 0 though passed fifth. isDeleted becomes true for any nonzero
     * value, e.g. 1 or 2, and false only for 0.
     */
    @Override
    public VVideo readEntity(Cursor cursor, int offset) {
        VVideo entity = new VVideo(
            cursor.getInt(offset + 1), // codeRate
            cursor.getLong(offset + 2), // startTime
            cursor.getLong(offset + 3), // endTime
            cursor.getLong(offset + 4), // duration
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // localUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // remoteUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
            cursor.getInt(offset + 8), // fileAttr
            cursor.getLong(offset + 9), // fileSize
            cursor.getInt(offset + 10), // makeType
            cursor.getInt(offset + 11), // mediaType
            cursor.getShort(offset + 12) != 0, // isDeleted
            cursor.getInt(offset + 13), // postion
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // location
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // longitude
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // latitude
            cursor.getLong(offset + 17), // createTime
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // thumbnailPath
            cursor.getInt(offset + 19) // status
        );
        return entity;
    }

    /**
     * Refreshes an existing object in place, setting fields in column order; NULL text columns
     * reset their fields to null.
     */
    @Override
    public void readEntity(Cursor cursor, VVideo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCodeRate(cursor.getInt(offset + 1));
        entity.setStartTime(cursor.getLong(offset + 2));
        entity.setEndTime(cursor.getLong(offset + 3));
        entity.setDuration(cursor.getLong(offset + 4));
        entity.setLocalUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemoteUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFileAttr(cursor.getInt(offset + 8));
        entity.setFileSize(cursor.getLong(offset + 9));
        entity.setMakeType(cursor.getInt(offset + 10));
        entity.setMediaType(cursor.getInt(offset + 11));
        // Nonzero means deleted, the reverse of the 1/0 written by bindValues.
        entity.setIsDeleted(cursor.getShort(offset + 12) != 0);
        entity.setPostion(cursor.getInt(offset + 13));
        entity.setLocation(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLongitude(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLatitude(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCreateTime(cursor.getLong(offset + 17));
        entity.setThumbnailPath(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setStatus(cursor.getInt(offset + 19));
    }

    /**
     * Stores the insert's row id as the entity id and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(VVideo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity gives a null key rather than throwing.
     */
    @Override
    public Long getKey(VVideo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Entity must be non-null; a null id means the object was never stored.
     */
    @Override
    public boolean hasKey(VVideo entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true on every call, marking VVideo objects as updatable to the base DAO.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity VVideo, for QueryBuilder and column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 19 match the createTable column order and the cursor indices relative to
         * offset; Id alone is the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CodeRate = new Property(1, int.class, "codeRate", false, "CODE_RATE");
        public final static Property StartTime = new Property(2, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(3, long.class, "endTime", false, "END_TIME");
        public final static Property Duration = new Property(4, long.class, "duration", false, "DURATION");
        public final static Property LocalUrl = new Property(5, String.class, "localUrl", false, "LOCAL_URL");
        public final static Property RemoteUrl = new Property(6, String.class, "remoteUrl", false, "REMOTE_URL");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property FileAttr = new Property(8, int.class, "fileAttr", false, "FILE_ATTR");
        public final static Property FileSize = new Property(9, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property MakeType = new Property(10, int.class, "makeType", false, "MAKE_TYPE");
        public final static Property MediaType = new Property(11, int.class, "mediaType", false, "MEDIA_TYPE");
        /**
         * Declared as boolean.class although stored as INTEGER; the DAO converts with 1/0 on write
         * and nonzero-is-true on read.
         */
        public final static Property IsDeleted = new Property(12, boolean.class, "isDeleted", false, "IS_DELETED");
        public final static Property Postion = new Property(13, int.class, "postion", false, "POSTION");
        public final static Property Location = new Property(14, String.class, "location", false, "LOCATION");
        public final static Property Longitude = new Property(15, String.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(16, String.class, "latitude", false, "LATITUDE");
        public final static Property CreateTime = new Property(17, long.class, "createTime", false, "CREATE_TIME");
        public final static Property ThumbnailPath = new Property(18, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property Status = new Property(19, int.class, "status", false, "STATUS");
    }

}
