/*
 * Turns Wi-Fi and connectivity broadcasts into app events. On a Wi-Fi network-state change it
 * records the detailed state and asks the WifiHandler to re-check internet reachability. It then
 * posts a connected event carrying the SSID, or a disconnect event. On a general connectivity
 * change it logs the mobile and Wi-Fi network info, and posts a mobile-connected event when mobile
 * is up and Wi-Fi is not. Scan-result broadcasts are only logged.
 */
package com.dalterex.app.core.modules.base.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalterex.app.core.fw.msg.PhoneEventBusMsg;
import com.dalterex.app.core.modules.base.handler.WifiHandler;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import org.greenrobot.eventbus.EventBus;

public class WifiReceiver extends BroadcastReceiver {

	private static final String TAG = "WifiReceiver";
	private ConnectivityManager netConnMgr;
    private WifiManager wifiMgr;
    private WifiHandler wifiHandler;
    /**
     * Last detailed state taken from a NETWORK_STATE_CHANGED broadcast; it is kept even for states
     * that trigger no event, such as CONNECTING.
     */
    private NetworkInfo.DetailedState curWifiState;
    public WifiReceiver(ConnectivityManager netConnMgr, WifiManager wifiMgr,WifiHandler wifiHandler) {
		this.netConnMgr = netConnMgr;
		this.wifiMgr = wifiMgr;
		this.wifiHandler = wifiHandler;
		
		 IntentFilter intentFilter = new IntentFilter();  
		 intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);  
		 intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);  
		 intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);   
	}
    
	@Override
	public void onReceive(Context context, Intent intent) {
		VLog.d(TAG, "BroadcastReceiver intent.getAction():"
				+ intent.getAction());
		if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
			VLog.v(TAG, "BroadcastReceiver wifiStateRecv action:SCAN_RESULTS_AVAILABLE_ACTION");
		}else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) { // 网络连接发生改变
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A broadcast without the network-info extra is ignored and leaves curWifiState
            // unchanged.
            if (info == null) {
            	return;
            }
            NetworkInfo.DetailedState state = info.getDetailedState(); // 获取state
            curWifiState = state;
            VLog.i(TAG, "BroadcastReceiver wifiStateRecv action:NETWORK_STATE_CHANGED_ACTION: " + state
            		+" isConnected():"+info.isConnected() +" name:"+ info.getExtraInfo());
            switch (state) {
	            case CONNECTED:{
	            	// Reachability is re-checked before the SSID event is posted, on every
	            	// CONNECTED broadcast.
	            	wifiHandler.checkInteretNetwork();
	            	WifiInfo wi = wifiMgr.getConnectionInfo(); //getSSID
	            	if (wi!=null) {
	            		// getSSID can return the name wrapped in double quotes; the helper's
	            		// result must be non-empty and must not contain "unknown", which filters
	            		// the "<unknown ssid>" placeholder Android reports when the name is
	            		// unavailable.
	            		String ssid = StringUtils.removeDoubleQue(wi.getSSID());
	            		if (!StringUtils.isEmpty(ssid)) {
	            			if (!ssid.contains("unknown")){
	                    		EventBus.getDefault().post(new PhoneEventBusMsg<String>(PhoneEventBusMsg.PHONE_WIFI_CONNECTED,ssid));
	                    	}
						}
					}
	            }
	            	break;
	            case DISCONNECTED:
	            	// A disconnect also triggers a reachability check; the event payload is always
	            	// false.
	            	wifiHandler.checkInteretNetwork();
	            	EventBus.getDefault().post(new PhoneEventBusMsg<Boolean>(PhoneEventBusMsg.PHONE_NETWORK_DISCONNECT,false));
	            	break;
				default:
					break;
            }
        }else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        	// getNetworkInfo returns null for a network type the device does not support, so both
        	// results are null-checked below.
        	NetworkInfo mobileInfo = netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        	// The builder only collects text for the log line; nothing else reads it.
        	StringBuilder sb = new StringBuilder();
        	sb.append("\n");
        	String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
        	sb.append("REASON:"+reason);
        	String extraInfo = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
    		sb.append(" INFO:"+extraInfo);
    		sb.append("\n");
    		if (mobileInfo != null) {
    			sb.append("gprs-Network: isConnected:"+mobileInfo.isConnected()
    					+" isAvailable:"+mobileInfo.isAvailable()+" getExtraInfo:"+mobileInfo.getExtraInfo()
    					+" getDetailedState:"+mobileInfo.getDetailedState());
    			sb.append("\n");
    		}
    		if (wifiInfo != null) {
    			sb.append("wifi-Network: isConnected:"+wifiInfo.isConnected()
    					+" isAvailable:"+wifiInfo.isAvailable()+" getExtraInfo:"+wifiInfo.getExtraInfo()
    					+" getDetailedState:"+wifiInfo.getDetailedState());
    			sb.append("\n");
    		}
    		VLog.v(TAG, "BroadcastReceiver wifiStateRecv action:CONNECTIVITY_ACTION "+sb);
    		// Both infos must be present, with mobile connected and Wi-Fi not. For example, mobile
    		// connected plus Wi-Fi DISCONNECTED posts the event, while both connected posts
    		// nothing.
    		if ((wifiInfo != null) && (mobileInfo != null) && mobileInfo.isConnected() && !wifiInfo.isConnected()) {
    			EventBus.getDefault().post(new PhoneEventBusMsg<Boolean>(PhoneEventBusMsg.PHONE_MOBILE_CONNECTED,false));
			}
        }
	}
}
