/*
 * Collects device details for the app: model and OS strings, a persistent device identifier, SIM
 * state, and CPU count, name and frequencies read from the Linux sysfs and procfs files. It also
 * keeps a hard-decode capability record in VParams, keyed to the current model and OS. init runs
 * first, loading the cached capability and filling
 * DalterexSDK.configMgr.config.isSupportNativePlay when that is still unknown. initDelay then
 * creates and starts the capacity, status, network and location managers. The EventBus handler
 * passes GPS fixes to the location manager, and onDestroy stops the capacity, status and network
 * managers.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.fw.msg.PhoneEventBusMsg;
import com.dalterex.app.core.libs.maps.localtion.Gnrmc;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.db.PhoneCapacityNao;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.CommonUtil;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.Random;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 手机端基础信息及状态管理服务
 *
 */
public class PhoneService extends AbsService {

    private static final String TAG = "PhoneService";

    /**
     * CPU信息文件路径 （获取CPU信息的路径）
     */
    public static final String CPU_INFO_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/";

    /**
     * CPU最大频率信息文件路径（获取CPU信息的路径）
     */
    public static final String CPU_INFO_MAX_FREQ_PATH = CPU_INFO_PATH + "cpuinfo_max_freq";

    /**
     * CPU最小频率信息文件路径（获取CPU信息的路径）
     */
    public static final String CPU_INFO_MIN_FREQ_PATH = CPU_INFO_PATH + "cpuinfo_min_freq";

    /**
     * CPU当前频率信息文件路径（获取CPU信息的路径）
     */
    public static final String CPU_INFO_CUR_FREQ_PATH = CPU_INFO_PATH + "scaling_cur_freq";

    /**
     * CPU名称文件路径
     */
    public static final String CPU_NAME_PATH = "/proc/cpuinfo";

    /*手机标识保存文件名*/
    public static final String IMEI_SAVE_FILE = ".clientsn";

    /*标清硬解*/
    public static int  HD_DECODE = 1;

    /*全清软解*/
    public static int  SF_DECODE = 0;

    /*评级默认为中*/
    public static int  screenLevel = 2;

    /*高屏评级*/
    public static final int SCREEN_HIGH = 1;

    /*中屏评级*/
    public static final int SCREEN_MID = 2;

    /*低屏评级*/
    public static final int SCREEN_LOW = 3;

    /*是否全屏播放预览*/
    public static boolean IS_FULL_SCREEN = false;

    /*是否支持本地硬解播放 -1 未知 1 支持 0 不支持*/
    public static int  supportHardDecode = -1;

    public static int isSupportNativePlay = -1;
    public static final int NATIVE_PLAY_UNKNOW = -1;
    public static final int NATIVE_PLAY_SUPPORT = 1;
    public static final int NATIVE_PLAY_UNSUPPORT = 0;
    /**
     * Restored from the cached capability JSON, where "upload" equal to 1 means true, and written
     * back there as 1 or 0.
     */
    private static boolean isUpload;

    private String modelName;       //手机型号
    private String systemVerInfo;   //手机系统信息
    /**
     * Cached by getImei after the first lookup and reused on later calls.
     */
    private String imei; //手机唯一标识

    private TelephonyManager telephonyManager;
    public PhoneCapacityMgr phoneCapacityMgr;
    public PhoneCapacityNao phoneCapacityNao;
    public ConfigMgr configMgr;

    public PhoneStatusMgr phoneStatusMgr;
    public NetworkMgr netMgr;
    public LocationMgr locMgr;

    public PhoneService(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // modelName and systemVerInfo must be set before getPhoneAbilityFromLocal runs, because
        // that method compares the cached model and system against them.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneCapacityNao = new PhoneCapacityNao();

        modelName = (Build.MANUFACTURER + " " + Build.MODEL);
        systemVerInfo = (Build.BRAND + " " + Build.VERSION.RELEASE);
        getPhoneAbilityFromLocal();
        // Still -1 means no cached record matched this model and OS, so codec support is probed
        // with the "MANUFACTURER/MODEL/RELEASE" key; for manufacturer A, model B and release 13
        // that key is "A/B/13".
        if(DalterexSDK.configMgr.config.isSupportNativePlay == -1){
            DalterexSDK.configMgr.config.isSupportNativePlay = PhoneCapacityMgr.isSupportMdCodec(getPhoneUniqueType()) ? NATIVE_PLAY_SUPPORT : NATIVE_PLAY_UNSUPPORT;
        }
    }

    @Override
    protected void initDelay() {
        // The four managers are all created before any init is called; PhoneStatusMgr and
        // NetworkMgr receive this service. getImei is called here to resolve and persist the
        // identifier early.
        configMgr = DalterexSDK.getModule(ConfigMgr.class);
        getImei();

        phoneCapacityMgr = new PhoneCapacityMgr(context);
        phoneStatusMgr = new PhoneStatusMgr(this, context);
        netMgr = new NetworkMgr(this, context);
        locMgr = new LocationMgr(context);

        phoneCapacityMgr.init();
        phoneStatusMgr.init();
        netMgr.init();
        locMgr.init();
        phoneCapacityNao.queryPhoneAbility();
    }

    public static String getPhoneUniqueType(){
        return (Build.MANUFACTURER + "/" + Build.MODEL+ "/" + Build.VERSION.RELEASE);
    }

    /**
     * 获取手机唯一标识
     */
    public synchronized String getImei(){
        // From Android R on, the identifier file lives under the app's internal root instead of
        // the user storage root.
        String imei_saveFilePath = StorageMgr.USER_PATH_ROOT + IMEI_SAVE_FILE;
        if(CommonUtil.isAndroid_R_AndLater()){
            imei_saveFilePath = StorageMgr.INNER_PATH_APP_ROOT + IMEI_SAVE_FILE;
        }
        // Once imei is non-null this whole condition is false, so the lookup runs at most until a
        // value is found and later calls return the cached field.
        if (imei == null && (StringUtils.isEmpty(imei) || imei.length() < 6)) {
            //读取配置中保存的手机串号
            imei = VParams.getParam("my_android_id_tagstring", "");
            if (StringUtils.isEmpty(imei)) {
                //读取文件中保存的手机串号
                imei = FileUtils.getFileContent(imei_saveFilePath);
                if (StringUtils.isEmpty(imei)) {
                    // 1. 读取 ANDROID_ID
                    if (StringUtils.isEmpty(imei)) {
                        try {
                            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        } catch (Exception e) {
                            // A failed ANDROID_ID read leaves imei empty, so the random fallback
                            // below takes over.
                            VLog.w(TAG, "Settings.Secure getDeviceId() failed.");
                        }
                    }

                    // 2. make a random imei.
                    if (StringUtils.isEmpty(imei)) {
                        Random random = new Random();
                        // rn lies in 1000..9999, so the id is the millisecond clock followed by
                        // four digits; for example 1234567890123 and 4821 give
                        // "12345678901234821".
                        int rn = random.nextInt(9000) + 1000;
                        imei = System.currentTimeMillis() + String.valueOf(rn);
                        VLog.v(TAG, "make new imei = " + imei);
                    }

                    // A newly made id goes to both the parameter store and the file, so either
                    // source can restore it later.
                    VParams.setParam("my_android_id_tagstring", imei);
                    FileUtils.saveToFile(imei, imei_saveFilePath);
                } else {
                    // The id came from the file, so it is copied back into the parameter store.
                    VParams.setParam("my_android_id_tagstring", imei);
                }
            } else {
                //配置中已有串号，同步保存到文件中
                File file = new File(imei_saveFilePath);
                // The file is written only when it is absent or empty, so an existing file is
                // never overwritten here.
                if (!file.exists() || file.length() == 0) {
                    FileUtils.saveToFile(imei, imei_saveFilePath);
                }
            }
        }
        return imei;
    }

    public boolean getSIMState() {
        int simState = telephonyManager.getSimState();
        VLog.v(TAG, "UNKNOWN-0,ABSENT-1,PIN_REQUIRED-2,PUK_REQUIRED-3,NETWORK_LOCKED-4,READY-5 "
                + "getSIMState()... " + simState);
        // Every state except ABSENT and UNKNOWN counts as present, so a PIN-locked or
        // network-locked card also returns true.
        return ((simState != TelephonyManager.SIM_STATE_ABSENT) && (simState != TelephonyManager.SIM_STATE_UNKNOWN));
    }

    public String getModelName() {
        return modelName;
    }

    public String getSystemVerInfo() {
        return systemVerInfo;
    }

    /**
     * 获取CPU核数
     */
    public static int getCpuNum() {
        // Pattern.matches requires the whole name to match, so only "cpu" plus a single digit
        // passes; cpufreq and cpuidle are excluded, and so are cpu10 and higher. With cpu0..cpu7
        // present, the result is 8.
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                if(Pattern.matches("cpu[0-9]", file.getName())) {
                    return true;
                }
                return false;
            }
        };

        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(fileFilter);
            // listFiles returns null when the directory can't be read; the resulting
            // NullPointerException is caught and 1 is returned.
            return files.length;
        } catch(Exception e) {
            VLog.d(TAG, "CPU Count: Failed.");
            return 1;
        }
    }

    @Override
    protected void onDestroy() {
        netMgr.destroy();
        phoneStatusMgr.destroy();
        phoneCapacityMgr.destroy();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDeviceMsgReceive(PhoneEventBusMsg msg) {
        // Only GPS_SIGNAL_CHANGE is handled, and its param must be a Gnrmc. ThreadMode.BACKGROUND
        // keeps this off the posting thread when that thread is the main thread.
        if (msg.msgId == PhoneEventBusMsg.GPS_SIGNAL_CHANGE) {
            Gnrmc gnrmc = (Gnrmc) msg.param;
            locMgr.saveLastLatlng(gnrmc.latlng);
        }
    }

    /**
     * Parses the first line of cpuinfo_max_freq as an integer. A missing file, empty line or
     * non-numeric text is logged and gives 0. getPhoneInfo labels the result KHZ.
     */
    public static int getMaxCpuFreq() {
        int result = 0;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(CPU_INFO_MAX_FREQ_PATH);
            br = new BufferedReader(fr);
            String text = br.readLine();
            result = Integer.parseInt((text == null ? "" : text).trim());
        }catch (Exception e) {
            VLog.e(TAG, e);
        }finally {
            IoUtils.closeSilently(br);
            IoUtils.closeSilently(fr);
        }
        return result;
    }

    /**
     * Same parsing as getMaxCpuFreq, applied to cpuinfo_min_freq; any failure gives 0.
     */
    public static int getMinCpuFreq() {
        int result = 0;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(CPU_INFO_MIN_FREQ_PATH);
            br = new BufferedReader(fr);
            String text = br.readLine();
            result = Integer.parseInt((text == null ? "" : text).trim());
        }catch (Exception e) {
            VLog.e(TAG, e);
        }finally {
            IoUtils.closeSilently(br);
            IoUtils.closeSilently(fr);
        }
        return result;
    }

    /**
     * Same parsing, applied to scaling_cur_freq for cpu0 only; it is re-read on every call and any
     * failure gives 0.
     */
    public static int getCurCpuFreq() {
        int result = 0;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(CPU_INFO_CUR_FREQ_PATH);
            br = new BufferedReader(fr);
            String text = br.readLine();
            result = Integer.parseInt((text == null ? "" : text).trim());
        }catch (Exception e) {
            VLog.e(TAG, e);
        }finally {
            IoUtils.closeSilently(br);
            IoUtils.closeSilently(fr);
        }
        return result;
    }

    public static String getCpuName() {
        String result = null;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(CPU_NAME_PATH);
            br = new BufferedReader(fr);
            String text = br.readLine();
            // Only the first line is used, split once at a colon followed by whitespace;
            // "Processor\t: X rev 1" yields "X rev 1". Without such a colon the array has one
            // element, and the index error is caught, so null is returned.
            String[] array = (text == null ? "" : text).split(":\\s+", 2);
            result = array[1];
        }catch (Exception e) {
            VLog.e(TAG, e);
        }finally {
            IoUtils.closeSilently(br);
            IoUtils.closeSilently(fr);
        }
        return result;
    }
    
    /**
     * Stores model, system, decode flag and upload flag as one JSON string under the key that
     * getPhoneAbilityFromLocal reads; any exception is silently dropped.
     */
    private void savePhoneAbility() {
        try{
            JSONObject jo = new JSONObject();
            jo.put("phoneModel", modelName);
            jo.put("phoneSystem", systemVerInfo);
            jo.put("decode", supportHardDecode);
            jo.put("upload", isUpload ? 1 : 0);
            VParams.setParam("app_hard_decode_support_tagstring", jo.toString());
            VLog.v(TAG, "savePhoneAbility:" + modelName + "|" + systemVerInfo + "|" + supportHardDecode + "|" + isUpload);
        }catch (Exception e) {}
    }

    private void getPhoneAbilityFromLocal() {
        String abilityStr = VParams.getParam("app_hard_decode_support_tagstring", "");
        if (StringUtils.isEmpty(abilityStr)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(abilityStr);
            String model = jo.optString("phoneModel");
            String system = jo.optString("phoneSystem");
            // optInt returns 0 when a key is missing, so an absent "decode" reads as unsupported
            // and an absent "upload" as false.
            int decode = jo.optInt("decode");
            int upload = jo.optInt("upload");
            isUpload = upload == 1;
            // The decode value is applied only when the saved model and system equal the current
            // ones, so a record saved under another model or OS release is ignored; isUpload is
            // restored either way.
            if (model.equals(modelName) && system.equals(systemVerInfo)) {
                DalterexSDK.configMgr.config.isSupportNativePlay = decode;
            }
        } catch (Exception e) {
            VLog.v(TAG, "get harDecode fail");
        }
    }

    /**
     * Builds a newline-separated report. Calling getImei can create and persist the identifier if
     * none is cached yet, and the CPU files are read again on each call.
     */
    public String getPhoneInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("MODE:").append(getModelName()).append("\n")
                .append("System Version:").append(getSystemVerInfo()).append("\n")
                .append("IMEI:").append(getImei()).append("\n")
                .append("CPU:").append(Build.CPU_ABI).append("-").append(Build.CPU_ABI2).append("\n")
                .append("CPU_NAME:").append(getCpuName()).append("\n")
                .append("CPU_MAX_FREQ:").append(getMaxCpuFreq()).append("KHZ").append("\n")
                .append("CPU_MIN_FREQ:").append(getMinCpuFreq()).append("KHZ").append("\n")
                .append("CPU_CUR_FREQ:").append(getCurCpuFreq()).append("KHZ").append("\n")
                .append("APP Config:").append(ConfigMgr.appInfo.toString()).append("\n");

        return sb.toString();
    }

}
