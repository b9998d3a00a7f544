/*
 * Picks the feature objects that describe what the app and each connected device support. init
 * maps the current AppMode to one IAppFunctions implementation, which is stored in appFunctions.
 * getDevFunctions resolves a device first by model, then by chip platform, and falls back to a
 * default. Platform and model results are kept in devFunctionMap, so repeated calls for the same
 * device return the same object. AppLib calls init during base framework setup, after the app mode
 * has been read.
 */
package com.dalterex.app.core.custom;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.function.DftAppSupportFuntions;
import com.dalterex.app.core.custom.function.DftDevSupportFunctions;
import com.dalterex.app.core.custom.function.IAppFunctions;
import com.dalterex.app.core.custom.impl.oem.FeichangAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.FitcamxAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.LuzhitongAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.MizhiAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.MufuVideoAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.OnRealAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.PapagoAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.PasensAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.PeztioAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.WulingAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.XbhtAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.hornorrobot.HRobotAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.looking.LookingAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.lufengzhe.LufengzheAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.dalterex.DalterexAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.xiaoshuai.XshuaiAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.yilu.YiluAppSupportFunctions;
import com.dalterex.app.core.custom.impl.oem.yuv.YuvNvtD23DevSupportFunctions;
import com.dalterex.app.core.custom.impl.soc.allwin.AllWinDevSupportFunctions;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusDevSupportFunctions;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiDevSupportFunctions;
import com.dalterex.app.core.custom.impl.soc.huiying.HuiYingDevSupportFunctions;
import com.dalterex.app.core.custom.impl.soc.jieli.JieLiDevSupportFunctions;
import com.dalterex.app.core.custom.impl.soc.mstar.MstarDevSupportFunctions;
import com.dalterex.app.core.custom.impl.soc.nello.NelloDevSupportFunctions;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtDevSupportFunctions;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.transport.model.Terminal;

import java.util.HashMap;
import java.util.Map;

public class SupportFunctionsMgr {

    /**
     * Null until init runs; each later init call replaces it.
     */
    public IAppFunctions appFunctions;
    /**
     * Cache keyed by Device, so a hit depends on Device's equals and hashCode; only model- or
     * platform-specific results are stored here.
     */
    public Map<Device, DftDevSupportFunctions> devFunctionMap = new HashMap<>();

    /**
     * Switching on a null mode throws NullPointerException. Modes with no case, such as lingjing,
     * pacam, pioneer, fenghang, aoedi, aspiring, kycam2 or baoshida, get DftAppSupportFuntions.
     */
    public void init(AppMode mode) {
        switch (mode) {
            // Both Viidure variants share one implementation; the same pairing is used below for
            // the xiaoshuai and yilu variants.
            case Viidure_daping:
            case Viidure:
                appFunctions = new DalterexAppSupportFunctions();
                break;
            case xiaoshuai:
            case xiaoshuai_daping:
                appFunctions = new XshuaiAppSupportFunctions();
                break;
            case looking:
                appFunctions = new LookingAppSupportFunctions();
                break;
            case pasens:
                appFunctions = new PasensAppSupportFunctions();
                break;
            case lufengzhe:
                appFunctions = new LufengzheAppSupportFunctions();
                break;
            case onreal:
                appFunctions = new OnRealAppSupportFunctions();
                break;
            // gomotoplus has no body of its own and falls through to the mufuvideo case, so both
            // modes use MufuVideoAppSupportFunctions.
            case gomotoplus:
                //定制的添加在这里
            case mufuvideo:
                appFunctions = new MufuVideoAppSupportFunctions();
                break;
            case feichang:
                appFunctions = new FeichangAppSupportFunctions();
                break;
            case honourrobot:
                appFunctions = new HRobotAppSupportFunctions();
                break;
            case hpmizhi:
                appFunctions = new MizhiAppSupportFunctions();
                break;
            case yilu_daping:
            case yilu:
                appFunctions = new YiluAppSupportFunctions();
                break;
            case peztio:
                appFunctions = new PeztioAppSupportFunctions();
                break;
            case papago:
                appFunctions = new PapagoAppSupportFunctions();
                break;
            case luzhitong:
                appFunctions = new LuzhitongAppSupportFunctions();
                break;
            case fitcamx:
                appFunctions = new FitcamxAppSupportFunctions();
                break;
            case wuling:
                appFunctions = new WulingAppSupportFunctions();
                break;
            case xbhk:
                appFunctions = new XbhtAppSupportFunctions();
                break;
            default:
                appFunctions = new DftAppSupportFuntions();
                break;
        }
    }

    /**
     * Returns null only for a null device; otherwise the final fallback ensures a non-null object.
     */
    public DftDevSupportFunctions getDevFunctions(Device dev) {
        if (dev == null) {
            return null;
        }
        DftDevSupportFunctions dftDevSupportFunctions = null;
        // A cached entry skips all selection below. A change to a device's model or devApiType
        // after the first call therefore does not change its functions while the entry stays in
        // the map.
        if ((dftDevSupportFunctions = devFunctionMap.get(dev)) == null) {

            // Model-specific handling wins over the chip platform: a device with model "D23" gets
            // the D23 implementation whatever its devApiType.
            if (!StringUtils.isEmpty(dev.model)) {
                switch (dev.model) {
                    case "D23":
                        dftDevSupportFunctions = new YuvNvtD23DevSupportFunctions(dev);
                        break;
                    default:
                        break;
                }
            }

            if (dftDevSupportFunctions == null) {
                /**
                 * 针对不同的芯片平台进行化分
                 */
                switch (dev.devApiType) {
                    case Terminal.DEV_API_TYPE_NVT:
                        dftDevSupportFunctions = new NvtDevSupportFunctions(dev);
                        break;
                    case Terminal.DEV_API_TYPE_MSTAR:
                        dftDevSupportFunctions = new MstarDevSupportFunctions(dev);
                        break;
                    case Terminal.DEV_API_TYPE_HISILICON:
                        dftDevSupportFunctions = new HisiDevSupportFunctions(dev);
                        break;
                    case Terminal.DEV_API_TYPE_JIELI:
                        // JieLi and GoPlus are obtained through getInstance rather than new, so
                        // those classes decide which object is handed back; it is still cached
                        // here per device.
                        dftDevSupportFunctions = JieLiDevSupportFunctions.getInstance(dev);
                        break;
                    case Terminal.DEV_API_TYPE_NELLO:
                        dftDevSupportFunctions = new NelloDevSupportFunctions(dev);
                        break;
                    case Terminal.DEV_API_TYPE_ALLWIN:
                        dftDevSupportFunctions = new AllWinDevSupportFunctions(dev);
                        break;
                    case Terminal.DEV_API_TYPE_GOPLUS:
                        dftDevSupportFunctions = GoPlusDevSupportFunctions.getInstance(dev);
                        break;
                    case Terminal.DEV_API_TYPE_HUIYING:
                        dftDevSupportFunctions = new HuiYingDevSupportFunctions(dev);
                        break;
                    // An unknown devApiType leaves the result null, which sends the device to the
                    // default below.
                    default:
                        break;
                }
            }

            // the default functions are not cached
            if (dftDevSupportFunctions == null) {
                // For a model and platform with no match, every call builds a new default object
                // and reruns the selection, so callers must not rely on getting the same instance
                // twice.
                dftDevSupportFunctions = new DftDevSupportFunctions(dev);
            } else {
                devFunctionMap.put(dev, dftDevSupportFunctions);
            }
        }
        return dftDevSupportFunctions;
    }
}
