package com.dalterex.libs.transport.impl.http;

import android.net.Uri;
import android.text.TextUtils;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.ITransport;
import com.dalterex.libs.transport.constant.NetworkContast;
import com.dalterex.libs.transport.exception.TransportException;
import com.dalterex.libs.transport.exception.TransportUnInitiallizedException;
import com.dalterex.libs.transport.listener.DownloadProgressListener;
import com.dalterex.libs.transport.model.ConnInfo;
import com.dalterex.libs.transport.model.HttpConnInfo;
import com.dalterex.libs.transport.model.HttpSendMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;
import com.dalterex.libs.transport.model.Terminal;
import com.dalterex.libs.transport.phraser.IRawRspPhraser;
import com.dalterex.libs.transport.phraser.third.HuiYingRawRspHandler;
import com.dalterex.libs.transport.phraser.third.allwin.AllWinRawRspHandler;
import com.dalterex.libs.transport.phraser.third.hisilicon.HisiRawRspHandler;
import com.dalterex.libs.transport.phraser.third.mstar.MSTARRawResHandler;
import com.dalterex.libs.transport.phraser.third.nello.NelloRawRspHandler;
import com.dalterex.libs.transport.phraser.third.nvt.XMLRawRspHandler;
import com.dalterex.libs.transport.utils.HttpDownloader;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Sends device commands over HTTP and downloads device files.
 *
 * A command goes to protol://ipAddr:port + httpUrlPre + sendCmdStr (+ payloadStr for GET); a POST
 * sends payloadStr as its body. The reply is parsed by the phraser of the device's api type. A
 * reply that does not come in time gives faultNo 4120; a request that fails otherwise throws.
 */
public class HttpTransport implements ITransport {
    private static final String TAG = "HttpTransport";

    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;

    /**
     * Characters left as they are when a query value is encoded: those legal in a query that do
     * not split it.
     */
    private static final String ALLOWED_QUERY_VALUE_CHARS = "/:@,;$=?";

    /**
     * When true the value of every name=value pair of the query is percent-encoded.
     */
    public boolean isEncodeUrlParam = true;

    private ConnInfo connInfo;

    @Override
    public void init(ConnInfo connInfo) throws TransportUnInitiallizedException {
        if (connInfo == null || TextUtils.isEmpty(connInfo.ipAddr)) {
            throw new TransportUnInitiallizedException("http conn info is invalid.");
        }
        this.connInfo = connInfo;
    }

    @Override
    public ConnInfo getConInfo() {
        return connInfo;
    }

    @Override
    public RspMsg sendSynCmd(SendMsg msg) throws Exception {
        ConnInfo info = connInfo;
        if (info == null) {
            throw new TransportUnInitiallizedException("http transport is not initialized.");
        }
        int httpMethod = NetworkContast.HTTP_METHOD_GET;
        String payload = null;
        if (msg instanceof HttpSendMsg) {
            httpMethod = ((HttpSendMsg) msg).httpMethod;
            payload = ((HttpSendMsg) msg).payloadStr;
        }
        boolean isPost = httpMethod == NetworkContast.HTTP_METHOD_POST;

        StringBuilder sb = new StringBuilder(getBaseUrl(info));
        if (info instanceof HttpConnInfo && ((HttpConnInfo) info).httpUrlPre != null) {
            sb.append(((HttpConnInfo) info).httpUrlPre);
        }
        if (msg.sendCmdStr != null) {
            sb.append(msg.sendCmdStr);
        }
        if (!isPost && payload != null) {
            sb.append(payload);
        }
        String url = sb.toString();
        if (isEncodeUrlParam) {
            url = encodeQueryValues(url);
        }
        VLog.v(TAG, (isPost ? "POST " : "GET ") + url);

        int code;
        String body = null;
        HttpDevRequest request = null;
        try {
            request = isPost ? HttpDevRequest.post(url) : HttpDevRequest.get(url);
            request.connectTimeout(CONNECT_TIMEOUT);
            request.readTimeout(READ_TIMEOUT);
            if (isPost) {
                request.send(payload == null ? "" : payload);
            }
            code = request.code();
            body = request.body();
        } catch (HttpRequest.HttpRequestException e) {
            IOException cause = e.getCause();
            if (cause instanceof SocketTimeoutException) {
                VLog.e(TAG, "time out: " + url);
                code = -1;
            } else if (cause != null) {
                throw cause;
            } else {
                throw e;
            }
        } finally {
            if (request != null) {
                try {
                    request.disconnect();
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        }

        int devApiType = msg.device != null ? msg.device.devApiType : Terminal.DEV_API_TYPE_XX;
        IRawRspPhraser phraser = getPhraser(devApiType);
        RspMsg rsp;
        if (phraser != null) {
            rsp = phraser.phrase(body, code);
        } else {
            rsp = new RspMsg();
            rsp.dataStr = body;
            if (code != 200) {
                rsp.faultNo = 4114;
            }
        }
        if (code == -1) {
            // not every phraser maps the missing reply itself
            rsp.faultNo = 4120;
        } else {
            rsp.isExeced = true;
        }
        rsp.device = msg.device;
        return rsp;
    }

    /**
     * remotePath is a path on the device ("/SD/x.MP4" or "SD/x.MP4"), or a whole http(s) url.
     * Errors go to the listener and are thrown; without a listener a short download throws too.
     */
    @Override
    public void download(String remotePath, File dest, DownloadProgressListener listener,
                         boolean isStatistics) throws Exception {
        ConnInfo info = connInfo;
        if (info == null) {
            throw new TransportUnInitiallizedException("http transport is not initialized.");
        }
        String url;
        String lowerPath = remotePath == null ? "" : remotePath.toLowerCase();
        if (lowerPath.startsWith("http://") || lowerPath.startsWith("https://")) {
            url = remotePath;
        } else if (remotePath != null && remotePath.startsWith("/")) {
            url = getBaseUrl(info) + remotePath;
        } else {
            url = getBaseUrl(info) + "/" + (remotePath == null ? "" : remotePath);
        }
        VLog.v(TAG, "download " + url + " to " + dest);
        int code;
        try {
            code = new HttpDownloader().downloadFile(url, dest, listener, isStatistics);
        } catch (IOException e) {
            // HttpDownloader tells the listener itself only of a missing content length and of a
            // short copy, and then throws with these messages; any other failure (an error status
            // such as 404, a dropped connection) is told here.
            String msg = String.valueOf(e.getMessage());
            if (listener != null && !msg.startsWith("the content Length is null")
                    && !msg.startsWith("the download size is not equal")) {
                listener.onDownError(new TransportException(4114, e), dest.getCanonicalPath());
            }
            throw e;
        }
        if (listener == null && code != 0) {
            throw new TransportException("download failed: " + url, code);
        }
    }

    private static String getBaseUrl(ConnInfo info) {
        String protol = "http";
        if (info instanceof HttpConnInfo && !TextUtils.isEmpty(((HttpConnInfo) info).protol)) {
            protol = ((HttpConnInfo) info).protol;
        }
        StringBuilder sb = new StringBuilder(protol).append("://").append(info.ipAddr);
        if (info.port > 0) {
            sb.append(':').append(info.port);
        }
        return sb.toString();
    }

    private static IRawRspPhraser getPhraser(int devApiType) {
        switch (devApiType) {
            case Terminal.DEV_API_TYPE_NVT:
                return new XMLRawRspHandler();
            case Terminal.DEV_API_TYPE_MSTAR:
                return new MSTARRawResHandler();
            case Terminal.DEV_API_TYPE_HISILICON:
                return new HisiRawRspHandler();
            case Terminal.DEV_API_TYPE_NELLO:
                return new NelloRawRspHandler();
            case Terminal.DEV_API_TYPE_ALLWIN:
                return new AllWinRawRspHandler();
            case Terminal.DEV_API_TYPE_HUIYING:
                return new HuiYingRawRspHandler();
            default:
                return null;
        }
    }

    /**
     * Percent-encodes the value of each name=value pair after the first '?'; names, separators and
     * pairs without '=' stay as they are. "/?cmd=3005&str=a b#1" gives "/?cmd=3005&str=a%20b%231".
     */
    private static String encodeQueryValues(String url) {
        int queryIndex = url.indexOf('?');
        if (queryIndex < 0 || queryIndex == url.length() - 1) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url.substring(0, queryIndex + 1));
        String[] params = url.substring(queryIndex + 1).split("&", -1);
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                sb.append('&');
            }
            String param = params[i];
            int equalIndex = param.indexOf('=');
            if (equalIndex < 0) {
                sb.append(param);
            } else {
                sb.append(param, 0, equalIndex + 1);
                sb.append(Uri.encode(param.substring(equalIndex + 1), ALLOWED_QUERY_VALUE_CHARS));
            }
        }
        return sb.toString();
    }
}
