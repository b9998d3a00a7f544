/*
 * Tracks the phone's Wi-Fi and cellular networks and decides which one the whole process is bound
 * to. `init` must run first: it fetches the system services, creates the `WifiHandler`, and on API
 * 21+ keeps one Wi-Fi request and one cellular request open, each with its own callback. The
 * callbacks write the `Network` handles and the Wi-Fi internet-probe result into the shared
 * `networkConfig` and post `PHONE_NETWORK_CHANGED` events. `switchToPriorityNetwork` reads that
 * config to bind the process to the camera Wi-Fi or to the internet route. It records the choice
 * in `curBindNetwork` and turns the `CameraService` heartbeat on or off. `destroy` unregisters
 * both callbacks.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import com.dalterex.app.core.fw.msg.PhoneEventBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.handler.WifiHandler;
import com.dalterex.app.core.modules.base.model.NetworkConfig;
import com.dalterex.app.core.modules.base.model.VWifiInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.transport.impl.http.HttpDevRequest;
import com.github.kevinsawicki.http.HttpRequest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机网络模块(只负责网络状态及连接信息)
 */
public class NetworkMgr extends AbsMgr {

    private static final String TAG = "NetworkMgr";

    /**
     * Used only by `init` to look up the connectivity and Wi-Fi system services.
     */
    public Context context;

    /**
     * Null until `init` runs, which is why `destroy` checks it before unregistering.
     */
    public ConnectivityManager netConnMgr;
    private WifiManager wifiMgr;

    public WifiHandler wifiHandler;
    /**
     * Shared state, written by the network callbacks and by a background probe task and read by
     * `switchToPriorityNetwork`. The same instance is posted in every event, so subscribers see
     * later changes to it.
     */
    private NetworkConfig networkConfig = new NetworkConfig();

    public PhoneService phoneService;

	/* ---------------- network type ------------------*/

    public final static int NETWORK_TYPE_UNKNOWN = -1;
    /**
     * These values are used both as callback tags and as `curBindNetwork` states. Callbacks are
     * only created with `CELLULAR` or `WIFI`, while `DEV_WIFI` and `INTERNET_WIFI` record which
     * kind of Wi-Fi binding was made.
     */
    public final static int NETWORK_TYPE_CELLULAR = 1;
    public final static int NETWORK_TYPE_WIFI = 2;
    public final static int NETWORK_TYPE_DEV_WIFI = 3;
    public final static int NETWORK_TYPE_INTERNET_WIFI = 4;

    // 当前绑定的网络
    private int curBindNetwork = NETWORK_TYPE_UNKNOWN;

    /**
     * Kept so that `destroy` can unregister them. They are null before `init` on API 21+ and after
     * `destroy`.
     */
    private MyNetworkCallback wifiCallback;
    private MyNetworkCallback cellularCallback;

    public NetworkMgr(PhoneService phoneService, Context context) {
        this.phoneService = phoneService;
        this.context = context;
    }

    @Override
    public void init() {
        netConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiHandler = new WifiHandler(this, wifiMgr, netConnMgr);
        // 监听网络
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder wifiRequestBuilder = new NetworkRequest.Builder();
            wifiRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest wifiRequest = wifiRequestBuilder.build();
            wifiCallback = new MyNetworkCallback(NETWORK_TYPE_WIFI);
            // `requestNetwork` keeps the request active, so `onAvailable` and `onLost` keep firing
            // as Wi-Fi comes and goes until it is unregistered.
            netConnMgr.requestNetwork(wifiRequest, wifiCallback);

            NetworkRequest.Builder cellularRequestBuilder = new NetworkRequest.Builder();
            cellularRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            cellularRequestBuilder.addCapability(12);
            NetworkRequest cellularRequest = cellularRequestBuilder.build();
            cellularCallback = new MyNetworkCallback(NETWORK_TYPE_CELLULAR);
            netConnMgr.requestNetwork(cellularRequest, cellularCallback);
        }
    }

    @Override
    public void destroy() {
        // Setting each callback to null after unregistering makes a second call to `destroy` do
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && netConnMgr != null) {
            if (wifiCallback != null) {
                netConnMgr.unregisterNetworkCallback(wifiCallback);
                wifiCallback = null;
            }
            if (cellularCallback != null) {
                netConnMgr.unregisterNetworkCallback(cellularCallback);
                cellularCallback = null;
            }
        }
    }

    /**
     * Quotes around the SSID are stripped. An empty string is returned when there is no connection
     * info or when the SSID contains "unknown", the placeholder the platform reports when the SSID
     * is not available.
     */
    public String getValidConnectedSsid() {
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            ssid = StringUtils.removeDoubleQue(ssid);
            if (!ssid.contains("unknown")) {
                return ssid;
            }
        }
        return "";
    }

    /**
     * Returns null when `WifiManager` gives no connection info. Otherwise it wraps whatever info
     * is reported, connected or not.
     */
    public VWifiInfo getCurrWifi() {
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        VWifiInfo vWifiInfo = null;
        if (wifiInfo != null) {
            vWifiInfo = new VWifiInfo(wifiInfo);
        }
        return vWifiInfo;
    }

    public NetworkConfig getConfig() {
        return networkConfig;
    }

    /**
     * True only after `switchToPriorityNetwork(true)` bound a Wi-Fi network whose probe found no
     * internet. Any Wi-Fi loss resets it.
     */
    public boolean isBindDevNetwork() {
        return curBindNetwork == NETWORK_TYPE_DEV_WIFI;
    }

    /**
     * 切换到正确的网络
     *
     * @param bindDevice true：绑定摄像头 false：绑定外网
     */
    public void switchToPriorityNetwork(boolean bindDevice) {
        // Below API 23 nothing is bound and `curBindNetwork` keeps its previous value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (bindDevice) {
                // No Wi-Fi has been reported, so the process binding is cleared and the state
                // becomes unknown.
                if (networkConfig.wifi == null) {
                    //断开连接，解除和摄像头的conetionManager绑定
                    netConnMgr.bindProcessToNetwork(null);
                    curBindNetwork = NETWORK_TYPE_UNKNOWN;
                    VLog.i(TAG, "bind network clear: " + curBindNetwork);
                } else {
                    // The network is applied twice: through `HttpDevRequest` for requests it
                    // builds, and as the process-wide default for all other sockets.
                    HttpDevRequest.setConnectionNetwork(networkConfig.wifi); //创建request时，前缀方式
                    netConnMgr.bindProcessToNetwork(networkConfig.wifi); //硬绑定方式
                    VLog.i(TAG, "bind network wifi type: " + networkConfig.wifi);

                    // Internet-capable Wi-Fi needs no heartbeat change. Only device-only Wi-Fi
                    // turns the camera heartbeat on.
                    if (networkConfig.isInternetWifi) {
                        //连接当前摄像头wifi，并且可访问公网
                        curBindNetwork = NETWORK_TYPE_INTERNET_WIFI;
                    } else {
                        curBindNetwork = NETWORK_TYPE_DEV_WIFI;
                        //连接摄像头wifi，不可访问公网，开启心跳
                        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                        cameraService.setHearbeatEnable(true);
                    }
                }

            } else {
                // The heartbeat is turned off before rebinding, whichever route is picked.
                CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                cameraService.setHearbeatEnable(false);
                // If the Wi-Fi reached the internet, the process stays on that Wi-Fi. Otherwise it
                // goes to cellular.
                if (networkConfig.isInternetWifi) {
                    //连接当前摄像头wifi，并且可访问公网,绑定到外网
                    netConnMgr.bindProcessToNetwork(networkConfig.wifi);
                    VLog.i(TAG, "bind network internet wifi type: " + networkConfig.wifi);
                    curBindNetwork = NETWORK_TYPE_INTERNET_WIFI;

                } else {
                    // `networkConfig.cellular` is null until the cellular callback has fired.
                    // Passing null clears the process binding.
                    netConnMgr.bindProcessToNetwork(networkConfig.cellular);
                    VLog.i(TAG, "bind network cellular type: " + networkConfig.cellular);
                    curBindNetwork = NETWORK_TYPE_CELLULAR;
                }
            }
        }
    }

    /**
     * Reflects the callback state, not a fresh query to `WifiManager`.
     */
    public boolean isWifiConnected() {
        return networkConfig.wifi != null;
    }

    /**
     * 检查外网连接
     */
    public boolean checkInternetLink() {
        // Probes through the default route, which follows any process binding made by
        // `switchToPriorityNetwork`.
        return checkCurNetworkLink();
    }

    /**
     * 检测连接有效性
     */
    public boolean retryNetworkLink(Network network) {
        // Opens each probe through the given network, so the process binding is bypassed. The two
        // hosts are tried in order with a 1 s connect and 3 s read timeout each, stopping at the
        // first HTTP 200. Any exception counts as a failure. Example: the first host times out
        // after 1 s, the second answers 200, so the result is true. The worst case is about 8 s.
        if (network == null) {
            return false;
        }
        ArrayList<String> urlHosts = new ArrayList<>();
        urlHosts.add("http://www.baidu.com");
        urlHosts.add("http://www.google.com");
        boolean validLink = false;

        for (String host : urlHosts) {
            try {
                URL ul = new URL(host);
                HttpURLConnection urlc = (HttpURLConnection) network.openConnection(ul);
                try {
                    urlc.setConnectTimeout(1000);
                    urlc.setReadTimeout(3000);
                    int code = urlc.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        validLink = true;
                        break;
                    }
                } finally {
                    // `disconnect` runs in `finally` so the connection is released even when
                    // `getResponseCode` throws.
                    urlc.disconnect();
                }
            } catch (Exception ignore) {
            }
        }
        return validLink;
    }

    /**
     * 检测默认连接有效性
     */
    public boolean checkCurNetworkLink() {
        // Same probe as `retryNetworkLink`, but the connection comes from the default
        // `HttpRequest` factory and so uses the process's current binding or default network.
        ArrayList<String> urlHosts = new ArrayList<>();
        urlHosts.add("http://www.baidu.com");
        urlHosts.add("http://www.google.com");
        boolean validLink = false;

        for (String host : urlHosts) {
            try {
                URL ul = new URL(host);
                HttpURLConnection urlc = HttpRequest.ConnectionFactory.DEFAULT.create(ul);
                try {
                    urlc.setConnectTimeout(1000);
                    urlc.setReadTimeout(3000);
                    int code = urlc.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        validLink = true;
                        break;
                    }
                } finally {
                    urlc.disconnect();
                }
            } catch (Exception ignore) {
            }
        }
        return validLink;
    }

    /**
     * The `type` given at construction decides which `networkConfig` field each event updates.
     */
    private class MyNetworkCallback extends ConnectivityManager.NetworkCallback {

        private int type;

        public MyNetworkCallback(int type) {
            this.type = type;
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // Records whether the callback is running on the main thread. It is used only in the
            // log line.
            boolean b = (Looper.myLooper() == Looper.getMainLooper());
            VLog.i(TAG, "[MyNetworkCallback.onAvailable]" +
                    " type: " + (this.type == NETWORK_TYPE_CELLULAR ? "cellular" : "wifi")
                    + ",network " + network + "  " + b);

            switch (type) {
                case NETWORK_TYPE_CELLULAR:
                    // Cellular needs no probe, so the event is posted at once.
                    networkConfig.cellular = network;
                    EventBus.getDefault().post(
                            new PhoneEventBusMsg<>(
                                    PhoneEventBusMsg.PHONE_NETWORK_CHANGED, networkConfig));
                    break;
                case NETWORK_TYPE_WIFI:
                    // The handle is stored immediately, but the Wi-Fi event is posted only from
                    // the background task, after the probe finishes (up to about 8 s).
                    networkConfig.wifi = network;
                    // Always true here, because the callbacks are registered only under the same
                    // API check in `init`.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        VRunnable gitLatestRunnable = new VRunnable("retry_wifi_network_link") {
                            @Override
                            public void vrun() {
                                // If `onLost` clears `wifi` while the probe runs, the re-check
                                // forces `isInternetWifi` to false.
                                networkConfig.isInternetWifi =
                                        retryNetworkLink(networkConfig.wifi) && networkConfig.wifi != null;
                                EventBus.getDefault().post(
                                        new PhoneEventBusMsg<>(
                                                PhoneEventBusMsg.PHONE_NETWORK_CHANGED, networkConfig));
                            }
                        };
                        gitLatestRunnable.start();
                    }
                    break;
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            VLog.i(TAG, "[MyNetworkCallback.onLost] type: "
                    + (this.type == NETWORK_TYPE_CELLULAR ? "cellular" : "wifi") + " " + network);

            switch (type) {
                case NETWORK_TYPE_CELLULAR:
                    networkConfig.cellular = null;
                    // The state is reset only when cellular was the bound route, so a Wi-Fi
                    // binding survives a cellular loss.
                    if (curBindNetwork == NETWORK_TYPE_CELLULAR) {
                        curBindNetwork = NETWORK_TYPE_UNKNOWN;
                    }
                    EventBus.getDefault().post(
                            new PhoneEventBusMsg<>(
                                    PhoneEventBusMsg.PHONE_NETWORK_CHANGED, networkConfig));
                    break;
                case NETWORK_TYPE_WIFI:
                    networkConfig.wifi = null;
                    networkConfig.isInternetWifi = false;
                    // Any Wi-Fi-based binding is reset, because the Wi-Fi handle it relied on is
                    // gone.
                    if (curBindNetwork == NETWORK_TYPE_WIFI || curBindNetwork == NETWORK_TYPE_DEV_WIFI
                            || curBindNetwork == NETWORK_TYPE_INTERNET_WIFI) {
                        curBindNetwork = NETWORK_TYPE_UNKNOWN;
                    }

                    //该机型不断开摄像头
                    if(!"Xiaomi 13".equalsIgnoreCase(DalterexSDK.getModule(PhoneService.class).getSystemVerInfo())){
                        // This is skipped when `PhoneService` reports a system version equal to
                        // one specific model string, ignoring case. Otherwise the connected camera
                        // is disconnected and the route is switched. Because `isInternetWifi` was
                        // just set to false, `switchToPriorityNetwork(false)` binds to cellular on
                        // API 23+.
                        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                        if (cameraService != null && cameraService.curConnectedDevice != null) {
                            cameraService.deviceDisconnect(cameraService.curConnectedDevice);
                            switchToPriorityNetwork(false);
                        }
                    }

                    // The event is posted after all state resets, so subscribers see the Wi-Fi as
                    // gone.
                    EventBus.getDefault().post(
                            new PhoneEventBusMsg<>(
                                    PhoneEventBusMsg.PHONE_NETWORK_CHANGED, networkConfig));
                    break;
            }
        }
    }
}
