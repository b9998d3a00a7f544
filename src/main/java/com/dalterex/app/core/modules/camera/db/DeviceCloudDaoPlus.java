/*
 * Looks up and deletes DeviceCloud rows by uuid or by model, through the DeviceCloud DAO taken
 * from the shared session when the object is built.
 */
package com.dalterex.app.core.modules.camera.db;

import com.dalterex.app.core.fw.db.AbsDaoPlus;
import com.dalterex.app.core.fw.db.gdao.DeviceCloudDao;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;

/**
 * Uses DalterexSDK.daoSession, which must be ready before construction.
 */
public class DeviceCloudDaoPlus extends AbsDaoPlus<DeviceCloud> {

    public DeviceCloudDaoPlus(){
        dao = DalterexSDK.daoSession.getDeviceCloudDao();
    }

    /**
     * delete device by given uuid
     * @param devUuid
     */
    public void deleteDeviceCloudByUuid(String devUuid){
        // limit(1) caps the query at one row, so unique() yields that row or null; if several rows
        // share a uuid, each call deletes only one of them.
        DeviceCloud deviceCloud = dao
                .queryBuilder()
                .where(DeviceCloudDao.Properties.Uuid.eq(devUuid))
                .limit(1)
                .build()
                .unique();
        // When no row has the uuid there is nothing to delete, and the call does nothing.
        if(deviceCloud!=null){
            dao.delete(deviceCloud);
        }
    }

    /**
     * get dev info by uuid
     * @param devUuid
     * @return
     */
    public DeviceCloud getByDeviceCloudUuid(String devUuid){
        DeviceCloud deviceCloud = dao
                .queryBuilder()
                .where(DeviceCloudDao.Properties.Uuid.eq(devUuid))
                .limit(1)
                .build()
                .unique();
        return deviceCloud;
    }

    /**
     * get dev info by model
     * @param model
     * @return
     */
    public DeviceCloud getByDeviceCloudModel(String model){
        // Several devices may share a model; only the first row the query returns is given back,
        // or null when none match.
        DeviceCloud deviceCloud = dao
                .queryBuilder()
                .where(DeviceCloudDao.Properties.Model.eq(model))
                .limit(1)
                .build()
                .unique();
        return deviceCloud;
    }
}
