/*
 * Drives a Wi-Fi Direct connection to one peer chosen by MAC address and reports progress through
 * P2PConnStateListener. init must run first: it obtains the system managers, opens a channel and
 * registers a P2PBroadcastReceiver whose events land in directActionListener. connect first asks
 * for existing connection info and reports success if a group owner address is present. Otherwise
 * it starts peer discovery, and peersChanged picks the peer matching p2pMac and hands it to
 * tryP2PWifiConnect. After connect is accepted, connection info is polled and connectionChanged
 * decides success or a delayed retry. p2pMac, listener and the retry counters are shared by all
 * these callbacks, so only one attempt is tracked at a time.
 */
package com.dalterex.app.core.libs.net.p2p;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VThreadUtil;

import java.util.Collection;
import java.util.Iterator;

/**
 * <p>
 *     P2P连接管理器
 *     负责连接P2P设备,并向上层反馈连接情况。包括需要连接指定p2p热点的情况。
 * </p>
 */
public class P2PManager {


    /**
     * Callbacks for one connect call; onStartConn comes before any success or failure of that
     * attempt, and every onSuccessed and onFailed call in this class passes null as ssid.
     */
    public interface P2PConnStateListener {
        public void onSuccessed(String p2pMac, String ssid);

        public void onFailed(String p2pMac, String ssid, int code, String info);

        public void onStartConn(); //开始连接p2p

        public void networkConnected(String p2pMac);//p2p联网连接成功。并非API请求通了。与onSuccessed回调同一时间。
    }


    private static final String TAG = "P2PManager2";
    /**
     * Codes passed to onFailed: UNINIT when connect runs before init has registered the receiver,
     * CONNECT for every later failure.
     */
    public static final int P2P_ERR_UNINIT = 1;
    public static final int P2P_ERR_CONNECT = 2;

    /**
     * Retry limits; both counters start at 0 in cleanState, so each step gets one first try plus
     * up to two retries.
     */
    public static final int TRY_REQUEST_CONNINFO_COUNT = 2;
    public static final int TRY_CONNECT_COUNT = 2;

    private P2PConnStateListener listener;
    private long connectStartTime = 0;
    private String p2pMac;  //当前连接的p2pmac(全局唯一)
    public Context mContext;
    private Handler handler;
    public boolean isConnecting = false; // 连接中
    public boolean isConnected = false;//是否已经连接上
    public int tryRequestConnInfoCount = 0; //尝试获取当前连接信息次数
    public int tryConnectCount = 0; //尝试连接次数
    /**
     * Set once the target MAC shows up in a peer list, so later peer broadcasts cannot start a
     * second connect for the same attempt; reset by cleanState.
     */
    private boolean isScanFoundP2pDevice = false; // 是否已经Android系统的P2P发现了指定p2p设备

    /**
     * Stops init from registering a second receiver and makes connect fail before init; cleared by
     * onDestroy.
     */
    private boolean isRegisterReceiver;  //p2p广播是否注册了。

    private static P2PManager instance = null;

    /**
     * <p>功能描述：需要初始化。程序退出，逻辑操作执行完毕后调用{@link #onDestroy()}</p>
     *
     * 参数 1.context:上下文对象。注意:如果本manager与某个activity相关，则此处设置为ApplicationContext,而非Activity
     * 返回值 void
     */
    public void init(Context context){
        // The context is replaced even when already registered, while the existing receiver,
        // channel and handler stay bound to the context used first.
        mContext = context;
        if(isRegisterReceiver){
            return;
        }
        wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifiP2pManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
        // If the framework drops the channel, onDestroy unregisters the receiver, and connect then
        // fails with P2P_ERR_UNINIT until init runs again.
        mChannel = mWifiP2pManager.initialize(mContext, mContext.getMainLooper(), new WifiP2pManager.ChannelListener() {
            @Override
            public void onChannelDisconnected() {
                onDestroy();
            }
        });
        // Main-looper handler for all delayed retries; the channel was also created on the main
        // looper, so retries and framework callbacks run on the same thread.
        handler = new Handler(Looper.getMainLooper());

        //注册监听
        broadcastReceiver = new P2PBroadcastReceiver(mWifiP2pManager,mChannel,directActionListener);
        mContext.registerReceiver(broadcastReceiver, P2PBroadcastReceiver.getIntentFilter());
        isRegisterReceiver = true;
    }

    /**
     * Resets per-attempt state and marks an attempt as in progress; onDestroy also calls it and
     * then clears isConnecting itself.
     */
    private void cleanState(){
        tryRequestConnInfoCount = 0;
        tryConnectCount = 0;
        isScanFoundP2pDevice = false;
        isConnecting = true;
    }

    /**
     * The lock covers only this setup; the asynchronous callbacks run later outside it and read
     * the fields set here.
     */
    public synchronized void connect(String p2pMac,
                                     P2PConnStateListener listener){
        if(!isRegisterReceiver){
            listener.onFailed(p2pMac,null,P2P_ERR_UNINIT,"p2p manager uninited.");
            return;
        }

        // An earlier success returns at once with onSuccessed on the new listener, and p2pMac is
        // not updated, even when a different MAC is passed.
        if(isConnected){
            VLog.v(TAG,"p2p has been already connected.");
            listener.onSuccessed(p2pMac,null);
            return;
        }

        this.p2pMac = p2pMac;
        this.listener = listener;
        this.cleanState();

        listener.onStartConn();
        connectStartTime=System.currentTimeMillis();
        // Checks for an existing group first so discovery can be skipped; for example, info with a
        // group owner address goes straight to networkConnected and then onSuccessed.
        mWifiP2pManager.requestConnectionInfo(mChannel, info ->{
            if(isp2pNetworkConnected(info)){ // p2p处于连接状态
                listener.networkConnected(this.p2pMac);
                isApiConnected(info);
            } else {
                // Without location permission the attempt fails at once instead of discovering
                // peers.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    mWifiP2pManager.discoverPeers(mChannel, discoverPeerListener);
                } else {
                    connectFailed();
                }
            }
        } );
    }

    /**
     * Counts as connected when the group owner address is non-null with a non-empty host string;
     * which peer owns the group is not checked against p2pMac.
     */
    private boolean isp2pNetworkConnected(WifiP2pInfo info){
        return (info.groupOwnerAddress != null && !StringUtils.isEmpty(info.groupOwnerAddress.getHostAddress()));
    }

    /**
     * <p>功能描述：是否API连接上了</p>
     *
     * 参数 1.info WifiP2pInfo
     * 返回值 boolean
     */
    private boolean isApiConnected(WifiP2pInfo info){
        // Reports success without reading info, so the result is always true.
        connectSuccessed();
        return true;
    }



    /**
     * <p>功能描述：请求当前p2p连接信息，并交由监听器处理</p>
     *
     * 返回值 void
     */
    final void requestConnectionInfo(){
        // Polled info is fed into connectionChanged with connected forced to true, so broadcast
        // and polled info share the same success and retry logic.
        mWifiP2pManager.requestConnectionInfo(mChannel, (info) -> {
            directActionListener.connectionChanged(true, info);
        });
    };

    //指定了p2pmac连接逻辑
    private void p2pWifiConnnInner(WifiP2pDevice wifiP2pDevice){
        VLog.d(TAG, "discoverPeers onSuccess,now to connect...");
        VLog.d(TAG, "p2pMac："+wifiP2pDevice.deviceAddress);
        if(TextUtils.isEmpty(wifiP2pDevice.deviceAddress)){
            connectFailed();
            return;
        }

        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = wifiP2pDevice.deviceAddress;
        // Push-button WPS setup aimed at the matched peer's address.
        config.wps.setup = WpsInfo.PBC;
        tryP2PWifiConnect(config);
    }


    /**
     * <p>功能描述：连接p2p热点</p>
     *
     * 参数 1.config WifiP2pConfig
     * 返回值 void
     */
    final void tryP2PWifiConnect(WifiP2pConfig config){
        // Each attempt waits 2 s before calling connect; if location permission is missing at that
        // moment, nothing is called and neither success nor failure is reported.
        handler.postDelayed(()->{
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mWifiP2pManager.connect(mChannel, config, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        VLog.d(TAG, "connect onSuccess");
                        // Success here only means the request was accepted, so the real connection
                        // is confirmed by polling connection info.
                        requestConnectionInfo();
                    }

                    @Override
                    public void onFailure(int reason) {
                        VLog.d(TAG, "connect failed: "+reason);
                        //先开启连接,连接不成功再尝试重连
                        // Each failure waits 5 s via the handler, then the 2 s posted
                        // delay, so retries are about 7 s apart. One first attempt plus
                        // TRY_CONNECT_COUNT (2) retries makes at most 3 connect calls.
                        handler.postDelayed(()->{
                            if(tryConnectCount<TRY_CONNECT_COUNT){
                                tryConnectCount++;
                                tryP2PWifiConnect(config);
                            } else {
                                connectFailed();
                            }
                        },5000);
                    }
                });
            }
        },2000);
    }


    // 发现p2p节点的结果回调
    private WifiP2pManager.ActionListener discoverPeerListener = new WifiP2pManager.ActionListener() {
        // Peers found by discovery arrive through the peers-changed broadcast, not here; a failure
        // to start discovery is only logged and the attempt keeps waiting.
        @Override
        public void onSuccess() {
            VLog.d(TAG,"discover peers success!");
        }

        @Override
        public void onFailure(int reason) {
            VLog.d(TAG,"discoverPeers onFailure:"+reason);
        }
    };

    /**
     * Receives every event from P2PBroadcastReceiver plus the info polled by
     * requestConnectionInfo.
     */
    private IP2pBroadcastStateListenner directActionListener = new IP2pBroadcastStateListenner() {
        @Override
        public void wifiP2pEnabled(boolean enabled) {
            VLog.d(TAG,"wifiP2pEnabled:"+enabled);
        }

        @Override
        public void connectionChanged(boolean connected, WifiP2pInfo info) {
            // Events before any connect call has set a listener, or with connected false, are
            // ignored.
            if(!connected || listener == null){
                return;
            }
            VLog.d(TAG,"onConnectionInfoAvailable:"+info);
            if(isp2pNetworkConnected(info)){ // p2p处于连接状态
                listener.networkConnected(p2pMac);
                isApiConnected(info);
            } else {
                // No group owner yet: each retry waits 3 s. A first request plus two retries, then
                // a third 3 s wait, means connectFailed comes about 9 s after the first empty
                // result. Broadcast-triggered calls share the same counter.
                handler.postDelayed(()->{
                    if(tryRequestConnInfoCount<TRY_REQUEST_CONNINFO_COUNT){
                        tryRequestConnInfoCount++;
                        requestConnectionInfo();
                    } else {
                        connectFailed();
                    }
                } , 3000);
            }
        }

        @Override
        public void onDisconnection() {
            // Only clears the flags; the caller's listener is not told about the disconnection.
            connectDisconnected();
        }

        @Override
        public void thisDeviceChanged(WifiP2pDevice wifiP2pDevice) {
            VLog.d(TAG,"onSelfDeviceAvailable "+ "wifiP2pDevice:" + wifiP2pDevice);
            // FAILED, UNAVAILABLE and AVAILABLE are treated as a disconnection, while CONNECTED
            // and INVITED leave the flags unchanged.
            if(wifiP2pDevice.status == WifiP2pDevice.FAILED||
                    wifiP2pDevice.status == WifiP2pDevice.UNAVAILABLE||
                    wifiP2pDevice.status == WifiP2pDevice.AVAILABLE){
                onDisconnection();
            }
        }

        @Override
        public void peersChanged(Collection<WifiP2pDevice> devices) {
            VLog.d(TAG,"wifiP2pDeviceList:" + devices);
            // Once the target has been found, later peer broadcasts are ignored for this attempt.
            if(isScanFoundP2pDevice){
                VLog.d(TAG,"isScanFoundP2pDevice："+isScanFoundP2pDevice);
                return;
            }

            // A non-empty list without the target does nothing, and the attempt waits for the next
            // peers broadcast.
            if(devices!=null&&!devices.isEmpty()){
                Iterator<WifiP2pDevice> iterator = devices.iterator();
                WifiP2pDevice device;
                while (iterator.hasNext()){
                    device = iterator.next();
                    if(!StringUtils.isEmpty(device.deviceAddress)){
                        // The MAC comparison ignores case, and only the first matching device is
                        // connected.
                        if(!StringUtils.isEmpty(p2pMac)&&device.deviceAddress.equalsIgnoreCase(p2pMac)){
                            isScanFoundP2pDevice = true;
                            VLog.v(TAG,"discovered target deivce:"+device.deviceAddress);
                            p2pWifiConnnInner(device);
                            break;
                        }
                    }
                }
            } else {
                // An empty peer list restarts discovery on a new thread after 3 s. This repeats
                // on every empty peer broadcast, with no limit.
                //重新发现节点
                new VRunnable("discoverPeers") {
                    @Override
                    public void vrun() {
                        // Runs on its own thread so the 3 s sleep does not block the main looper;
                        // discovery restarts only with location permission.
                        VThreadUtil.sleep(3*1000);
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            mWifiP2pManager.discoverPeers(mChannel, discoverPeerListener);
                        }
                    }
                }.start();

            }
        }
    };


    /**
     * <p>功能描述：连接失败。回调通知上层</p>
     *
     * 返回值 void
     */
    private void connectFailed(){
        // Clears both flags and reports P2P_ERR_CONNECT to the listener from the last connect call
        // that got past its early returns.
        VLog.v(TAG,"connectFailed");
        isConnecting = false;
        isConnected = false;
        listener.onFailed(p2pMac,null,P2P_ERR_CONNECT,"connected failed.");

    }

    private void connectSuccessed(){
        VLog.v(TAG,"connectSuccessed");
        isConnected = true;
        isConnecting = false;

        // Later connect calls return early on isConnected until a disconnection event or onDestroy
        // clears it.
        listener.onSuccessed(p2pMac, null);
    }

    private void connectDisconnected(){
        VLog.v(TAG,"connectDisconnected");
        isConnected = false;
        isConnecting = false;
    }


    public void onDestroy(){
        VLog.v(TAG, "onDestroy");
        // cleanState sets isConnecting to true, so it is cleared again on the next line.
        this.cleanState();
        isConnecting = false;
        isConnected = false;
        try{
            // The flag is cleared before unregistering, so a repeated call skips this block; any
            // exception from unregisterReceiver is only logged.
            if(mContext!=null&&broadcastReceiver!=null&&isRegisterReceiver){
                isRegisterReceiver = false;
                mContext.unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        } catch (Exception e){
            VLog.e(TAG,e);
        }

    }

    /** * WIFI P2P 连接   */
    private P2PBroadcastReceiver broadcastReceiver;
    private WifiP2pManager mWifiP2pManager;
    private WifiP2pManager.Channel mChannel;
    private WifiManager wifiMgr;
}
