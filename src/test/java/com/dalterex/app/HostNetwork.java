package com.dalterex.app;

import android.net.Network;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The host's network: a connection opened on a Network (as the app does on the camera's Wi-Fi)
 * goes out through this machine's own network stack. Robolectric's Network.openConnection needs
 * Android's per-network DNS, which the JVM lacks.
 */
@Implements(Network.class)
public class HostNetwork extends ShadowNetwork {

    @Implementation
    protected URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
