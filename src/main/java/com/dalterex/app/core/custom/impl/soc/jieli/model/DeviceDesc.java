/*
 * Holds the values read from a camera's device description file: identity strings, capability
 * flags, the real-time stream format and transport, front and rear support lists, and the nested
 * app_list entry. It is a plain mutable holder filled one setter at a time by the parser. Only
 * firmware_version, videoType and netMode have getters here; every other field can be set but is
 * not read back by this class.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.model;

import java.util.List;

/**
 * Contents of the device description file (dev_desc.txt) that a JieLi camera serves, as parsed by
 * JieliUtils.parseDeviceDescTxt. A key missing from the file leaves its field at the default:
 * netMode and videoType then match the JlPreviewInfo defaults.
 */
public class DeviceDesc {
    /**
     * Stays null until its setter runs, as does each String, array and app_list field below, so a
     * key absent from the file shows up as null here.
     */
    private String uuid;
    private String product_type;
    private String match_app_type;
    private String firmware_version;
    private String device_type;
    private boolean support_bumping;
    private boolean support_projection;
    /**
     * Real-time stream format ("rts_type"): 0 or 1.
     */
    private int videoType = 0;
    /**
     * Real-time stream transport ("net_type"): 0 or 1.
     */
    private int netMode = 1;
    /**
     * Front and rear lists are kept apart for each kind of support: plain, RTSP and recording.
     * Each setter keeps the array reference it is given, so later changes the caller makes to that
     * array show through here.
     */
    private String[] front_support;
    private String[] rear_support;
    private String[] rtspFrontSupport;
    private String[] rtspRearSupport;
    private String[] recordFrontSupport;
    private String[] recordRearSupport;
    /**
     * The setter takes a whole AppListBean; the Android version list inside it has no getter, so
     * only code in this class can reach it.
     */
    private AppListBean app_list;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public void setMatch_app_type(String match_app_type) {
        this.match_app_type = match_app_type;
    }

    public String getFirmware_version() {
        return firmware_version;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setSupport_bumping(boolean support_bumping) {
        this.support_bumping = support_bumping;
    }

    public void setSupport_projection(boolean support_projection) {
        this.support_projection = support_projection;
    }

    /**
     * Returns whatever int was last set; the setter does no range check, so a value outside 0 and
     * 1 from the file comes back unchanged.
     */
    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    /**
     * Returns 1 when the file had no net_type key, the field's initial value, and otherwise the
     * last value set, unchecked.
     */
    public int getNetMode() {
        return netMode;
    }

    public void setNetMode(int netMode) {
        this.netMode = netMode;
    }

    public void setFront_support(String[] front_support) {
        this.front_support = front_support;
    }

    public void setRear_support(String[] rear_support) {
        this.rear_support = rear_support;
    }

    public void setRtspFrontSupport(String[] rtspFrontSupport) {
        this.rtspFrontSupport = rtspFrontSupport;
    }

    public void setRtspRearSupport(String[] rtspRearSupport) {
        this.rtspRearSupport = rtspRearSupport;
    }

    public void setRecordFrontSupport(String[] recordFrontSupport) {
        this.recordFrontSupport = recordFrontSupport;
    }

    public void setRecordRearSupport(String[] recordRearSupport) {
        this.recordRearSupport = recordRearSupport;
    }

    public void setApp_list(AppListBean app_list) {
        this.app_list = app_list;
    }

    /**
     * The "app_list" entry: Android versions the firmware declares it works with, newest first.
     */
    public static class AppListBean {
        /**
         * Kept exactly as passed, in the same order; null is stored too.
         */
        private List<String> match_android_ver;

        public void setMatch_android_ver(List<String> match_android_ver) {
            this.match_android_ver = match_android_ver;
        }
    }
}
