/*
 * Stand-in for the JieLi camera SDK (com.jieli.lib.dv.control), which no registry serves: only the
 * members the app uses, with plain behaviour. It does not speak the device protocol.
 */
package com.jieli.lib.dv.control.receiver.listener;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;

/**
 * Receives the notifications a DeviceClient gets from the device.
 */
public interface OnNotifyListener {
    void onNotify(NotifyInfo data);
}
