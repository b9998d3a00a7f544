/*
 * Plain holder for what a chip detection finds about a camera, including address, Wi-Fi
 * credentials, firmware, identity, brand and sp; the toString output prints every field.
 */
package com.dalterex.app.core.custom.impl.soc;

public class SocDetectInfo {
    /**
     * Stays at -1 until a detection fills in a type.
     */
    public int devType = -1;
    public String ipaddr = "";
    public  String ssid = "";
    public String bssid = "";
    public  String password = "";
    public String fwver = "";
    public String uuid = "";
    public String model = "";
    /**
     * Unlike the string fields above, brand and sp start as null rather than empty, and toString
     * prints them as 'null'.
     */
    public String brand;
    public String sp;

    @Override
    public String toString() {
        return "SocDetectInfo{" +
                "devType=" + devType +
                ", ipaddr='" + ipaddr + '\'' +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", password='" + password + '\'' +
                ", fwver='" + fwver + '\'' +
                ", uuid='" + uuid + '\'' +
                ", model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", sp='" + sp + '\'' +
                '}';
    }
}
