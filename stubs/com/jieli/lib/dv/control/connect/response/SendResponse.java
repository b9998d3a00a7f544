/*
 * Stand-in for the JieLi camera SDK (com.jieli.lib.dv.control), which no registry serves: only the
 * members the app uses, with plain behaviour. It does not speak the device protocol.
 */
package com.jieli.lib.dv.control.connect.response;

/**
 * Result callback for a command handed to DeviceClient.
 */
public interface SendResponse {
    void onResponse(Integer type);
}
