/*
 * Integer message-type codes for phone-side events and a generic message that carries one of these
 * codes with a typed payload. Each constructor hands its arguments unchanged to EventBusMsg and
 * adds no state. The three PHONE_NETWORK_* codes and the three connection-kind codes each have
 * their own value, so receivers can tell every event apart.
 */
package com.dalterex.app.core.fw.msg;

public class PhoneEventBusMsg<T> extends EventBusMsg<T> {
    public static final int PHONE_PATTERY_CHANGE = 0x20001; // phone pattery change
    public static final int PHONE_SCRREN_LOCK_CHANGE = 0x20002;
    public static final int PHONE_APP_RUN_SCENE_CHANGE = 0x20003;//fire forground and background
    public static final int GPS_SIGNAL_CHANGE = 0x30001;
    public static final int LANGUAGE_CHANGE = 0x10001;

    public static final int PHONE_NETWORK_CHANGED = 0x20300;//net change
    public static final int PHONE_NETWORK_CONNECTED = 0x20301;//net change
    public static final int PHONE_NETWORK_DISCONNECT = 0x20302;//net change

    public static final int PHONE_WIFI_CONNECTED = 0x20401;//net change
    public static final int PHONE_MOBILE_CONNECTED = 0x20402;//net change
    public static final int PHONE_INTERNET_CONNECTED = 0x20403;//net change

    public PhoneEventBusMsg(int msgType, T message) {
        super(msgType, message);
    }

    /**
     * This form also passes a sender string, from, to the superclass along with the code and
     * payload.
     */
    public PhoneEventBusMsg(int msgType, String from, T message) {
        super(msgType, from, message);
    }
}
