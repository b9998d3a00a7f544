package com.dalterex.libs.player.proxy;

import android.text.TextUtils;

import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.impl.conn.DefaultResponseParser;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.CharArrayBuffer;

/**
 * 本地流媒体/文件服务
 */
public class HttpMediaProxy implements Runnable {

    private static final String TAG = "HttpMediaProxy";

    private ServerSocket localServerSocket;
    /**
     * volatile so that the accept loop and the pool tasks see the write made by stop.
     */
    public volatile boolean isRunning = false;
    private Thread localSvrThread;
    /**
     * 0 before init asks for an ephemeral port; after init it holds the port actually bound.
     */
    public int localServerPort = 0;
    public static final String PLAY_URL_PLACEHOLDER = "---";
    /**
     * Compared with the URL authority, so a port has to be included here if the device URLs carry
     * one.
     */
    private String currentDevIpAdress;
    private HttpMediaFileCacheMgr fileCacheMgr = null;

    private IStreamProxyListener proxyListener;

    public void setCurrentDevIpAdress(String ipAdress){
        this.currentDevIpAdress = ipAdress;
    }

    public void setProxyListener(IStreamProxyListener listener){
        this.proxyListener = listener;
    }

    /**
     * 初始化本地代理服务
     */
    public void init() {
        try {
            // Backlog 0 selects the default backlog. If binding fails, the error is logged and
            // localServerSocket stays null, so start refuses to run.
            localServerSocket = new ServerSocket(localServerPort, 0, InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
            localServerPort = localServerSocket.getLocalPort();
            fileCacheMgr = HttpMediaFileCacheMgr.getInstance();
        } catch (Exception e) {
            VLog.e(TAG, "initializing server error:", e);
        }
    }

    public int getServerPort() {
        return localServerPort;
    }

    /**
     * 启动本地代理服务
     */
    public synchronized void start() {
        if (localServerSocket == null) {
            VLog.w(TAG, "local socket server is not inited.");
            return;
        }
        // The pool has to exist before the first accept, because newRequestComing dereferences it.
        fileCacheMgr.newThreadPool();
        isRunning = true;
        localSvrThread = new Thread(this, "http_media_proxy_svr");
        localSvrThread.start();
    }

    @Override
    public void run() {
        VLog.d(TAG, "media proxy server start running...");
        while (isRunning) {
            try {
                // accept blocks. When stop closes the socket, accept throws, the error is logged,
                // and the loop then sees isRunning false and exits.
                Socket client = localServerSocket.accept();
                newRequestComing(client);
            } catch (Exception e) {
                VLog.e(TAG, "socket server new connect error.", e);
            }
        }
        VLog.d(TAG, "shutting down media proxy server.");
    }

    /**
     * 新请求处理
     * @param localClientScoket 本地播放器连接
     */
    private void newRequestComing(final Socket localClientScoket) {

        VLog.d(TAG, "new client connected");
        
        // isRunning is checked both before queueing and when the task starts, so tasks queued
        // before stop only close their socket. The finally block closes the socket on every path.
        if(isRunning){
            HttpMediaFileCacheMgr.getInstance().proxyThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(isRunning){
                            VLog.d(TAG, "new client connected thread start.");
                            HttpRequest clientReq = readRequest(localClientScoket);
                            if (clientReq != null) {
                                processRequest(clientReq, localClientScoket);
                            }
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    } finally {
                        IoUtils.closeSocket(localClientScoket);
                    }
                }
            });
        }
   
    }

    /**
     * 读取本地服务请求
     *
     * @param localClientScoket 本地播放器连接
     */
    private HttpRequest readRequest(Socket localClientScoket) {
        // Reads the request line, then header lines until both Range and User-Agent are seen, a
        // blank line or EOF is reached, or reader.ready() reports no buffered input. All other
        // headers are dropped. The prefixes are matched in lowercase, and substring(7) and
        // substring(12) strip "Range: " and "User-Agent: " while keeping the value's own case.
        String line;
        String rangParam = null;
        String userAgent = null;
        try {
            InputStream is = localClientScoket.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is),1024);
            line = reader.readLine();
            VLog.v(TAG, line!=null?line:"firstLine is null");
            String nline = "";
            boolean foundRang = false;
            boolean foundAgent = false;
            do {
                nline = reader.readLine();
                VLog.v(TAG, nline);
                if (nline != null) {
                    if (nline.toLowerCase().startsWith("range: ")) {
                        rangParam = nline.substring(7);
                        foundRang = true;
                    }
                    if (nline.toLowerCase().startsWith("user-agent: ")) {
                        userAgent = nline.substring(12);
                        foundAgent = true;
                    }
                }
            } while ((!foundRang || !foundAgent) && !TextUtils.isEmpty(nline) && reader.ready());
        } catch (Exception e) {
           VLog.e(TAG, "Error parsing request", e);
           return null;
        }
        // A connection closed before sending anything yields null, which the caller skips.
        if (line == null) {
            VLog.i(TAG, "player client closed connection without a request.");
            return null;
        }
        // A first line with fewer than two tokens makes nextToken throw NoSuchElementException,
        // which the task's catch logs.
        StringTokenizer st = new StringTokenizer(line);
        String method = st.nextToken();
        String uri = st.nextToken();
     
        VLog.d(TAG, uri);
        // Example: "GET /---dir/a.mp4 HTTP/1.1" gives method GET and uri "---dir/a.mp4" once the
        // leading slash is stripped.
        uri = uri.substring(1);
        VLog.d(TAG, uri);

        // The rebuilt request carries only Range and User-Agent, and these are what gets forwarded
        // upstream.
        HttpRequest request = new BasicHttpRequest(method, uri, new ProtocolVersion("HTTP", 1, 1));
        if(rangParam != null)
            request.addHeader("Range", rangParam);
        if(userAgent != null)
            request.addHeader("User-Agent", userAgent);
        return request;
    }

    /**
     * 处理本地代理服务请求
     */
    private void processRequest(HttpRequest clientReq, Socket client) throws IllegalStateException, IOException {

        if (clientReq == null)
            return;
        String rang_param = clientReq.getFirstHeader("Range") == null ? null : clientReq.getFirstHeader("Range").getValue();
        long offset = 0;
        // Only the start of the range is used. "bytes=1000-" gives substring(6) "1000-" with the
        // dash at index 4, so offset is 1000. "bytes=-500" has the dash at 0, and a non-numeric
        // start fails to parse; both leave the offset at 0.
        if (!TextUtils.isEmpty(rang_param)) {
            VLog.d(TAG, "rang param:"+rang_param);
            String offsetStr = rang_param.substring(6);
            final int offsetEndIdx = offsetStr.indexOf('-');
            if (offsetEndIdx > 0) {
                try {
                    offset = Long.parseLong(offsetStr.substring(0,
                            offsetEndIdx));
                } catch (NumberFormatException e) {
                    VLog.e(TAG, e);
                }
            }
        } else {
            VLog.d(TAG, "no rang param.");
        }

        String url = clientReq.getRequestLine().getUri()
                .replace(PLAY_URL_PLACEHOLDER, String.format("http://%s/", currentDevIpAdress));

        VLog.d(TAG, "processing request:" + url);

        // A URL that is not http or whose authority differs from the device address gets no
        // response; the socket is just closed.
        if (!isDeviceUrl(url)) {
            VLog.w(TAG, "request does not target current device:" + url);
            return;
        }

        /**
         * 文件已经下载,直接走缓存
         */
        CacheFile cacheFile = fileCacheMgr.getCurFile();
        // Only the current entry is checked. The headers are made up from its fileSize. Example:
        // fileSize 1000 and offset 200 give "Content-Range: bytes 200-999/1000" and
        // "Content-Length: 800", and startReadData then writes the body from offset 200.
        if (cacheFile != null && cacheFile.remoteUrl.equalsIgnoreCase(url)) {
            VLog.d(TAG, "cache file is exist:" + url);

            StringBuilder httpResponse = new StringBuilder();
            httpResponse.append("HTTP/1.1 206 Partial Content");
            httpResponse.append("\n");
            httpResponse.append("Server: DALTEREX_HTTP_SERVER/2.0.0 CAM WEB 1.0");
            httpResponse.append("\n");
            httpResponse.append("Cache-Control: max-age=7200");
            httpResponse.append("\n");
            httpResponse.append("Connection: keep-alive");
            httpResponse.append("\n");
            httpResponse.append("Content-Type: video/mp4");
            httpResponse.append("\n");
            httpResponse.append("Accept-Ranges: " + "bytes");
            httpResponse.append("\n");
            httpResponse.append(String.format("Content-Range: bytes %s-%s/%s",offset,(cacheFile.fileSize - 1),cacheFile.fileSize));
            httpResponse.append("\n");
            httpResponse.append("Content-Length: " + (cacheFile.fileSize - offset));
            httpResponse.append("\n");
            httpResponse.append("\n");

            OutputStream out = client.getOutputStream();
            byte[] buffer = httpResponse.toString().getBytes();
            out.write(buffer, 0, buffer.length);
            VLog.d(TAG, "moni rsp headers done:" + "\n" + httpResponse);

            // 处理本地播放器读取数据请求
            cacheFile.startReadData(client, offset);

            VLog.d(TAG, "streaming complete");

            return;
        }

        // The first client only supplies default params. The second one uses MyClientConnManager,
        // so its responses are parsed with IcyLineParser; plain http is registered on port 80.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SingleClientConnManager mgr = new MyClientConnManager(httpclient.getParams(), schemeRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(mgr, httpclient.getParams());

        HttpGet method = new HttpGet(url);
        // Forwards the Range and User-Agent headers kept by readRequest.
        Header[] headers = clientReq.getAllHeaders();
        for (Header header : headers) {
            method.addHeader(header);
        }

        HttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(method);
            VLog.d(TAG, "send request to remote done:" + url);
        } catch (Exception e) {
            VLog.e(TAG, "Error send request to remote", e);
            // On failure the listener gets -1 and httpResponse stays null, so the else branch
            // below shuts the manager down.
            if (proxyListener != null) {
                proxyListener.onError(-1);
            }
        }

        // Also skipped when stop ran while the remote request was in flight.
        if (httpResponse != null && isRunning) {
            // 返回本地播放器
            VLog.d(TAG, "anylse rang...");
            // The whole file's size: the total in Content-Range when this reply is a part of it,
            // else the body length, or -1 when it is not sent. It becomes the size of a newly
            // created cache entry.
            long fileSize = httpResponse.getEntity().getContentLength();
            Header contentRange = httpResponse.getFirstHeader("Content-Range");
            if (contentRange != null && contentRange.getValue().matches(".*/\\d+")) {
                fileSize = Long.parseLong(contentRange.getValue().replaceAll(".*/", ""));
            }
            StatusLine requestLine = httpResponse.getStatusLine();
            // Status and headers are copied verbatim, so the upstream Content-Range and
            // Content-Length reach the player unchanged.
            final HttpResponse wResponse = new BasicHttpResponse(requestLine);
            wResponse.setHeaders(httpResponse.getAllHeaders());

            StringBuilder httpHeaderBuilder = new StringBuilder();
            httpHeaderBuilder.append(wResponse.getStatusLine().toString()).append("\n");
            for (Header header : wResponse.getAllHeaders())
                httpHeaderBuilder.append(header.getName()).append(": ").append(header.getValue()).append("\n");
            httpHeaderBuilder.append("\n");

            OutputStream out = null;
            try {
                byte[] buffer = httpHeaderBuilder.toString().getBytes();
                out = client.getOutputStream();
                out.write(buffer, 0, buffer.length);
                VLog.d(TAG, "rsp headers done:" + "\n" + httpHeaderBuilder);

                // The upstream connection is released right after the headers are relayed. The
                // body sent to the player comes from the cache entry's startReadData, not from
                // this response.
                mgr.shutdown();

                // 将文件缓存到本地
                if (!client.isClosed())
                    fileCacheMgr.getOrCreateCacheFile(url, fileSize).startReadData(client, offset);
            } catch (Exception e) {
                VLog.w(TAG, e);
            } finally {
                VLog.d(TAG, "streaming complete");
                IoUtils.closeSilently(out);
            }
        }else{
            mgr.shutdown();
        }
    }

    private boolean isDeviceUrl(String url) {
        if (currentDevIpAdress == null) {
            return false;
        }
        try {
            URL remote = new URL(url);
            String authority = remote.getAuthority();
            return "http".equalsIgnoreCase(remote.getProtocol())
                    && authority != null
                    && authority.equalsIgnoreCase(currentDevIpAdress);
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * 停止本地流媒体/文件服务器
     */
    public void stop() {
        VLog.v(TAG, "stop http media proxy server.");
        // Clearing the flag before closing the socket lets the accept loop exit on the exception
        // that close causes.
        isRunning = false;
        try {
            localServerSocket.close();
        } catch (IOException e) {
           VLog.e(TAG, e);
        }finally{
            // Cleanup runs as a task on the pool it shuts down. shutdown lets this running task
            // finish, and the pool then stops taking work.
            HttpMediaFileCacheMgr.getInstance().proxyThreadPool.execute(new Runnable() {
                
                @Override
                public void run() {
                    fileCacheMgr.clearCache();
                    fileCacheMgr.removeThreadPool();
                }
            });
        }
    }

    /**
     * Completes the chain MyClientConnManager → operator → MyClientConnection, whose response
     * parser uses IcyLineParser.
     */
    class MyClientConnectionOperator extends DefaultClientConnectionOperator {

        public MyClientConnectionOperator(SchemeRegistry sr) {
            super(sr);
        }

        public OperatedClientConnection createConnection() {
            return new MyClientConnection();
        }

    }

    class MyClientConnManager extends SingleClientConnManager {

        private MyClientConnManager(HttpParams params,
                SchemeRegistry schreg) {
            super(params, schreg);
        }

        @Override
        protected ClientConnectionOperator createConnectionOperator(
                SchemeRegistry sr) {
            return new HttpMediaProxy.MyClientConnectionOperator(sr);
        }
    }

    class MyClientConnection extends DefaultClientConnection {
        @Override
        protected HttpMessageParser createResponseParser(SessionInputBuffer buffer,
                HttpResponseFactory responseFactory, HttpParams params) {
            // Same parser as the default, except that status lines are read by IcyLineParser.
            return new DefaultResponseParser(buffer, new IcyLineParser(), responseFactory, params);
        }
    }

    /**
     * Accepts status lines that begin with "ICY" (as in "ICY 200 OK") as well as HTTP ones,
     * reporting them as version 1.0.
     */
    private class IcyLineParser extends BasicLineParser{

    	private static final String ICY_PROTOCOL_NAME = "ICY";
    	
    	 public boolean hasProtocolVersion(CharArrayBuffer buffer,
                 ParserCursor cursor) {

             boolean superFound = super.hasProtocolVersion(buffer, cursor);
             if (superFound) {
                 return true;
             }
             // A negative cursor position means checking at the end of the line, 0 allows leading
             // whitespace, and any other position must match exactly. Example: "  ICY 200 OK" at
             // position 0 skips to index 2, and substring(2, 5) equals "ICY", so the result is
             // true.
             int index = cursor.getPos();

             final int protolength = ICY_PROTOCOL_NAME.length(); //3

             if (buffer.length() < protolength) {
                 return false; // not long enough for "ICY"
             }
             if (index < 0) {
                 // end of line, no tolerance for trailing whitespace
                 index = buffer.length() - protolength;
             } else if (index == 0) {
                 // beginning of line, tolerate leading whitespace
                 while ((index < buffer.length()) &&
                         HTTP.isWhitespace(buffer.charAt(index))) {
                     index++;
                 }
             } // else within line, don't tolerate whitespace

             return (index+protolength <= buffer.length()) &&
                 (buffer.substring(index, index+protolength).equals(ICY_PROTOCOL_NAME));
         }
    	 
    	@Override
    	public StatusLine parseStatusLine(CharArrayBuffer buffer,
    			ParserCursor cursor) throws ParseException {
    		return super.parseStatusLine(buffer, cursor);
    	}
    	 
    	@Override
    	 public ProtocolVersion parseProtocolVersion(CharArrayBuffer buffer,
    			 ParserCursor cursor) throws ParseException {

    			 if (buffer == null) {
    			     throw new IllegalArgumentException
    			        ("Char array buffer may not be null");
    			 }
    			 if (cursor == null) {
    			     throw new IllegalArgumentException
    			        ("Parser cursor may not be null");
    			 }

    			 final int protolength = ICY_PROTOCOL_NAME.length();
    			 
    			 int protoIndex = cursor.getPos();
    			 int indexFrom = cursor.getPos();
    			 int indexTo= cursor.getUpperBound();
    			 
    			 skipWhitespace(buffer, cursor);
    			
    			 protoIndex = cursor.getPos();
    			        
    			 // After leading whitespace, at least 7 characters must remain ("ICY" plus 4
    			 // more); for example "ICY 200" passes.
    			 if (protoIndex + protolength + 4  > indexTo) {
    			     throw new ParseException("Not a valid protocol version: " +
    			                 buffer.substring(indexFrom, indexTo));
    			 }

    			 boolean ok = buffer.substring(protoIndex, protoIndex+protolength).equals(ICY_PROTOCOL_NAME);
    			 
    			 if (!ok) {
    				 // Non-ICY lines such as "HTTP/1.1 200 OK" fall back to the standard parser.
    				 return super.parseProtocolVersion(buffer, cursor);
    			 }
    			  
    			 protoIndex += protolength;
    			    
    			 // Moves the cursor past "ICY" so that status parsing continues at " 200 OK".
    			 cursor.updatePos(protoIndex);

    			 return createProtocolVersion(1,0);
    	}
    }
}
