/*
 * Writes a Jieli device's reported parameters onto the app's Device model. Both JieLiCmdHandler
 * paths come here with a topic and its key/value map. A switch on the topic picks which params,
 * status, capacity or record fields to set. Topics without a case fall through unchanged, and UUID
 * is accepted and ignored on purpose. Some cases convert device units or codes, for example
 * megabytes to bytes and timelapse gaps to option indexes. MULTI_COVER_FIGURE is the only case
 * that triggers further work: a thumbnail download or a request on a background thread.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.handler;

import androidx.collection.ArrayMap;

import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.dalterex.app.core.custom.impl.soc.jieli.JieLiDevApiSender;
import com.dalterex.app.core.custom.impl.soc.jieli.JieliMgr;
import com.dalterex.app.core.custom.impl.soc.jieli.JieliUtils;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;

public class JieliCmdHandlerHelper {

    public static final String TAG = "JieliCmdHandlerHelper";

    public void handleSynMsg(final Device dev, final String topic, final ArrayMap<String, String> paramMap){
        VLog.v(TAG, "dev："+dev.deviceName+",handleSynMsg: "+topic);
        switch (topic) {
            //录像曝光度
            case "VIDEO_EXP":
                dev.params.movieExposure = JieliUtils.getIntParam(paramMap, "exp");
                break;
            case "BAT_STATUS":
                int batteryStatus = JieliUtils.getIntParam(paramMap, "level");
                // Maps each device battery level to an app status code. A level outside 0 to 4
                // leaves the current status unchanged.
                switch (batteryStatus) {
                    case 0://充电
                        dev.status.setBatteryStatus(3);
                        break;
                    case 4://满格
                        dev.status.setBatteryStatus(5);
                        break;
                    case 3://3格
                        dev.status.setBatteryStatus(8);
                        break;
                    case 2://2格
                        dev.status.setBatteryStatus(1);
                        break;
                    case 1://1格
                        dev.status.setBatteryStatus(2);
                        break;
                }
                break;
            case "TF_CAP"://returns "total" and "left" in MB
                // Sizes arrive in megabytes and are stored in bytes. For example, a total of "100"
                // becomes 100 * 1024 * 1024 = 104857600. The long literals keep the multiplication
                // in 64 bits. A missing or non-numeric value throws NumberFormatException.
                dev.sdCapacity = Long.parseLong(paramMap.get("total")) * 1024l * 1024l;
                dev.params.sdFree = Long.parseLong(paramMap.get("left")) * 1024l * 1024l;
                break;
            case "SD_STATUS"://online: 1 - SD card usable; otherwise SD card error
                String online = paramMap.get("online");
                // Only "1" counts as a usable card. Any other value is stored as unplugged.
                dev.status.sdcardState = (online.equals("1") ? DeviceStatus.SDCARD_INIT_OK : DeviceStatus.SDCARD_UNPLUGIN);
                break;
            case "KEEP_ALIVE_INTERVAL":
                // The reported timeout is halved with integer division, so a timeout of 5 gives a
                // period of 2.
                HeartbeatMgr.MAIL_CHECK_PERIOD = JieliUtils.getIntParam(paramMap, "timeout") / 2;
                break;
            case "UUID":
                break;
            case "KEY_VOICE"://1 - Keyboard sound on; 0 - Mute keyboard sound
                // These cases read keys with Integer.parseInt rather than JieliUtils, so a missing
                // or non-numeric value throws instead of using a default.
                int keyVoice = Integer.parseInt(paramMap.get("kvo"));
                dev.params.toneSwitch = (keyVoice);
                break;
            case "VIDEO_MIC"://microphone: 1 - microphone on; 0 - microphone off
                int video_mic = Integer.parseInt(paramMap.get("mic"));
                dev.params.voiceMicrophone = (video_mic);
                break;
            case "VIDEO_DATE":
                int video_date = Integer.parseInt(paramMap.get("dat"));
                dev.params.videoOsd = video_date;
                break;
            case "PHOTO_DATE":
                int photo_date = Integer.parseInt(paramMap.get("dat"));
                dev.params.photoOsd = photo_date;
                break;
            case "LIGHT_FRE":
                int antiFlicker = Integer.parseInt(paramMap.get("fre"));
                dev.params.antiFlicker = (antiFlicker);
                break;
            //开启前录像对应的rtsp
            case "OPEN_RT_STREAM":
                // Front stream properties go to the capacity fields. The next case fills the
                // matching rear fields.
                dev.capacity.mediaFormat = JieliUtils.getIntParam(paramMap, "format");
                dev.capacity.videoHeight = JieliUtils.getIntParam(paramMap, "h");//高
                dev.capacity.videoWidth = JieliUtils.getIntParam(paramMap, "w");//宽
                dev.capacity.videoFps = JieliUtils.getIntParam(paramMap, "fps");
                break;
            //开启后录像对应的rtsp
            case "OPEN_PULL_RT_STREAM":
                dev.capacity.mediaRearFormat = JieliUtils.getIntParam(paramMap, "format");
                dev.capacity.videoRearHeight = JieliUtils.getIntParam(paramMap, "h");//高
                dev.capacity.videoRearWidth = JieliUtils.getIntParam(paramMap, "w");//宽
                dev.capacity.videoRearFps = JieliUtils.getIntParam(paramMap, "fps");
                break;
            // 检测是否启用后摄像头,1——启用
            case "PULL_VIDEO_STATUS":
                String isBackCam = paramMap.get("status");
                // Only a status of "1" enables the two-camera option. Other values leave
                // camNumOptions as it was.
                if("1".equals(isBackCam)) {
                    dev.params.camNumOptions = new String[]{"0","1"};
                }
                break;
            //封面
            case "MULTI_COVER_FIGURE":
                // Assumes the CameraService sender is a JieLiDevApiSender. Any other sender type
                // fails this cast.
                final  JieLiDevApiSender dev_cmd = (JieLiDevApiSender) DalterexSDK.getModule(CameraService.class).cmdSender;
                final VideoThumbnail closeVideoThumb = JieliMgr.getInstance().getmVideoThumbnail();//获取VideoThumbnail
                // Status "0" starts downloading thumbnails for the remembered remote list. Any
                // other status closes an open thumbnail session and then starts a cyclic thumbnail
                // request.
                if ("0".equals(JieliUtils.getStringParam(paramMap,"status"))) {
                    VLog.v(TAG, "-MULTI_VIDEO_COVER- START");
                    JieliUtils.downloadThumbs_2(JieliMgr.getInstance().curRemoteForThumb);//获取文件目录截取缩略图
                } else {
                    if (closeVideoThumb != null) {
                        JieliMgr.getInstance().closeVideoThumbnail();
                    }
                    VLog.v(TAG , "-MULTI_VIDEO_COVER- END");
                    // The cyclic request runs on a separate VRunnable so that this handler does
                    // not wait on it.
                    new VRunnable("cycle_thumb") {
                        @Override
                        public void vrun() {
                            dev_cmd.requestVideoThumbsCycle();//request cycle 缩略图
                        }
                    }.start();

                }
                break;
            //循环录像
            case "VIDEO_LOOP":
                String loop = JieliUtils.getStringParam(paramMap,"cyc");
                // Stores the position of the reported cyc string within recordFileDurationOptions,
                // not the string itself, so the two must use the same values.
                dev.params.recordFileDuration = DeviceParamInfo.indexOf(dev.params.recordFileDurationOptions, loop);
                break;
            //分屏录制
            case "DOUBLE_VIDEO":
                int two =  JieliUtils.getIntParam(paramMap,"two");
                dev.params.doubleCamRec = (two);
                break;
            case "VIDEO_WDR":
                int wdr =  JieliUtils.getIntParam(paramMap,"wdr");
                dev.params.wdrSwitch = (wdr);
                break;
            //移动侦测
            case "MOVE_CHECK":
                int mot =  JieliUtils.getIntParam(paramMap,"mot");
                dev.params.motionCheck = (mot);
                break;
            //重力感应
            case "GRA_SEN":
                int gra =  JieliUtils.getIntParam(paramMap,"gra");
                dev.params.gSensor = (gra);
                break;
            //停车监控
            case "VIDEO_PAR_CAR":
                int par =  JieliUtils.getIntParam(paramMap,"par");
                dev.params.parkProtect = (par);
                break;
            //延时摄影录像,延时摄影捕捉间隔:off,1s,2s,3s:对应参数: 100-1s;200-2s;500-3s
            case "LAPSE_REC":
            case "VIDEO_INV":
                // The raw gap is stored first. The switch then replaces 100, 200 and 500 with
                // option indexes 1, 2 and 3. Any other gap, such as 0, stays as reported.
                int gap =  JieliUtils.getIntParam(paramMap,"gap");
                dev.params.timelapseRecFrameRate = gap;
                switch (gap){
                    case 100:        //1s
                        dev.params.timelapseRecFrameRate = 1;
                        break;
                    case 200:        //2s
                        dev.params.timelapseRecFrameRate = 2;
                        break;
                    case 500:        //3s
                        dev.params.timelapseRecFrameRate = 3;
                        break;
                    default:
                        break;
                }
                break;
            case "PHOTO_RESO":
                int res =  JieliUtils.getIntParam(paramMap,"res");
                dev.params.captureResolution = (res);
                break;
            //拍照画质
            case "PHOTO_QUALITY":
                dev.params.captureQuality = (JieliUtils.getIntParam(paramMap, "qua"));
                break;
            case "ANTI_TREMOR":
                int antiTremor =  JieliUtils.getIntParam(paramMap,"sok");
                dev.params.antiProtect = (antiTremor);
                break;
            //tv模式
            case "TV_MODE":
                int tvm =  JieliUtils.getIntParam(paramMap,"tvm");
                dev.params.displayMode = (tvm);
                break;
            case "BOARD_VOICE":
                int bvo =  JieliUtils.getIntParam(paramMap,"bvo");
                dev.params.startupVoiceSwitch = bvo;
                break;
            case "AUTO_SHUTDOWN":
                int aff =  JieliUtils.getIntParam(paramMap,"aff");
                dev.params.autoPowerOffDuration = (aff);
                break;
            case "SCREEN_PRO":
                int pro =  JieliUtils.getIntParam(paramMap,"pro");
                dev.params.autoScreenSaverDuration = (pro);
                break;
            //优先读取evo，没有则读取edog
            case "EDOG_VOICE":
            case "VIDEO_EDOG":
                // Both keys default to -1. evo wins when present, edog is read only when evo is
                // missing, and the field stays -1 when both are absent.
                int evo =  JieliUtils.getIntParam(paramMap,"evo",-1);
                dev.params.edogSwitch = (evo);
                if(dev.params.edogSwitch == -1){
                    int edog =  JieliUtils.getIntParam(paramMap,"edog",-1);
                    dev.params.edogSwitch = (edog);
                }
                break;
            case "VIDEO_RDER":
                int rder =  JieliUtils.getIntParam(paramMap,"rder");
                dev.params.dmsSwitch = (rder);
                break;
            case "VIDEO_SYNC":
                int gpsSyncTime =  JieliUtils.getIntParam(paramMap,"statesync");
                dev.params.gpsSyncTime = (gpsSyncTime);
                break;
            case "VIDEO_CTRL":
                int status = JieliUtils.getIntParam(paramMap, "status");
                // Recording counts as started only when status is exactly 1.
                dev.recordInfo.isStarted = (status == 1);
                break;
            case "VIDEO_PARAM":
                // Without a list of resolution options there is nothing to match against, so the
                // current value is left alone.
                if (dev.params.videoGraphicQCOptions == null || dev.params.videoGraphicQCOptions.isEmpty()) {
                    break;
                }
                int dwWidth = JieliUtils.getIntParam(paramMap, "w");
                int dwHeight = JieliUtils.getIntParam(paramMap, "h");
                String format = JieliUtils.getStringParam(paramMap, "format");
                // Cleared first so that a failed search can be detected after the loop.
                dev.params.videoGraphicQC = null;
                for (DeviceParamInfo.RecordResolutionInfo resInfo : dev.params.videoGraphicQCOptions) {
                    // Width, height and format must all match. The first matching option is taken.
                    if (resInfo.width == dwWidth && dwHeight == resInfo.height && format.equals(resInfo.format)) {
                        dev.params.videoGraphicQC = (resInfo);
                        break;
                    }
                }
                //拿不到就设置为第一个
                if (dev.params.videoGraphicQC == null) {
                    // If nothing matches, for example because the device reports a size the list
                    // lacks, the first option in the list is selected.
                    dev.params.videoGraphicQC = (dev.params.videoGraphicQCOptions.get(0));
                }
                break;
        }
    }

}
