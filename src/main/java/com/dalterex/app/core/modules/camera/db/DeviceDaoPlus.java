/*
 * Reads and updates stored Device rows: bulk saves, single-field updates matched by devUuid, and
 * lists ordered by last access date, newest first.
 */
package com.dalterex.app.core.modules.camera.db;

import com.dalterex.app.core.fw.db.AbsDaoPlus;
import com.dalterex.app.core.fw.db.gdao.DeviceDao;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;

import java.util.List;

public class DeviceDaoPlus extends AbsDaoPlus<Device> {
    public DeviceDaoPlus(){
        dao = DalterexSDK.daoSession.getDeviceDao();
    }

    public void save(List<Device> list){
        // saveInTx writes the whole list in one transaction.
        dao.saveInTx(list);
    }

    public void updateSdCapacity(Device device){
        Device diskCapacity = dao
                .queryBuilder()
                .where(DeviceDao.Properties.DevUuid.eq(device.devUuid))
                .limit(1)
                .unique();
        // Only sdCapacity is copied from the given device; every other stored field keeps the
        // value that was read.
        diskCapacity.sdCapacity = device.sdCapacity;
        dao.save(diskCapacity);
    }

    /**
     * @param device
     */
    public void updateCamCount(Device device){
        Device cDevice = dao
                .queryBuilder()
                .where(DeviceDao.Properties.DevUuid.eq(device.devUuid))
                .limit(1)
                .unique();
        // A device with no stored row is skipped rather than inserted.
        if(cDevice!=null) {
            cDevice.camCount = device.camCount;
            dao.save(cDevice);
        }
    }

    //通过设备连接时间进行排序
    public List<Device> getDevicesOrderByAccessDate(){
        List<Device> devices = dao.queryBuilder()
                .orderDesc(DeviceDao.Properties.LastAccessDate)
                .build().list();
        return devices;
    }

    public Device getLastAccessedDevice(){
        // Sorting by LastAccessDate descending and taking one row gives the most recently accessed
        // device, or null when the table is empty.
        return dao.queryBuilder()
            .orderDesc(DeviceDao.Properties.LastAccessDate)
            .limit(1)
            .build()
            .unique();
    }

    public int updateLastLoginByBssid(Device device){
        // Only checks its input: returns 1 when the device and its bssid are present, else 0, and
        // does not touch the database.
        if(device!=null && !StringUtils.isEmpty(device.bssid)){
            return 1;
        }else{
            return 0;
        }
    }

}
