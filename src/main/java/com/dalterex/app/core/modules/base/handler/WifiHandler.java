/*
 * Wraps the system WifiManager to switch Wi-Fi on and off, request scans, build WifiConfiguration
 * objects for open, WEP or pre-shared-key networks, and turn scan results into a VWifiInfo list
 * with one entry per BSSID. Each read of that list also replaces the nearbyWifiList cache, which
 * getCachedNearbyWifis hands back unchanged. getCameraWifiList(true) runs the steps in order:
 * openWifi with a 10 s limit, then the blocking startScan retries, then the list read. isNearby
 * compares the current connection or a fresh list with a given SSID, BSSID or MAC through the
 * loose isBssidLikeMatch, and checkInteretNetwork posts a rate-limited event on the default
 * EventBus.
 */
package com.dalterex.app.core.modules.base.handler;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.fw.msg.PhoneEventBusMsg;
import com.dalterex.app.core.modules.base.model.VWifiInfo;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WifiHandler {
	private static final String TAG = "WifiHandler";
	public static final String DEFAULT_BSSID = "00:00:00:00:00:00";
	/**
	 * Equals the encryCode value that createConfig handles as a WPA/WPA2 pre-shared key.
	 */
	public static final int APP_WIFI_ENCY_TYPE_FLAG = 3;
	/**
	 * Milliseconds openWifi may spend retrying when getCameraWifiList is called with force set.
	 */
	public static final int WIFI_ENABLE_TIMEOUT = 10000;
	/** 车机WiFi默认配置文件优先级 */
	public static final int DEFAULT_CONFIG_PRIORITY = 49577;
	//检测手机网络是否正常的最短时间间隔(ms)
	private final static int CHECK_INTERNET_MIN_INTERVAL_MS = 3000;

	private WifiManager wifiMgr;
	private NetworkMgr netMgr;
	private ConnectivityManager netConnMgr;
	/**
	 * Holds the last list produced by either getCameraWifiList; it starts empty and each read
	 * replaces it rather than editing it.
	 */
	private List<VWifiInfo> nearbyWifiList;
	private int camNetid = -1;
	/**
	 * Wall-clock time of the last event posted by checkInteretNetwork; it is zero until then, so
	 * the first call passes the interval check.
	 */
	private long lastCheckInternetOkTimeMs;

	public WifiHandler(NetworkMgr networkMgr, WifiManager manager, ConnectivityManager networkConnMgr) {
		this.netMgr = networkMgr;
		this.wifiMgr = manager;
		this.netConnMgr = networkConnMgr;
		this.nearbyWifiList = new ArrayList<>();
	}

	/**
	 * Polls every 100 ms and calls setWifiEnabled(true) again on each pass until Wi-Fi reports
	 * enabled or overTimeMs has passed; the result is the state read after the loop, so a limit of
	 * 0 makes no attempt and only reports the current state.
	 */
	public boolean openWifi(long overTimeMs) {
		long startMs = System.currentTimeMillis();
		while (!wifiMgr.isWifiEnabled()
				&& (System.currentTimeMillis() - startMs < overTimeMs)) {
			VLog.v(TAG, "[wifi]setWifiEnabled - true");
			wifiMgr.setWifiEnabled(true);
			TimeUtils.sleep(100);
		}
		return wifiMgr.isWifiEnabled();
	}

	public void closeWifi() {
		if (wifiMgr.isWifiEnabled()) {
			VLog.v(TAG, "[wifi]setWifiEnabled - false");
			wifiMgr.setWifiEnabled(false);
		}
	}

	public boolean scanWifi(boolean limitStartRate) {
		return wifiMgr.startScan();
	}

	/**
	 * Makes at most four startScan requests, the first plus three retries with a 1 s sleep before
	 * each retry; the request is evaluated before the counter, so the fourth call happens even
	 * though the loop then ends. An exception is logged and ends the retries, and nothing tells
	 * the caller whether a scan started.
	 */
	public void startScan() {
		int retry_cnt = 0;
		VLog.v(TAG, "startScan : " + retry_cnt);
		try {
			while (!wifiMgr.startScan() && retry_cnt < 3) {
				retry_cnt++;
				TimeUtils.sleep(1000);
				VLog.v(TAG, "startScan : " + retry_cnt);
			}
		} catch (Exception e) {
			VLog.e(TAG, e.toString());
		}
	}


	/** 创建WiFi配置 */
	public WifiConfiguration createConfig(String ssid, String password, int encryCode, boolean isTryAgain) {
		VLog.v(TAG, "createConfig isTryAgain = " + isTryAgain);

		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();

		// True on Android 5.0 and later unless the manufacturer name contains meizu; isTryAgain is
		// compared with it to decide whether the SSID gets quotes.
		boolean condition4AddDoubleQue = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && !Build.MANUFACTURER.toLowerCase().contains("meizu");
		// 首次创建与重试时交替使用不带/带双引号的SSID
		if (isTryAgain != condition4AddDoubleQue)
		{
			// Example: on a non-meizu Android 5.0+ device the first attempt (isTryAgain false)
			// differs from true and lands here unquoted, and the retry falls to the quoted branch.
			config.SSID = StringUtils.removeDoubleQue(ssid);
		}
		else
		{
			config.SSID = '"' + ssid + '"';
		}
		// On Android 8.0 and later an SSID with a quote at neither end is wrapped again, so the
		// unquoted first attempt still ends up quoted there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (!config.SSID.startsWith("\"") && !config.SSID.endsWith("\""))
			{
				config.SSID = '"' + ssid + '"';
			}
			VLog.v(TAG, "createConfig android 8.0 or newer, config.ssid = " + config.SSID);
		}

		// 开放模式
		if (encryCode == 1) {
			config.wepKeys[0] = null;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}

		// Code 2 sets a quoted WEP key in slot 0 with shared-key authentication, and code 3 sets a
		// quoted pre-shared key for WPA and RSN with TKIP or CCMP; both mark the SSID hidden. Any
		// code outside 1 to 3 returns a config with only the SSID set.
		if (encryCode == 2) {
			config.hiddenSSID = true;
			config.wepKeys[0] = '"' + password + '"';
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}
        
		if (encryCode == 3) {
			VLog.v(TAG, "--------ssid:" + ssid + ", config.ssid : " + config.SSID);
			config.preSharedKey = '"' + password + '"';
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			// Only the code 3 branch sets the status and the fixed DEFAULT_CONFIG_PRIORITY.
			config.status = WifiConfiguration.Status.ENABLED;
			config.priority = DEFAULT_CONFIG_PRIORITY;
		}
		return config;
	}

	/** 获取摄像机wifi列表 */
	public List<VWifiInfo> getCameraWifiList() {
		List<VWifiInfo> cameraWifiInfoList = new ArrayList<>();
		try {
			List<ScanResult> scanList  = wifiMgr.getScanResults();
			if (scanList != null) {
				// The sort is by ascending level, so when a BSSID appears twice the later,
				// stronger entry's SSID overwrites the stored one, and repeatSsidList keeps every
				// SSID seen, starting with the first.
				Collections.sort(scanList, new SingleLevelComparator());
				for (ScanResult info : scanList) {
					if (info.BSSID == null 
							|| info.SSID == null) {
						continue;
					}
					boolean isaddInfo = true;
					// Linear search over the entries kept so far, so the whole pass is quadratic
					// in the number of scan results.
					for (VWifiInfo camera : cameraWifiInfoList) {
						if (camera.bssid.equals(info.BSSID)) {
							isaddInfo = false;
							if (camera.repeatSsidList == null) {
								camera.repeatSsidList = new ArrayList<String>();
								camera.repeatSsidList.add(camera.ssid);
							}
							camera.repeatSsidList.add(info.SSID);
							camera.ssid = info.SSID;
							break;
						}
					}

					if (isaddInfo) {
						cameraWifiInfoList.add(new VWifiInfo(info));
					}
				}
			} else {
				VLog.e(TAG, "null == scanList");
			}
		} catch (Exception e) {
			// After an exception, the entries collected before it are still filtered, cached and
			// returned.
			VLog.e(TAG, e);
		}

		List<VWifiInfo> newAryList = new ArrayList<>();
		// Drops entries whose SSID is empty once VWifiInfo has stripped the quotes.
		for (VWifiInfo vWifiInfo : cameraWifiInfoList) 
		{
			if (!StringUtils.isEmpty(vWifiInfo.ssid))
			{	
				newAryList.add(vWifiInfo);
			}
		}
		nearbyWifiList = newAryList;
		return newAryList;
	}

	public List<VWifiInfo> getCameraWifiList(boolean force)
	{
		List<VWifiInfo> ary = new ArrayList<>();
		if (force) 
		{
			boolean isOpen = openWifi(WIFI_ENABLE_TIMEOUT);
			// If Wi-Fi is still off after WIFI_ENABLE_TIMEOUT, the cache is reset to an empty list
			// and that list is returned without a scan.
			if (!isOpen) 
			{
				nearbyWifiList = new ArrayList<>();
				return nearbyWifiList;
			} else {
				startScan();
			}
		}
		ary = getCameraWifiList();
		nearbyWifiList = ary;
		return nearbyWifiList;
	}

	public List<VWifiInfo> getCachedNearbyWifis()
	{
		// Returns the cached list object itself with no rescan, so callers see the list stored by
		// the most recent read.
		return this.nearbyWifiList;
	}

	/** 按信号强度排序扫描结果 */
	private final class SingleLevelComparator implements Comparator<ScanResult> {

		/**
		 * Sorts by ascending signal level, and a null on either side counts as equal.
		 */
		public int compare(ScanResult arg0, ScanResult arg1) {
			if (null == arg0 || null == arg1) {
				return 0;
			}
			return arg0.level - arg1.level;
		}
	}


	/**
	 * Tries the current connection first: its BSSID or the device MAC against bssid or mac, or its
	 * SSID against ssid. If none of these matches, it reads the scan results again through
	 * getCameraWifiList, which also refreshes the cache.
	 */
	public boolean isNearby(String ssid ,String bssid, String mac,Network network)
	{

		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		if (wifiInfo != null) {
			String realBssid = wifiInfo.getBSSID();
			String sysMac = wifiInfo.getMacAddress();
			if (isBssidLikeMatch(realBssid, bssid)
					|| isBssidLikeMatch(sysMac, bssid) 
					|| isBssidLikeMatch(realBssid, mac) 
					|| isBssidLikeMatch(sysMac, mac) 
					|| isBssidLikeMatch(ssid, wifiInfo.getSSID())) {
				return true;
			}
		}

		List<VWifiInfo> wifiInfos = getCameraWifiList();
		for (VWifiInfo info : wifiInfos) {
			if (isBssidLikeMatch(ssid, info.ssid)
					||isBssidLikeMatch(bssid, info.bssid) 
					|| isBssidLikeMatch(mac, info.bssid)) 
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Strips quotes from both strings and returns false if either is null, true if they are equal;
	 * otherwise both must split on ':' into the same number of parts, at least four, with at least
	 * four positions equal. Example: aa:bb:cc:dd:ee:01 and aa:bb:cc:dd:ee:02 share 5 of 6 parts
	 * and match, while aa:bb:cc:11:22:33 and aa:bb:cc:44:55:66 share 3 and do not. Parts are
	 * compared case-sensitively, and any exception gives false.
	 */
	public static boolean isBssidLikeMatch(String str1,String str2){

		boolean result = false;
		try {
			str1 = StringUtils.removeDoubleQue(str1);
			str2 = StringUtils.removeDoubleQue(str2);
			if (str1 == null || str2 == null) {
				return result;
			}

			if (str1.equals(str2)) {
				return true;
			}

			String[] bssids = str1.split(":");
			String[] prebssids = str2.split(":");

			if (null == bssids || null == prebssids || bssids.length != prebssids.length || bssids.length < 4) {
				return result;
			}

			int equalsCnt = 0;
			for (int i = 0; i < bssids.length; i++) {
				if (bssids[i].equals(prebssids[i])) {
					equalsCnt++;
				}
			}

			if (equalsCnt >= 4) {
				result = true;
			}
		} catch (Exception e) {
			VLog.e(TAG, "[isMatchBSSID]", e);
		}
		return result;
	}

	/**
	 * Posts PHONE_INTERNET_CONNECTED from inside a started VRunnable. It skips the post when
	 * AppLib is not initialised or the last post was under 3000 ms ago, and it records the
	 * timestamp before posting.
	 */
	public void checkInteretNetwork()
	{
		new VRunnable("checkInteretNetwork")
		{
			public void vrun() 
			{
				VLog.i(TAG, "[checkInteretNetwork] ");
				if (!AppLib.getInstance().isInit()) 
				{
					return;
				}
				if (System.currentTimeMillis() - lastCheckInternetOkTimeMs 
						< CHECK_INTERNET_MIN_INTERVAL_MS) {
					return;
				}
				lastCheckInternetOkTimeMs = System.currentTimeMillis();
				EventBus.getDefault().post(
						new PhoneEventBusMsg<Void>(PhoneEventBusMsg.PHONE_INTERNET_CONNECTED,null));
			}
		}.start();
	}
}
