package com.dalterex.libs.transport;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.impl.http.HttpTransport;
import com.dalterex.libs.transport.impl.tcp.TcpTransport;
import com.dalterex.libs.transport.impl.udp.UdpTransport;

/**
 * Builds a new, not yet initialised transport of a type: 1 HTTP, 2 UDP, 3 TCP.
 */
public class TransportFactory {
    private static final String TAG = "TransportFactory";

    /**
     * Returns null for an unknown type.
     */
    public static ITransport getTransportLayer(int type) {
        switch (type) {
            case 1:
                return new HttpTransport();
            case 2:
                return new UdpTransport();
            case 3:
                return new TcpTransport();
            default:
                VLog.e(TAG, "unknown transport type:" + type);
                return null;
        }
    }
}
