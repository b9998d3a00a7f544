/*
 * Builds, once per session, one DAO for each of eight entity types and hands them out through
 * plain getters. The constructor copies each DAO's DaoConfig from the map, gives the copy its own
 * identity scope of the requested type, builds the DAO on that copy with this session, and
 * registers it against its entity class. Because every config used here is a copy owned by this
 * session, clear() empties only this session's caches, and the map's own entries are not given a
 * scope by this code.
 */
package com.dalterex.app.core.fw.db.gdao;

import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.model.ConfigInfo;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.msger.model.Message;
import com.dalterex.app.core.modules.skin.model.AppBootScreen;
import com.dalterex.app.core.modules.update.model.Version;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO instance per entity, each with its own copy of the DaoMaster's config.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per entity, each a clone owned by this session; clear() reaches every identity
     * scope through these fields.
     */
    private final DaoConfig appBootScreenDaoConfig;
    private final DaoConfig configInfoDaoConfig;
    private final DaoConfig deviceCloudDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig vImageDaoConfig;
    private final DaoConfig vVideoDaoConfig;
    private final DaoConfig versionDaoConfig;

    /**
     * Built once in the constructor and returned as-is by the getters, so all callers of one
     * session share a single DAO per entity.
     */
    private final AppBootScreenDao appBootScreenDao;
    private final ConfigInfoDao configInfoDao;
    private final DeviceCloudDao deviceCloudDao;
    private final DeviceDao deviceDao;
    private final MessageDao messageDao;
    private final VImageDao vImageDao;
    private final VVideoDao vVideoDao;
    private final VersionDao versionDao;

    /**
     * Precondition: daoConfigMap must hold an entry for each of the eight DAO classes, since a
     * missing entry yields null and the clone call throws NullPointerException. type is applied to
     * all eight scopes, e.g. IdentityScopeType.None keeps no cache while Session keeps one entity
     * object per key.
     */
    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope puts the scope on this session's copy, so two sessions
        // built from the same map never share cached entities.
        appBootScreenDaoConfig = daoConfigMap.get(AppBootScreenDao.class).clone();
        appBootScreenDaoConfig.initIdentityScope(type);

        configInfoDaoConfig = daoConfigMap.get(ConfigInfoDao.class).clone();
        configInfoDaoConfig.initIdentityScope(type);

        deviceCloudDaoConfig = daoConfigMap.get(DeviceCloudDao.class).clone();
        deviceCloudDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        vImageDaoConfig = daoConfigMap.get(VImageDao.class).clone();
        vImageDaoConfig.initIdentityScope(type);

        vVideoDaoConfig = daoConfigMap.get(VVideoDao.class).clone();
        vVideoDaoConfig.initIdentityScope(type);

        versionDaoConfig = daoConfigMap.get(VersionDao.class).clone();
        versionDaoConfig.initIdentityScope(type);

        // Each DAO takes its config at construction, so the scopes must be set up above before
        // this point.
        appBootScreenDao = new AppBootScreenDao(appBootScreenDaoConfig, this);
        configInfoDao = new ConfigInfoDao(configInfoDaoConfig, this);
        deviceCloudDao = new DeviceCloudDao(deviceCloudDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        vImageDao = new VImageDao(vImageDaoConfig, this);
        vVideoDao = new VVideoDao(vVideoDaoConfig, this);
        versionDao = new VersionDao(versionDaoConfig, this);

        // Maps each entity class to its DAO so the base session's generic methods, which take an
        // entity or its class, can route the call; a class not registered here has no DAO in this
        // session.
        registerDao(AppBootScreen.class, appBootScreenDao);
        registerDao(ConfigInfo.class, configInfoDao);
        registerDao(DeviceCloud.class, deviceCloudDao);
        registerDao(Device.class, deviceDao);
        registerDao(Message.class, messageDao);
        registerDao(VImage.class, vImageDao);
        registerDao(VVideo.class, vVideoDao);
        registerDao(Version.class, versionDao);
    }

    /**
     * Empties all eight identity scopes, so later loads build fresh objects from the database
     * instead of returning cached ones; rows in the database are not touched.
     */
    public void clear() {
        appBootScreenDaoConfig.clearIdentityScope();
        configInfoDaoConfig.clearIdentityScope();
        deviceCloudDaoConfig.clearIdentityScope();
        deviceDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        vImageDaoConfig.clearIdentityScope();
        vVideoDaoConfig.clearIdentityScope();
        versionDaoConfig.clearIdentityScope();
    }

    public AppBootScreenDao getAppBootScreenDao() {
        return appBootScreenDao;
    }

    public ConfigInfoDao getConfigInfoDao() {
        return configInfoDao;
    }

    public DeviceCloudDao getDeviceCloudDao() {
        return deviceCloudDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public VImageDao getVImageDao() {
        return vImageDao;
    }

    public VVideoDao getVVideoDao() {
        return vVideoDao;
    }

    public VersionDao getVersionDao() {
        return versionDao;
    }

}
