/*
 * Keeps the app's list of known cameras, matches them against the phone's current Wi‑Fi, and
 * handles connecting, disconnecting, deleting and pinning them. deviceDiscover probes the camera
 * through SocCameraDetector, merges the result into an existing or new Device, saves it and pins
 * it. deviceConnect then takes an API sender and a router from the detector, connects, stores the
 * router and current device, and starts the heartbeat. Mode switch, photo and camera-switch
 * commands go through the stored router and fail when it is null. init must run before initDelay,
 * because initDelay uses devDao to fill deviceList.
 */
package com.dalterex.app.core.modules.camera.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.dalterex.app.core.custom.impl.soc.SocCameraDetector;
import com.dalterex.app.core.custom.impl.soc.SocDetectInfo;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusMgr;
import com.dalterex.app.core.custom.impl.soc.jieli.JieliMgr;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.libs.maps.utils.MapUtils;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.ICameraSevice;
import com.dalterex.app.core.modules.camera.db.DeviceCloudDaoPlus;
import com.dalterex.app.core.modules.camera.db.DeviceDaoPlus;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.CommonUtil;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.core.utils.SystemUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.transport.model.RspMsg;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraService extends AbsService implements ICameraSevice {
    public DeviceDaoPlus devDao;
    public DeviceCloudDaoPlus devCloudDao;
    /**
     * In-memory device list, loaded in initDelay and null until then; devices found for the first
     * time are inserted at index 0.
     */
    private List<Device> deviceList;
    /**
     * Set only by setCurConnectDev after a successful connect and never cleared on disconnect, so
     * isCurDevConnected relies on the device's own connected status.
     */
    public Device curConnectedDevice ;
    /**
     * Router of the last successful connection, nulled by every disconnect; command methods copy
     * it to a local first so a concurrent disconnect cannot null it between the check and the
     * call.
     */
    public AbsDeviceRouter deviceRouter = null;

    /**
     * Mode values passed to router.setMediaWorkMode; curWorkMode starts at movie mode and changes
     * only when the device answers with faultNo 0.
     */
    public static final int CAMERA_PHOTO_MODE = 0x00;
    public static final int CAMERA_MOVIE_MODE = 0x01;
    public static final int CAMERA_PLAYBACK_MODE = 0x02;
    public static final int CAMERA_SETTING_MODE = 0x03;
    public @WorkMode
    int curWorkMode = CAMERA_MOVIE_MODE;

    private PhoneService phoneService;
    public AbsDevApiSender cmdSender;
    private SocCameraDetector socCameraDetector;
    private HeartbeatMgr heartbeatMgr;
    /**
     * Polled by swithchWorkMode, which waits for it to turn false and forces it to false after a
     * 10 second wait.
     */
    public boolean isPreviewRunning = false;
    /**
     * Owned by this service: recycled when replaced and in onDestroy.
     */
    public Bitmap cachePriviewBitmap;

    public CameraService(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // Creates the DAOs, the detector and the heartbeat manager; initDelay and every connect
        // path depend on these objects.
        this.devDao = new DeviceDaoPlus();
        this.devCloudDao = new DeviceCloudDaoPlus();
        this.socCameraDetector = new SocCameraDetector();
        this.heartbeatMgr = new HeartbeatMgr(this);
    }

    @Override
    protected void initDelay() {
        phoneService = DalterexSDK.getModule(PhoneService.class);
        deviceList = devDao.getDevicesOrderByAccessDate();
        // Copies the stored devType into devApiType so reloaded devices use the API that matches
        // their persisted type.
        for (Device dev : deviceList) {
            dev.devApiType = dev.devType;
        }
    }

    /**
     * Runs on an EventBus background thread; the three handled message ids carry the Device as
     * param, and all other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        switch (msg.msgId) {
            case CameraEBusMsg.DEVICE_POWEROFF_MSG:
            case CameraEBusMsg.DEVICE_SESSION_TIMEOUT:
            case CameraEBusMsg.DEVICE_WIFI_DISCONNECTED:
                Device dev = (Device) msg.param;
                deviceDisconnect(dev);
                break;
        }
    }

    @Override
    public List<Device> getDeviceList() {
        return this.deviceList;
    }

    @Override
    public Device getLastConnectedDev() {
        return devDao.getLastAccessedDevice();
    }

    private void setCurConnectDev(Device dev) {
        VLog.v(TAG, "setCurConnectDev dev = " + (dev==null? "null":dev.deviceName));
        this.curConnectedDevice = dev;
        // The heartbeat starts as soon as a device becomes current, before its device info is
        // fetched.
        heartbeatMgr.start(this.curConnectedDevice);
    }


    /**
     * Synchronized so two mode switches cannot interleave. Already being in the target mode
     * returns true without contacting the device; API type 1 also requires a working SD card.
     */
    public synchronized boolean swithchWorkMode(Device device, int targetMode) {
        if (targetMode == this.curWorkMode) {
            return true;
        }
        if (device.devApiType == 1) {
            if (!device.status.isSDCardOk()) {
                return false;
            }
        }
        // passSec counts milliseconds in 300 ms steps: after 33 steps it is 9900, and the 34th
        // step gives 10200, which ends the wait and forces isPreviewRunning to false.
        int passSec = 0;
        while (passSec < 10000 && isPreviewRunning) {
            VThreadUtil.sleep(300L);
            passSec += 300;
            VLog.v(TAG, "wait player task pool: " +  passSec);
        }
        if (passSec >= 10000) {
            isPreviewRunning = false;
            VLog.e(TAG, "wait player task pool timeout !");
        }

        // Before switching to movie mode, the album module's remote download keeper is paused and
        // camera downloads are stopped, and both calls wait until they finish.
        if (targetMode == CameraService.CAMERA_MOVIE_MODE) {
            ((AlbumService) DalterexSDK.getModule("module_album")).remoteResService.downloadKeeper.pauseAndWait();
            ((AlbumService) DalterexSDK.getModule("module_album")).cameraDownloadMgr.stopDownloadAndWait();
        }

        VLog.v(TAG,"[start] to switch mode to " + targetMode + ",current mode is:" + this.curWorkMode);
        boolean resMode = _swithchWorkMode(device, targetMode);
        VLog.v(TAG,"[end] to switch mode to " + targetMode + ", is success:" + resMode);
        return resMode;
    }

    /**
     * Returns false without a router; curWorkMode is updated and DEVICE_WORKMODE_CHANGED is posted
     * only when the device reports faultNo 0.
     */
    private boolean _swithchWorkMode(Device device, int targetMode) {
        AbsDeviceRouter router = deviceRouter;
        if (router == null) {
            return false;
        }
        RspMsg rspMsg = router.setMediaWorkMode(device, targetMode);
        if (0 == rspMsg.faultNo) {
            this.curWorkMode = targetMode;
            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_WORKMODE_CHANGED, this.curWorkMode));
            return true;
        }
        return false;
    }

    @Override
    public boolean isDeviceNetworkConnected(String deviceSSID) {
        // An empty SSID is never treated as connected; otherwise the phone's SSID, with its quotes
        // removed by removeDoubleQue, must equal it exactly.
        if (StringUtils.isEmpty(deviceSSID)) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        //没有权限是拿不到ConnectionInfo的
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        if (wifiinfo != null && !StringUtils.isEmpty(wifiinfo.getSSID()) && StringUtils.removeDoubleQue(wifiinfo.getSSID()).equals(deviceSSID)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first list entry whose ssid equals the phone's unquoted Wi‑Fi SSID, or null when
     * the list is empty or there is no SSID.
     */
    public Device getDeviceOfCurWiFi() {
        if (this.deviceList == null || this.deviceList.isEmpty()) {
            return null;
        }
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        if (mWifiInfo != null && !StringUtils.isEmpty(mWifiInfo.getSSID())) {
            String strPhoneSSID = StringUtils.removeDoubleQue(mWifiInfo.getSSID());
            if (StringUtils.isEmpty(strPhoneSSID)) {
                return null;
            }
            for (Device dev : this.deviceList) {
                if (strPhoneSSID.equals(dev.ssid)) {
                    VLog.v(TAG,"find cur device:" + dev.deviceName + ", for phone connected wifi:" + strPhoneSSID);
                    return dev;
                }
            }
        }
        return null;
    }

    @Override
    public Device deviceDiscover(Device dev) {

        // With a device given, if the phone is on a different valid SSID that already belongs to a
        // known device, that device is returned without probing. Without a device, the camera IP
        // is guessed and mapped to a type, and the probe uses that type.
        String curSocConnectedWifi = ((PhoneService) DalterexSDK.getModule("module_phone")).netMgr.getValidConnectedSsid();
        SocDetectInfo socDetectInfo = null;

        if (dev != null) {
            if (!StringUtils.isEmpty(curSocConnectedWifi)) {
                if (!curSocConnectedWifi.equals(dev.ssid)) {
                    Device oldOrNullDev = getExistDeviceBySsid(curSocConnectedWifi);
                    if (oldOrNullDev != null) {
                        return oldOrNullDev;
                    }
                }
            }
            socDetectInfo = socCameraDetector.detectSocType(dev);
        } else {
            String guessIp = SystemUtils.guessDeviceIP(context);
            int type = socCameraDetector.getDeviceTypeByIp(guessIp);
            socDetectInfo = socCameraDetector.detectSocType(type);
        }

        // A devType of -1 means detection failed: every connected known device is disconnected and
        // null is returned.
        if (socDetectInfo.devType == -1) {
            for (Device cameraX : this.deviceList) {
                if (cameraX.isConnected()) {
                    deviceDisconnect(cameraX);
                }
            }
            return null;
        }

        // When the phone's SSID contains the detected one, the full phone SSID is kept; for
        // example, detected "CAM_01" while on "CAM_01_5G" becomes "CAM_01_5G".
        if (!StringUtils.isEmpty(curSocConnectedWifi) &&
                !StringUtils.isEmpty(socDetectInfo.ssid) &&
                curSocConnectedWifi.contains(socDetectInfo.ssid)) {
            socDetectInfo.ssid = curSocConnectedWifi;
        }

        String oldDevSsid = dev==null? null : dev.getSsid();
        // If the caller's device had another SSID and a known device matches the detected SSID,
        // that device is returned as stored, without saving or pinning.
        if (!StringUtils.isEmpty(oldDevSsid) && !oldDevSsid.equals(socDetectInfo.ssid)) {
            Device oldOrNullDev = getExistDeviceBySsid(socDetectInfo.ssid);
            if (oldOrNullDev != null) {
                return oldOrNullDev;
            }
        }

        Device curDevice = null;
        // An existing entry is reused only when both the type and the SSID match.
        for (Device dev2find : this.deviceList) {
            if (socDetectInfo.devType == dev2find.devType && dev2find.ssid.equals(socDetectInfo.ssid)) {
                curDevice = dev2find;
                break;
            }
        }

        if (curDevice == null) {
            // A new device takes its identity from the probe and goes to the front of the list.
            curDevice = new Device();
            curDevice.devUuid = socDetectInfo.uuid;
            curDevice.model = socDetectInfo.model;
            curDevice.brand = socDetectInfo.brand;
            curDevice.sp = socDetectInfo.sp;
            deviceList.add(0, curDevice);
        } else {
            // An API type 4 entry carrying this fixed UUID has its UUID and bssid cleared and its
            // identity overwritten, so both are regenerated below.
            if (curDevice.devApiType == 4
                && "f2dd3cd7-b026-40aa-aaf4-f6ea07376490".equalsIgnoreCase(curDevice.devUuid)) {
                curDevice.devUuid = "";
                curDevice.bssid = "";
                curDevice.model = socDetectInfo.model;
                curDevice.brand = socDetectInfo.brand;
                curDevice.sp = socDetectInfo.sp;
            } else {
                // Otherwise stored model, brand and sp are kept, and probe values fill only empty
                // fields.
                if (StringUtils.isEmpty(curDevice.model) && !StringUtils.isEmpty(socDetectInfo.model)) {
                    curDevice.model = socDetectInfo.model;
                    curDevice.brand = socDetectInfo.brand;
                }
                if (StringUtils.isEmpty(curDevice.sp) && !StringUtils.isEmpty(socDetectInfo.sp)) {
                    curDevice.sp = socDetectInfo.sp;
                }
            }
        }
        if (!StringUtils.isEmpty(socDetectInfo.fwver)) {
            curDevice.version = socDetectInfo.fwver;
        }

        int port = socCameraDetector.getMailSocket(socDetectInfo.devType);
        String deviceIP = socCameraDetector.getCameraApIp(socDetectInfo.devType);
        // An empty UUID is generated from the list, SSID and camera IP, then passed to
        // updateDevUUID; bssid falls back to that UUID.
        if (StringUtils.isEmpty(curDevice.devUuid)) {
            curDevice.devUuid = SocUtils.getDevUUID(this.deviceList, socDetectInfo.ssid, deviceIP);
        }
        SocUtils.updateDevUUID(curDevice, false);
        if (StringUtils.isEmpty(curDevice.bssid)) {
            curDevice.bssid = curDevice.devUuid;
        }
        // The display name is the SSID passed through getDotString with a limit of 22.
        curDevice.deviceName = CommonUtil.getDotString(socDetectInfo.ssid, 22);
        curDevice.ssid = socDetectInfo.ssid;
        curDevice.wifiPwd = socDetectInfo.password;
        curDevice.devApiType = socDetectInfo.devType;
        curDevice.devType = socDetectInfo.devType;
        curDevice.mailSocketPort = port;
        curDevice.ipAddrStr = deviceIP;
        curDevice.appIp = SystemUtils.getAppIpWhenConnectDevice(context);
        curDevice.lastAccessDate = System.currentTimeMillis();

        // The device is saved first, then pinned by setDeviceStick, which saves the whole list
        // again and posts a list-change event.
        devDao.save(curDevice);
        setDeviceStick(curDevice);
        return curDevice;
    }

    /**
     * Returns the first device with a non-empty SSID equal to the argument, or null when the list
     * is null or empty.
     */
    private Device getExistDeviceBySsid(String curSsid) {
        if (this.deviceList != null && this.deviceList.size() > 0) {
            for (Device oldDev : this.deviceList) {
                if (!StringUtils.isEmpty(oldDev.ssid) && oldDev.ssid.equals(curSsid)) {
                   return oldDev;
                }
            }
        }
        return null;
    }

    @Override
    public void deviceConnect(Device dev) {
        // devApiType is reset from devType before the connect checks, so any earlier API type
        // choice is dropped.
        dev.devApiType = dev.devType;
        if (dev == this.curConnectedDevice) {
            // 当前连接设备不处理
        } else {
            // 设备连接前先断开当前设备：
            // 1.从设备A 切换到设备B时
            deviceDisconnect(this.curConnectedDevice);
        }
        VLog.v(TAG, "-deviceConnect-" + dev.ssid);
        // On API 23 and later, the connection counts as ready only when the device is flagged
        // connected and an active network exists; that network is also stored on the device. A
        // ready device gets uCode 0 and no reconnect.
        boolean isConnftReady = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = phoneService.netMgr.netConnMgr.getActiveNetwork();
            dev.network = activeNetwork;
            if (dev.isConnected() && activeNetwork != null) {
                isConnftReady = true;
            }
        } else {
            if (dev.isConnected()) {
                isConnftReady = true;
            }
        }

        if (isConnftReady) {
            dev.uCode = 0;
            return ;
        }

        // cmdSender is replaced even if the connect below fails.
        cmdSender = socCameraDetector.getDeviceApiSender(dev);
        AbsDeviceRouter router = socCameraDetector.getDeviceRouter(this.context, dev);
        if (router != null) {
            VLog.v(TAG, "-deviceConnect router-" + router.toString());
            // API types 4 and 7 also hand the device to their singleton managers before
            // connecting.
            if (dev.devApiType == 4) {
                JieliMgr.getInstance().updateDevice(dev);
            }else if(dev.devApiType == 7) {
                GoPlusMgr.getInstance().updateDevice(dev);
            }
            // connectDev reports through dev.uCode; 0 is success. Old networks on all devices are
            // cleared before the active network is stored on this one, so at most this device
            // keeps a network.
            router.connectDev(dev, 0, true);
            if (dev.uCode == 0) {
                this.deviceRouter = router;
                // 清空旧的网络信息
                for(Device cmDev2Clear : deviceList) {
                    cmDev2Clear.network = null;
                }
                dev.network = phoneService.netMgr.netConnMgr.getActiveNetwork();

                setCurConnectDev(dev);
                deviceRouter.getDevInfosWhenConnected(dev);

                // When the device is not allowed in this app mode, it is marked disconnected and
                // no DEVICE_CONNECTED event is posted, but the router and heartbeat stay set.
                if (!SocUtils.isAllowedConnect(dev)) {
                    VLog.w(TAG,"not allow to use this app:" +DalterexSDK.appMode.name());
                    dev.status.isConnected = false;
                }else {
                    EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED, dev));
                }
                return ;
            }
        }
        // Failure path: the device keeps no network reference.
        dev.network = null;
    }

    @Override
    public void deviceDisconnect(Device dev) {
        // A null device is ignored, which lets deviceConnect call this when nothing is connected.
        if (dev == null) {
            return;
        }
        // The stored router's UDP handler is stopped and the router is nulled whichever device is
        // passed, so disconnecting any device ends the current command channel.
        if (deviceRouter != null) {
            if (deviceRouter.udpSocketHandler != null) {
                deviceRouter.udpSocketHandler.stopAndWait();
            }
        }
        heartbeatMgr.stop(dev);
        dev.network = null;
        dev.status.isConnected = false;

        deviceRouter = null;
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_DISCONNECTED, dev));
        VLog.v(TAG, "device is disconnected:" + dev.ssid);

        // Clears the shared command set and the live GPS point list so nothing carries over to the
        // next connection.
        supportCmdSet.clear();
        MapUtils.liveCheckGpsPointList.clear();
    }

    @Override
    public void deviceDelete(Device dev) {
        // A connected device is disconnected first, then removed from the list, the database and
        // the cloud records by UUID.
        if (dev.isConnected()) {
            deviceDisconnect(dev);
        }

        deviceList.remove(dev);
        devDao.delete(dev.id);
        devCloudDao.deleteDeviceCloudByUuid(dev.devUuid);
        // If the deleted device was pinned, the new first entry is pinned and saved; the event
        // carries the deleted device.
        if (dev.weight > 0) {
            if (!deviceList.isEmpty()) {
                deviceList.get(0).weight = 1;
                devDao.save(deviceList.get(0));
            }
        }
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_LIST_DATA_CHANGE, dev));

    }

    public boolean isCurDevConnected() {
        if (this.curConnectedDevice != null) {
            return this.curConnectedDevice.isConnected();
        }
        return false;
    }

    /**
     * Returns the entry with the highest weight; ties keep the earlier one, so weights 0,1,0 pick
     * the second and all zeros pick the first.
     */
    public Device getStickDevice() {
        if (deviceList == null || deviceList.isEmpty()) {
            return null;
        }
        Device curDev = deviceList.get(0);
        for(Device dev : deviceList) {
            if (dev.weight > curDev.weight) {
                curDev = dev;
            }
        }
        return curDev;
    }

    /**
     * A device that already has weight 1 is a no-op, with no save and no event. Otherwise all
     * weights are zeroed, this device gets 1, and the whole list is saved.
     */
    public synchronized void setDeviceStick(Device dev) {
        if (dev.weight == 1) {
            return;
        }
        for (Device socDevice : deviceList) {
            socDevice.weight = 0;
        }
        dev.weight = 1;
        devDao.save(deviceList);
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_LIST_DATA_CHANGE, dev));
    }

    @Override
    public void setHearbeatEnable(boolean enable) {
        // Does nothing when no device has been connected yet.
        if (this.curConnectedDevice == null) {
            return ;
        }
        if (enable) {
            heartbeatMgr.start(this.curConnectedDevice);
        } else {
            heartbeatMgr.stop(this.curConnectedDevice);
        }
    }

    @Override
    public void setHearbeatEnable(Device dev, boolean enable) {
        if (enable) {
            heartbeatMgr.start(dev);
        } else {
            heartbeatMgr.stop(dev);
        }
    }

    /**
     * Returns RspMsg(-1) when no router is stored; the photo uses the current work mode.
     */
    public RspMsg takePhoto(Device device) {
        AbsDeviceRouter router = deviceRouter;
        if (router == null) {
            return new RspMsg(-1);
        }
        return router.takePhoto(device, curWorkMode);
    }

    /**
     * Returns -1 when no router is stored; otherwise returns the router's result.
     */
    public int switchCamera(Device device) {
        AbsDeviceRouter router = deviceRouter;
        if (router == null) {
            return -1;
        }
        return router.switchCamera(device);
    }

    public String getCamerasInfo() {
        StringBuilder strBuilder = new StringBuilder();
        // Joins the toString of each device, separated by blank lines.
        for (Device cameraX : this.getDeviceList()) {
            strBuilder.append(cameraX.toString());
            strBuilder.append("\n\n");
        }
        return strBuilder.toString();
    }

    /**
     * A null bitmap is ignored and the old one kept; a non-null one recycles the previous bitmap,
     * so callers must stop using it.
     */
    public synchronized void updatePreviewCachedBitmap(Bitmap newBitmap) {
        if (newBitmap != null) {
            if (this.cachePriviewBitmap != null) {
                this.cachePriviewBitmap.recycle();
                this.cachePriviewBitmap = null;
            }
            this.cachePriviewBitmap = newBitmap;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the heartbeat manager and frees the cached preview bitmap.
        heartbeatMgr.destroy();
        if (this.cachePriviewBitmap != null) {
            this.cachePriviewBitmap.recycle();
            this.cachePriviewBitmap = null;
        }
    }

    /**
     * Source-only marker used on curWorkMode; it declares no value range.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WorkMode{}

    /**
     * Static, so it is shared by every instance; this class only clears it, on disconnect.
     */
    public static Set<String> supportCmdSet = new HashSet<>();

}
