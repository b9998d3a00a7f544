/*
 * Model classification predicates over Device.model, used by SocUtils to pick per-model behaviour.
 * Each calls equalsIgnoreCase on a constant name, so letter case is ignored and a null model
 * yields false, while a null Device is still dereferenced. isHideGpsMap combines several of the
 * single-model checks with an extra V11S name.
 */
package com.dalterex.app.core.custom.impl.soc;

import com.dalterex.app.core.modules.camera.model.Device;

public class WeiMiUtils {

    /**
     * 判断是否gm3
     */
    public static boolean isGM3(Device dev) {
        if ("V30P".equalsIgnoreCase(dev.model) || "V20S".equalsIgnoreCase(dev.model)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否GM4
     */
    public static boolean isGM4(Device dev) {
        if ("m600".equalsIgnoreCase(dev.model) || "m650".equalsIgnoreCase(dev.model)
            || "m680".equalsIgnoreCase(dev.model) || "m700".equalsIgnoreCase(dev.model)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否GM1
     */
    public static boolean isGM1(Device dev) {
        if ("m550".equalsIgnoreCase(dev.model) || "m500".equalsIgnoreCase(dev.model)) {
            return true;
        }
        return false;
    }

    /**
     * 是否SP32
     */
    public static boolean isSP32(Device dev) {
        // Classification is by model name only, so u818x counts as both SP32 here and Linux in
        // isLinux.
        return "u818x".equalsIgnoreCase(dev.model);
    }

    /**
     * 是否镜瞳 s979w
     */
    public static boolean isEmirro(Device dev) {
        return "s979w".equalsIgnoreCase(dev.model);
    }

    /**
     * 是否V70P / V60P
     */
    public static boolean isV70P(Device dev) {
        // One predicate covers two models, so every caller of isV70P treats V60P the same way.
        if ("v70p".equalsIgnoreCase(dev.model) || "V60P".equalsIgnoreCase(dev.model)) {
            return true;
        }
        return false;
    }

    /**
     * f450x
     */
    public static boolean isF450x(Device dev) {
        return "f450x".equalsIgnoreCase(dev.model);
    }

    /**
     * f488w
     */
    public static boolean isF488w(Device dev) {
        return "f488w".equalsIgnoreCase(dev.model);
    }

    /**
     * f490w
     */
    public static boolean isF490w(Device dev) {
        return "f490w".equalsIgnoreCase(dev.model);
    }

    /**
     * f799w
     */
    public static boolean isF799w(Device dev) {
        return "f799w".equalsIgnoreCase(dev.model);
    }

    /**
     * 是否Linux平台设备
     */
    public static boolean isLinux(Device dev) {
        return "s980w".equalsIgnoreCase(dev.model) || "u818x".equalsIgnoreCase(dev.model);
    }

    /**
     * 其他模块是否要隐藏GPS地图，比如视频上的经纬度
     */
    public static boolean isHideGpsMap(Device dev) {
        // The V70P check here also matches V60P, since isV70P accepts both names.
        if (WeiMiUtils.isV70P(dev) || WeiMiUtils.isF488w(dev) || WeiMiUtils.isF490w(dev)
                || WeiMiUtils.isF799w(dev) || "V11S".equalsIgnoreCase(dev.model)) {
            return true;
        }
        return false;
    }
}
