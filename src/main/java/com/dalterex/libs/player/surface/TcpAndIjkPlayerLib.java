/*
 * Wraps two players on one SurfaceView: a TCP live player and an ijk-based playback player, with
 * curIsLive choosing which one every delegating call reaches. setMediaPath either plays straight
 * away in the current mode or, when the mode or live URL changes, tears the old player down on a
 * background task, re-initializes on the main thread and starts the new media from the thread
 * pool. playIndex lets a newer request cancel the later stages of an older one. Playback URLs
 * without the http prefix are rewritten to point at the current device, and can be routed through
 * a local HTTP proxy. A playback error rebuilds the ijk player and replays the same file.
 */
package com.dalterex.libs.player.surface;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VThreadPool;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.comnutils.utils.VasyncTaskUtil;
import com.dalterex.libs.player.PlayerSpecialOprateInterface;
import com.dalterex.libs.player.UnsupportPlayerException;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.player.VPlayerFile;
import com.dalterex.libs.player.abs.AbsPlayerLib;
import com.dalterex.libs.player.abs.AbsSurfacePlayerLib;
import com.dalterex.libs.player.abs.IPreviewPlayerLib;
import com.dalterex.libs.player.proxy.HttpMediaFileCacheMgr;
import com.dalterex.libs.player.proxy.HttpMediaProxy;
import com.dalterex.libs.utils.decoder.CacheBitmap;
import com.dalterex.libs.utils.decoder.IDecoderListener;
import com.dalterex.libs.utils.decoder.VMediaVideoFormater;
import com.dalterex.libs.vlc.EventHandler;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TcpAndIjkPlayerLib extends  AbsSurfacePlayerLib  implements IDecoderListener, PlayerSpecialOprateInterface,
        IPreviewPlayerLib {

    private static final String TAG = "TcpAndIjkPlayerLib";
    /**
     * File list handed to the proxy cache manager before a same-mode playback change when the
     * proxy is enabled.
     */
    private List<? extends VPlayerFile> devVideoFiles;
    /**
     * Both players are built in the constructor on the same SurfaceView; only the one picked by
     * curIsLive is driven at a time.
     */
    private TcpDirectMediaPlayer livePlayer;
    private IjkMediaPlayerLib playbackPlayer;
    /**
     * Starts true, so the first init and status calls go to the live player; setMediaPath changes
     * it only after the old player has been torn down.
     */
    public boolean  curIsLive = true;
    /**
     * Device-form URL of the current playback, without the proxy rewrite; error replay and the
     * end-of-file event both read it.
     */
    private String curPlaybackUrl = "";
    /**
     * Once this is non-blank, a later setMediaPath with a different URL object takes the full
     * teardown path even within live mode.
     */
    private String curLivePlayerUrl ="";
    public boolean isEnableProxy = false;
    /**
     * URLs already starting with this prefix skip the proxy rewrite in intoPlay, so a proxy URL is
     * not wrapped a second time.
     */
    public String playbackProxyHead = "http://127.0.0.1";
    /**
     * Any playback URL not starting with this prefix is treated as a path on the device and gets
     * the device IP prepended.
     */
    public String playbackHead = "http";
    private HttpMediaProxy mediaProxy;

    private String curDevIp = "";
    /**
     * Incremented by every setMediaPath; the async stages compare it with the value they captured.
     * Example: calls 1 and 2 arrive quickly, task 1 sees playIndex 2 and drops its work.
     */
    private int playIndex = 0;
    /**
     * Kept here so decoderSwitch can copy it onto a newly built playback player.
     */
    private boolean isShowSurfaceViewBottom;

    public TcpDirectMediaPlayer getLivePlayer() {
        return livePlayer;
    }

    public IjkMediaPlayerLib getBackPlayer() {
        return playbackPlayer;
    }

    /**
     * Both players are created eagerly; playback completion is routed to singleFilePlayEnd and
     * playback errors to onPlayError.
     */
    public TcpAndIjkPlayerLib(SurfaceView sfvideo, Context mContext) {
        super(sfvideo, mContext);
        livePlayer = new TcpDirectMediaPlayer(sfvideo, mContext, true);
        playbackPlayer = new IjkMediaPlayerLib(sfvideo, mContext);
        if (playbackPlayer instanceof IjkMediaPlayerLib) {
            playbackPlayer.setOnCompleteListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    singleFilePlayEnd();
                }
            });
            playbackPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                    onPlayError();
                    // Returning true tells the player the error was handled.
                    return true;
                }
            });
        } else {
            playbackPlayer.setOnCompleteListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    singleFilePlayEnd();
                }
            });
            playbackPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                    onPlayError();
                    return true;
                }
            });
        }
        // The proxy is started here if isEnableProxy is already true during construction. Setting
        // the field later starts it on the first proxied playback.
        if (isEnableProxy) {
            //启动web服务
            mediaProxy = new HttpMediaProxy();
            mediaProxy.init();
            mediaProxy.start();
        }
    }

    public TcpAndIjkPlayerLib(SurfaceView sfvideo, Context mContext,boolean defaultHwDecode) {
        this(sfvideo, mContext);
        // Set after the delegating constructor, so the players built there do not see this value.
        this.isHwDecode = defaultHwDecode;
    }

    @Override
    public void singleFilePlayEnd(){
        Bundle bundle = new Bundle();
        String curUrl = FileUtils.getFileName(curPlaybackUrl);
        bundle.putString("url", curUrl);
        VLog.v(TAG, "the url is end ,switch next,cur is:" + curUrl);
        EventHandler.getInstance().callback(EventHandler.MediaPlayerListItemEnd, bundle);
    }

    /**
     * Sets the global soft-decode flag, rebuilds the playback player and replays curPlaybackUrl as
     * playType 1 (playback) without the buffering display.
     */
    private void onPlayError() {
        VPlayerConfig.isPlaybackSoftDecode = true;
        decoderSwitch(true);
        try {
            setMediaPath(curPlaybackUrl, 1, false);
        } catch (UnsupportPlayerException e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public void init() {
        if(curIsLive){
            livePlayer.init();
        }else{
            playbackPlayer.init();
        }
    }

    private void decoderSwitch(boolean isSoft) {
        // isSoft only reaches this log line; the decoder choice comes from the global flag set by
        // the caller.
        VLog.v(TAG, "playback switch to softdecode?" + isSoft);
        // The old player is destroyed before a new one is bound to the same SurfaceView, so the
        // two never hold the surface at once.
        playbackPlayer.destroy();
        playbackPlayer = new IjkMediaPlayerLib(mSurfaceView, mContext);
        // Only the end of file is heard: with no error listener a second failure is not replayed,
        // so an error is retried once.
        playbackPlayer.setOnCompleteListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                singleFilePlayEnd();
            }
        });
        // Layout settings come from the base-class fields kept current by the setters below, so
        // the new player lays out like the old one.
        playbackPlayer.setCurAspectRatio(curAspectRatio);
        playbackPlayer.setSurfaceParentWidth(surfaceParentWidth);
        playbackPlayer.setSurfaceParentHeight(surfaceParentHeight);
        playbackPlayer.setShowSurfaceViewBottom(isShowSurfaceViewBottom);
        // Hiding and showing the SurfaceView around init makes Android destroy and recreate its
        // surface, so the freshly initialized player receives a new surface.
        mSurfaceView.setVisibility(View.GONE);
        init();
        mSurfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public synchronized int setMediaPath(final String url, final int playType,final boolean isShowBuffer) throws UnsupportPlayerException {

        final int index = ++(playIndex);
        VLog.v(TAG, "set media:" + url+",is live:"+curIsLive+",playType:"+playType);
        final boolean toStatusIsLive = (playType == 0);
        // Takes the async path when switching between live and playback, or when a live URL is set
        // and differs from the new one by reference.
        if(curIsLive != toStatusIsLive || (!TextUtils.isEmpty(curLivePlayerUrl.trim())&&(curLivePlayerUrl != url))) {
            VasyncTaskUtil.asyncTaskExec(new AsyncTask<Object, Void, Void>() {
                @Override
                protected Void doInBackground(Object... objects) {
                    // Stale check before teardown: a newer setMediaPath has superseded this one,
                    // so the player it will tear down is left alone.
                    if (index != playIndex) {
                        return null;
                    }
                    // curIsLive still holds the outgoing mode here, so this stops the player being
                    // left. A hardware-decoded live player is destroyed rather than just stopped.
                    if (curIsLive) {
                        if (livePlayer.decoder != null &&
                                livePlayer.decoder.isHwDecode()) {
                            livePlayer.destroy();
                        }else {
                            livePlayer.stop();
                        }
                    } else {
                        if (isEnableProxy) {
                            HttpMediaFileCacheMgr.getInstance().clearCache();
                        }
                        playbackPlayer.destroy();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Surface callbacks of both players are unhooked before the stale check, so
                    // even a superseded request leaves neither player listening to the surface.
                    if (livePlayer.mSurfaceView != null && livePlayer.mSurfaceView.getHolder() != null) {
                        livePlayer.mSurfaceView.getHolder().removeCallback(livePlayer.mLocalSurfaceCallback);
                    }
                    if (playbackPlayer.mSurfaceView != null && playbackPlayer.mSurfaceView.getHolder() != null) {
                        playbackPlayer.mSurfaceView.getHolder().removeCallback(playbackPlayer.mLocalSurfaceCallback);
                    }
                    if (index != playIndex) {
                        return;
                    }
                    // Mode flips on the main thread, only after the old player was torn down, so
                    // init below targets the new player.
                    curIsLive = toStatusIsLive;
                    if (mSurfaceView != null) {
                        mSurfaceView.setVisibility(View.GONE);
                    }
                    init();

                    if (mSurfaceView != null) {
                        mSurfaceView.setVisibility(View.VISIBLE);
                    }
                    // intoPlay runs on a pool thread, keeping the player's setMediaPath off the
                    // main thread.
                    VThreadPool.start(new VRunnable("set_media") {
                        @Override
                        public void vrun() {
                            try {
                                intoPlay(url, playType,isShowBuffer);
                            } catch (UnsupportPlayerException e) {
                                VLog.e(TAG, e);
                            }
                        }
                    });
                }
            });
            // Returns before the new media has started; the rest happens in the async stages.
            return 0;
        }
        // Same-mode playback change: the proxy cache is reset with the current file list and the
        // old stream destroyed before the player is reused.
        if(!curIsLive){
            if (isEnableProxy) {
                HttpMediaFileCacheMgr.getInstance().setDevVideoFiles(devVideoFiles);
                HttpMediaFileCacheMgr.getInstance().clearCache();
            }
            playbackPlayer.destroy();
            // Pauses the calling thread 100 ms while holding this object's lock, giving the
            // destroy time to settle before the next setMediaPath.
            VThreadUtil.sleep(100);
        }
        intoPlay(url,playType,isShowBuffer);
        return 0;
    }

    @Override
    public int setMediaPath(String url, int playType) throws UnsupportPlayerException {
        // Defaults to showing the buffering display.
        return setMediaPath(url,playType,true);
    }

    @Override
    public void setDevVideoFiles(List<? extends VPlayerFile> devVideoFiles) {
        this.devVideoFiles = devVideoFiles;
    }

    @Override
    public void setCurDevIp(String curDevIp) {
        this.curDevIp = curDevIp;
    }

    /**
     * The size getters read the fields of whichever player is active.
     */
    public int getVideoVisibleHeight(){
        if (curIsLive)
        return livePlayer.mVideoVisibleHeight;
        else
            return playbackPlayer.mVideoVisibleHeight;
    }

    public int getVideoVisibleWidth(){
        if (curIsLive)
        return livePlayer.mVideoVisibleWidth;
        else
            return playbackPlayer.mVideoVisibleWidth;
    }

    public int getVideoHeight(){
        if (curIsLive)
        return livePlayer.mVideoHeight;
        else
            return playbackPlayer.mVideoHeight;
    }

    public int getVideoWidth(){
        if (curIsLive)
        return livePlayer.mVideoWidth;
        else
            return playbackPlayer.mVideoWidth;
    }

    private void intoPlay(String url,int mPlayType,Boolean isShowBuffer) throws UnsupportPlayerException {
        if (curIsLive) {
            curLivePlayerUrl = url;
            livePlayer.setMediaPath(url,mPlayType);
        } else {
            curPlaybackUrl = url;
            if (!url.startsWith(playbackHead)) {
                url = "http://" + curDevIp + "/" + url;
                curPlaybackUrl = url;
            }
            if (isEnableProxy && !url.startsWith(playbackProxyHead)) {
                // The proxy is started lazily on the first proxied playback when the constructor
                // did not start it.
                if (mediaProxy == null) {
                    mediaProxy = new HttpMediaProxy();
                    mediaProxy.init();
                    mediaProxy.start();
                }
                String fileName = FileUtils.getFileName(url);
                // The proxy is told the device IP each time, so it follows device changes made
                // through setCurDevIp.
                mediaProxy.setCurrentDevIpAdress(curDevIp);
                url = String.format("http://127.0.0.1:%s/%s",
                        mediaProxy.getServerPort(), "---" + fileName);
            }
            playbackPlayer.setMediaPath(url,mPlayType,isShowBuffer);
        }
    }

    @Override
    public PLAYER_STATUS getStatus() {
        if(curIsLive){
            return livePlayer.getStatus();
        }else{
            return playbackPlayer.getStatus();
        }
    }

    @Override
    public void seekTo(long time) {

        if(!curIsLive){
            playbackPlayer.seekTo(time);
        }else{
            playbackPlayer.seekTo(time);
        }
    }

    @Override
    public void play() {
        VLog.v(TAG, "lib play");
        if(!curIsLive){
            playbackPlayer.play();
        }else{
            livePlayer.play();
        }
        // curStatus is set whatever the delegate did, so it reflects the last request rather than
        // the player's state.
        curStatus = PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public void pause() {
        VLog.v(TAG, "lib pause");
        if(!curIsLive){
            playbackPlayer.pause();
        }else{
            livePlayer.pause();
        }
        curStatus = PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public void stop() {
        if(curIsLive){
            livePlayer.stop();
        }else{
            playbackPlayer.stop();
        }
        curStatus = PLAYER_STATUS.PLAYER_STOP;
    }

    @Override
    public void destroy() {
        // Releases both players whichever mode is active, then stops the proxy; clearing the field
        // lets a later proxied playback start a new one.
        livePlayer.destroy();
        playbackPlayer.destroy();
        if (mediaProxy != null) {
            mediaProxy.stop();
            mediaProxy = null;
        }
        curStatus = PLAYER_STATUS.PLAYER_END;
    }

    @Override
    public boolean isPlaying() {
        if(curIsLive){
            return livePlayer.isPlaying();
        }else{
            return playbackPlayer.isPlaying();
        }
    }

    @Override
    public boolean isPause() {
        if(curIsLive){
            return livePlayer.isPause();
        }else{
            return playbackPlayer.isPause();
        }
    }

    @Override
    public boolean snapshot(String savePicPath) {
        if(curIsLive){
            return livePlayer.snapshot(savePicPath);
        }else{
            return playbackPlayer.snapshot(savePicPath);
        }
    }

    @Override
    public long getCurTime() {
        if(curIsLive){
            return livePlayer.getCurTime();
        }else{
            return playbackPlayer.getCurTime();
        }
    }

    @Override
    public void formatChanged(VMediaVideoFormater formater) {
        if(curIsLive){
            livePlayer.formatChanged(formater);
        }

    }

    @Override
    public void onDecodeFristFrame(CacheBitmap frame) {
        if(curIsLive){
            livePlayer.onDecodeFristFrame(frame);
        }
    }

    @Override
    public void decodeEnd(int reason) {
        if(curIsLive){
            livePlayer.decodeEnd(reason);
        }
    }

    @Override
    public void setAvDataPort(int port) {
        // The port is kept on this object and passed only to the live player, which owns the TCP
        // data connection.
        this.avDataPort = port;
        if (livePlayer != null) {
            livePlayer.setAvDataPort(port);
        }
    }

    @Override
    public void setCurAspectRatio(int mCurAspectRatio) {
        // Each layout setter updates the base field first, which decoderSwitch reads when
        // rebuilding, and then both players so either can become active.
        super.setCurAspectRatio(mCurAspectRatio);
        if (livePlayer != null) {
            livePlayer.setCurAspectRatio(mCurAspectRatio);
        }
        if (playbackPlayer != null) {
            playbackPlayer.setCurAspectRatio(mCurAspectRatio);
        }
    }

    @Override
    public void setSurfaceParentWidth(int mSurfaceParentWidth) {
        super.setSurfaceParentWidth(mSurfaceParentWidth);
        if (livePlayer != null) {
            livePlayer.setSurfaceParentWidth(mSurfaceParentWidth);
        }
        if (playbackPlayer != null) {
            playbackPlayer.setSurfaceParentWidth(mSurfaceParentWidth);
        }
    }

    @Override
    public void setShowSurfaceViewBottom(boolean showSurfaceViewBottom) {
        super.setShowSurfaceViewBottom(showSurfaceViewBottom);
        // Stored separately because decoderSwitch reads this field, not the base class, when
        // configuring a rebuilt player.
        isShowSurfaceViewBottom = showSurfaceViewBottom;
        if (livePlayer != null) {
            livePlayer.setShowSurfaceViewBottom(showSurfaceViewBottom);
        }
        if (playbackPlayer != null) {
            playbackPlayer.setShowSurfaceViewBottom(showSurfaceViewBottom);
        }
    }

    @Override
    public void setSurfaceParentHeight(int mSurfaceParentHeight) {
        super.setSurfaceParentHeight(mSurfaceParentHeight);
        if (livePlayer != null) {
            livePlayer.setSurfaceParentHeight(mSurfaceParentHeight);
        }
        if (playbackPlayer != null) {
            playbackPlayer.setSurfaceParentHeight(mSurfaceParentHeight);
        }
    }

    /**
         * 获取当前解码类型
       */
     public int getDecodeRType() {
         // Returns 0 when there is no playback player.
         if(playbackPlayer!=null&&playbackPlayer instanceof IjkMediaPlayerLib) {
             return playbackPlayer.getDecodeRType();
         }
         return 0;
     }

     /**
         * 设置解码方式
       */
     @Override
     public void setHwDecodeMode(boolean isHw) {
         if(playbackPlayer!=null&&playbackPlayer instanceof IjkMediaPlayerLib) {
             playbackPlayer.setHwDecodeMode(isHw);
         }
     }

    @Override
    public long getDuration() {
        return 0;
    }


    public float getVideoOutputFramesPerSecond() {
        if(playbackPlayer!=null&&playbackPlayer instanceof IjkMediaPlayerLib) {
            return playbackPlayer.getVideoOutputFramesPerSecond();
        }
        return 0;
    }

    public float getVideoDecodeFramesPerSecond() {
        if(playbackPlayer!=null&&playbackPlayer instanceof IjkMediaPlayerLib) {
            return playbackPlayer.getVideoDecodeFramesPerSecond();
        }
        return 0;
    }
    /**
     * Start-percentage and frame-cache settings apply only to the playback player; with no player
     * the getter returns 0.
     */
    public int getPercent2Start() {
        if(playbackPlayer!=null) {
            return playbackPlayer.getPercent2Start();
        }
        return 0;

    }
    public void setPercent2Start(int percent2Start) {
        if(playbackPlayer!=null) {
             playbackPlayer.setPercent2Start(percent2Start);
        }
    }

    public void setCacheFrames(int cacheFrames) {
        if(playbackPlayer!=null) {
            playbackPlayer.setCacheFrames(cacheFrames);
        }
    }

    /**
     * Logs msg followed by one line per stack frame in Class.method(File:line) form. Starting at
     * index 3 skips the first three frames, which on Android are the stack-reading calls and
     * printStack itself, so the output begins at the caller.
     */
    public static final void printStack(String TAG, Object msg) {
        StringBuilder stringBuilder = new StringBuilder("msg: " + msg);
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements != null) {
            for (int i = 3; i < elements.length; i++) {
                stringBuilder.append("\n");
                stringBuilder.append(elements[i].getClassName()).append(".").append(elements[i].getMethodName()).append("(")
                        .append(elements[i].getFileName()).append(":").append(elements[i].getLineNumber()).append(")");
            }
        }
        VLog.v(TAG, stringBuilder.toString());
    }

    @Override
    public void setPreViewFrameRate(int frameRate){
        if (livePlayer != null) {
            livePlayer.setPreViewFrameRate(frameRate);
        }
    }

    @Override
    public void setCachaBtimapFrame(int cachaCount,int cacheFrameInterval,int max){
    }

    @Override
    public void setCachaBtimapFrame(int cachaCount, int cacheFrameInterval) {
        if (this.livePlayer != null) {
            this.livePlayer.setCachaBtimapFrame(cachaCount, cacheFrameInterval);
        }
    }

}
