package com.dalterex.app.core.fw.msg;

/**
 * T is the payload type. Both constructors pass it straight to EventBusMsg.
 */
public class CameraEBusMsg<T> extends EventBusMsg<T> {
    public static final int DEVICE_POWEROFF_MSG = 0x40001; // device power off
    public static final int DEVICE_LOGON_FAILED = 0x40004; // device logon device failed
    public static final int DEVICE_WIFI_ACCOUNT_CHANGE = 0x40201;//device wifi name changed
    public static final int DEVICE_WIFI_DISCONNECTED = 0x40202;//device wifi ap closed
    public static final int DEVICE_SESSION_TIMEOUT = 0x40006;//device session timeout

    public static final int DEVICE_CONNECTED = 0x40501;//device logon device done and debvicehandler init success
    public static final int DEVICE_DISCONNECTED = 0x40502;// clear device handler success
    public static final int DEVICE_OTHER_USER_LOGIN = 0x40801; // another user logged on the device
    public static final int DEVICE_SDCARD_FORMAT_SUCCESS = 0x40401;//SD card format done

    public static final int DEVICE_RECORD_STATUS_CHANGE = 0x40901;// device record status changed
    public static final int DEVICE_SENSOR_RECORD_STATUS_CHANGE = 0x40902;// device sensor record status changed

    public static final int DEVICE_LIST_DATA_CHANGE = 0x40A01;//device select changed


    public static final int DEVICE_GPS_CHANGED = 0x40E01;//GPS data change
    public static final int DEVICE_LOGO_CHANGED = 0x40E02;//LOGO change
    public static final int DEVICE_WORKMODE_CHANGED = 0x40D11;//device workmode change

    public static final int DEVICE_BATTARY_EXHAUSTED = 0x40904;//device batt exhausted
    public static final int DEVICE_BATTARY_STATUS_CHANGED = 0x40905;//device charge status changed
    /**
     * The leading zero changes nothing: 0x040906 equals 0x40906, which sits next to the other
     * battery ids.
     */
    public static final int DEVICE_BATTARY_VALUE_CHANGED = 0x040906; //device batt value changed

    //nextvison
    public static final int NVT_SD_CARD_FULL = 0x90003;//sd card full
    public static final int NVT_SD_CARD_ERR = 0x90004; //sd card error
    public static final int NVT_SD_CARD_SLOW = 0x90005; //sd card slow
    public static final int NVT_MIC_STATUS_CHANGED = 0x90006;
    public static final int DEV_CAM_NUM_STATUS_CHANGED = 0x90009;//camera cam1Online、cam2Online、recCam1Status status changed
    public static final int SD_CARD_STATUS_CHANGED = 0x90008;//sd card status changed
    public static final int DEVICE_GPS_PLUGIN_STATUS_CHANGED = 0x90007;  //gps plugin/plugout

    //for app
    public static final int DEVICE_CONNECTED_FIRST = 0x405011; // device init connected
    /**
     * This has its own value, distinct from DEVICE_CONNECTED_FIRST, so receivers can tell the two
     * apart. A switch can list both as separate cases.
     */
    public static final int DEVICE_CONNECTED_DONE = 0x405012; // device init connected

    public CameraEBusMsg(int msgType, T message) {
        super(msgType, message);
    }

    public CameraEBusMsg(int msgType, String from, T message) {
        super(msgType, from, message);
    }
}
