/*
 * Combines an RTSP live player and an Ijk playback player that draw on one shared SurfaceView.
 * Most controls and queries go to whichever player curIsLive selects. setMediaPath plays at once
 * when no mode switch is needed and no live URL has been set yet. Otherwise a background task
 * tears down the old player, its post step detaches both surface callbacks, flips curIsLive and
 * re-initialises, and a pool thread then starts playback. playIndex works as a generation counter,
 * so a superseded request is dropped. A playback error forces soft decode, rebuilds the playback
 * player and replays the current playback URL.
 */
package com.dalterex.libs.player.surface;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VThreadPool;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.comnutils.utils.async.VTask;
import com.dalterex.libs.player.PlayerSpecialOprateInterface;
import com.dalterex.libs.player.UnsupportPlayerException;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.player.VPlayerFile;
import com.dalterex.libs.player.abs.AbsPlayerLib;
import com.dalterex.libs.player.abs.AbsSurfacePlayerLib;
import com.dalterex.libs.player.proxy.HttpMediaFileCacheMgr;
import com.dalterex.libs.player.proxy.HttpMediaProxy;
import com.dalterex.libs.utils.decoder.CacheBitmap;
import com.dalterex.libs.utils.decoder.IDecoderListener;
import com.dalterex.libs.utils.decoder.VMediaVideoFormater;
import com.dalterex.libs.vlc.EventHandler;

import java.util.List;

/**
 * Decoder callbacks from IDecoderListener are forwarded to the live player only while live mode is
 * current, and dropped otherwise.
 */
public class RtspDecodAndIjkPlayerLib extends AbsSurfacePlayerLib implements IDecoderListener,
                                                                             PlayerSpecialOprateInterface {
    private static final String TAG = "RtspDecodAndIjkPlayerLib";
    /**
     * Starts true, so init() and intoPlay target the live player until a setMediaPath call with a
     * playType other than 0 completes a switch.
     */
    public boolean                     curIsLive        = true;

    /**
     * when true, playback is routed through the local HTTP proxy
     */
    public boolean                     isEnableProxy    = false;
    /**
     * A URL that already starts with this head is not rewritten to the proxy a second time.
     */
    public String                      playbackProxyHead= "http://127.0.0.1";
    public String                      playbackHead= "http";
    /**
     * Full playback URL after the device prefix but before proxy rewriting; singleFilePlayEnd and
     * onPlayError both read it.
     */
    private String                     curPlaybackUrl   = "";
    /**
     * Set on each live intoPlay and never cleared here; once it is non-empty, every setMediaPath
     * call takes the asynchronous path, even without a mode change.
     */
    private String                     curLivePlayerUrl = "";

    private String                     curDevIp         = "";
    /**
     * Incremented on each setMediaPath call; the async task compares its captured copy against
     * this to skip stale requests.
     */
    private int                        playIndex        = 0;
    private RtspDirectMediaPlayerLib livePlayer;
    private IjkMediaPlayerLib        playbackPlayer;
    private HttpMediaProxy             mediaProxy;
    private List<? extends VPlayerFile> devVideoFiles;
    private boolean                    isShowSurfaceViewBottom;

    /**
     * Both players are built on the same SurfaceView and Context; the listeners set here are
     * attached only to this first playback instance.
     */
    public RtspDecodAndIjkPlayerLib(SurfaceView surfaceView, Context ct) {
        super(surfaceView,ct);
        livePlayer = new RtspDirectMediaPlayerLib(surfaceView,ct);
        playbackPlayer = new IjkMediaPlayerLib(surfaceView,ct);

        playbackPlayer.setOnCompleteListener(mp -> singleFilePlayEnd());

        playbackPlayer.setOnErrorListener((mp, what, extra) -> {
            onPlayError();
            return true;
        });

        // Reads the field's initial value. Setting isEnableProxy after construction starts the
        // proxy on the first proxied playback.
        if(isEnableProxy){
            mediaProxy = new HttpMediaProxy();
            mediaProxy.init();
            mediaProxy.start();
        }
    }

    /**
     * 设置是否显示surface视图最底层
     *
     * @param b
     */
    @Override
    public void setShowSurfaceViewBottom(boolean b) {
        // The value is also kept in a field so decoderSwitch can apply it to a newly created
        // playback player.
        super.setShowSurfaceViewBottom(b);
        isShowSurfaceViewBottom = b;
        if(livePlayer != null){
            livePlayer.setShowSurfaceViewBottom(b);
        }
        if(playbackPlayer != null){
            playbackPlayer.setShowSurfaceViewBottom(b);
        }
    }


    public RtspDirectMediaPlayerLib getLivePlayer(){
        return livePlayer;
    }

    @Override
    public void singleFilePlayEnd() {
        // Only the file name of curPlaybackUrl is sent, under the "url" key, with the
        // MediaPlayerListItemEnd event.
        Bundle bundle = new Bundle();
        String fileName = FileUtils.getFileName(curPlaybackUrl);
        bundle.putString("url",fileName);
        VLog.v(TAG, "the url is end ,switch next,cur is:" + fileName);
        EventHandler.getInstance().callback(EventHandler.MediaPlayerListItemEnd, bundle);
    }

    /**
     * Sets the global soft-decode flag, rebuilds the playback player and replays curPlaybackUrl as
     * playType 1 (playback) without the buffer display.
     */
    private void onPlayError() {
        VPlayerConfig.isPlaybackSoftDecode = true;
        decoderSwitch(true);
        try {
            setMediaPath(curPlaybackUrl, 1, false);
        } catch (UnsupportPlayerException e) {
            VLog.e(TAG,e);
        }
    }

    @Override
    public void init() {
        // Only the current mode's player is initialised; the other stays as it is.
        if(curIsLive){
            livePlayer.init();
        }else {
            playbackPlayer.init();
        }

    }

    /**
     * isSD is only logged; the actual decode choice comes from VPlayerConfig.isPlaybackSoftDecode,
     * which the caller sets first.
     */
    private void decoderSwitch(boolean isSD) {
        VLog.v(TAG, "playback switch to softdecode?" + isSD);
        playbackPlayer.destroy();
        playbackPlayer = new IjkMediaPlayerLib(mSurfaceView,mContext);
        // Only the end of file is heard: with no error listener a second failure is not replayed,
        // so an error is retried once.
        playbackPlayer.setOnCompleteListener(mp -> singleFilePlayEnd());
        // The new instance starts from its own defaults, so the layout values kept on this object
        // are copied across before init.
        playbackPlayer.setCurAspectRatio(curAspectRatio);
        playbackPlayer.setSurfaceParentWidth(surfaceParentWidth);
        playbackPlayer.setSurfaceParentHeight(surfaceParentHeight);
        playbackPlayer.setShowSurfaceViewBottom(isShowSurfaceViewBottom);
        // Hiding and re-showing the SurfaceView around init makes Android tear down and recreate
        // its surface, so that the freshly built player receives a new surface.
        mSurfaceView.setVisibility(View.GONE);
        init();
        mSurfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public synchronized int setMediaPath(final String url, final int playType, boolean isShowBuffer)
            throws UnsupportPlayerException {

        // The index is taken inside the synchronized method, so each call gets a unique value to
        // compare in the async task.
        final int index = ++playIndex;
        VLog.v(TAG, "set media:" + url + ",is live:" + curIsLive + ",playType:" + playType);
        // playType 0 means live; any other value means playback.
        final boolean toStatusIsLive = (playType == 0);
        // Fast path example: on the first live call after construction, curIsLive is true and
        // curLivePlayerUrl is empty, so intoPlay runs directly and stores the URL. Any later live
        // call then goes through the task.
        if (curIsLive == toStatusIsLive && TextUtils.isEmpty(curLivePlayerUrl)) {
            if (!curIsLive) {
                if(isEnableProxy) {
                    // The file list is handed to the cache manager before its cache is cleared,
                    // and only on this synchronous playback path.
                    HttpMediaFileCacheMgr.getInstance().setDevVideoFiles(devVideoFiles);
                    HttpMediaFileCacheMgr.getInstance().clearCache();
                }
                playbackPlayer.destroy();
                // Blocks the calling thread while holding this object's lock, giving the destroyed
                // playback player time to release the surface.
                VThreadUtil.sleep(100);
            }
            intoPlay(url, playType, isShowBuffer);
            return 0;
        }

        new VTask<Object, Object>("playing") {
            @Override
            protected Object doBackground(Object params) {
                // A newer setMediaPath call has already superseded this one, so the old player is
                // left for that newer task to handle.
                if (index != playIndex) {
                    return null;
                }
                if (curIsLive) {
                    livePlayer.destroy();
                    if (livePlayer.decoder != null) {
                        // Polls every 200 ms until the live decoder clears isStartDecoder; there
                        // is no timeout, so this task waits for as long as the decoder keeps
                        // running.
                        while (livePlayer.decoder.isStartDecoder) {
                            VLog.v(TAG, "isStartDecoder false");
                            VThreadUtil.sleep(200);
                        }
                    }
                    VThreadUtil.sleep(200);
                } else {
                    if(isEnableProxy) {
                        HttpMediaFileCacheMgr.getInstance().clearCache();
                    }
                    // Here the old mode is playback, so only the Ijk player is destroyed.
                    playbackPlayer.destroy();
                }
                return null;
            }

            @Override
            protected void doPost(Object result) {
                // detach both players' surface callbacks before the switched player is initialised
                if (livePlayer.mSurfaceView != null && livePlayer.mSurfaceView.getHolder() != null){
                    livePlayer.mSurfaceView.getHolder().removeCallback(livePlayer.mLocalSurfaceCallback);
                }
                if (playbackPlayer.mSurfaceView != null && playbackPlayer.mSurfaceView.getHolder() != null){
                    playbackPlayer.mSurfaceView.getHolder().removeCallback(playbackPlayer.mLocalSurfaceCallback);
                }

                // The callbacks above are removed even for stale tasks; only the re-initialisation
                // below is skipped.
                if (index != playIndex) {
                    return;
                }
                // The mode flips only at this point, so queries made before the task posts still
                // reach the old player.
                curIsLive = toStatusIsLive;
                if(mSurfaceView != null){
                    mSurfaceView.setVisibility(View.GONE);
                }
                init();
                if(mSurfaceView != null){
                    mSurfaceView.setVisibility(View.VISIBLE);
                }


                // intoPlay runs on a pool thread outside the synchronized lock and reads curIsLive
                // when it runs, not when it is queued.
                VThreadPool.start(new VRunnable("set_media") {
                    @Override
                    public void vrun() {
                        try {
                            intoPlay(url, playType, isShowBuffer);
                        } catch (UnsupportPlayerException e) {
                            VLog.e(TAG,e);
                        }
                    }
                });
            }
        }.start();
        // Returns 0 at once; playback starts only after the task and the pool thread finish.
        return 0;
    }

    @Override
    public int setMediaPath(String url, int playType) throws UnsupportPlayerException {
        // The two-argument form always shows buffering.
        return setMediaPath(url, playType, true);
    }

    @Override
    public void setDevVideoFiles(List<? extends VPlayerFile> devVideoFiles) {
        // Only read by setMediaPath's synchronous playback path, and only when the proxy is
        // enabled.
        this.devVideoFiles = devVideoFiles;
    }

    @Override
    public void setCurDevIp(String url) {
        this.curDevIp = url;
    }

    /**
     * The size getters read fields of the current player directly; after a decoderSwitch they read
     * the new playback instance.
     */
    public int getVideoVisibleHeight() {
        if(curIsLive){
            return livePlayer.mVideoVisibleHeight;
        }
        return playbackPlayer.mVideoVisibleHeight;
    }

    public int getVideoVisibleWidth() {
        if(curIsLive){
            return livePlayer.mVideoVisibleWidth;
        }
        return playbackPlayer.mVideoVisibleWidth;
    }

    public int getVideoHeight() {
        if(curIsLive){
            return livePlayer.mVideoHeight;
        }
        return playbackPlayer.mVideoHeight;
    }

    public int getVideoWidth() {
        if(curIsLive){
            return livePlayer.mVideoWidth;
        }
        return playbackPlayer.mVideoWidth;
    }

    private void intoPlay(String url, int playType, Boolean isShowBuffer) throws UnsupportPlayerException {
        if(curIsLive){
            curLivePlayerUrl = url;
            livePlayer.setMediaPath(url,playType);
        }else{
            curPlaybackUrl = url;
            if(!url.startsWith(playbackHead)){
                url = "http://"+curDevIp+"/"+url;
                curPlaybackUrl = url;
            }

            if(isEnableProxy && !url.startsWith(playbackProxyHead)) {
                // Created lazily when isEnableProxy was turned on after construction, or after
                // destroy() nulled it.
                if(mediaProxy == null){
                    mediaProxy = new HttpMediaProxy();
                    mediaProxy.init();
                    mediaProxy.start();
                }
                String fileName = FileUtils.getFileName(url);
                mediaProxy.setCurrentDevIpAdress(curDevIp);
                // The proxy URL carries only the file name; the device address reaches the proxy
                // through setCurrentDevIpAdress above.
                url = String.format("http://127.0.0.1:%s/%s", mediaProxy.getServerPort(), "---" + fileName);
            }
            playbackPlayer.setMediaPath(url,playType,isShowBuffer);
        }
    }

    @Override
    public AbsPlayerLib.PLAYER_STATUS getStatus() {
        if(curIsLive){
            return livePlayer.getStatus();
        }
        return playbackPlayer.getStatus();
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
            livePlayer.play();;
        }
        // curStatus is set whatever the underlying player actually did; getStatus still asks the
        // current player.
        curStatus = PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public void pause() {
        VLog.v(TAG, "lib pause");
        if(!curIsLive){
            playbackPlayer.pause();
        }else{
            livePlayer.pause();;
        }
        curStatus = PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public void stop() {
        if(curIsLive){
            VLog.v(TAG,"stop livePlayer");
            livePlayer.stop();;
        }else{
            VLog.v(TAG,"stop playbackPlayer");
            playbackPlayer.stop();
        }
        curStatus = PLAYER_STATUS.PLAYER_STOP;
    }

    @Override
    public void destroy() {
        // Both players are destroyed whatever the current mode; the proxy is stopped and nulled so
        // that a later proxied playback starts a new one.
        livePlayer.destroy();
        playbackPlayer.destroy();
        if(mediaProxy != null){
            mediaProxy.stop();
            mediaProxy = null;
        }
        curStatus = PLAYER_STATUS.PLAYER_END;
    }


    @Override
    public boolean isPlaying() {
        if(curIsLive){
            return livePlayer.isPlaying();
        }
        return playbackPlayer.isPlaying();
    }


    @Override
    public boolean isPause() {
        if(curIsLive){
            return livePlayer.isPause();
        }
        return playbackPlayer.isPause();
    }

    @Override
    public long getDuration() {
        // Always returns 0, whatever the mode.
        return 0;
    }

    @Override
    public boolean snapshot(String path) {
        if(curIsLive){
            return livePlayer.snapshot(path);
        }
        return playbackPlayer.snapshot(path);
    }

    @Override
    public long getCurTime() {
        if(curIsLive){
            return livePlayer.getCurTime();
        }
        return playbackPlayer.getCurTime();
    }

    @Override
    public void formatChanged(VMediaVideoFormater videoFormater) {
        if(curIsLive){
            livePlayer.formatChanged(videoFormater);
        }
    }

    @Override
    public void onDecodeFristFrame(CacheBitmap cacheBitmap) {
        if(curIsLive){
            livePlayer.onDecodeFristFrame(cacheBitmap);
        }
    }

    @Override
    public void decodeEnd(int index) {
        if(curIsLive){
            livePlayer.decodeEnd(index);
        }
    }

    @Override
    public void setCurAspectRatio(int curAspectRatio) {
        // Passed to the base and to both players, so a later mode switch keeps the same aspect
        // ratio; decoderSwitch reads the base field back.
        super.setCurAspectRatio(curAspectRatio);
        if(livePlayer != null){
            livePlayer.setCurAspectRatio(curAspectRatio);
        }
        if(playbackPlayer != null){
            playbackPlayer.setCurAspectRatio(curAspectRatio);
        }
    }

    @Override
    public void setSurfaceParentWidth(int w) {
        super.setSurfaceParentWidth(w);
        if(livePlayer != null){
            livePlayer.setSurfaceParentWidth(w);
        }
        if(playbackPlayer != null){
            playbackPlayer.setSurfaceParentWidth(w);
        }
    }

    @Override
    public void setSurfaceParentHeight(int h) {
        super.setSurfaceParentHeight(h);
        if(livePlayer != null){
            livePlayer.setSurfaceParentHeight(h);
        }
        if(playbackPlayer != null){
            playbackPlayer.setSurfaceParentHeight(h);
        }
    }

    /**
     * The decode queries and settings below always target the playback player, even in live mode,
     * and return 0 when it is null.
     */
    public int getDecodeRType(){
        if(playbackPlayer != null){
            if(playbackPlayer instanceof IjkMediaPlayerLib ){
                return playbackPlayer.getDecodeRType();
            }
        }
        return 0;
    }

    @Override
    public void setHwDecodeMode(boolean modeHw) {
        if(playbackPlayer != null){
            if(playbackPlayer instanceof IjkMediaPlayerLib ){
                playbackPlayer.setHwDecodeMode(modeHw);
            }
        }
    }
    public float getVideoOutputFramesPerSecond(){
        if(playbackPlayer != null){
            if(playbackPlayer instanceof IjkMediaPlayerLib ){
                return playbackPlayer.getVideoOutputFramesPerSecond();
            }
        }
        return 0.0f;
    }

    public float getVideoDecodeFramesPerSecond(){
        if(playbackPlayer != null){
            if(playbackPlayer instanceof IjkMediaPlayerLib ){
                return playbackPlayer.getVideoDecodeFramesPerSecond();
            }
        }
        return 0.0f;
    }

    public int getPercent2Start(){
        if(playbackPlayer != null){
            return playbackPlayer.getPercent2Start();
        }
        return 0;
    }

    /**
     * decoderSwitch does not copy this value or cacheFrames onto the replacement playback player.
     */
    public void setPercent2Start(int percent2Start) {
        if(playbackPlayer != null){
            playbackPlayer.setPercent2Start(percent2Start);
        }
    }


    public void setCacheFrames(int cacheFrames) {
        if(playbackPlayer != null){
            playbackPlayer.setCacheFrames(cacheFrames);
        }
    }
}
