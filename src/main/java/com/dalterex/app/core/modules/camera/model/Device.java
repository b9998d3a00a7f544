/*
 * Holds one camera device's identity, firmware, network and capability data together with
 * per-connection runtime objects, extending Terminal. getTransportLayer builds transports on first
 * request and caches them in the transports SparseArray keyed by transport type. It sets up the
 * command transport from devApiType and ipAddrStr and re-initialises it when ipAddrStr changes.
 * isConnected combines the DeviceStatus flag with network, the preview helpers classify
 * streamLiveUrl by scheme, and getLiveUrl asks the camera module's router. equals and hashCode key
 * on devUuid, falling back to deviceName, whereas isSameDevice compares ssid only.
 */
package com.dalterex.app.core.modules.camera.model;

import android.net.Network;
import android.os.Build;
import android.util.SparseArray;

import com.dalterex.app.core.custom.api.ApiHandlerAdapter;
import com.dalterex.app.core.custom.impl.soc.DefaultCmdMap;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.ITransport;
import com.dalterex.libs.transport.TransportFactory;
import com.dalterex.libs.transport.constant.NetworkContast;
import com.dalterex.libs.transport.exception.TransportUnInitiallizedException;
import com.dalterex.libs.transport.impl.http.HttpTransport;
import com.dalterex.libs.transport.model.HttpConnInfo;
import com.dalterex.libs.transport.model.Terminal;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Device extends Terminal {

    private final static String TAG = "Device";
    /**
     * Fixed list of string prefixes in which several entries repeat ("hp_" appears three times and
     * "SUNLINK" twice), so code that counts or indexes the array should not assume each entry is
     * unique.
     */
    public static final String[] WIFI_HEADS = new String[]{
            "DB-1_",
            "WJC_","WJC-","hp_","NVT_","SAMEUO_",
            "FISANG-",  "SUNLINK", "CARDV-","CarDV_",
            "XB", "D1Plus-", "GS560WiFi-", "MT",
            "CAR-","car-","car_", "Lhd_","youpuda_",
            "pioneer-", "YPD_","CAR_","H6_" , "BDDVR_",
            "HiDvr_","himc_","Playing_","car boy dvr",
            "P5_","hp_","HALO ","CVR_","M-",
            "D100_", "BSJ_", "X9_", "H2930_","H2980_",
            "R815_","SUNLINK","HimDvr_", "LLHT301_", "DY831_",
            "F666_", "D101_", "Peztio_","PAPAGO_","NPD_",
            "P100pro_I6-","S100pro_I6-_","hp_","wifi_camera_ac54_","Pioneer_",
            "MATEGO-", "Numbus-", "Midland ","GPCVR_","GPLUSPRO",
            "PILOT ", "BD_","fvDvr_"
    };
    /**
     * Initial value of loginLevel; no other level constant is declared in this class.
     */
    public static final int LOGIN_LEVEL_BYUSER = 0;

    /*************************dev type start**************************************/
    public static final int DRIVING_RECORD = 0;
    /**
     * Together with DRIVING_RECORD (0) these are the two type codes; the same 0/1 split is noted
     * on useType.
     */
    public static final int SPORT_CAMERA = 1;
    /*************************dev type end**************************************/

    /*************************transport Type start**************************************/
    public static int CMD_TP = 1;
    /**
     * Copies CMD_TP's value (1) when the class initialises, so FILE_TP and CMD_TP share one slot
     * in transports and getTransportLayer(FILE_TP) returns the HTTP command transport; reassigning
     * CMD_TP later does not change FILE_TP.
     */
    public static int FILE_TP = CMD_TP;
    public static int DATA_TP = 3;

    /************************* varible **************************************/
    public Long id;
    public int devType, useType = 0;//0 行车记录仪，1 运动相机
    public int mailSocketPort;//邮箱的socket 端口
    public int loginLevel = LOGIN_LEVEL_BYUSER;
    public String devUuid = "";
    public String model = "";
    public String brand;
    public String sp;//能力
    public String emmc = "";//数据存储容量
    public String orderNum;//订单编号
    public String deviceName = "";
    /**
     * Address given to the command transport; when it changes, the next getTransportLayer(CMD_TP)
     * call re-initialises the cached transport, but a null or empty value never triggers that.
     */
    public String ipAddrStr = null;
    public String appIp = null; //与本机相连的ip地址
    public String version = "";
    public String hardversion = "";
    public int uCode = 0;
    public long lastAccessDate;
    public int weight = 0;
    public String bssid;
    public String ssid;
    public String wifiPwd;
    public String gpsid;
    public String innerModel;
    public String innerVersion;//内部版本
    public String edogModel;
    public String edogVersion;//edog 版本
    public String radarModel;
    public String radarVersion;//radar 版本
    public String updateUrlAction = "";
    public String mstarDeviceid;

    ///////////////////////////////////////////////////////////////////////////
    // 临时变量
    ///////////////////////////////////////////////////////////////////////////
    public DeviceParamInfo params = new DeviceParamInfo();//设备参数信息
    public EdogRadarParam edogRadarParam = new EdogRadarParam();//雷达信息
    public RecordInfo recordInfo = new RecordInfo();
    public DeviceCap capacity = new DeviceCap();//分辨率、码率、帧率、格式等能力属性
    /**
     * Receives this device when it is created, and its isConnected flag feeds isConnected(); every
     * constructor runs the field initializers, so each Device gets its own status and helper
     * objects.
     */
    public DeviceStatus status = new DeviceStatus(this);
    /**
     * Filled by getTransportLayer and keyed by the transport type constants.
     */
    public SparseArray<ITransport> transports = new SparseArray<>();
    /**
     * Must be non-null for isConnected to return true on API 23 and later.
     */
    public Network network;
    public Map<String, Integer> fileFolderCountMap = new HashMap<>();
    public String streamLiveUrl;//直播流的url
    public String streamType;//直播流的类型
    public String photoLiveUrl;//点播调焦的url
    public int supportMailSocket = -1;
    public long sdCapacity = 0;
    /**
     * Starts at 1, so isDoubleCam stays false until a count of 2 or more is set.
     */
    public int camCount = 1;
    /**
     * Left null by both constructors.
     */
    public DefaultCmdMap cmdMap;

    public Device() {
    }

    /**
     * Restores the persisted fields in one call; appIp, streamLiveUrl, streamType, photoLiveUrl,
     * network and cmdMap are not parameters and keep their initial values, while params, status,
     * transports and the other helper objects are still created fresh by the field initializers.
     */
    public Device(Long id, int devType, int useType, int mailSocketPort, int loginLevel, String devUuid, String model, String brand, String sp, String emmc, String orderNum, String deviceName, String ipAddrStr, String version, String hardversion, int uCode, long lastAccessDate, int weight, String bssid, String ssid, String wifiPwd, String gpsid, String innerModel, String innerVersion, String edogModel, String edogVersion, String radarModel, String radarVersion, String updateUrlAction, int supportMailSocket, long sdCapacity, int camCount, String mstarDeviceid) {
        this.id = id;
        this.devType = devType;
        this.useType = useType;
        this.mailSocketPort = mailSocketPort;
        this.loginLevel = loginLevel;
        this.devUuid = devUuid;
        this.model = model;
        this.brand = brand;
        this.sp = sp;
        this.emmc = emmc;
        this.orderNum = orderNum;
        this.deviceName = deviceName;
        this.ipAddrStr = ipAddrStr;
        this.version = version;
        this.hardversion = hardversion;
        this.uCode = uCode;
        this.lastAccessDate = lastAccessDate;
        this.weight = weight;
        this.bssid = bssid;
        this.ssid = ssid;
        this.wifiPwd = wifiPwd;
        this.gpsid = gpsid;
        this.innerModel = innerModel;
        this.innerVersion = innerVersion;
        this.edogModel = edogModel;
        this.edogVersion = edogVersion;
        this.radarModel = radarModel;
        this.radarVersion = radarVersion;
        this.updateUrlAction = updateUrlAction;
        this.supportMailSocket = supportMailSocket;
        this.sdCapacity = sdCapacity;
        this.camCount = camCount;
        this.mstarDeviceid = mstarDeviceid;
    }


    /**
     * Returns the cached transport for transportType, creating it on first request. For CMD_TP the
     * new transport gets an HttpConnInfo with the URL prefix for devApiType and a port chosen from
     * devApiType: 4 gives 8080, 6 gives 8082, any other value gives NetworkContast.HTTP_PORT. For
     * example devApiType 6 yields getHttpUrlPre(6) with port 8082.
     */
    public ITransport getTransportLayer(int transportType) throws TransportUnInitiallizedException {
        ITransport r = null;
        // The lookup comes before any type check, so a null stored earlier for an unsupported type
        // looks like a cache miss and creation is tried again.
        r = transports.get(transportType);
        if (null == r) {
            if (transportType == CMD_TP) {
                r = TransportFactory.getTransportLayer(CMD_TP);
                HttpConnInfo connInfo = new HttpConnInfo();
                connInfo.httpUrlPre = ApiHandlerAdapter.getInstance().getHttpUrlPre(devApiType);
                connInfo.ipAddr = ipAddrStr;
                if (devApiType == 4) {
                    connInfo.port = 8080;
                } else if (devApiType == 6)
                    connInfo.port = 8082;
                else
                    connInfo.port = NetworkContast.HTTP_PORT;
                if (r instanceof HttpTransport) {
                    // URL parameter encoding is switched off for devApiType 2 or 9, and only when
                    // the factory returned an HttpTransport; other transport classes are left
                    // unchanged.
                    if (devApiType == 2 || devApiType == 9) {
                        //do not encode url
                        ((HttpTransport) r).isEncodeUrlParam = false;
                        VLog.i(TAG, "http url is not encode.");
                    }
                }
                // init receives connInfo only after ipAddr, prefix and port are all filled in.
                r.init(connInfo);
            } else if (transportType == DATA_TP) {
                // The data transport is only fetched from the factory; no connection info is built
                // and init is not called here.
                r = TransportFactory.getTransportLayer(DATA_TP);
            }
            // Stored even when r is still null, which happens for any type other than CMD_TP and
            // DATA_TP.
            transports.put(transportType, r);
        } else if(transportType == CMD_TP) {
            //if device ipAddr changed, reinit transportHttp
            if(!StringUtils.isEmpty(ipAddrStr)
                    && r.getConInfo() != null
                    && !ipAddrStr.equals(r.getConInfo().ipAddr)) {
                // Updates the existing connection info object and re-runs init with it, keeping
                // its prefix and port; because an empty ipAddrStr never reaches this, clearing the
                // address leaves the old one in use.
                r.getConInfo().ipAddr = ipAddrStr;
                r.init(r.getConInfo());
            }
        }
        return r;
    }

    /**
     * 判断设备是否连接上
     */
    public boolean isConnected() {
        VLog.v(TAG, "dev is connected:" + status.isConnected);
        // On API 23 and above a device also needs a bound network to count as connected; on older
        // releases status.isConnected alone decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return network != null && status.isConnected;
        } else {
            return status.isConnected;
        }
    }

    /**
     * True when streamLiveUrl starts with "http" ignoring case, so "https" URLs match too; a null
     * or empty URL gives false.
     */
    public boolean isHttpPreview() {
        if (!StringUtils.isEmpty(streamLiveUrl) && streamLiveUrl.toLowerCase().startsWith("http")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as isHttpPreview with the "rtsp" prefix; because the two prefixes differ in their
     * first letter, a URL matches at most one of them.
     */
    public boolean isRtspPreview() {
        if (!StringUtils.isEmpty(streamLiveUrl) && streamLiveUrl.toLowerCase().startsWith("rtsp")) {
            return true;
        }
        return false;
    }

    /**
     * Asks the router of the "module_camera" module for the preview URL on each call instead of
     * reading streamLiveUrl, and returns an empty string when that module has no router.
     */
    public String getLiveUrl() {
        AbsDeviceRouter deviceRouter = (((CameraService) DalterexSDK.getModule("module_camera")).deviceRouter);
        String url = "";
        if (deviceRouter != null) {
            url = deviceRouter.queryPreviewUrl(this);
        }
        return url;
    }

    /**
     * 是否是同一台设备
     *
     * @param device
     * @return
     */
    public boolean isSameDevice(Device device) {
        // Compares only ssid, not the devUuid or deviceName key used by equals; an empty ssid on
        // the argument gives false, and a null argument throws NullPointerException.
        return !StringUtils.isEmpty(device.ssid) && device.ssid.equals(this.ssid);
    }

    /**
     * Case-insensitive match on both model and brand; false when this device's own model or brand
     * is empty, and null arguments also give false because equalsIgnoreCase(null) returns false.
     */
    public boolean isSameModel(String model, String brand) {
        return !StringUtils.isEmpty(this.model) && !StringUtils.isEmpty(this.brand) && this.model.equalsIgnoreCase(model) && this.brand.equalsIgnoreCase(brand);
    }

    /**
     * SocUtils.isEnableRear must accept this device before camCount is considered; for example
     * camCount 2 with the rear camera not enabled gives false.
     */
    public boolean isDoubleCam() {
        if(!SocUtils.isEnableRear(this))
            return false;
        return camCount >= 2;
    }

    /**
     * Returns innerVersion when StringUtils reports it non-empty, otherwise version.
     */
    public String getOtaVersion() {
        if(StringUtils.isNotEmpty(this.innerVersion))
            return innerVersion;
        else
            return version;
    }

    /**
     * The key is chosen from this instance: devUuid when it is non-empty, otherwise deviceName.
     * hashCode falls back to deviceName in the same way.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain Device, even with
        // the same devUuid.
        if (o == null || getClass() != o.getClass()) return false;
        Device device = (Device) o;
        if (!StringUtils.isEmpty(devUuid))
            return Objects.equals(devUuid, device.devUuid);
        else
            return Objects.equals(deviceName, device.deviceName);
    }

    /**
     * Picks its key the same way equals does, so two devices that are equal by devUuid also share
     * a hash code.
     */
    @Override
    public int hashCode() {
        if (!StringUtils.isEmpty(devUuid))
            return Objects.hash(devUuid);
        else
            return Objects.hash(deviceName);
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString; id, mstarDeviceid and cmdMap are left
        // out.
        return "Device{" +
                "devType=" + devType +
                ", useType=" + useType +
                ", mailSocketPort=" + mailSocketPort +
                ", loginLevel=" + loginLevel +
                ", devUuid='" + devUuid + '\'' +
                ", model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", sp='" + sp + '\'' +
                ", emmc='" + emmc + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", ipAddrStr='" + ipAddrStr + '\'' +
                ", appIp='" + appIp + '\'' +
                ", version='" + version + '\'' +
                ", hardversion='" + hardversion + '\'' +
                ", uCode=" + uCode +
                ", lastAccessDate=" + lastAccessDate +
                ", weight=" + weight +
                ", bssid='" + bssid + '\'' +
                ", ssid='" + ssid + '\'' +
                ", wifiPwd='" + wifiPwd + '\'' +
                ", gpsid='" + gpsid + '\'' +
                ", innerModel='" + innerModel + '\'' +
                ", innerVersion='" + innerVersion + '\'' +
                ", edogModel='" + edogModel + '\'' +
                ", edogVersion='" + edogVersion + '\'' +
                ", radarModel='" + radarModel + '\'' +
                ", radarVersion='" + radarVersion + '\'' +
                ", updateUrlAction='" + updateUrlAction + '\'' +
                ", params=" + params +
                ", edogRadarParam=" + edogRadarParam +
                ", recordInfo=" + recordInfo +
                ", capacity=" + capacity +
                ", status=" + status +
                ", transports=" + transports +
                ", network=" + network +
                ", fileFolderCountMap=" + fileFolderCountMap +
                ", streamLiveUrl='" + streamLiveUrl + '\'' +
                ", streamType='" + streamType + '\'' +
                ", photoLiveUrl='" + photoLiveUrl + '\'' +
                ", supportMailSocket=" + supportMailSocket +
                ", sdCapacity=" + sdCapacity +
                ", camCount=" + camCount +
                '}';
    }

    public Long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDevType() {
        return this.devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getUseType() {
        return this.useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public int getMailSocketPort() {
        return this.mailSocketPort;
    }

    public void setMailSocketPort(int mailSocketPort) {
        this.mailSocketPort = mailSocketPort;
    }

    public int getLoginLevel() {
        return this.loginLevel;
    }

    public void setLoginLevel(int loginLevel) {
        this.loginLevel = loginLevel;
    }

    public String getDevUuid() {
        return this.devUuid;
    }

    public void setDevUuid(String devUuid) {
        this.devUuid = devUuid;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return this.brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSp() {
        return this.sp;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

    public String getEmmc() {
        return this.emmc;
    }

    public void setEmmc(String emmc) {
        this.emmc = emmc;
    }

    public String getOrderNum() {
        return this.orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIpAddrStr() {
        return this.ipAddrStr;
    }

    public void setIpAddrStr(String ipAddrStr) {
        this.ipAddrStr = ipAddrStr;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getHardversion() {
        return this.hardversion;
    }

    public void setHardversion(String hardversion) {
        this.hardversion = hardversion;
    }

    public int getUCode() {
        return this.uCode;
    }

    public void setUCode(int uCode) {
        this.uCode = uCode;
    }

    public long getLastAccessDate() {
        return this.lastAccessDate;
    }

    public void setLastAccessDate(long lastAccessDate) {
        this.lastAccessDate = lastAccessDate;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getBssid() {
        return this.bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        return this.ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getWifiPwd() {
        return this.wifiPwd;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }

    public String getUpdateUrlAction() {
        return this.updateUrlAction;
    }

    public void setUpdateUrlAction(String updateUrlAction) {
        this.updateUrlAction = updateUrlAction;
    }


    public String getStreamLiveUrl() {
        return this.streamLiveUrl;
    }

    public void setStreamLiveUrl(String streamLiveUrl) {
        this.streamLiveUrl = streamLiveUrl;
    }


    public String getPhotoLiveUrl() {
        return this.photoLiveUrl;
    }

    public void setPhotoLiveUrl(String photoLiveUrl) {
        this.photoLiveUrl = photoLiveUrl;
    }

    public int getSupportMailSocket() {
        return this.supportMailSocket;
    }

    public void setSupportMailSocket(int supportMailSocket) {
        this.supportMailSocket = supportMailSocket;
    }

    public long getSdCapacity() {
        return this.sdCapacity;
    }

    public void setSdCapacity(long sdCapacity) {
        this.sdCapacity = sdCapacity;
    }

    /**
     * The boxed overload accepts null; a primitive long argument selects setId(long) instead, and
     * both write the same field.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public int getCamCount() {
        return camCount;
    }

    public void setCamCount(int camCount) {
        this.camCount = camCount;
    }

    public String getGpsid() {
        return gpsid;
    }

    public void setGpsid(String gpsid) {
        this.gpsid = gpsid;
    }

    /**
     * Falls back to model when innerModel is empty, so callers get model when no inner model was
     * stored; getInnerVersion has no such fallback.
     */
    public String getInnerModel() {
        if (StringUtils.isEmpty(innerModel)) {
            return model;
        } else {
            return innerModel;
        }
    }

    public void setInnerModel(String innerModel) {
        this.innerModel = innerModel;
    }

    public String getInnerVersion() {
        return innerVersion;
    }

    public void setInnerVersion(String innerVersion) {
        this.innerVersion = innerVersion;
    }

    public String getEdogModel() {
        return edogModel;
    }

    public void setEdogModel(String edogModel) {
        this.edogModel = edogModel;
    }

    public String getEdogVersion() {
        return edogVersion;
    }

    public void setEdogVersion(String edogVersion) {
        this.edogVersion = edogVersion;
    }

    public String getRadarModel() {
        return radarModel;
    }

    public void setRadarModel(String radarModel) {
        this.radarModel = radarModel;
    }

    public String getRadarVersion() {
        return radarVersion;
    }

    public void setRadarVersion(String radarVersion) {
        this.radarVersion = radarVersion;
    }

    public String getMstarDeviceid() {
        return this.mstarDeviceid;
    }

    public void setMstarDeviceid(String mstarDeviceid) {
        this.mstarDeviceid = mstarDeviceid;
    }
}
