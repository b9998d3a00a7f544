/*
 * Builds outgoing commands and applies replies for the basic NVT device APIs. getSendCmdDetail
 * starts from the command resolved by getRealCmd and appends a value for language, date, time or
 * theme. It stores the result in msg.sendCmdStr and returns an empty detail. handleSynMsg reads
 * successful XML replies into the Device: SD capacity, a MAC-based UUID saved through
 * CameraService's devDao, model, brand and sp, and the supported-command list through
 * NvtBasicHelper.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtUtils;
import com.dalterex.app.core.custom.impl.soc.nvt.helper.NvtBasicHelper;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;
import com.dalterex.libs.transport.model.XmlRspMsg;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NvtBasicHandler extends NvtAbsHandler {
    private static final String TAG = "NvtBasicHandler";
    private NvtBasicHelper helper = new NvtBasicHelper();

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg msg) {
        String cmdDetail = "";

        Device device = (Device) msg.device;
        DeviceParamInfo params = device.params;

        String tempValue;
        // Resolved before the switch, so APIs with no case still get their per-device or default
        // command.
        String realCmd = getRealCmd(api, device);

        switch (api) {

            case Basic_Device_SetLanguage:
                // The position in this table is the value sent, and a language found nowhere falls
                // back to index 0.
                String[] v = {"EN", "FR", "ES", "PO", "DE", "IT", "SC", "TC", "RU", "JP"};
                ConfigMgr configMgr = DalterexSDK.configMgr;
                String appLanguage = ConfigMgr.appInfo.curLocale.getLanguage();
                String curLangIndex = appLanguage.toUpperCase();
                // ISO codes that differ from the table are mapped to the table's code first.
                if ("JA".equals(curLangIndex)) {
                    curLangIndex = "JP";
                } else if ("PT".equals(curLangIndex)) {
                    curLangIndex = "PO";
                } else if ("ZH".equals(curLangIndex)) {
                    String country = ConfigMgr.appInfo.curLocale.getCountry().toUpperCase();
                    // Chinese is split by country: zh with TW, HK or MO becomes TC, and any other
                    // zh becomes SC. Example: zh_TW gives TC, which is index 7, so 7 is appended.
                    curLangIndex = ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) ? "TC" : "SC";
                }
                int nvtLangIndex = 0;

                for (int i = 0; i < v.length; i++) {
                    // Example: ko becomes KO, matches no entry and sends 0.
                    if (curLangIndex.contains(v[i])) {
                        nvtLangIndex = i;
                        break;
                    }
                }

                tempValue = String.valueOf(nvtLangIndex);

                realCmd = realCmd + tempValue;
                break;
            case Basic_Device_SetDate:
                // Formatted in the default time zone from the current system clock. Date and time
                // are separate APIs, so each reads the clock on its own.
                SimpleDateFormat formatterD = new SimpleDateFormat("yyyy-MM-dd");
                Date curDateD = new Date(System.currentTimeMillis());
                tempValue = formatterD.format(curDateD);
                realCmd = realCmd + tempValue;
                break;
            case Basic_Device_SetTime:
                SimpleDateFormat formatterT = new SimpleDateFormat("HH:mm:ss");
                Date curDateT = new Date(System.currentTimeMillis());
                tempValue = formatterT.format(curDateT);
                realCmd = realCmd + tempValue;
                break;
            case Basic_Device_SetTheme:
                // theme must be a valid index into themeOptions, or this throws
                // ArrayIndexOutOfBoundsException.
                realCmd = realCmd + device.params.themeOptions[device.params.theme];
                break;
        }

        // The built command leaves through msg rather than the return value, which stays empty.
        msg.sendCmdStr = realCmd;

        return cmdDetail;
    }

    @Override
    public void handleSynMsg(AbsApi absApi, RspMsg rspMsg) {
        // Failed, non-XML or unparsed replies leave the device untouched.
        if (!(rspMsg instanceof XmlRspMsg) || rspMsg.faultNo != 0) {
            return;
        }

        XmlRspMsg xmlRspMsg = (XmlRspMsg) rspMsg;
        if (xmlRspMsg.rstDom == null) {
            return;
        }
        Device device = (Device) rspMsg.device;
        DeviceParamInfo params = device.params;
        switch (absApi) {

            case Basic_Device_GetBaseinfo:
                //读取剩余容量;
                // 这里用于计算全局卡的容量
                params.sdFree = NvtUtils.getValue(xmlRspMsg);
                // sdUsed holds whatever earlier code stored. The sum is passed through
                // computeSdCardCapacity and can only raise device.sdCapacity here, never lower it.
                long sdCardCapacity = params.sdUsed + params.sdFree;
                sdCardCapacity = FileUtils.computeSdCardCapacity(sdCardCapacity);
                if (device.sdCapacity < sdCardCapacity) {
                    device.sdCapacity = sdCardCapacity;
                }
                break;
            case Basic_Device_GetMac:
                //获取mac地址
                String macValue = NvtUtils.getString(xmlRspMsg);

                do {
                    // A value of five characters or fewer, or one equal to the stored devUuid
                    // ignoring case, skips the database write.
                    if (StringUtils.isEmpty(macValue) || macValue.length() <= 5) {
                        break;
                    }

                    if (macValue.equalsIgnoreCase(device.devUuid)) {
                        break;
                    }

                    //保存设备信息到数据库
                    device.devUuid = macValue;
                    DalterexSDK.getModule(CameraService.class).devDao.save(device);
                } while (false);

                break;
            case Basic_GetModel:
                //获取设备类型+品牌信息
                String modelDesc = NvtUtils.getString(xmlRspMsg);
                if (StringUtils.isEmpty(modelDesc)) {
                    break;
                }

                // Without @ the reply is ignored and updateDevUUID is not called.
                if (!modelDesc.contains("@")) {
                    break;
                }

                String baseInfo = modelDesc;
                String[] baseInfoArr = baseInfo.split("@");
                // 兼容某些没有SP的机器
                if (baseInfoArr.length == 2) {
                    device.model = baseInfoArr[0];
                    device.brand = baseInfoArr[1];
                } else if (baseInfoArr.length == 3) {
                    device.model = baseInfoArr[0];
                    device.brand = baseInfoArr[1];
                    device.sp = baseInfoArr[2];

                    // 兼容SP字段
                    if ("NA".equalsIgnoreCase(device.brand) && !StringUtils.isEmpty(device.sp)) {
                        device.brand = device.sp;
                    }
                }

                SocUtils.updateDevUUID(device, true);
                break;
            case Basic_Device_GetSupportCmd:
                //读取命令支持情况
                helper.handleSupportOption(device, xmlRspMsg.rstDom);
                break;
        }
    }

    @Override
    public void handleMailMsg(Device device, Object mailObj, Object extraObj) {
    }
}
