/*
 * Uploads one local file as a single-part multipart/form-data POST over HttpURLConnection and
 * reports progress and outcome through an UploadProgressListener. Each upload method builds a part
 * header and closing boundary around the file bytes, and fixes the request length to their sum
 * before connecting. It then streams the file in chunks, reading the response only when a listener
 * is supplied. The two short startUpload overloads derive the URL and filename from one path and
 * delegate to the five-argument startUpload.
 */
package com.dalterex.libs.transport.utils;

import android.text.TextUtils;

import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.transport.exception.TransportException;
import com.dalterex.libs.transport.listener.UploadProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class HttpFileUploader {
	
    private static final String TAG = "FileUploader";
    private static final String CHARSET = "utf-8"; //设置编码
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 30*1000;
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 30*1000;
    /**
     * Buffer size in bytes (512 KiB) for the five-argument startUpload only; startMStarUpload uses
     * its own 64 KiB buffer. It is read at each call, so a change affects later uploads.
     */
    public int singleUploadSize = 512*1024;
    
    public HttpFileUploader() {
    
    }
    
    /**
     * Throws TransportException only for bad arguments, before any I/O. Later failures are caught,
     * logged and reported to the listener as error 4113, and make the method return false. A
     * completed request returns true even when the status is not 200 or 201.
     */
    public boolean startMStarUpload(String urlPath, String fileName,
            File file, UploadProgressListener listener) throws TransportException {
        if(TextUtils.isEmpty(urlPath)||file == null
                || !file.exists()
                || TextUtils.isEmpty(fileName)) {
            throw new TransportException("param invalid.");
        }
  
        OutputStream out = null;
        BufferedReader reader = null;
        FileInputStream fin = null;
        boolean result = true;
        long numReadSize = 0;
        
        HttpURLConnection conn = null;
        try {
            // A lowercased random UUID is 36 characters, so the boundary line "--" + boundary is
            // 38 characters.
            String boundary  = UUID.randomUUID().toString().toLowerCase();  //边界标识   随机生成string字符串
            URL url = new URL(urlPath);
        
            conn = (HttpURLConnection) url.openConnection();  
            // Both timeouts here are 50 seconds and do not use the DEFAULT_HTTP_* constants.
            conn.setConnectTimeout(1000*50);
            conn.setReadTimeout(1000*50);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("User-Agent", "python-requests/2.26.0");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // sb 1 http 标准的
            StringBuilder sb = new StringBuilder();  
            // The part header is the boundary line, a Content-Disposition naming the field "file"
            // with the given filename, a Content-Type line, and a blank line before the file
            // bytes.
            sb.append("--");  
            sb.append(boundary);  
            sb.append("\r\n");  
            sb.append("Content-Disposition: form-data;"  
                    + " name=\"file\"; filename=\""  
                    + fileName + "\"");  
            sb.append("\r\n");  
            sb.append("Content-Type: application/octet-stream");
            sb.append("\r\n");  
            sb.append("\r\n");
            // The footer is CRLF, "--" + boundary + "--", then two CRLFs: 2 + 2 + 36 + 2 + 4 = 46
            // characters.
            StringBuffer footer = new StringBuffer();
            footer.append("\r\n");
            // 将终止行写入流中
            footer.append("--");
            footer.append(boundary);
            footer.append("--");
            footer.append("\r\n");
            footer.append("\r\n");
            long mFileLength = file.length(); 
            // The declared body length is the header's byte count plus the file length plus the
            // footer's length. With a 120-byte header and a 1000-byte file, that is 120 + 1000 +
            // 46 = 1166.
            long totalLongth = sb.toString().getBytes().length+mFileLength+footer.length();
            // Fixed-length streaming must be set before connect(). HttpURLConnection rejects a
            // body whose written byte count differs from this value.
            conn.setFixedLengthStreamingMode(totalLongth);
            conn.setRequestProperty("Content-Length",String.valueOf(totalLongth));
            conn.connect();
            out = conn.getOutputStream();
            out.write(sb.toString().getBytes());
            out.flush(); 
            fin = new FileInputStream(file);
            numReadSize = 0;
            // onStart receives the total file size, so later onUploadSize values can be compared
            // against it.
            if(listener != null)
                listener.onStart(file.length()); 
            byte[] bytes = new byte[65536];
            int numRead = 0;
            // Each chunk is flushed before numReadSize is advanced. onUploadSize therefore gets a
            // running total, for example 65536, 131072 and so on, ending at the file length.
            while ((numRead = fin.read(bytes)) != -1) {
                out.write(bytes, 0, numRead);
                out.flush();
                numReadSize = numReadSize+numRead;
                if(listener != null)
                    listener.onUploadSize(numReadSize); 
            }
            // 将终止行写入流中
            out.write(footer.toString().getBytes());
            out.flush();  
            
            VThreadUtil.sleep(100);    
            // Closing the output stream completes the request body before the status is requested.
            // The finally block closes it again.
            IoUtils.closeSilently(out);
            // With a null listener the response is never read. The method then returns true once
            // the body has been written, whatever the server answers.
            if(listener != null){
                int responseCode = conn.getResponseCode();
                // getInputStream throws for status codes of 400 and above, so those cases go to
                // the catch block as 4113. The 4112 branch below handles other codes that are not
                // 200 or 201.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                 String line = null;
                StringBuilder respBody = new StringBuilder();
                 while ((line = reader.readLine()) != null) {
                     respBody.append(line);  
                     respBody.append('\n'); 
                 }
                VLog.v(TAG, "upload response code:"+responseCode+",rsp body:"+respBody);
                if((200 == responseCode) || (201 == responseCode)){
                    // On success the listener receives the file's canonical path and the response
                    // body, with each line ending in '\n'.
                    listener.onFinish(file.getCanonicalPath(), respBody.toString());
                } else {
                    listener.onUpError(new TransportException(
                            "conn.getResponseCode()"+conn.getResponseCode(), 4112));
                }
            }
        } catch(Exception e){
            result = false;
            if(listener != null){
                listener.onUpError(new TransportException(4113, e));
            }
            VLog.e(TAG, "file upload exception: ",e);
        }finally{
            IoUtils.closeSilently(out);
            IoUtils.closeSilently(fin);
            IoUtils.closeSilently(reader);
            if(conn != null) conn.disconnect();
        }
        
        return result;
    }
    
    
    /**
     * Works like startMStarUpload, but the form field name comes from the caller and the boundary
     * keeps the UUID's original case. Here only the connect timeout is set, to 30 seconds.
     */
    public boolean startUpload(String urlPath, String fieldName, String fileName,
    		File file, UploadProgressListener listener) throws TransportException {
    	// A null field name becomes "*", which happens when the three-argument overload delegates
    	// here.
    	if(fieldName == null) {
    		fieldName = "*";
    	}
    	if(TextUtils.isEmpty(urlPath)||file == null
    		|| !file.exists()
    		|| TextUtils.isEmpty(fileName)) {
    		throw new TransportException("param invalid.");
    	}
    
        HttpURLConnection conn = null;
        OutputStream out = null;
        BufferedReader reader = null;
        FileInputStream fin = null;
        boolean result = true;
        long numReadSize = 0;
        try {
        	// A UUID string is 36 characters, so the closing footer below is 2 + 2 + 36 + 2 + 2 =
        	// 44 characters.
        	String boundary  = UUID.randomUUID().toString();  //边界标识   随机生成string字符串
        	URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();  
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset", CHARSET);
        	conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            // The constant is 30000, so this branch always runs. No read timeout is set, so the
            // connection's default applies.
            if(DEFAULT_HTTP_CONNECT_TIMEOUT > 0) {
                conn.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
            }
            // sb 1 http 标准的
            StringBuffer sb = new StringBuffer();
            sb.append("--");  
            sb.append(boundary);  
            sb.append("\r\n");  
            sb.append("Content-Disposition: form-data;"  
                    + " name=\""+fieldName+"\"; filename=\""  
                    + fileName + "\"\r\n");  
            sb.append("Content-Type: application/octet-stream"+"\r\n");  
            sb.append("\r\n");
            StringBuffer footer = new StringBuffer();
             footer.append("\r\n");
            // 将终止行写入流中
            footer.append("--" + boundary + "--" + "\r\n");
            // Same length rule as in startMStarUpload: header bytes plus file length plus footer,
            // set before connect().
            conn.setFixedLengthStreamingMode((int)file.length()+sb.toString().getBytes().length+footer.length());  
            conn.connect();
            out = conn.getOutputStream();  
            out.write(sb.toString().getBytes());

            fin = new FileInputStream(file);
            if(listener != null)
                listener.onStart(file.length()); 
            // A new buffer of singleUploadSize bytes is allocated for each call.
            byte[] buf = new byte[singleUploadSize];
            int numRead = 0;
            while ((numRead = fin.read(buf)) != -1) {
                out.write(buf, 0, numRead);
                out.flush();
                numReadSize = numReadSize+numRead;
                if(listener != null)
                    listener.onUploadSize(numReadSize); 
            }
            // 将终止行写入流中
            out.write(footer.toString().getBytes());
            out.flush();  
            // The output and file streams are closed before the response is read. The finally
            // block repeats these closes together with the reader.
            IoUtils.closeSilently(out);
            IoUtils.closeSilently(fin);
            if(listener != null){
                int responseCode = conn.getResponseCode();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;
                StringBuilder respBody = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    respBody.append(line);  
                    respBody.append('\n'); 
                }
                IoUtils.closeSilently(reader);
                VLog.v(TAG, "upload response code:"+responseCode+",rsp body:"+respBody);
                if((200 == responseCode) || (201 == responseCode)){
                    listener.onFinish(file.getCanonicalPath(), respBody.toString());
                } else {
                    listener.onUpError(new TransportException(
                            "conn.getResponseCode()"+conn.getResponseCode(), 4112));
                }
            }
        } catch(Exception e){
            result = false;
            if(listener != null){
                listener.onUpError(new TransportException(4113, e));
            }
            VLog.e(TAG, "file upload exception: ",e);
        }finally{
            IoUtils.closeSilently(out);
            IoUtils.closeSilently(fin);
            IoUtils.closeSilently(reader);
            if(conn != null) conn.disconnect();
        }
        
        return result;
    }
     
    
    /**
     * Takes the URL from FileUtils.getFileUrlNoName(filePath) and the part filename from
     * FileUtils.getFileName(filePath). It passes a null field name, which becomes "*".
     */
    public boolean startUpload(String filePath,
            File file, UploadProgressListener listener) throws TransportException {
       
        return startUpload(FileUtils.getFileUrlNoName(filePath), null/*fieldName*/,
                FileUtils.getFileName(filePath), file, listener);
    }
    
    /**
     * Same derivation of URL and filename from filePath as the overload above, with the caller's
     * field name passed through.
     */
    public boolean startUpload(String filePath, String fieldName,
            File file, UploadProgressListener listener) throws TransportException {
       
        return startUpload(FileUtils.getFileUrlNoName(filePath), fieldName,
                FileUtils.getFileName(filePath), file, listener);
    }
    
    
}
