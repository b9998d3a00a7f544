package com.dalterex.libs.transport.impl.http;

import android.net.Network;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * An HttpRequest to a device. Once setConnectionNetwork was given a network, the connections of
 * later device requests are opened through it (so they reach a camera Wi-Fi without internet even
 * when another network is the default); other HttpRequests are not affected.
 */
public class HttpDevRequest extends HttpRequest {

    private static volatile Network connectionNetwork;

    private final URL requestUrl;
    private final String requestMethod;
    private HttpURLConnection devConnection;

    public HttpDevRequest(CharSequence url, String method) throws HttpRequestException {
        super(url, method);
        try {
            this.requestUrl = new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new HttpRequestException(e);
        }
        this.requestMethod = method;
    }

    /**
     * Network for the connections of later device requests; null goes back to the default route.
     */
    public static void setConnectionNetwork(Network network) {
        connectionNetwork = network;
    }

    public static HttpDevRequest get(CharSequence url) throws HttpRequestException {
        return new HttpDevRequest(url, METHOD_GET);
    }

    public static HttpDevRequest post(CharSequence url) throws HttpRequestException {
        return new HttpDevRequest(url, METHOD_POST);
    }

    @Override
    public HttpURLConnection getConnection() {
        if (devConnection == null) {
            Network network = connectionNetwork;
            if (network == null) {
                devConnection = super.getConnection();
            } else {
                try {
                    HttpURLConnection conn = (HttpURLConnection) network.openConnection(requestUrl);
                    conn.setRequestMethod(requestMethod);
                    devConnection = conn;
                } catch (IOException e) {
                    throw new HttpRequestException(e);
                }
            }
        }
        return devConnection;
    }
}
