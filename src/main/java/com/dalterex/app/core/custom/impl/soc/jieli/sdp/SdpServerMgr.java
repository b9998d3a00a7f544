/*
 * Starts and stops a single local SDP server configured from a playback notification's format, fps
 * and rate params. Start parses each param only when it is all digits, and falls back to 30 fps,
 * 8000 Hz and format -1 otherwise. It then starts the server and polls its isRunning flag. Stop
 * asks the server to stop and polls the same way. It drops the reference even if stopping times
 * out, so a later start creates a fresh server.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.sdp;

import android.text.TextUtils;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;

public class SdpServerMgr {
    public final String TAG = "SdpServerMgr";
    public static final int SDP_PORT = 6789;
    public static final int SDP_PORT2 = 6880;
    public static final String SDP_URL = "tcp://127.0.0.1:" + SDP_PORT;
    String SDP_URL2 = "tcp://127.0.0.1:" + SDP_PORT2;

    public static final int RTP_VIDEO_PORT1 = 6666;
    public static final int RTP_AUDIO_PORT1 = 1234;

    public static final int VIDEO_FRAME_RATE_DEFAULT = 30;
    public static final int AUDIO_SAMPLE_RATE_DEFAULT = 8000;

    private SDPServer mLiveServer;

    /**
     * 启动SDP Server
     */
    public void startSdpServer(NotifyInfo cachePlaybackVideoParam) {
        if (cachePlaybackVideoParam.getParams() == null) {
            VLog.e(TAG, "cachePlaybackVideoParam is null");
            return;
        }
        // Only one server runs at a time, so a repeated start is ignored until stopSdpServer
        // clears mLiveServer.
        if (mLiveServer != null) {
            VLog.v(TAG, "sdp server has already started.");
            return;
        }
        int frameRate = VIDEO_FRAME_RATE_DEFAULT;
        int sampleRate = AUDIO_SAMPLE_RATE_DEFAULT;
        int videoFormat = -1;
        String format = cachePlaybackVideoParam.getParams().get("format");
        String fps = cachePlaybackVideoParam.getParams().get("fps");
        String rate = cachePlaybackVideoParam.getParams().get("rate");
        // Example: rate "16000" gives 16000, while "16k" or an empty value keeps 8000.
        // isDigitsOnly rejects signs, but a digit string beyond int range makes Integer.valueOf
        // throw NumberFormatException.
        if (!TextUtils.isEmpty(rate) && TextUtils.isDigitsOnly(rate)) {
            sampleRate = Integer.valueOf(rate);
        }
        if (!TextUtils.isEmpty(fps) && TextUtils.isDigitsOnly(fps)) {
            frameRate = Integer.valueOf(fps);
        }
        if (!TextUtils.isEmpty(format) && TextUtils.isDigitsOnly(format)) {
            videoFormat = Integer.valueOf(format);
        }

        if (mLiveServer == null) {
            VLog.v(TAG, "format " + videoFormat + ", frameRate=" + frameRate
                    + ", sampleRate=" + sampleRate);
            // The server listens on SDP_PORT, and the RTP video and audio ports are fixed rather
            // than taken from the notification.
            mLiveServer = new SDPServer(SDP_PORT);
            mLiveServer.videoFormat = videoFormat;
            mLiveServer.fps = frameRate;
            mLiveServer.sampleRate = sampleRate;
            mLiveServer.rtpVideoPort = RTP_VIDEO_PORT1;
            mLiveServer.rtpAudioPort = RTP_AUDIO_PORT1;
            mLiveServer.start();
            // Polls every 300 ms while count runs from 0 to 3000, so there are at most 11 sleeps
            // (about 3.3 s) before a timeout is logged. The server stays assigned even after a
            // timeout.
            int count = 0;
            while (count <= 3000 && !mLiveServer.isRunning) {
                count += 300;
                VThreadUtil.sleep(300L);
            }
            if (!mLiveServer.isRunning) {
                VLog.e(TAG, "sdp server start timeout.");
            } else {
                VLog.v(TAG, "sdp server start.");
            }
        }
    }

    /**
     * 停止SDP Server
     */
    public void stopSdpServer() {
        if (mLiveServer != null) {
            mLiveServer.stopRunning();
            int count = 0;
            // Uses the same 11-step, roughly 3.3 s polling bound as start.
            while (count <= 3000 && mLiveServer.isRunning) {
                count += 300;
                VThreadUtil.sleep(300L);
            }
            if (mLiveServer.isRunning) {
                VLog.e(TAG, "sdp server stop timeout.");
            } else {
                VLog.v(TAG, "sdp server stopped.");
            }
            mLiveServer = null;
        }
    }

}
