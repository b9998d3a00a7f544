/*
 * Turns Wi-Fi Direct and Wi-Fi network broadcasts into calls on one IP2pBroadcastStateListenner,
 * whose owner registers this receiver with the filter from getIntentFilter. onReceive dispatches
 * on the intent action. The enabled state is passed straight through. A peers change triggers an
 * asynchronous requestPeers whose result goes to peersChanged. A P2P connection triggers
 * requestConnectionInfo whose result goes to connectionChanged. A Wi-Fi DISCONNECTED state reaches
 * onDisconnection. The manager and channel given to the constructor carry every follow-up request,
 * so they must belong to the listener's owner.
 */
package com.dalterex.app.core.libs.net.p2p;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import androidx.core.app.ActivityCompat;

import com.dalterex.libs.comnutils.utils.VLog;

/**
 * <p>
 *     P2P相关的广播接收器
 * </p>
 */
public class P2PBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "WiFiDirectBroadcastReceiver";
    private WifiP2pManager mWifiP2pManager;
    private WifiP2pManager.Channel mChannel;
    private NetworkInfo.DetailedState curWifiState;
    private IP2pBroadcastStateListenner p2pStateListenner;

    public P2PBroadcastReceiver(WifiP2pManager wifiP2pManager, WifiP2pManager.Channel channel,
                                 IP2pBroadcastStateListenner p2pBroadcastStateListenner){
        mWifiP2pManager = wifiP2pManager;
        mChannel = channel;
        p2pStateListenner = p2pBroadcastStateListenner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        VLog.d(TAG, action);
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // The -1 default means a broadcast without the extra counts as disabled, since only
            // WIFI_P2P_STATE_ENABLED yields true.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            p2pStateListenner.wifiP2pEnabled((state == WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // Call WifiP2pManager.requestPeers() to get a list of current peers
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The peer list is not in the intent and arrives later in this callback; without
                // location permission the broadcast is dropped and peersChanged is not called.
                mWifiP2pManager.requestPeers(mChannel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList wifiP2pDeviceList) {
                        p2pStateListenner.peersChanged(wifiP2pDeviceList.getDeviceList());
                    }
                });
            }

        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Respond to new connection or disconnections
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            // Only a connected state reaches the listener, always as connectionChanged(true, ...);
            // a P2P disconnection is only logged here, and onDisconnection comes from the Wi-Fi
            // network branch below instead.
            if(networkInfo.isConnected()){
                VLog.i(TAG, "p2p connected.");
                mWifiP2pManager.requestConnectionInfo(mChannel, info ->{
                    p2pStateListenner.connectionChanged(true, info);
                });
            } else {
                VLog.i(TAG, "p2p disconnected.");
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            // Respond to this device's wifi state changing
            WifiP2pDevice wifiP2pDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            VLog.i(TAG, wifiP2pDevice.toString());
            p2pStateListenner.thisDeviceChanged(wifiP2pDevice);
        } else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A broadcast without network info is ignored and leaves curWifiState unchanged.
            if (info == null) {
                return;
            }
            NetworkInfo.DetailedState detailedState = info.getDetailedState();
            curWifiState = detailedState;
            // Only DISCONNECTED is forwarded; every other detailed state just updates
            // curWifiState.
            if(detailedState == NetworkInfo.DetailedState.DISCONNECTED){
                VLog.i(TAG, "network disconnected."+info);
                p2pStateListenner.onDisconnection();
            }
        }
    }


    /**
     * The five actions here match the branches of onReceive; an action left out would never reach
     * the listener.
     */
    public static IntentFilter getIntentFilter(){
        IntentFilter intentFilter = new IntentFilter();

        //拥有此Actiont代表P2P可用,否则不可用。
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);

        // 获取当前WiFi P2P可以连接的点
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);

        // 响应WiFi P2P连接状态改变事件
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

        // 响应此wifi P2P设备状态改变事件
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        // 响应网络的连接状态改变事件
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        return intentFilter;
    }

}
