/*
 * Works out which camera chipset family a device belongs to by probing each candidate over its own
 * protocol. It then hands out the matching router, API sender, command map, default address and
 * mail socket port. detectSocType first tries the caller's known type alone. Failing that, it
 * builds the candidate set through initTarget, runs one background probe per remaining type, and
 * polls their results every 200 ms for up to 10 s, returning the first with a known devType. Each
 * detect method returns a filled SocDetectInfo or null, and the HTTP-based probes share
 * httpBaseRequest, which yields null whenever the request or parsing throws.
 */
package com.dalterex.app.core.custom.impl.soc;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.constant.RouterConstant;
import com.dalterex.app.core.custom.impl.soc.allwin.AllWinDevApiSender;
import com.dalterex.app.core.custom.impl.soc.allwin.AllWinDeviceRouter;
import com.dalterex.app.core.custom.impl.soc.allwin.AllWinSPDetector;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusDevApiSender;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusDeviceRouter;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusMgr;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusSPDetector;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusUtils;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiDevApiSender;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiDeviceRouter;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiSPDetector;
import com.dalterex.app.core.custom.impl.soc.huiying.HuiYingDevApiSender;
import com.dalterex.app.core.custom.impl.soc.huiying.HuiYingDeviceRouter;
import com.dalterex.app.core.custom.impl.soc.huiying.HuiYingSPDetector;
import com.dalterex.app.core.custom.impl.soc.jieli.JieLiDevApiSender;
import com.dalterex.app.core.custom.impl.soc.jieli.JieLiDeviceRouter;
import com.dalterex.app.core.custom.impl.soc.jieli.JieliMgr;
import com.dalterex.app.core.custom.impl.soc.jieli.JieliSPDetector;
import com.dalterex.app.core.custom.impl.soc.jieli.JieliUtils;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlCmdInfo;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlRspMsg;
import com.dalterex.app.core.custom.impl.soc.mstar.MStarDevApiSender;
import com.dalterex.app.core.custom.impl.soc.mstar.MStarDeviceRouter;
import com.dalterex.app.core.custom.impl.soc.mstar.MStarSPDetector;
import com.dalterex.app.core.custom.impl.soc.nello.NelloDevApiSender;
import com.dalterex.app.core.custom.impl.soc.nello.NelloDeviceRouter;
import com.dalterex.app.core.custom.impl.soc.nello.NelloMgr;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtDevApiSender;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtDeviceRouter;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtSPDetector;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtUtils;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.VWifiInfo;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.DftDevApiSender;
import com.dalterex.app.core.utils.SystemUtils;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.transport.impl.http.HttpDevRequest;
import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.Terminal;
import com.dalterex.libs.transport.model.XmlRspMsg;
import com.dalterex.libs.transport.phraser.IRawRspPhraser;
import com.dalterex.libs.transport.phraser.third.HuiYingRawRspHandler;
import com.dalterex.libs.transport.phraser.third.allwin.AllWinRawRspHandler;
import com.dalterex.libs.transport.phraser.third.hisilicon.HisiRawRspHandler;
import com.dalterex.libs.transport.phraser.third.mstar.MSTARRawResHandler;
import com.dalterex.libs.transport.phraser.third.nvt.XMLRawRspHandler;

import tortenia.com.GPCamLib.CamWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 不同soc 检测
 */
public class SocCameraDetector {

    public static final String TAG = "SocCameraDetector";
    /**
     * Sentinel for an undetected type. detectSocType returns a SocDetectInfo carrying it rather
     * than null when nothing answers, and any devType below zero skips the single-type shortcut.
     */
    public static final int UNKNOW_DEVICE_TYPE = -1;

    /**
     * Candidate types for the next parallel probe, held as instance state and rebuilt by
     * initTarget on each detectSocType call; detectSingleSocType for the GOPLUS type also clears
     * it from a probe thread.
     */
    private Set<Integer> detectTargetSet = new HashSet<>();

    /**
     * Fills the set from the app mode's socTypes when that array is set, and then the small flag
     * has no effect; otherwise adds the built-in list, where small drops the JIELI, GOPLUS and
     * NELLO entries. NELLO is added only when the app mode is AppMode.onreal.
     */
    private void initTarget(boolean small){
        // Clears first so types from a previous detection run do not carry over into this one.
        detectTargetSet.clear();
        //App 自定义类型检测
        Integer[] customArray = DalterexSDK.appMode.socTypes;
        if(customArray != null) {
            for (int socType : customArray) {
                detectTargetSet.add(socType);
            }
        }else{
            detectTargetSet.add(Terminal.DEV_API_TYPE_NVT);
            detectTargetSet.add(Terminal.DEV_API_TYPE_HISILICON);
            detectTargetSet.add(Terminal.DEV_API_TYPE_MSTAR);
            //小相机不检测jieli
            if(!small) {
                detectTargetSet.add(Terminal.DEV_API_TYPE_JIELI);
            }

            detectTargetSet.add(Terminal.DEV_API_TYPE_ALLWIN);
            if(!small) {
                detectTargetSet.add(Terminal.DEV_API_TYPE_GOPLUS);
            }

            detectTargetSet.add(Terminal.DEV_API_TYPE_HUIYING);
            if(!small) {
                if (AppMode.onreal == DalterexSDK.appMode) {
                    detectTargetSet.add(Terminal.DEV_API_TYPE_NELLO);
                }
            }
        }
    }

    /**
     * 根据ip地址获取设备类型
     *
     * @param ipaddr
     * @return
     */
    public int getDeviceTypeByIp(String ipaddr) {
        // Null or empty input maps to the unknown sentinel before any equals call, so the
        // comparisons below never see null.
        if (StringUtils.isEmpty(ipaddr)) {
            return UNKNOW_DEVICE_TYPE;
        }
        // The two MSTAR NPD addresses are checked ahead of the fixed-address chain; an address
        // matching no branch falls through to UNKNOW_DEVICE_TYPE.
        if(ipaddr.equals(SocConstant.DFT_IPADDR_NPD_1) || ipaddr.equals(SocConstant.DFT_IPADDR_NPD_2)){
            return Terminal.DEV_API_TYPE_MSTAR;
        }
        if (ipaddr.equals("192.168.1.254")) {
            return Terminal.DEV_API_TYPE_NVT;
        }
        else if(ipaddr.equals("192.168.0.1")){
            return Terminal.DEV_API_TYPE_HISILICON;
        }
        else if(ipaddr.equals("192.168.1.1")){
            return Terminal.DEV_API_TYPE_JIELI;
        }
        else if(ipaddr.equals("192.168.10.1")){
            return Terminal.DEV_API_TYPE_ALLWIN;
        }
        else if(ipaddr.equals("192.168.201.1")){
            return Terminal.DEV_API_TYPE_HUIYING;
        }
        else if(ipaddr.equals(SocConstant.DFT_IPADDR_GOPLUS)){
            return Terminal.DEV_API_TYPE_GOPLUS;
        }
        else if(ipaddr.equals("192.168.1.1")){
            return Terminal.DEV_API_TYPE_NELLO;
        }

        return UNKNOW_DEVICE_TYPE;
    }

    /**
     * 根据设备类型，检测对应soc类型
     * @param device
     * @return
     */
    public synchronized SocDetectInfo detectSocType(Device device){
        // Delegates on the device's devType, so a null device throws here. Both overloads are
        // synchronized on this instance, so only one detection runs at a time per detector.
        return detectSocType(device.devType);

    }

    /**
     * 根据已知devtype判断设备类型
     * @param devType
     * @return
     */
    public synchronized SocDetectInfo detectSocType(int devType){
        //已知类型设备，直接获取检测设备信息
        if(devType >= 0){
            // A non-negative devType is probed alone on the calling thread first. Only a result
            // with a known devType short-circuits; a null or unknown result falls through to the
            // full parallel scan.
            SocDetectInfo info = detectSingleSocType(devType);
            if(null != info && info.devType != UNKNOW_DEVICE_TYPE){
                return info;
            }
        }

        // Rebuilds the candidates with small set to false, so JIELI and GOPLUS are included unless
        // the app mode's own socTypes list decides otherwise.
        initTarget(false);
        //移除已判断类型！
        detectTargetSet.remove(devType);

        // One wrap per probe: each background thread writes info and then isCheck, and this thread
        // reads both while polling.
        List<SocDetectWrap> targets = new ArrayList<>();
        // Iterates over a copy of the set, so the loop is unaffected when a GOPLUS probe clears
        // detectTargetSet from another thread.
        for(int targetDevType : new ArrayList<>(detectTargetSet)){
            SocDetectWrap wrap = new SocDetectWrap();
            wrap.socType = targetDevType;

            targets.add(wrap);

            // Each probe runs in its own named VRunnable thread. Nothing here stops these threads,
            // so a probe that finishes after a result is returned or after the 10 s limit still
            // runs to completion.
            new VRunnable("detectSocType_"+targetDevType) {
                @Override
                public void vrun() {
                    SocDetectInfo rsp = detectSingleSocType(wrap.socType);
                    wrap.info = rsp;
                    wrap.isCheck = true;
                }
            }.start();
        }

        //检测最多10s!
        long start = System.currentTimeMillis();
        // Example: if the MSTAR probe finishes at 1.3 s with a known type, the pass after about
        // 1.4 s returns it. Probes that ended with null or an unknown type are removed, so the
        // loop exits early once every wrap has failed.
        while (System.currentTimeMillis() - start < 10000) {
            if(targets.isEmpty()){
                break;
            }

            // Sleeps before the first check, so even an instant answer is only seen after at least
            // 200 ms.
            TimeUtils.sleep(200);
            Iterator<SocDetectWrap> ir = targets.iterator();
            while (ir.hasNext()){
                SocDetectWrap wrap = ir.next();
                if(!wrap.isCheck){
                    continue;
                }

                // When several wraps are ready in the same pass, the first in list order wins, not
                // the first to complete.
                if(wrap.info != null && wrap.info.devType != UNKNOW_DEVICE_TYPE){
                    VLog.v(TAG, "dev checked type: " + wrap.info.devType);
                    // The JIELI, NELLO and ALLWIN probes shown here do not set ipaddr, so it is
                    // filled from SocUtils.getHostIp().
                    if(StringUtils.isEmpty(wrap.info.ipaddr)) {
                        wrap.info.ipaddr = SocUtils.getHostIp();
                    }

                    return wrap.info;
                }else{
                    ir.remove();
                }
            }
        }

        //未检测到devType，返回unknow_dev_type!
        SocDetectInfo rspInfo = new SocDetectInfo();
        rspInfo.devType = UNKNOW_DEVICE_TYPE;
        return rspInfo;
    }

    /**
     * Dispatches one type to its probe; a type not listed leaves info null, which callers treat
     * like a failed probe. Runs both on the caller's thread and on the VRunnable threads.
     */
    private SocDetectInfo detectSingleSocType(int deviceType) {
        SocDetectInfo info = null;
        switch (deviceType) {
            case Terminal.DEV_API_TYPE_NVT:
                info = detectNvt();
                break;
            case Terminal.DEV_API_TYPE_ALLWIN:
                info = detectAllWin();
                break;
            case Terminal.DEV_API_TYPE_JIELI:
                info = detectJieLi();
                break;
            case Terminal.DEV_API_TYPE_NELLO:
                info = detectNello();
                break;
            case Terminal.DEV_API_TYPE_HISILICON:
                info = detectHisi();
                break;
            case Terminal.DEV_API_TYPE_MSTAR:
                info = detectMstar();
                break;
            case Terminal.DEV_API_TYPE_HUIYING:
                info = detectHuiYing();
                break;
            case Terminal.DEV_API_TYPE_GOPLUS:
                // Empties the shared candidate set before connecting; the polling loop in
                // detectSocType works from its own targets list, so it keeps running.
                detectTargetSet.clear();
                info = detectGoPlus();
                break;
        }

        if(info != null){
            VLog.i(TAG, info.toString());
        }

        return info;
    }

    /**
     *
     * soc 检测
     */
    private SocDetectInfo detectNvt() {
        // Reads the camera's wifi settings as XML, and a non-empty SSID means success. Otherwise a
        // status of -22 triggers a logout, a 3 s wait and one retry, while any other negative
        // status falls back to the phone's current wifi SSID. Each success path returns what
        // NvtSPDetector.doSpDetect returns.
        XMLRawRspHandler phraser = new XMLRawRspHandler();
        RspMsg rsp = httpBaseRequest(RouterConstant.DETECTOR_URL_NVT, phraser);
        // A null or unsuccessful first response ends the probe with null; only a successful reply
        // without an SSID reaches the status-based branches.
        if (null != rsp && rsp.isSuccess()) {
            XmlRspMsg xmlRsp = (XmlRspMsg) rsp;
            SocDetectInfo info = new SocDetectInfo();
            info.ipaddr = "192.168.1.254";
            info.ssid = NvtUtils.getElementStr(xmlRsp, "SSID");
            if(!StringUtils.isEmpty(info.ssid)) {
                info.devType = Terminal.DEV_API_TYPE_NVT;
                info.password = NvtUtils.getElementStr(xmlRsp, "PASSPHRASE");
                return NvtSPDetector.doSpDetect(info, phraser);
            }else{
                //退出登录后重新获取
                if(NvtUtils.getStatus(xmlRsp) == -22L){
                    // The logout reuses the same phraser and its response is ignored; the 3 s
                    // sleep separates it from the second query.
                    SocCameraDetector.httpBaseRequest(SocConstant.DETECTOR_URL_NVT_LOGINOUT, phraser);
                    VThreadUtil.sleep(3000);
                    rsp =  httpBaseRequest(RouterConstant.DETECTOR_URL_NVT, phraser);
                    if(null != rsp && rsp.isSuccess()) {
                        xmlRsp = (XmlRspMsg) rsp;
                        VLog.v(TAG, RouterConstant.DETECTOR_URL_NVT + "\n" + xmlRsp.dataStr);
                        info.ipaddr = "192.168.1.254";
                        info.ssid = NvtUtils.getElementStr(xmlRsp, "SSID");
                        if(!StringUtils.isEmpty(info.ssid)) {
                            info.devType = Terminal.DEV_API_TYPE_NVT;
                            info.password = NvtUtils.getElementStr(xmlRsp, "PASSPHRASE");
                            return NvtSPDetector.doSpDetect(info, phraser);
                        }
                    }
                }else if(NvtUtils.getStatus(xmlRsp) < 0){
                    //采用手机当前连接wifi的ssid
                    PhoneService service = (PhoneService)DalterexSDK.getModule("module_phone");
                    // Uses the phone's current wifi as the SSID after passing it through
                    // removeDoubleQue; the password stays unset on this path.
                    VWifiInfo wifiInfo = service.netMgr.getCurrWifi();
                    if(null != wifiInfo){
                        String ssid = com.dalterex.app.core.utils.StringUtils.removeDoubleQue(wifiInfo.ssid);
                        if(!StringUtils.isEmpty(ssid)){
                            info.devType = Terminal.DEV_API_TYPE_NVT;
                            info.ssid = ssid;
                            return NvtSPDetector.doSpDetect(info, phraser);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Probes the address guessed from the phone's network, falling back to the fixed default when
     * no guess is available. It succeeds when the JSON reply is successful with a non-empty
     * dataMap. info.ipaddr is set to the fixed default, while HisiSPDetector.doSpDetect receives
     * the probed ipaddr separately.
     */
    private SocDetectInfo detectHisi() {
        Context context = AppLib.getInstance().appContext;
        String ipaddr = SystemUtils.guessDeviceIP(context);
        if(StringUtils.isEmpty(ipaddr)){
            ipaddr = "192.168.0.1";
        }

        HisiRawRspHandler phraser = new HisiRawRspHandler();
        String url = String.format("http://%s/cgi-bin/hisnet/getwifi.cgi?", ipaddr);
        RspMsg rsp = httpBaseRequest(url, phraser);
        if(null != rsp) {
            // The cast relies on HisiRawRspHandler returning a JsonRspMsg; any other RspMsg type
            // would throw ClassCastException.
            JsonRspMsg jsonRsp = (JsonRspMsg) rsp;
            if (jsonRsp.isSuccess() &&
                    jsonRsp.dataMap != null && jsonRsp.dataMap.size() > 0) {
                SocDetectInfo info = new SocDetectInfo();
                info.ipaddr = "192.168.0.1";
                info.devType = Terminal.DEV_API_TYPE_HISILICON;
                info.ssid = jsonRsp.dataMap.get("wifissid");
                info.password = jsonRsp.dataMap.get("wifikey");
                return HisiSPDetector.doSpDetect(ipaddr, info, phraser);
            } else {
                // Failure is only logged, and the method then returns null.
                VLog.v(TAG, url + "\n" + jsonRsp.dataStr);
            }
        }

        return null;
    }

    /**
     * Unlike detectHisi, a guessed address other than the HuiYing default ends the probe with null
     * at once. The HTTP request is therefore only ever sent to that one address.
     */
    private SocDetectInfo detectHuiYing(){
        Context context = AppLib.getInstance().appContext;
        String ipaddr = SystemUtils.guessDeviceIP(context);
        if(StringUtils.isEmpty(ipaddr)){
            ipaddr = "192.168.201.1";
        } else{
            if(!ipaddr.equals("192.168.201.1")){
                return null;
            }
        }

        HuiYingRawRspHandler phraser = new HuiYingRawRspHandler();
        String url = String.format(SocConstant.DETECTOR_URL_HUIYING, ipaddr);
        RspMsg rsp = httpBaseRequest(url, phraser);
        if(null != rsp) {
            JsonRspMsg jsonRsp = (JsonRspMsg) rsp;
            if (jsonRsp.isSuccess() && jsonRsp.jsonRstData != null) {
                // The value field is read as ssid:password and must split into exactly two parts.
                // 'cam:1234' gives ssid 'cam' and password '1234', while a password containing ':'
                // gives three parts and the probe fails.
                String wifiinfo = jsonRsp.jsonRstData.optString("value");
                if(!StringUtils.isEmpty(wifiinfo)){
                    String[] wifiArray = wifiinfo.split(":");
                    if(wifiArray.length == 2){
                        SocDetectInfo info = new SocDetectInfo();
                        info.ipaddr = ipaddr;
                        info.devType = Terminal.DEV_API_TYPE_HUIYING;
                        info.ssid = wifiArray[0];
                        info.password = wifiArray[1];
                        return HuiYingSPDetector.doSpDetect(ipaddr, info, phraser);
                    }
                }
            }
            // Reached both when the reply is not successful and when the value does not split into
            // two parts.
            VLog.v(TAG, url + "\n" + jsonRsp.dataStr);
        }

        return null;
    }

    /**
     * Queries the address held in the static SocConstant.dft_ipaddr_mstar. On a failed or empty
     * answer it flips that field to the other NPD address and retries once. The flip persists
     * across calls and also changes what getCameraApIp and getDeviceTypeByIp-based callers get for
     * MSTAR.
     */
    private SocDetectInfo detectMstar() {
        String url = SocConstant.getMstarDetectUrl();
        MSTARRawResHandler phraser = new MSTARRawResHandler();
        RspMsg rsp = httpBaseRequest(url, phraser);
        if (null != rsp) {
            // A null rsp from an exception skips the retry entirely; only a non-null but
            // unsuccessful or empty reply triggers the switch.
            if(!rsp.isSuccess() || StringUtils.isEmpty(rsp.dataStr)){
                //从非npd检测ip->切换npd检测ip;从npd 检测ip -> 切换非npd 检测ip
                SocConstant.dft_ipaddr_mstar = SocConstant.dft_ipaddr_mstar.equals(SocConstant.DFT_IPADDR_NPD_1)?SocConstant.DFT_IPADDR_NPD_2:SocConstant.DFT_IPADDR_NPD_1;
                rsp = httpBaseRequest(SocConstant.getMstarDetectUrl(), phraser);
            }

            if (null != rsp && rsp.isSuccess()) {
                if (!StringUtils.isEmpty(rsp.dataStr)) {
                    SocDetectInfo info = new SocDetectInfo();
                    info.ipaddr = SocConstant.dft_ipaddr_mstar;
                    info.devType = Terminal.DEV_API_TYPE_MSTAR;
                    info.ssid = rsp.dataMap.get("Net.WIFI_AP.SSID".toLowerCase());
                    // The result is kept only when doSpDetect returns a non-null info with a
                    // non-empty ssid; otherwise the probe returns null.
                    info = MStarSPDetector.doSpDetect(info, phraser);
                    if (info != null && !StringUtils.isEmpty(info.ssid)) {
                        return info;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Talks to the camera over JieliMgr's command channel rather than HTTP. It opens a new
     * connection and sends APP_ACCESS with type 0 and the app version. It then asks for
     * AP_SSID_INFO and, if that gives no usable pair, for STA_SSID_INFO.
     */
    private SocDetectInfo detectJieLi() {
        //重新创建连接

        boolean ok = JieliMgr.getInstance().initNewConnect();
        if(!ok) {
            return null;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("type", "0");
        params.put("ver", ConfigMgr.appInfo.appVersion);
        JlCmdInfo cmdInfo = JlCmdInfo.makeSettingCmd("APP_ACCESS", params);
        JlRspMsg rsp = JieliMgr.getInstance().sendCmd(cmdInfo);
        // Relies on sendCmd returning a non-null JlRspMsg; a refused APP_ACCESS ends the probe
        // with null.
        if (!rsp.isSuccess()) {
            return null;
        }

        SocDetectInfo info = new SocDetectInfo();
        info.devType = Terminal.DEV_API_TYPE_JIELI;

        //获取AP-安点和wifi-STA 密码和SSID
        boolean hasSSIDPocketInfo = false;
        JlCmdInfo queryCmdInfo = JlCmdInfo.makeQueryCmd("AP_SSID_INFO");
        rsp = JieliMgr.getInstance().sendCmd(queryCmdInfo);
        if (rsp.isSuccess()) {
            info.ssid = JieliUtils.getStringParam(rsp.data.getParams(),"ssid");
            info.password = JieliUtils.getStringParam(rsp.data.getParams(),"pwd");
            // A pair counts as usable only when both fields are non-empty and the password is not
            // the literal text "(null)".
            if( !StringUtils.isEmpty(info.password)
                    && !info.password.equals("(null)") && !StringUtils.isEmpty(info.ssid)) {
                hasSSIDPocketInfo = true;
            }
        }
        if( !hasSSIDPocketInfo ) {
            // The STA query overwrites the ssid and password from the AP query, so a half-filled
            // AP answer does not remain in the result.
            queryCmdInfo = JlCmdInfo.makeQueryCmd("STA_SSID_INFO");
            rsp = JieliMgr.getInstance().sendCmd(queryCmdInfo);
            if (rsp.isSuccess()) {
                info.ssid = JieliUtils.getStringParam(rsp.data.getParams(), "ssid");
                info.password = JieliUtils.getStringParam(rsp.data.getParams(), "pwd");
                if (StringUtils.isEmpty(info.password)
                        || info.password.equals("(null)") || StringUtils.isEmpty(info.ssid)) {
                    hasSSIDPocketInfo = false;
                }else{
                    hasSSIDPocketInfo = true;
                }
            }
        }

        if(hasSSIDPocketInfo) {
            // doSpDetect's return value is not used; the same info object is returned afterwards.
            JieliSPDetector.doSpDetect(info, null);
            return info;
        }else{
            return null;
        }
    }

    /**
     * Starts NelloMgr and treats a non-empty devMac as proof of connection, using that MAC as the
     * ssid. This probe makes no HTTP request and has no SPDetector step.
     */
    private SocDetectInfo detectNello() {
        boolean ok = NelloMgr.getInstance().start(null);
        if(!ok){
            return null;
        }

        //等待获取mac
        long waitTimeout = 3000;
        int waitInterval = 200;
        // Waits up to 3000 ms in 200 ms steps: at most 15 checks, each followed by a sleep, so a
        // MAC that never arrives costs about 3 s.
        for(int i=0; i < waitTimeout; i+=waitInterval) {
            if (!StringUtils.isEmpty(NelloMgr.getInstance().devMac)) {
                break;
            }
            VThreadUtil.sleep(waitInterval);
        }

        //存在mac,则连接成功
        if(!StringUtils.isEmpty(NelloMgr.getInstance().devMac)) {
            SocDetectInfo info = new SocDetectInfo();
            info.devType = Terminal.DEV_API_TYPE_NELLO;
            info.ssid = NelloMgr.getInstance().devMac;
            return info;
        }
        return null;
    }

    /**
     * Success needs a non-empty Version in the JSON body. After that, product, sp, mac and
     * wifi_ssid are copied when present.
     */
    private SocDetectInfo detectAllWin() {
        AllWinRawRspHandler phraser = new AllWinRawRspHandler();
        RspMsg rsp = httpBaseRequest(SocConstant.DETECTOR_URL_ALLWIN, phraser);
        if (null != rsp && rsp.isSuccess()) {
            JsonRspMsg jsonRsp = (JsonRspMsg) rsp;
            SocDetectInfo info = new SocDetectInfo();
            String fwVer = jsonRsp.jsonRstData.optString("Version");
            if (!StringUtils.isEmpty(fwVer)) {
                info.devType = Terminal.DEV_API_TYPE_ALLWIN;
                info.fwver = fwVer;
                String product = jsonRsp.jsonRstData.optString("product");
                // product is split on '@' into model and brand only when there are exactly two
                // parts; 'X1@B2' gives model X1 and brand B2.
                if(!StringUtils.isEmpty(product) && product.contains("@")){
                    String[] models = product.split("@");
                    if(models.length == 2){
                        info.model = models[0];
                        info.brand = models[1];
                    }
                }
                String sp = jsonRsp.jsonRstData.optString("sp");
                if(!StringUtils.isEmpty(sp)){
                    info.sp = sp;
                }
                // A non-empty mac fills bssid and uuid and, since ssid is still empty at this
                // point, the ssid too. A non-empty wifi_ssid below then replaces that ssid.
                String mac = jsonRsp.jsonRstData.optString("mac");
                if(!StringUtils.isEmpty(mac)){
                    info.bssid = mac;
                    info.uuid = mac;
                    if(StringUtils.isEmpty(info.ssid)) {
                        info.ssid = mac;
                    }
                }
                //ssid 获取
                String wifiSSID = jsonRsp.jsonRstData.optString("wifi_ssid");
                if(!StringUtils.isEmpty(wifiSSID)){
                    info.ssid = wifiSSID;
                    if(StringUtils.isEmpty(info.bssid)) {
                        info.bssid = mac;
                        info.uuid = mac;
                    }
                }

                // The info object is returned after doSpDetect whatever that call returns.
                AllWinSPDetector.doSpDetect(info, phraser);
                return info;
            }
        }

        return null;
    }

    /**
     * Connects to the GoPlus address and registers a message listener on the shared CamWrapper
     * instance. It then asks for three settings and a menu file and waits up to 15 s for the
     * listener to mark completion in Info[0]. GoPlusSPDetector then turns the array into the
     * result.
     */
    private SocDetectInfo detectGoPlus(){
        VLog.v(TAG, "detect GoPlus");
        final String ip = GoPlusUtils.getGoPlusIp();
        boolean ok = GoPlusMgr.getInstance().initNewConnect(ip);

        if(!ok) {
            VLog.e(TAG, "detect GoPlus failed, not connected.");
            return null;
        }
        //检测sp信息!
        //[0]: 完成标志, [1]~[3]: 对应参数值
        final String[] Info = {"", "", "", ""};

        // Replaces any listener set earlier on the shared wrapper. It is removed again only on the
        // timeout path; on success, bindWithGoPlusListener is called afterwards.
        CamWrapper.getComWrapperInstance().setGoPlusMsgListener((i32CMDIndex, i32Type, i32Mode, i32CMDID, i32ContentLen, DataBytes) -> {
            VLog.e(TAG, "Detector [i32CMDIndex]:"+i32CMDIndex+" [i32Type]:"+i32Type+" [i32Mode]:"+i32Mode+" [i32CMDID]:"+i32CMDID);
            // Only type 2 messages with command ID 0 are handled; DataBytes begins with the
            // setting ID as a 4-byte little-endian integer.
            if (  i32Type == 0x2 ) {
                if ( i32CMDID == 0x0 ) {
                    // Example: bytes 00 03 00 00 give 0 + (3<<8) = 768, which is 0x300.
                    int settingId = (DataBytes[0]&0xFF) + ((DataBytes[1]&0xFF)<<8) + ((DataBytes[2]&0xFF)<<16) + ((DataBytes[3]&0xFF)<<24);
                    VLog.e(TAG, "SETTING ID:" + settingId);
                    if ( i32ContentLen > 4 ) {
                        // Subtracts the decimal digit count of settingId plus one from the content
                        // length. Example: 768 has 3 digits (int of log10(768)+1 = 3.88 is 3), so
                        // i32ContentLen 12 gives contentLen 8, read from DataBytes[4] to
                        // DataBytes[11].
                        int contentLen = i32ContentLen - ( (int)(Math.log10((double)settingId) + 1) ) - 1;
                        if ( contentLen > 0 ) {
                            char[] buf = new char[contentLen];
                            for ( int i = 0; i < contentLen; i++ ) {
                                int idx = i+4;
                                if ( idx < i32ContentLen ) {
                                    buf[i] = (char)(DataBytes[i + 4] & 0xFF); //保存内容从index = 4开始
                                } else {
                                    break;
                                }
                            }

                            String bufStr = String.valueOf(buf);
                            VLog.e(TAG, "SETTING ID:" + settingId + ", value:" + bufStr);
                            // Setting IDs 0x300, 0x9002 and 0x9009 are the decimal 768, 36866 and
                            // 36873 requested below, and they are stored in Info[1], Info[2] and
                            // Info[3].
                            if ( settingId == 0x300 ) {
                                Info[1] = bufStr;
                            } else if ( settingId == 0x9002 ) {
                                Info[2] = bufStr;
                            } else if ( settingId == 0x9009 ) {
                                Info[3] = bufStr;
                            }

                        }
                    }

                    // Completion is tied to ID 0x300 even when its content is empty or short, so
                    // Info[1] may still be empty when the wait ends.
                    if ( settingId == 0x300 ) {
                        //收完最后一包，标志成功
                        Info[0] = "OK";
                    }
                }
            }
        });
        // 0x300 (768) is requested after the other two, and its reply is the one that ends the
        // wait below.
        CamWrapper.getComWrapperInstance().GPCamSendGetParameter(36866);
        CamWrapper.getComWrapperInstance().GPCamSendGetParameter(36873);
        CamWrapper.getComWrapperInstance().GPCamSendGetParameter(768);
        CamWrapper.getComWrapperInstance().SetGPCamSendGetParameterFile("Menu.xml");
        //超时时间!
        int timeout = 15000;

        // Checks once per second, so with 15000 ms there are at most 15 checks, and a success is
        // seen up to about 1 s after it happens.
        while (timeout > 0) {
            if (Info[0].equalsIgnoreCase("OK")) {
                break;
            }
            VThreadUtil.sleep(1000L);
            timeout -= 1000;
        }

        if( !Info[0].equalsIgnoreCase("OK") ) {
            // Only this failure path removes the listener before returning null.
            CamWrapper.getComWrapperInstance().removeDevMsgListener();
            VLog.e(TAG, "detect GoPlus failed.");
            return null;
        }

        SocDetectInfo info = new SocDetectInfo();
        // Info[1] to Info[3] may still be empty if those replies did not arrive before the 0x300
        // one.
        GoPlusSPDetector.doSpDetect(info, Info);
        GoPlusMgr.getInstance().bindWithGoPlusListener();
        if( StringUtils.isEmpty(info.uuid) ) {
            // When doSpDetect leaves uuid empty, SocUtils.getDevUUID is called with an empty list,
            // null and the connection address; that uuid also becomes the ssid when none is set.
            info.uuid = SocUtils.getDevUUID(new ArrayList<>(), null, ip);
            if( StringUtils.isEmpty(info.ssid) ) {
                info.ssid = info.uuid;
            }
        }

        VLog.e(TAG, "detect GoPlus ok.");
        info.devType = Terminal.DEV_API_TYPE_GOPLUS;
        return info;
    }

    /**
     * timeout；单位ms
     * @param url
     * @param phraser
     * @return
     */
    public static RspMsg httpBaseRequest(String url, IRawRspPhraser phraser, int timeout) {
        HttpDevRequest request = null;
        RspMsg rsp = null;
        int code = 0;
        try {
            VLog.v(TAG, "start request……");
            request = HttpDevRequest.get(url);
            request.connectTimeout(5000);
            request.readTimeout(timeout);
            code = request.code();
            // The phraser also gets the status code, so whether a non-200 reply counts as success
            // is decided there.
            rsp = phraser.phrase(request.body(), code);
            // If phrase returns null, this log line throws, and the catch turns that into a null
            // result as well.
            VLog.v(TAG, url + "\n" + rsp.dataStr);
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            if (null != request) {
                request.disconnect();
            }
        }

        return rsp;
    }

    public static RspMsg httpBaseRequest(String url, IRawRspPhraser phraser) {
        // Uses a default read timeout of 5000 ms, so a single call can take about 10 s when both
        // timeouts run out.
        return httpBaseRequest(url,phraser,5000);
    }

    /**
     * Gives the address used to reach each type. MSTAR returns the current, possibly flipped,
     * static field, and HISILICON repeats the guess-or-default logic of detectHisi. Any type not
     * listed, including UNKNOW_DEVICE_TYPE, gets the NVT address.
     */
    public String getCameraApIp(int socType){
        switch (socType){
            case Terminal.DEV_API_TYPE_ALLWIN:
                return "192.168.10.1";
            case Terminal.DEV_API_TYPE_NELLO:
            case Terminal.DEV_API_TYPE_JIELI:
                return "192.168.1.1";
            case Terminal.DEV_API_TYPE_MSTAR:
                return SocConstant.dft_ipaddr_mstar;
            case Terminal.DEV_API_TYPE_HUIYING:
                return "192.168.201.1";
            case Terminal.DEV_API_TYPE_HISILICON:
                Context context = AppLib.getInstance().appContext;
                String localIP = SystemUtils.guessDeviceIP(context);
                return StringUtils.isEmpty(localIP) ? "192.168.0.1" : localIP;
            case Terminal.DEV_API_TYPE_GOPLUS:
                return GoPlusUtils.getGoPlusIp();
            default:
                //nvt
                return "192.168.1.254";
        }
    }

    /**
     * Builds a new router on every call; a devApiType not listed returns null, so callers must
     * check.
     */
    public AbsDeviceRouter getDeviceRouter(Context context, Device device) {
        AbsDeviceRouter router = null;
        switch (device.devApiType) {
            case Terminal.DEV_API_TYPE_NVT:
                router = new NvtDeviceRouter(context);
                break;
            case Terminal.DEV_API_TYPE_HISILICON:
                router = new HisiDeviceRouter(context);
                break;
            case Terminal.DEV_API_TYPE_ALLWIN:
                router = new AllWinDeviceRouter(context);
                break;
            case Terminal.DEV_API_TYPE_MSTAR:
                router = new MStarDeviceRouter(context);
                break;
            case Terminal.DEV_API_TYPE_JIELI:
                router = new JieLiDeviceRouter(context);
                break;
            case Terminal.DEV_API_TYPE_NELLO:
                router = new NelloDeviceRouter(context);
                break;
            case Terminal.DEV_API_TYPE_HUIYING:
                router = new HuiYingDeviceRouter(context);
                break;
            case Terminal.DEV_API_TYPE_GOPLUS:
                router = new GoPlusDeviceRouter(context);
                break;
        }

        return router;
    }

    /**
     * As a side effect, writes device.cmdMap for NVT, HISILICON, ALLWIN, MSTAR and HUIYING; JIELI,
     * NELLO and GOPLUS leave cmdMap untouched. Unknown types get a DftDevApiSender instead of
     * null.
     */
    public AbsDevApiSender getDeviceApiSender(Device device){
        AbsDevApiSender sender = null;
        switch (device.devApiType){
            case Terminal.DEV_API_TYPE_NVT:
                sender = new NvtDevApiSender();
                //添加命令映射表
                device.cmdMap = NvtSPDetector.getCmdMap(device);
                break;
            case Terminal.DEV_API_TYPE_HISILICON:
                sender = new HisiDevApiSender();
                device.cmdMap = HisiSPDetector.getCmdMap(device);
                break;
            case Terminal.DEV_API_TYPE_ALLWIN:
                sender = new AllWinDevApiSender();
                device.cmdMap = AllWinSPDetector.getCmdMap(device);
                break;
            case Terminal.DEV_API_TYPE_MSTAR:
                sender = new MStarDevApiSender();
                device.cmdMap = MStarSPDetector.getCmdMap(device);
                break;
            case Terminal.DEV_API_TYPE_JIELI:
                sender = new JieLiDevApiSender();
                break;
            case Terminal.DEV_API_TYPE_NELLO:
                sender = new NelloDevApiSender();
                break;
            case Terminal.DEV_API_TYPE_HUIYING:
                sender = new HuiYingDevApiSender();
                device.cmdMap = HuiYingSPDetector.getCmdMap(device);
                break;
            case Terminal.DEV_API_TYPE_GOPLUS:
                sender = new GoPlusDevApiSender();
                break;
            default:
                sender = new DftDevApiSender();
                break;
        }

        return sender;
    }

    /**
     * Only NVT and ALLWIN have a mail socket port; every other type gets -1.
     */
    public int getMailSocket(int socType){
        if (socType == Terminal.DEV_API_TYPE_NVT) {
            return SocConstant.MAIL_SOCKET_PORT_NVT;
        } else if (socType == Terminal.DEV_API_TYPE_ALLWIN) {
            return SocConstant.MAIL_SOCKET_PORT_ALLWIN;
        }else {
            return -1;
        }
    }
}
