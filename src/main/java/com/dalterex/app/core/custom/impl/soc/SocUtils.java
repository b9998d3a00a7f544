/*
 * Static rules that decide, per camera device, which features and transport paths the app uses:
 * device id strings, UDP preview, player type, snapshot, album and download support, and the host
 * address on the current Wi-Fi. Most checks combine the device's API type, devType, model, sp or
 * brand with the global DalterexSDK.appMode. Several read static state held by other classes
 * (JieliMgr's device description, MStarSPDetector.ouliCode, GoPlusCmd.previewMode), so their
 * answers depend on that state having been filled in first. Methods that fetch CameraService fall
 * back to a default answer when it is null.
 */
package com.dalterex.app.core.custom.impl.soc;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusCmd;
import com.dalterex.app.core.custom.impl.soc.jieli.JieliMgr;
import com.dalterex.app.core.custom.impl.soc.jieli.JieliUtils;
import com.dalterex.app.core.custom.impl.soc.mstar.MStarSPDetector;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.handler.MacHandler;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.Terminal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SocUtils {

    private static final String TAG = "SocUtils";

    /**
     * 过滤fw version, 去掉 '$' 和 '@' 之后的部分
     */
    public static String filterFwVersion(Device dev, String fwVer) {
        // Null or empty input is returned unchanged. A '$' cuts only when found past index 0, so
        // "1.2$x" becomes "1.2" while "$x" keeps its '$'; then the part before the first '@' is
        // kept, e.g. "1.0@b" becomes "1.0". The dev argument is not read.
        if (!StringUtils.isEmpty(fwVer)) {
            int pos = fwVer.indexOf('$');
            if (pos > 0) {
                fwVer = fwVer.substring(0, pos);
            }
            if (fwVer.contains("@")) {
                fwVer = fwVer.split("@")[0];
            }
        }
        return fwVer;
    }

    /**
     * 根据设备信息，生成设备唯一id
     * 优先使用ip对应的mac，其次从ssid获取mac
     * 如果都为空，则使用 imei + "_" + 随机数字
     */
    public static String getDevUUID(List<Device> devices, String ssid, String ip) {
        // Lookup order: MAC resolved from the IP, then a MAC parsed from the SSID, and a synthetic
        // id only if both are empty.
        String devUuid = MacHandler.getMacByIpAddress(ip);
        if (StringUtils.isEmpty(devUuid)) {
            devUuid = MacHandler.getMacFromSSID(ssid);
            if (StringUtils.isEmpty(devUuid)) {
                // The start value is an integer in 10000..99999. The loop appends it to the IMEI
                // and increments it until no device in the list has that string as its bssid; e.g.
                // if imei_42000 is taken, imei_42001 is tried next. The devices list must be
                // non-null.
                int randomInt = (int) ((Math.random() * 9 + 1) * 10000);
                while (true) {
                    String imei = DalterexSDK.getModule(PhoneService.class).getImei();
                    devUuid = imei + "_" + randomInt++;
                    if (getDeviceByMac(devices, devUuid) == null) {
                        break;
                    }
                }
            }
        }
        return devUuid;
    }

    /**
     * 兼容旧的uuid, model + "_" + uuid
     * @param dev 设备
     */
    public static void updateDevUUID(Device dev, boolean needSave) {
        String model = dev.model;
        String devUUID = dev.devUuid;
        if (!StringUtils.isEmpty(model) && !StringUtils.isEmpty(devUUID)) {
            // Ids that already start with the model are left alone, so repeated calls add the
            // prefix only once; e.g. model "X1" and id "AA:BB" become "X1_AA:BB".
            if (!devUUID.startsWith(model)) {
                devUUID = model + "_" +devUUID;
                dev.devUuid = devUUID;
                // Only rows already persisted (id > 0) are written back, and only when the caller
                // asks; otherwise the change stays in memory on dev.
                if (needSave && dev.getId() > 0) {
                    CameraService cameraModule = DalterexSDK.getModule(CameraService.class);
                    if (cameraModule != null) {
                        cameraModule.devDao.save(dev);
                    }
                }
            }
        }
    }

    private static Device getDeviceByMac(List<Device> devices, String devUuid ) {
        for (Device device : devices) {
            if (devUuid.equals(device.bssid)) {
                return device;
            }
        }
        return null;
    }

    /**
     * 是否使用UDP预览
     */
    public static boolean isUseUdpPreview(Device dev) {
        // Rules run in sequence and later ones overwrite earlier ones: per-API-type rules first,
        // then the pasens model rule and the MEIXIN sp rule, which both force true. The GOPLUS
        // branch and the NVT "BD" branch return directly and skip those final overrides.
        boolean useUdpPreview = false;
        String sp = dev.getSp();
        String model = dev.getModel();
        // jieli
        if (dev.devApiType == Terminal.DEV_API_TYPE_JIELI) {
            // UDP is chosen only once JieliMgr holds a device description whose net mode is 1;
            // before that description arrives the result stays false.
            if ((JieliMgr.getInstance().deviceDesc != null
                    && JieliMgr.getInstance().deviceDesc.getNetMode() == 1)) {
                useUdpPreview = true;
            }
        } else if (dev.devApiType == Terminal.DEV_API_TYPE_MSTAR) {
            // Because && binds tighter than ||, an empty brand alone enables UDP; otherwise the
            // brand must differ from both listed brands and the app mode must be neither feichang
            // nor papago.
            if (StringUtils.isEmpty(dev.getBrand()) || !dev.getBrand().equals("WJC") && !dev.getBrand().equals("pasens")
                    && AppMode.feichang != DalterexSDK.appMode && AppMode.papago != DalterexSDK.appMode) {
                useUdpPreview = true;
            } else {
                useUdpPreview = false;
            }
            if (!StringUtils.isEmpty(model) && model.equalsIgnoreCase("C029HM")) {
                useUdpPreview = true;
            }
            if (StringUtils.isEmpty(sp) == false) {
                if ("OULI".equalsIgnoreCase(sp)) {
                    String mCodeInfo = MStarSPDetector.ouliCode;
                    // For OULI devices UDP stays on unless ouliCode has at least 24 characters and
                    // its 24th is '1'. The length test runs before charAt, so a short or empty
                    // code keeps UDP on instead of throwing.
                    if (StringUtils.isEmpty(MStarSPDetector.ouliCode) || mCodeInfo.length() < 24 || mCodeInfo.charAt(23) != '1') {
                        useUdpPreview = true;
                    } else {
                        useUdpPreview = false;
                    }
                    if (!StringUtils.isEmpty(model) && DalterexSDK.appMode == AppMode.hpmizhi && model.equalsIgnoreCase("x3")) {
                        useUdpPreview = false;
                    }
                }else if ("LELIAN".equalsIgnoreCase(sp)) {
                    useUdpPreview = false;
                }
            }
        } else if (dev.devApiType == Terminal.DEV_API_TYPE_GOPLUS) {
            // Reads the static preview mode held by GoPlusCmd; 0 selects UDP.
            if (GoPlusCmd.previewMode == 0) {
                return true;
            } else {
                return false;
            }
        } else if (dev.devApiType == Terminal.DEV_API_TYPE_NVT) {
            if ("BD".equals(dev.brand)) {
                return true;
            }
        }
        if (AppMode.pasens == DalterexSDK.appMode
                && !StringUtils.isEmpty(model) && (model.equalsIgnoreCase("m6a") || model.equalsIgnoreCase("g13max"))) {
            useUdpPreview = true;
        }
        if (!StringUtils.isEmpty(sp) && sp.equalsIgnoreCase("MEIXIN")) {
            useUdpPreview = true;
        }
        return useUdpPreview;
    }

    /**
     * 判断使用哪种预览播放类型
     */
    public static int getPreviewPlayerType(Device dev) {
        // Returns 1 for every non-Jieli device and for Jieli devices whose preview info reports
        // play protocol 0; a Jieli device with another protocol, or with no device description
        // yet, gets 2.
        if (dev.devApiType == Terminal.DEV_API_TYPE_JIELI) {
            if (JieliMgr.getInstance().deviceDesc != null){
                if (JieliUtils.getPreviewInfo(dev, JieliMgr.getInstance().deviceDesc).playProtocol == 0) {
                    return 1;
                }
            }
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 使用IjkPlayer解码
     */
    public static boolean isUseIjkPlayerDefault() {
        // Model rules apply only to the device from getStickDevice; with no such device or no
        // CameraService, only the hpmizhi mode check decides.
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        Device stickDev = null;
        if (cameraService != null) {
            stickDev = cameraService.getStickDevice();
            if (stickDev != null) {
                String model = stickDev.getModel();
                if (DalterexSDK.appMode == AppMode.xiaoshuai || DalterexSDK.appMode == AppMode.yilu) {
                    if ("H2980II".equalsIgnoreCase(model)) {
                        return true;
                    }
                } else if (DalterexSDK.appMode == AppMode.pasens) {
                    if ("m6a".equalsIgnoreCase(model)) {
                        return true;
                    }
                }
            }
        }
        if (DalterexSDK.appMode == AppMode.hpmizhi) {
            return true;
        }
        return false;
    }

    /**
     * 是否支持视频合并，裂变
     */
    public static boolean isSupportVideoConvert() {
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        if (cameraService != null) {
            List<Device> devices = cameraService.getDeviceList();
            if (devices != null && !devices.isEmpty()) {
                for (Device device : devices) {
                    // True as soon as any known device has devType 7, whichever device is
                    // connected.
                    if (device.devType == 7) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否支持自动下載remote圖像文件
     */
    public static boolean isSupportAutoDownRemoteImg() {
        if (AppMode.honourrobot == DalterexSDK.appMode || AppMode.looking == DalterexSDK.appMode) {
            return false;
        }
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        if (cameraService == null) {
            return false;
        }
        Device curDev = cameraService.curConnectedDevice;
        if (curDev != null) {
            if (curDev.devApiType == Terminal.DEV_API_TYPE_GOPLUS) {
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * 下載完多媒體成功後，是否需要刪除remote上的文件
     */
    public static boolean isDelRemoteWhenDownloaded() {
        // Deletion after download is on for every app mode except honourrobot and looking.
        if (AppMode.honourrobot == DalterexSDK.appMode|| AppMode.looking == DalterexSDK.appMode) {
            return false;
        }
        return true;
    }

    /**
     * 是否支持SDCard快照
     */
    public static boolean isSupportSnapshot(Device device) {
        // A null device counts as supporting snapshots; the exclusions are four model names, the
        // s979w model, and an OULI code starting with '0'.
        if (device == null) {
            return true;
        }
        String model = device.getModel();
        if (!StringUtils.isEmpty(model)) {
            if (model.equalsIgnoreCase("f986x") || model.equalsIgnoreCase("f986w")
                    || model.equalsIgnoreCase("f990x") || model.equalsIgnoreCase("f990w")) {
                return false;
            }
        }
        // 鏡瞳 s979w
        if (WeiMiUtils.isEmirro(device)) {
            return false;
        }
        String sp = device.getSp();
        if (!StringUtils.isEmpty(sp)) {
            if (sp.equalsIgnoreCase("OULI")) {
                // 不支持OXOY
                if (!StringUtils.isEmpty(MStarSPDetector.ouliCode)) {
                    // Only the first character of ouliCode is read here, unlike the 24th in
                    // isUseUdpPreview; an empty code leaves snapshot support on.
                    if (MStarSPDetector.ouliCode.charAt(0) == '0' ) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 是否支持Parking Album
     */
    public static boolean isSupportParkingAlbum(Device dev) {
        // A null device shows the album; a JUNTAIDA sp, or a HiSilicon device in papago mode,
        // hides it.
        if (dev == null) {
            return true;
        }
        String sp = dev.sp;
            if (!StringUtils.isEmpty(sp)) {
                if (sp.equalsIgnoreCase("JUNTAIDA")) {
                    return false;
                }
            }
        // papago 不显示
        if (DalterexSDK.appMode == AppMode.papago && Terminal.DEV_API_TYPE_HISILICON == dev.devApiType) {
            return false;
        }
        return true;
    }

    /**
     * 是否允许app连接
     */
    public static boolean isAllowedConnect(Device dev) {
        // Only feichang mode restricts connections: the version, lower-cased and trimmed, must
        // start with one of four prefixes, e.g. " DVR-2" becomes "dvr-2" and passes. A missing
        // version is refused. Every other mode allows any device.
        if (AppMode.feichang == DalterexSDK.appMode) {
            String version = dev.getVersion();
            if (StringUtils.isEmpty(version) == false) {
                version = version.toLowerCase().trim();
                if (version.startsWith("fc") || version.startsWith("dvr") || version.startsWith("dch") || version.startsWith("sunlink")) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public static boolean isShowPlayCtrlMenu(Device dev, String url) {
        // A missing device or URL shows the menu; only GOPLUS devices hide it.
        if (dev == null || StringUtils.isEmpty(url) == true) {
            return true;
        }
        if (dev.devApiType == Terminal.DEV_API_TYPE_GOPLUS) {
            return false;
        }
        return true;
    }

    /**
     * 是否支持后置摄像头录像
     */
    public static boolean isEnableRear(Device dev) {
        // Rear recording is disabled only for JL5601 models in lingjing mode; dev must be
        // non-null.
        if (DalterexSDK.appMode == AppMode.lingjing) {
            String model = dev.model;
            if (!StringUtils.isEmpty(model) && model.equalsIgnoreCase("JL5601")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否显示预览，镜像切换设置按钮
     */
    public static boolean showPreviewMirrorBtn(Device dev) {
        // Checked in order: three modes always hide the button, two modes show it only for GM1
        // models, and otherwise it shows when the front view is not active or devType is 1.
        if (DalterexSDK.appMode == AppMode.hpmizhi || DalterexSDK.appMode == AppMode.fitcamx
                || DalterexSDK.appMode == AppMode.wuling) {
            return false;
        }
        if (DalterexSDK.appMode == AppMode.mufuvideo || DalterexSDK.appMode == AppMode.gomotoplus) {
            return WeiMiUtils.isGM1(dev);
        }
        if (!dev.params.isViewedFront() || dev.devType == 1) {
            return true;
        }
        return false;
    }

    /**
     * 根据文件fileName，生成创建文件时间
     */
    public static long getCreateTime(String fileName, SimpleDateFormat fmt) {
        // Underscores are removed first, then the first 14 characters are parsed with fmt, so fmt
        // must describe a 14-character pattern. A parse failure is logged and yields the current
        // time; a name with fewer than 14 characters left throws from substring instead.
        String strTime = fileName.replace("_", "").substring(0, 14);
        try {
            Date date = fmt.parse(strTime);
            return date.getTime();
        } catch (ParseException e) {
            VLog.e(TAG, e);
        }
        return System.currentTimeMillis();
    }

    /**
     * 获取hostIp
     */
    public static String getHostIp() {
        Context ctx = DalterexSDK.getContext();
        return getHostIp(ctx);
    }

    /**
     * 优先使用dhcp的服务器地址，否则使用本机ip所在网段的 .1 地址
     */
    private static String getHostIp(Context ctx) {
        String hostIp = null;
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        try {
            DhcpInfo dhcpInfo = wifi.getDhcpInfo();
            hostIp = Formatter.formatIpAddress(dhcpInfo.serverAddress);
            if (!StringUtils.isEmpty(hostIp) && !hostIp.equals("0.0.0.0")) {
                return hostIp;
            }
        } catch (Exception e) {
            VLog.e(TAG, "getHostIp.getDhcpInfo", e);
        }
        try {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (null != wifiInfo) {
                hostIp = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                if (!StringUtils.isEmpty(hostIp) && !hostIp.equals("0.0.0.0")) {
                    // The fallback keeps the first three octets of the phone's own IP and appends
                    // .1, e.g. a.b.c.37 becomes a.b.c.1. An exception in either step is logged and
                    // the next step tried; null means neither step produced an address.
                    hostIp = hostIp.substring(0, hostIp.lastIndexOf('.'));
                    hostIp += ".1";
                    return hostIp;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "getHostIp.WifiInfo", e);
        }
        return null;
    }

    /**
     * 是否使用大的播放缓冲
     */
    public static boolean isLargeBuffer(Device dev) {
        // 高品质60fps时使用大缓冲
        if (WeiMiUtils.isV70P(dev) && dev.params.videoGraphicQC != null) {
            // Only V70P/V60P models qualify, and only when the selected video quality's name
            // contains "60fps" in any letter case.
            if (dev.params.videoGraphicQC.name.toLowerCase().contains("60fps")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 播放视频时是否不允许下载文件
     */
    public static boolean isNotAllowDownloadFileWhenPlayVideo(Device dev) {
        return dev.devType == Terminal.DEV_API_TYPE_HUIYING || dev.devApiType == Terminal.DEV_API_TYPE_ICATCH;
    }

    /**
     * 是否支持分页获取camera文件
     */
    public static boolean isSupportPageCameraFile(Device dev) {
        if (dev == null) return false;
        // Paged listing is supported only for devType 2 and 8; a null device gives false.
        if (dev.devType == 2)
            return true;
        else if (dev.devType == 8) {
            return true;
        }
        return false;
    }

    /**
     * 列表文件页，当camera_file变化后，是否支持自动加载远程文件，而不需要向下滑动
     */
    public static boolean isAutoLoadFilePage(Device dev) {
        boolean supportPageCamFile = isSupportPageCameraFile(dev);
        // Only devType 2 auto-loads, and not in mufuvideo or gomotoplus modes; devType 8 supports
        // paging but never auto-loads here.
        if (dev.devType == 2) {
            if (supportPageCamFile && (DalterexSDK.appMode == AppMode.mufuvideo || DalterexSDK.appMode == AppMode.gomotoplus)) {
                return false;
            }
            return supportPageCamFile;
        }
        return false;
    }

    /**
     * 是否使用低延迟预览
     */
    public static boolean isUseLowDelayPreview(Device dev) {
        return false;
    }

    /**
     * 是否允许直接播放回放文件的同时，直接下载缩略图到本地
     */
    public static boolean isAllowPlaybackAndThumbDownAtSametime(Device dev) {
        return false;
    }

    /**
     * 是否删除remote图片，当缩略图下载成功后
     */
    public static boolean isDelRemoteImageWhenDownloaded(Device dev) {
        return false;
    }
}
