/*
 * Maps Device objects to rows of the SQLite table DEVICE through greenDAO's AbstractDao, keyed by
 * a nullable Long id stored in _id. createTable and dropTable manage the schema. The two
 * bindValues methods turn a Device into statement parameters for writes, and readKey and the
 * readEntity methods turn cursor rows back into keys and objects. All of them rely on one fixed
 * column order, from _id at index 0 to MSTAR_DEVICEID at index 32, which Properties also records;
 * bind slots are that index plus one, and cursor reads are that index plus the caller's offset.
 * Adding, removing or reordering a column means changing every one of these places together.
 */
package com.dalterex.app.core.fw.db.gdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The key type is Long, so a Device whose id is null has no key, and it receives one from SQLite
 * when it is inserted.
 */
public class DeviceDao extends AbstractDao<Device, Long> {

    /**
     * Must stay equal to the quoted table name written into createTable and dropTable, since code
     * that refers to the table by this constant and the SQL below must name the same table.
     */
    public static final String TABLENAME = "DEVICE";

    /**
     * Builds the DAO from its config alone, without a session.
     */
    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the constructor above, but the DAO is also tied to the given DaoSession.
     */
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the 33-column table. With ifNotExists true the SQL starts "CREATE TABLE IF NOT
     * EXISTS" and does nothing when the table is already there; with false, SQLite raises an error
     * in that case. _id is INTEGER PRIMARY KEY, so it aliases SQLite's rowid, and an insert with a
     * NULL id gets the next row id. Every primitive Java field maps to an INTEGER NOT NULL column
     * and every String field to a nullable TEXT column.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DEV_TYPE\" INTEGER NOT NULL ," + // 1: devType
                "\"USE_TYPE\" INTEGER NOT NULL ," + // 2: useType
                "\"MAIL_SOCKET_PORT\" INTEGER NOT NULL ," + // 3: mailSocketPort
                "\"LOGIN_LEVEL\" INTEGER NOT NULL ," + // 4: loginLevel
                "\"DEV_UUID\" TEXT," + // 5: devUuid
                "\"MODEL\" TEXT," + // 6: model
                "\"BRAND\" TEXT," + // 7: brand
                "\"SP\" TEXT," + // 8: sp
                "\"EMMC\" TEXT," + // 9: emmc
                "\"ORDER_NUM\" TEXT," + // 10: orderNum
                "\"DEVICE_NAME\" TEXT," + // 11: deviceName
                "\"IP_ADDR_STR\" TEXT," + // 12: ipAddrStr
                "\"VERSION\" TEXT," + // 13: version
                "\"HARDVERSION\" TEXT," + // 14: hardversion
                "\"U_CODE\" INTEGER NOT NULL ," + // 15: uCode
                "\"LAST_ACCESS_DATE\" INTEGER NOT NULL ," + // 16: lastAccessDate
                "\"WEIGHT\" INTEGER NOT NULL ," + // 17: weight
                "\"BSSID\" TEXT," + // 18: bssid
                "\"SSID\" TEXT," + // 19: ssid
                "\"WIFI_PWD\" TEXT," + // 20: wifiPwd
                "\"GPSID\" TEXT," + // 21: gpsid
                "\"INNER_MODEL\" TEXT," + // 22: innerModel
                "\"INNER_VERSION\" TEXT," + // 23: innerVersion
                "\"EDOG_MODEL\" TEXT," + // 24: edogModel
                "\"EDOG_VERSION\" TEXT," + // 25: edogVersion
                "\"RADAR_MODEL\" TEXT," + // 26: radarModel
                "\"RADAR_VERSION\" TEXT," + // 27: radarVersion
                "\"UPDATE_URL_ACTION\" TEXT," + // 28: updateUrlAction
                "\"SUPPORT_MAIL_SOCKET\" INTEGER NOT NULL ," + // 29: supportMailSocket
                "\"SD_CAPACITY\" INTEGER NOT NULL ," + // 30: sdCapacity
                "\"CAM_COUNT\" INTEGER NOT NULL ," + // 31: camCount
                "\"MSTAR_DEVICEID\" TEXT);"); // 32: mstarDeviceid
    }

    /**
     * Drops DEVICE together with all its rows. With ifExists false, SQLite raises an error when
     * the table is absent; with true, the call does nothing in that case.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement through greenDAO's Database wrapper. Slot numbers are
     * the column index plus one because SQLite parameters are 1-based: DEV_TYPE at index 1 goes to
     * slot 2, and MSTAR_DEVICEID at index 32 goes to slot 33.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Device entity) {
        // Clearing first resets every slot to NULL. A field skipped below therefore stays NULL
        // instead of keeping a value bound for an earlier entity on the same statement object.
        stmt.clearBindings();

        // A null id is left unbound, so NULL reaches the INTEGER PRIMARY KEY column and SQLite
        // picks the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive getters cannot return null, so these four are bound unconditionally, which
        // suits their NOT NULL columns.
        stmt.bindLong(2, entity.getDevType());
        stmt.bindLong(3, entity.getUseType());
        stmt.bindLong(4, entity.getMailSocketPort());
        stmt.bindLong(5, entity.getLoginLevel());
 
        // Each String is bound only when it is non-null; otherwise its slot keeps the NULL set by
        // clearBindings, so the column stores SQL NULL, not an empty string.
        String devUuid = entity.getDevUuid();
        if (devUuid != null) {
            stmt.bindString(6, devUuid);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(7, model);
        }
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(8, brand);
        }
 
        String sp = entity.getSp();
        if (sp != null) {
            stmt.bindString(9, sp);
        }
 
        String emmc = entity.getEmmc();
        if (emmc != null) {
            stmt.bindString(10, emmc);
        }
 
        String orderNum = entity.getOrderNum();
        if (orderNum != null) {
            stmt.bindString(11, orderNum);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(12, deviceName);
        }
 
        String ipAddrStr = entity.getIpAddrStr();
        if (ipAddrStr != null) {
            stmt.bindString(13, ipAddrStr);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(14, version);
        }
 
        String hardversion = entity.getHardversion();
        if (hardversion != null) {
            stmt.bindString(15, hardversion);
        }
        // Slots 16 to 18 belong to NOT NULL integer columns; int values widen to long for bindLong
        // without loss.
        stmt.bindLong(16, entity.getUCode());
        stmt.bindLong(17, entity.getLastAccessDate());
        stmt.bindLong(18, entity.getWeight());
 
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(19, bssid);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(20, ssid);
        }
 
        String wifiPwd = entity.getWifiPwd();
        if (wifiPwd != null) {
            stmt.bindString(21, wifiPwd);
        }
 
        String gpsid = entity.getGpsid();
        if (gpsid != null) {
            stmt.bindString(22, gpsid);
        }
 
        String innerModel = entity.getInnerModel();
        if (innerModel != null) {
            stmt.bindString(23, innerModel);
        }
 
        String innerVersion = entity.getInnerVersion();
        if (innerVersion != null) {
            stmt.bindString(24, innerVersion);
        }
 
        String edogModel = entity.getEdogModel();
        if (edogModel != null) {
            stmt.bindString(25, edogModel);
        }
 
        String edogVersion = entity.getEdogVersion();
        if (edogVersion != null) {
            stmt.bindString(26, edogVersion);
        }
 
        String radarModel = entity.getRadarModel();
        if (radarModel != null) {
            stmt.bindString(27, radarModel);
        }
 
        String radarVersion = entity.getRadarVersion();
        if (radarVersion != null) {
            stmt.bindString(28, radarVersion);
        }
 
        String updateUrlAction = entity.getUpdateUrlAction();
        if (updateUrlAction != null) {
            stmt.bindString(29, updateUrlAction);
        }
        // Slots 30 to 32 are again NOT NULL integers. sdCapacity is a long and is bound as is.
        stmt.bindLong(30, entity.getSupportMailSocket());
        stmt.bindLong(31, entity.getSdCapacity());
        stmt.bindLong(32, entity.getCamCount());
 
        // Slot 33 is the last column, MSTAR_DEVICEID.
        String mstarDeviceid = entity.getMstarDeviceid();
        if (mstarDeviceid != null) {
            stmt.bindString(33, mstarDeviceid);
        }
    }

    /**
     * Performs the same binding as the DatabaseStatement version, but on Android's SQLiteStatement
     * directly. Both methods must use identical slot numbers, or rows written through one path
     * would be read back into the wrong fields.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Device entity) {
        stmt.clearBindings();

        // As in the other overload, a null id leaves slot 1 NULL so SQLite assigns the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDevType());
        stmt.bindLong(3, entity.getUseType());
        stmt.bindLong(4, entity.getMailSocketPort());
        stmt.bindLong(5, entity.getLoginLevel());
 
        String devUuid = entity.getDevUuid();
        if (devUuid != null) {
            stmt.bindString(6, devUuid);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(7, model);
        }
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(8, brand);
        }
 
        String sp = entity.getSp();
        if (sp != null) {
            stmt.bindString(9, sp);
        }
 
        String emmc = entity.getEmmc();
        if (emmc != null) {
            stmt.bindString(10, emmc);
        }
 
        String orderNum = entity.getOrderNum();
        if (orderNum != null) {
            stmt.bindString(11, orderNum);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(12, deviceName);
        }
 
        String ipAddrStr = entity.getIpAddrStr();
        if (ipAddrStr != null) {
            stmt.bindString(13, ipAddrStr);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(14, version);
        }
 
        String hardversion = entity.getHardversion();
        if (hardversion != null) {
            stmt.bindString(15, hardversion);
        }
        // uCode, lastAccessDate and weight fill slots 16 to 18, matching column indexes 15 to 17.
        stmt.bindLong(16, entity.getUCode());
        stmt.bindLong(17, entity.getLastAccessDate());
        stmt.bindLong(18, entity.getWeight());
 
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(19, bssid);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(20, ssid);
        }
 
        String wifiPwd = entity.getWifiPwd();
        if (wifiPwd != null) {
            stmt.bindString(21, wifiPwd);
        }
 
        String gpsid = entity.getGpsid();
        if (gpsid != null) {
            stmt.bindString(22, gpsid);
        }
 
        String innerModel = entity.getInnerModel();
        if (innerModel != null) {
            stmt.bindString(23, innerModel);
        }
 
        String innerVersion = entity.getInnerVersion();
        if (innerVersion != null) {
            stmt.bindString(24, innerVersion);
        }
 
        String edogModel = entity.getEdogModel();
        if (edogModel != null) {
            stmt.bindString(25, edogModel);
        }
 
        String edogVersion = entity.getEdogVersion();
        if (edogVersion != null) {
            stmt.bindString(26, edogVersion);
        }
 
        String radarModel = entity.getRadarModel();
        if (radarModel != null) {
            stmt.bindString(27, radarModel);
        }
 
        String radarVersion = entity.getRadarVersion();
        if (radarVersion != null) {
            stmt.bindString(28, radarVersion);
        }
 
        String updateUrlAction = entity.getUpdateUrlAction();
        if (updateUrlAction != null) {
            stmt.bindString(29, updateUrlAction);
        }
        stmt.bindLong(30, entity.getSupportMailSocket());
        stmt.bindLong(31, entity.getSdCapacity());
        stmt.bindLong(32, entity.getCamCount());
 
        String mstarDeviceid = entity.getMstarDeviceid();
        if (mstarDeviceid != null) {
            stmt.bindString(33, mstarDeviceid);
        }
    }

    /**
     * Reads only the _id column at the given offset. A SQL NULL gives null instead of relying on
     * getLong, whose result for NULL the Cursor contract leaves to the implementation.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Builds a new Device from 33 consecutive cursor columns starting at offset. The offset is
        // nonzero when the Device columns follow other columns in the row: with offset 10, devType
        // comes from cursor column 11 and mstarDeviceid from column 42. Argument order must match
        // the Device constructor's parameter order. Only types are checked, so two swapped String
        // columns would compile and silently mix up fields. The id and Strings are null-checked,
        // while NOT NULL integer columns are read directly.
        Device entity = new Device(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // devType
            cursor.getInt(offset + 2), // useType
            cursor.getInt(offset + 3), // mailSocketPort
            cursor.getInt(offset + 4), // loginLevel
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // devUuid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // model
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // brand
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sp
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // emmc
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // orderNum
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // deviceName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // ipAddrStr
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // version
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // hardversion
            cursor.getInt(offset + 15), // uCode
            cursor.getLong(offset + 16), // lastAccessDate
            cursor.getInt(offset + 17), // weight
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // bssid
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // ssid
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // wifiPwd
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // gpsid
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // innerModel
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // innerVersion
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // edogModel
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // edogVersion
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // radarModel
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // radarVersion
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // updateUrlAction
            cursor.getInt(offset + 29), // supportMailSocket
            cursor.getLong(offset + 30), // sdCapacity
            cursor.getInt(offset + 31), // camCount
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32) // mstarDeviceid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Overwrites every field of an existing Device from the row at offset, using the same
        // positions and null handling as the constructor path above. This lets a caller refresh an
        // object it already holds instead of allocating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevType(cursor.getInt(offset + 1));
        entity.setUseType(cursor.getInt(offset + 2));
        entity.setMailSocketPort(cursor.getInt(offset + 3));
        entity.setLoginLevel(cursor.getInt(offset + 4));
        entity.setDevUuid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setModel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBrand(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSp(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEmmc(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOrderNum(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDeviceName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIpAddrStr(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setVersion(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setHardversion(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUCode(cursor.getInt(offset + 15));
        // lastAccessDate, and sdCapacity below, are read with getLong because their Properties
        // declare long. The other integer columns are read with getInt, which would truncate a
        // stored value outside int range.
        entity.setLastAccessDate(cursor.getLong(offset + 16));
        entity.setWeight(cursor.getInt(offset + 17));
        entity.setBssid(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSsid(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setWifiPwd(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setGpsid(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setInnerModel(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setInnerVersion(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setEdogModel(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setEdogVersion(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setRadarModel(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setRadarVersion(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setUpdateUrlAction(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setSupportMailSocket(cursor.getInt(offset + 29));
        entity.setSdCapacity(cursor.getLong(offset + 30));
        entity.setCamCount(cursor.getInt(offset + 31));
        entity.setMstarDeviceid(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Device entity, long rowId) {
        // Writes the row id that SQLite assigned back into the entity. A Device inserted with a
        // null id therefore comes back with its id set, and later key-based updates or deletes can
        // find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Device entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Device entity) {
        // Unlike getKey, this dereferences entity and so expects a non-null argument. It reports a
        // key only when the id is non-null, so a Device with a null id counts as having no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Device exposes setters, which updateKeyAfterInsert and the in-place readEntity use to
        // change an existing object. Returning true is the answer consistent with those methods.
        return true;
    }
    

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal equals the column index in createTable, the bind slot minus one and
         * the cursor offset step in readEntity. Only Id has the primary-key flag set.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DevType = new Property(1, int.class, "devType", false, "DEV_TYPE");
        public final static Property UseType = new Property(2, int.class, "useType", false, "USE_TYPE");
        public final static Property MailSocketPort = new Property(3, int.class, "mailSocketPort", false, "MAIL_SOCKET_PORT");
        public final static Property LoginLevel = new Property(4, int.class, "loginLevel", false, "LOGIN_LEVEL");
        public final static Property DevUuid = new Property(5, String.class, "devUuid", false, "DEV_UUID");
        public final static Property Model = new Property(6, String.class, "model", false, "MODEL");
        public final static Property Brand = new Property(7, String.class, "brand", false, "BRAND");
        public final static Property Sp = new Property(8, String.class, "sp", false, "SP");
        public final static Property Emmc = new Property(9, String.class, "emmc", false, "EMMC");
        public final static Property OrderNum = new Property(10, String.class, "orderNum", false, "ORDER_NUM");
        public final static Property DeviceName = new Property(11, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property IpAddrStr = new Property(12, String.class, "ipAddrStr", false, "IP_ADDR_STR");
        public final static Property Version = new Property(13, String.class, "version", false, "VERSION");
        public final static Property Hardversion = new Property(14, String.class, "hardversion", false, "HARDVERSION");
        public final static Property UCode = new Property(15, int.class, "uCode", false, "U_CODE");
        /**
         * long.class here and on SdCapacity matches the getLong reads in readEntity; the remaining
         * numeric properties use int.class and are read with getInt.
         */
        public final static Property LastAccessDate = new Property(16, long.class, "lastAccessDate", false, "LAST_ACCESS_DATE");
        public final static Property Weight = new Property(17, int.class, "weight", false, "WEIGHT");
        public final static Property Bssid = new Property(18, String.class, "bssid", false, "BSSID");
        public final static Property Ssid = new Property(19, String.class, "ssid", false, "SSID");
        public final static Property WifiPwd = new Property(20, String.class, "wifiPwd", false, "WIFI_PWD");
        public final static Property Gpsid = new Property(21, String.class, "gpsid", false, "GPSID");
        public final static Property InnerModel = new Property(22, String.class, "innerModel", false, "INNER_MODEL");
        public final static Property InnerVersion = new Property(23, String.class, "innerVersion", false, "INNER_VERSION");
        public final static Property EdogModel = new Property(24, String.class, "edogModel", false, "EDOG_MODEL");
        public final static Property EdogVersion = new Property(25, String.class, "edogVersion", false, "EDOG_VERSION");
        public final static Property RadarModel = new Property(26, String.class, "radarModel", false, "RADAR_MODEL");
        public final static Property RadarVersion = new Property(27, String.class, "radarVersion", false, "RADAR_VERSION");
        public final static Property UpdateUrlAction = new Property(28, String.class, "updateUrlAction", false, "UPDATE_URL_ACTION");
        public final static Property SupportMailSocket = new Property(29, int.class, "supportMailSocket", false, "SUPPORT_MAIL_SOCKET");
        public final static Property SdCapacity = new Property(30, long.class, "sdCapacity", false, "SD_CAPACITY");
        public final static Property CamCount = new Property(31, int.class, "camCount", false, "CAM_COUNT");
        /**
         * Ordinal 32 is the last column. A new column would take ordinal 33 and need matching
         * edits in createTable, both bindValues methods, both readEntity methods and the Device
         * constructor call.
         */
        public final static Property MstarDeviceid = new Property(32, String.class, "mstarDeviceid", false, "MSTAR_DEVICEID");
    };

}
