package com.dalterex.app.core.modules.msger.model;

/**
 * The phone as it is registered with the cloud.
 */
public class TerminalClient {

    public String model;
    public String imei;
    public String osInfo;
    public String appVersion;
    public String appVendor;

    public TerminalClient() {
    }
}
