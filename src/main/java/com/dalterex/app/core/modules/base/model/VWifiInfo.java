/*
 * Holds an SSID and BSSID with surrounding quotes stripped, plus a signal strength, built from a
 * scan result, a saved configuration, current connection info or plain strings. Equality and hash
 * use only the BSSID, while ordering uses the SSID ignoring case, so two entries can compare as 0
 * without being equal.
 */
package com.dalterex.app.core.modules.base.model;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import com.dalterex.app.core.utils.StringUtils;

import java.util.ArrayList;

public class VWifiInfo implements Comparable<VWifiInfo> {

	public String ssid = "";
	public String bssid = "";
	//默认密码
	public String password = "1234567890";
	/**
	 * WifiHandler.getCameraWifiList fills this when several scan results share this BSSID;
	 * otherwise it stays null.
	 */
	public ArrayList<String> repeatSsidList;
	/**
	 * Stays 0 for the string and WifiConfiguration constructors.
	 */
	private int rssi;

	public VWifiInfo(String ssid, String bssid) {
		this.ssid = ssid;
		this.bssid = bssid;
	}

	public VWifiInfo(WifiConfiguration config) {
		ssid = StringUtils.removeDoubleQue(config.SSID);
		bssid = StringUtils.removeDoubleQue(config.BSSID);
	}

	public VWifiInfo(ScanResult result) {
		ssid = StringUtils.removeDoubleQue(result.SSID);
		bssid = StringUtils.removeDoubleQue(result.BSSID);
		rssi = result.level;
	}

	public VWifiInfo(WifiInfo info)
	{
		ssid = StringUtils.removeDoubleQue(info.getSSID());
		bssid = StringUtils.removeDoubleQue(info.getBSSID());
		rssi = info.getRssi();
	}

	/**
	 * Splits rssi into levelCount buckets 326 / levelCount wide, starting at -126, and returns the
	 * first index whose threshold is above rssi. With 4 the width is 81 and the thresholds are
	 * -126, -45 and 36, so -130 gives 0, -60 gives 1 and -30 gives 2. levelCount must be positive,
	 * because 0 throws ArithmeticException.
	 */
	public int getRssiLevel(int levelCount){
		int levelGap = 326 / levelCount;
		for(int i = 0; i < levelCount; i++){
			if(this.rssi < -126 + i * levelGap){
				return i;
			}
		}
		return levelCount - 1;
	}

	@Override
	public int compareTo(VWifiInfo arg0) {
		final int WIFI_EQUAL = 0;
		final int WIFI_LEFT = -1;
		final int WIFI_RIGHT = 1;
		// Returns 1 for a null argument or one with a null BSSID and -1 if this SSID is null;
		// otherwise it returns the sign of the case-insensitive SSID comparison.
		if (null == arg0 || null == arg0.bssid) {
			return WIFI_RIGHT;
		}
		if (null == ssid) {
			return WIFI_LEFT;
		}
		int result = ssid.compareToIgnoreCase(arg0.ssid);
		if (result > 0) {
			result = WIFI_RIGHT;
		} else if (result < 0) {
			result = WIFI_LEFT;
		} else {
			result = WIFI_EQUAL;
		}
		return result;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}

		VWifiInfo sp = (VWifiInfo) object;
		return (bssid != null) ? bssid.equals(sp.bssid) : (sp.bssid == null);
	}

	@Override
	public int hashCode() {
		return (bssid != null) ? bssid.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "VWifiInfo{" +
				"ssid='" + ssid + '\'' +
				", bssid='" + bssid + '\'' +
				", password='" + password + '\'' +
				", repeatSsidList=" + repeatSsidList +
				'}';
	}
}
