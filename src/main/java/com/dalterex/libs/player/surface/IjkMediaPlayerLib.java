/*
 * Plays media through an IjkMediaPlayer onto a SurfaceView, behind the AbsSurfacePlayerLib
 * contract. setMediaPath hands the path to a background VRunnable that runs doPrepare, which
 * creates the native player if needed, applies options, sets the data source and calls
 * prepareAsync. Playback starts only after both onPrepared and onVideoSizeChanged have fired, so
 * state PREPARED and isVideoSizeKnown must both hold. The inherited curStatus field is the shared
 * state machine, and the isCan* predicates read it before native calls are made. State changes are
 * reported through the EventHandler singleton, and stop, errors and surface destruction all end in
 * release, which drops the native player so the next prepare builds a new one.
 */
package com.dalterex.libs.player.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VCallBack;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.player.UnsupportPlayerException;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.player.abs.AbsSurfacePlayerLib;
import com.dalterex.libs.player.utils.VPlayerUtil;
import com.dalterex.libs.vlc.EventHandler;

import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkMediaPlayerLib extends AbsSurfacePlayerLib {

    private static final String TAG = "IjkMediaPlayerLib";
    /**
     * External completion hook; when set, innerOnCompleteListener stops the player and delegates
     * here instead of posting MediaPlayerEndReached, and the loop restart is skipped.
     */
    protected IMediaPlayer.OnCompletionListener onCompletionListener;
    /**
     * External error hook; when set, an error stops the player and is forwarded here, and when
     * null the player is released and MediaPlayerUnsupported is posted with isSupportCurPlayer set
     * to 0.
     */
    protected IMediaPlayer.OnErrorListener onErrorListener;
    /**
     * Holder currently bound with setDisplay; set by init or surfaceCreated, and cleared by stop
     * and release, which also unregister mLocalSurfaceCallback from it.
     */
    protected SurfaceHolder surfaceHolder;
    /**
     * Set by onVideoSizeChanged, even for a zero size, and cleared by init, stop and release;
     * autostart in onPrepared needs it together with PREPARED.
     */
    protected boolean isVideoSizeKnown = false;
    /**
     * Turned on by setPercent2Start with a positive value and never turned off in this class; it
     * enables the pause-until-buffered gate in playStart(false) and in bufferListener.
     */
    public boolean isStartPlayWithBuffer = false;

    /**
     * Path last handed to setDataSource; compared with new paths to decide a reset and whether to
     * keep seekTo, and the empty default makes play() return early until a path is loaded.
     */
    public String curVideoPath = "";
    public boolean isSurfaceCreated = false;
    /**
     * Pending seek in milliseconds, -1 for none; onPrepared applies a positive value and clears
     * it, and a path that differs from curVideoPath resets it.
     */
    public long seekTo = -1;

    /**
     * Held in milliseconds, because setPercent2Start multiplies its seconds argument by 1000.
     */
    private int cacheTime = 0;//设置当前播放缓存时间
    /**
     * Set by isCanPlay once playback has caught up with the buffered edge beyond cacheTime; while
     * set, play is held until cacheTime more is buffered.
     */
    private boolean isCachePlaying = false;//当前是否在缓存播放内

    private IjkMediaPlayer ijkPlayer;
    /**
     * Kept so onPrepared can apply it again after a fresh prepare, because setLooping reaches the
     * native player only when isCanSetLoop holds.
     */
    private boolean isLooping;
    /**
     * Set by pause and cleared by play, init, stop and release; if it is set when prepare or size
     * info arrives, the player pauses instead of starting, and the flag is cleared.
     */
    private boolean isManualPause;

    /**
     * Applied again in doPrepare so a newly created native player keeps the mute state.
     */
    private boolean isMuteVolume;


    private VCallBack videoSizeCallback;
    /**
     * Time in ms of the last start; onVideoSizeChanged uses it to retry a start that has not taken
     * effect, then zeroes it so the retry runs once per start.
     */
    private long lastStartTime;
    /**
     * The value is 100, compared with differences of System.currentTimeMillis, so it is a 100 ms
     * wait.
     */
    private static long WAITING_START_TIME = 1_00;//如果等了这个时间没有等到初始化，会导致无法播放，需要重新播放

    private static final int MID_BUFFER_NUM = 50;
    /**
     * Prefix used by isPlayHttp and by the loopback check in playStart.
     */
    private static final String HTTP_URL_PRE = "http://";


    public IjkMediaPlayerLib(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);
    }

    /**
     * isHwDecode makes doPrepare add the mediacodec and mediacodec-hevc options.
     */
    public IjkMediaPlayerLib(SurfaceView surfaceView, Context context,boolean isHwDecode) {
        super(surfaceView, context);
        this.isHwDecode = isHwDecode;
    }

    /**
     * @return 初始时间0为跟播放器一起启动
     */
    public int getPercent2Start() {
        // Returns milliseconds, not the seconds given to the setter: setPercent2Start(5) makes
        // this return 5000.
        return cacheTime;
    }

    /**
     * @param mPercent2Start 0-xxxs,当这个值大于0时候，视频将会提前下载指定时间并开始播放
     */
    public void setPercent2Start(int mPercent2Start) {
        // Seconds become ms, so 5 gives 5000; a zero or negative value leaves
        // isStartPlayWithBuffer as it was, because it is only ever set to true here.
        this.cacheTime = mPercent2Start*1000;
        if(mPercent2Start>0){
            isStartPlayWithBuffer = true;
        }
    }

    public void setVideoSizeCallback(VCallBack videoSizeCallback) {
        this.videoSizeCallback = videoSizeCallback;
    }

    /**
     * 重置状态并绑定显示
     */
    @Override
    public void init(){
        // Resets the status flags and, for an existing player, registers the surface callback; the
        // display is bound here only when the surface is already valid, otherwise surfaceCreated
        // binds it later. initMediaplayer calls it for a new player and doPrepare for a reused
        // one.
        curStatus = PLAYER_STATUS.PLAYER_IDLE;
        isVideoSizeKnown = false;
        isManualPause = false;

        if(ijkPlayer!=null){
            mSurfaceView.getHolder().addCallback(mLocalSurfaceCallback);
            if(isSurfaceVaild()) {
                VLog.v(TAG, "set display when init.");
                surfaceHolder = mSurfaceView.getHolder();
                ijkPlayer.setDisplay(surfaceHolder);
            }
        }

        ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

    }

    /**
     * 初始化播放器
     */
    private void initMediaplayer() {
        VLog.v(TAG, "init media player.");

        // Builds a new native player and runs init before the listeners are attached; listeners
        // are set once per native instance, and since release nulls ijkPlayer the next doPrepare
        // comes back here.
        ijkPlayer = new IjkMediaPlayer();
        // Paired with native_profileEnd in release.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        ijkPlayer.reset();
        ijkPlayer.setLogEnabled(false);

        init();

        ijkPlayer.setOnVideoSizeChangedListener(onVideoSizeChanged);//尺寸改变监听
        ijkPlayer.setOnPreparedListener(onPrepareListener);//视频初始化监听
        ijkPlayer.setOnBufferingUpdateListener(bufferListener);//设置缓冲监听
        ijkPlayer.setOnCompletionListener(innerOnCompleteListener);//播放完成监听
        ijkPlayer.setOnErrorListener(innerOnErrListener);//播放错误监听
        ijkPlayer.setOnInfoListener(onInfoListener);//设置播放信息监听
        ijkPlayer.setOnSeekCompleteListener(onSeekCompleteListener);//设置拖动完成监听


    }

    @Override
    public void setHwDecodeMode(boolean hwDecode) {
       // Only delegates; the decode options are read in doPrepare, so a change applies at the next
       // prepare.
       super.setHwDecodeMode(hwDecode);
    }

    /**
     * @param videoPath 播放地址
     * @param type      该参数目前无用
     * @return
     */
    @Override
    public synchronized int setMediaPath(String videoPath, int type,boolean isShowBuffer) throws UnsupportPlayerException {
        // Returns -1 for an empty path and 0 once a background prepare is scheduled; whether the
        // prepare succeeds is reported only through EventHandler events.
        VLog.v(TAG, "setMediaPath:" + videoPath);

        resetCacheCount();
        // A pending seek survives only when the same path is set again, so onPrepared can still
        // apply it after a re-prepare.
        if (!curVideoPath.equals(videoPath)) {
            seekTo = -1;
        }

        if (StringUtils.isEmpty(videoPath)) {
            VLog.i(TAG, "setMediaPath is invalid:" + videoPath);
            return -1;
        }


        if(isShowBuffer){
            // First step of the 0, 5, 10 progress sequence that doPrepare continues; 100 comes
            // from bufferListener once isCanPlay allows play.
            sendBuffering(0, 0);
        }

        startPlayRunable(videoPath,isShowBuffer);
        return 0;
    }

    private void startPlayRunable(final String videoPath,final boolean isShowBuffer){
        // Prepare runs off the calling thread; exceptions are logged and not passed on, so callers
        // learn of failures only through events.
        VRunnable vRunnable = new VRunnable("ijk_playing") {
            @Override
            public void vrun() {
                try{
                    // The reset is decided on the worker thread: true when the path changed or the
                    // native player's source no longer matches curVideoPath. For the same path
                    // with a matching source the existing player is just prepared again.
                    boolean isReset = !videoPath.equals(curVideoPath)
                            || (ijkPlayer!=null&&!curVideoPath.equals(ijkPlayer.getDataSource()));
                    doPrepare(videoPath,isShowBuffer,isReset);
                }catch (Exception e){
                    VLog.e(TAG, e);
                }
            }
        };
        vRunnable.start();
    }

    /**
     * Shares the object monitor with the synchronized play, pause, stop and setMediaPath, so those
     * cannot interleave with a prepare. A new or reset player gets the data source, and a reused
     * one keeps its current source.
     */
    private synchronized void doPrepare(String videoPath, boolean isShowBuffer,boolean isReset){
        try {
            boolean needSetDataSource = false;
            if (ijkPlayer == null) {
                initMediaplayer();
                needSetDataSource = true;
            } else {
                if (isReset) {
                    ijkPlayer.reset();
                    needSetDataSource = true;
                }
                init();
            }

            if(isShowBuffer){
                // Second buffering progress step, sent after the player is ready and before
                // options are applied.
                sendBuffering(5, 0);
            }

            try {
                if (isHwDecode) {
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                }

                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);// 清除dns缓存
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "formatprobesize", 102400);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);// 连接时的重连次数
                // useTcp, from the base class, picks which of the two option names receives the
                // value 5.
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, useTcp?"tcp":"udp", 5);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
                // min-frames is always set from cacheFrames; only a positive value adds
                // packet-buffering and the 1 MiB (1024 * 1024) max-buffer-size.
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", cacheFrames);
                if (cacheFrames > 0) {
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", cacheFrames);
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1);
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1024 * 1024);
                }

                // Volume is set again from the stored flag because the native player may be a new
                // instance.
                if(isMuteVolume){
                    ijkPlayer.setVolume(0f,0f);
                }else{
                    ijkPlayer.setVolume(100f,100f);
                }
                // 准备数据源
                if (needSetDataSource) {
                    VLog.v(TAG, "ijkPlayer.setDataSource");
                    // curVideoPath changes only when a source is actually set, so later reset
                    // checks compare against what the player really loaded.
                    curVideoPath = videoPath;
                    ijkPlayer.setDataSource(curVideoPath);
                    curStatus = PLAYER_STATUS.PLAYER_INITED;
                    // Posted only when a source is set, not when the same source is prepared
                    // again.
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerSourceChanged, null);
                }

                // 准备播放
                ijkPlayer.prepareAsync();
                curStatus = PLAYER_STATUS.PLAYER_PREPARING;
            } catch (IllegalStateException e) {
                VLog.i(TAG, "reset when IllegalStateException");
                try {
                    ijkPlayer.reset();
                    ijkPlayer.setDataSource(curVideoPath);
                    curStatus = PLAYER_STATUS.PLAYER_INITED;
                    ijkPlayer.prepareAsync();
                    curStatus = PLAYER_STATUS.PLAYER_PREPARING;
                }catch (IllegalStateException e2){
                    VLog.i(TAG, "reset when IllegalStateException2");
                    curStatus = PLAYER_STATUS.PLAYER_ERR;
                    release(true);
                    VPlayerConfig.isSupportCurPlayer = 0;
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerUnsupported, null);
                }
            }

            // prepareAsync has only started preparing here; onPrepareListener reports completion
            // later.
            VLog.v(TAG, "PLAYER_PREPARING,next  to start.");
            if(isShowBuffer){
                sendBuffering(10, 0);
            }
        }catch (Exception e){
            // Any other exception gets the same handling as a second IllegalStateException.
            VLog.e(TAG, "doPrepare Exception:"+e);
            curStatus = PLAYER_STATUS.PLAYER_ERR;
            release(true);
            VPlayerConfig.isSupportCurPlayer = 0;
            EventHandler.getInstance().callback(EventHandler.MediaPlayerUnsupported, null);
        }
    }


    @Override
    public synchronized int setMediaPath(String videoPath, int type) throws UnsupportPlayerException {
        // The two-argument form always shows buffering progress.
        return setMediaPath(videoPath,type,true);
    }

    // ============播放器基本方法===================

    /**
     * 当前缓冲百分比
     *
     * @param cacheValue
     * @param percent
     */
    private void sendBuffering(int cacheValue, int percent) {
        // Bundle keys are cache_value for the progress stage and percent for the network
        // percentage; onInfo passes -1 as the percent.
        Bundle bundle = new Bundle();
        bundle.putInt("cache_value", cacheValue);
        bundle.putInt("percent", percent);
        EventHandler.getInstance().callback(EventHandler.MediaPlayerBuffering, bundle);
    }

    public IjkMediaPlayer getIjkPlayer() {
        return ijkPlayer;
    }

    /**
     * 视频播放速度
     *
     * @param speed
     */
    @Override
    public boolean setSpeed(float speed) {
        // Returns false only when there is no native player.
        if (ijkPlayer == null) return false;
        ijkPlayer.setSpeed(speed);
        return true;
    }

    @Override
    public float getSpeed() {
        // Reports 1.0 when no native player exists.
        if (ijkPlayer == null) return 1.0f;
        return ijkPlayer.getSpeed(0);
    }

    @Override
    public long getDuration() {
        // Returns 0 outside the states allowed by isCanGetDuration, for example while PREPARING.
        if (isCanGetDuration()){
            return ijkPlayer.getDuration();
        }
        VLog.v(TAG, "can't get Duration curStatus:"+curStatus);
        return 0;
    }

    @Override
    public long getCurTime() {
        // Returns 0 outside the states allowed by isCanGetPosition.
        if (isCanGetPosition()){
            return ijkPlayer.getCurrentPosition();
        }
        VLog.v(TAG, "can't get Position curStatus:"+curStatus);
        return 0;
    }

    @Override
    public void seekTo(long seekTo) {
        // Negative values are ignored; valid values are stored even when seeking is not yet
        // allowed, so onPrepared can apply them after prepare.
        if(seekTo<0) {
            VLog.v(TAG, "seek value invalid :" + seekTo);
            return;
        }

        // Buffered position jumps after a seek, so the stall counter used by isCanPlay starts
        // over.
        resetCacheCount();

        this.seekTo = seekTo;

        if (isCanSeek()){
            VLog.v(TAG, "set seekTo:" + seekTo);
            // A target at or past the end wraps to the start: with a duration of 60000,
            // seekTo(60000) seeks to 0, while the field keeps 60000.
            if (seekTo >= ijkPlayer.getDuration()) {
                VLog.i(TAG, "real to set seekTo 0");
                seekTo = 0;
            }
            ijkPlayer.seekTo(seekTo);

        }else{
            VLog.v(TAG, "current is not allowed seekTo:" + this.seekTo+" "+curStatus);
        }
    }


    /**
     * Records the seek, and if the player cannot seek yet, prepares synchronously on the calling
     * thread without a reset; pause then sets isManualPause, so the prepare ends paused instead of
     * playing. type is only logged.
     */
    public void seekToPause(String videoPath, int type, long seekTime) {
        VLog.v(TAG, "seekToPause:url=" + videoPath + ",playType=" + type + ",seekTime=" + seekTime);
        seekTo(seekTime);
        if (!isCanSeek()) {
            doPrepare(videoPath, false,false);
        }
        pause();
    }

    @Override
    public synchronized void play() {
        VLog.v(TAG, "play");
        isManualPause = false;
        if (StringUtils.isEmpty(curVideoPath)) {
            VLog.v(TAG, "videoPath is invalid when play");
            return;
        }
        if (ijkPlayer==null) {
            VLog.v(TAG, "ijkPlayer == null when play");
            return;
        }

        // When start is allowed, playStart(true) skips the prebuffer gate; otherwise a background
        // re-prepare of curVideoPath runs, and it starts on prepare because isManualPause was just
        // cleared.
        if (isCanStart()) {
            VLog.v(TAG, "play start");
            playStart(true);
            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
            // Starts the window that the onVideoSizeChanged retry measures.
            lastStartTime = System.currentTimeMillis();
            EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
        } else {
            startPlayRunable(curVideoPath,false);
        }
    }

    @Override
    public synchronized void pause() {
        // The flag is set even when pausing is not possible now, so a prepare in progress ends in
        // the paused state.
        isManualPause = true;
        if (isCanPause()){
            VLog.v(TAG, "pause");
            ijkPlayer.pause();
            curStatus = PLAYER_STATUS.PLAYER_PAUSE;
            EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, null);
        }
    }

    @Override
    public synchronized void stop() {
        VLog.v(TAG, "stop,cur status:" + curStatus);
        curStatus = PLAYER_STATUS.PLAYER_STOP;
        isVideoSizeKnown = false;
        isManualPause = false;
        mVideoWidth = 0;
        mVideoHeight = 0;

        if (ijkPlayer != null) {
            ijkPlayer.stop();
        }

        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(mLocalSurfaceCallback);
            surfaceHolder = null;
        }

        release(true);
    }

    @Override
    public void destroy(){
        // Releases without calling the native stop first.
        VLog.v(TAG, "destory");
        release(true);
    }

    /**
     * 当前底部是否在播放
     *
     * @return
     */
    @Override
    public boolean isPlaying() {
        // Has a side effect: a playing native player moves curStatus to PLAYING. Otherwise the
        // stored status decides, so this can be true while the prebuffer gate holds the native
        // player paused.
        boolean isPlay = ijkPlayer != null && ijkPlayer.isPlaying();
        if (isPlay) {
            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
        }
        return curStatus == PLAYER_STATUS.PLAYER_PLAYING;
    }

    /**
     * 当前底部是否在暂停
     *
     * @return
     */
    @Override
    public boolean isPause() {
        return curStatus == PLAYER_STATUS.PLAYER_PAUSE;
    }

    /**
     * 截取当前画面并保存到指定路径
     *
     * @param path
     */
    @Override
    public boolean snapshot(final String path) {
        // Needs a surface and positive videoWidth and videoHeight. When getDecodeRType() returns 2
        // the retriever is used at the current position, otherwise the native player's current
        // frame is copied. If that fails, the retriever is tried one second ahead; returns the
        // save result.
        VLog.d(TAG, "Snapshot:" + path + ",surfaceview:" + mSurfaceView + ",VideoWidth:" + videoWidth + ",VideoHeight:" + videoHeight);
        boolean result = false;
        if (mSurfaceView != null && videoWidth > 0 && videoHeight > 0) {
            Bitmap bitmap;
            if(getDecodeRType() == 2){
                bitmap = getBitmapByHard();
            }else{
                bitmap = getBitmapBySorf();
            }

            if(bitmap==null){
                bitmap = getBitmapByRetriever();
            }

            if (bitmap != null) {
                VLog.d(TAG, "Snapshot return");
                result = VPlayerUtil.saveBitmapToFile(bitmap, path);
            }else{
                VLog.v(TAG, "Snapshot get Bitmap faild!");
            }
        }
        return result;
    };


    public Bitmap getBitmapBySorf(){
        Bitmap bitmap = null;
        // Allocates an ARGB_8888 bitmap at the video size and asks the native player to fill it;
        // returns null if the fill reports failure or throws.
        bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
        if (bitmap==null) {
            VLog.v(TAG, "Snapshot getBitmapBySorf createBitmap faild!");
            return null;
        }

        try{
            if (!ijkPlayer.getCurrentFrame(bitmap)) {
                VLog.v(TAG, "Snapshot getBitmapBySorf getCurrentFrame faild!");
                return null;
            }
        }catch (Exception e){
            VLog.v(TAG, "Snapshot getBitmapBySorf getCurrentFrame Exception!");
            return null;
        }

        VLog.v(TAG, "Snapshot getBitmapBySorf ");
        return bitmap;
    }


    public Bitmap getBitmapByHard(){
        // Requires API level 10 or higher for MediaMetadataRetriever; below that it returns null.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD_MR1){
            return null;
        }
        Bitmap bitmap = null;
        MediaMetadataRetriever _metaRetriever = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                _metaRetriever.setDataSource(curVideoPath.replace("file://", ""), new HashMap<String, String>());
            }else{
                _metaRetriever.setDataSource(curVideoPath.replace("file://", ""));
            }
            // getFrameAtTime takes microseconds, so ms are multiplied by 1000: 12345 ms becomes
            // 12345000.
            Long mMetaTime = ijkPlayer.getCurrentPosition() * 1000;
            VLog.v(TAG, "Snapshot getBitmapByHard "+mMetaTime+" "+curVideoPath);
            bitmap = _metaRetriever.getFrameAtTime(mMetaTime);
        } catch (IllegalArgumentException _ex) {
            VLog.v(TAG, _ex.toString());
        } catch (Throwable ex) {
            VLog.v(TAG, ex.toString());
        }finally {
            // The retriever is released on every path, including failures.
            IoUtils.releaseMediaRetriever(_metaRetriever);
        }

        return bitmap;
    }

    public Bitmap getBitmapByRetriever(){

        MediaMetadataRetriever _metaRetriever = null;
        try {
            _metaRetriever = new MediaMetadataRetriever();
            _metaRetriever.setDataSource(curVideoPath.replace("file://", ""));
            // Aims one second ahead and clamps to the duration: position 59500 with duration 60000
            // gives 60000 ms, or 60000000 us. If position and duration read 0, the clamp gives
            // time 0.
            long time = getCurTime()+1000;
            time = time>getDuration()?getDuration():time;
            Long mMetaTime = time * 1000;
            Bitmap bm = _metaRetriever.getFrameAtTime(mMetaTime);
            VLog.v(TAG, "Snapshot getBitmapByRetriever "+(bm!=null));
            return bm;
        } catch (Throwable e) {
            VLog.e(TAG, "Snapshot getBitmapByRetriever ", e);
        }finally {
            IoUtils.releaseMediaRetriever(_metaRetriever);
        }
        return null;
    }



    /**
     * 当前是否允许设置循环状态
     *
     * @return
     */
    public boolean isCanSetLoop() {
        // Allowed in every state except IDLE, END and ERR.
        return (ijkPlayer != null)
                && (curStatus != PLAYER_STATUS.PLAYER_IDLE) && (curStatus != PLAYER_STATUS.PLAYER_END)
                && (curStatus != PLAYER_STATUS.PLAYER_ERR);
    }

    /**
     * 当前是否允许seek
     *
     * @return
     */
    public boolean isCanSeek() {
        // Allowed only after prepare: PREPARED, PLAYING, PAUSE or PLAYBACK_END.
        return (ijkPlayer != null)
                && (curStatus == PLAYER_STATUS.PLAYER_PREPARED || curStatus == PLAYER_STATUS.PLAYER_PLAYING
                || curStatus == PLAYER_STATUS.PLAYER_PAUSE || curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END);
    }

    /**
     * 当前是否允许start
     *
     * @return
     */
    public boolean isCanStart() {
        // Includes PLAYING, so play() while playing calls start again instead of re-preparing.
        return (ijkPlayer != null)
                && (curStatus == PLAYER_STATUS.PLAYER_PREPARED || curStatus == PLAYER_STATUS.PLAYER_PAUSE
                || curStatus == PLAYER_STATUS.PLAYER_PLAYING || curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END);
    }

    /**
     * 当前是否允许pause
     *
     * @return
     */
    public boolean isCanPause() {
        // Only the PLAYING status allows a native pause.
        return (ijkPlayer != null) && (curStatus == PLAYER_STATUS.PLAYER_PLAYING);
    }

    /**
     * 当前是否允许getDuration
     *
     * @return
     */
    public boolean isCanGetDuration() {
        // Unlike seek and start, this also allows STOP, but release sets END and nulls the player
        // right after stop.
        return (ijkPlayer != null)
                && (curStatus == PLAYER_STATUS.PLAYER_PREPARED || curStatus == PLAYER_STATUS.PLAYER_PLAYING
                || curStatus == PLAYER_STATUS.PLAYER_PAUSE || curStatus == PLAYER_STATUS.PLAYER_STOP || curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END);
    }

    /**
     * 当前是否允许GetPosition
     *
     * @return
     */
    public boolean isCanGetPosition() {
        return (ijkPlayer != null)
                && (curStatus == PLAYER_STATUS.PLAYER_PREPARED || curStatus == PLAYER_STATUS.PLAYER_PLAYING
                || curStatus == PLAYER_STATUS.PLAYER_PAUSE || curStatus == PLAYER_STATUS.PLAYER_STOP || curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END);
    }

    /**
     * Default of 100 is passed as min-frames at the next doPrepare; 0 or less drops the
     * packet-buffering options.
     */
    private int cacheFrames = 100;

    /**
     * 当cache足够播放时
     */
    private boolean isCanPlay(int curPercent){
        // With no prebuffer time or no player, playing is always allowed, so bufferListener only
        // reports 100.
        if(cacheTime<=0||ijkPlayer==null) return true;

        // Unknown duration means waiting.
        if(ijkPlayer.getDuration()==0) return false;

        long duration = ijkPlayer.getDuration();
        // A clip shorter than 1 s is treated as finished: endPlayFile stops it and reports
        // completion.
        if(duration<1000){
            VLog.v(TAG, "duration < 1000,duration:"+duration+" onCompletioned to next");

            endPlayFile();
            return false;
        }

        // Clips under 3 s play at once.
        if(duration<3000){
            VLog.v(TAG, "isCanPlay duration < 3000,canPlay:"+duration);
            return true;
        }
        long currentPosition = ijkPlayer.getCurrentPosition();
        // Buffered position estimated from the percentage: 40% of 120000 ms is 48000.
        long tempPosition = (curPercent*duration/100);
        // Counts consecutive updates whose buffered position did not move.
        if(lastCacheDuration==tempPosition){
            allowMaxCacheTime++;
        }else{
            lastCacheDuration = tempPosition;
            allowMaxCacheTime=0;
        }

        // More than 30 unchanged updates at 90% or above are treated as end of file, for example
        // the 31st repeat at 92%.
        if(allowMaxCacheTime>30&&curPercent>=90){
            VLog.v(TAG, "isCanPlay curPercent:"+curPercent+" allowMaxCacheTime:"+allowMaxCacheTime);

            endPlayFile();
            return false;
        }

        VLog.v(TAG, "isCanPlay curPercent:"+curPercent+" currentPosition:"+currentPosition+" " +
                "tempPosition:"+tempPosition+" duration:"+duration+" cacheTime:"+cacheTime);
        //视频时长不超过缓存时间时，缓冲到一定位置即可播放
        if(duration<=cacheTime+1000){
            if(duration<4000&&tempPosition>=1500){
                VLog.v(TAG, "isCanPlay tempPosition >= 1500,tempPosition:"+tempPosition);
                isCachePlaying = false;
                return true;
            }
            if(tempPosition>=3000){
                VLog.v(TAG, "isCanPlay tempPosition >= 3000,tempPosition:"+tempPosition);
                isCachePlaying = false;
                return true;
            }
        }

        // Waits until cacheTime is buffered: with cacheTime 5000, a buffered 4000 returns false
        // and 48000 passes.
        if(tempPosition<cacheTime){
            isCachePlaying = false;
            return false;
        }

        // Playback past cacheTime that has reached the buffered edge switches to cache-playing
        // mode.
        if(currentPosition>cacheTime){
            if(currentPosition>=tempPosition){
                isCachePlaying = true;
            }
        }

        if(isCachePlaying){
            // In that mode a full cacheTime lead is required unless the buffer is within 2 s of
            // the end: at position 30000, cacheTime 5000 and duration 120000, it waits until 35000
            // is buffered. Once past these checks the mode is cleared and true is returned.
            if(currentPosition+cacheTime<duration){
                if(tempPosition<currentPosition+cacheTime&&tempPosition<duration-2000){
                    return false;
                }

            }else if(currentPosition+cacheTime>duration){
                if(tempPosition<duration-2000){
                    return false;
                }
            }
            if(curPercent>=97) {
                isCachePlaying = false;
                return true;
            }
        }

        isCachePlaying = false;
        return true;
    }

    private void endPlayFile(){
        // Keeps the player reference before stop, because stop releases and nulls ijkPlayer. The
        // inner listener then stops again on a null player, and without an external listener its
        // loop check fails, so it only posts MediaPlayerEndReached.
        resetCacheCount();

        curStatus = PLAYER_STATUS.PLAYER_PLAYBACK_END;
        if (innerOnCompleteListener != null) {
            IMediaPlayer player = ijkPlayer;
            stop();
            innerOnCompleteListener.onCompletion(player);
        } else {

            stop();

            Bundle bundle = new Bundle();
            String fileName = FileUtils.getFileName(curVideoPath);
            bundle.putString("url", fileName);

            VLog.v(TAG, "the url is end ,switch next,cur is:" + fileName);

            EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, bundle);
        }
    }

    private long lastCacheDuration = 0;//记录上次缓存位置，为缓存停止做标记
    private int allowMaxCacheTime = 0;//缓存位置未变化的次数

    /**
     * Called for a new path, a seek, end of file and release, so stall detection always starts
     * fresh.
     */
    private void resetCacheCount(){
        lastCacheDuration = 0;
        allowMaxCacheTime = 0;
    }

    private boolean isSurfaceVaild(){
        // Returns false while the surface is still being created, leaving binding to
        // surfaceCreated; a valid surface also sets isSurfaceCreated.
        if(mSurfaceView==null||mSurfaceView.getHolder()==null) return false;

        if(mSurfaceView.getHolder().isCreating()){
            return false;
        }

        if(mSurfaceView.getHolder().getSurface().isValid()){
            isSurfaceCreated = true;
            return true;
        }
        return false;
    }

    /**********************************  release  *********************************/

    private synchronized void release(boolean clearTarget) {
        // clearTarget is only logged. A failing native release is logged and the reference is
        // still cleared, so any later prepare builds a new player.
        VLog.v(TAG, "release:" + clearTarget);
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(mLocalSurfaceCallback);
            surfaceHolder = null;
        }
        if (ijkPlayer != null) {
            try {
                IjkMediaPlayer.native_profileEnd();
                ijkPlayer.release();
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
            ijkPlayer = null;
        }
        curStatus = PLAYER_STATUS.PLAYER_END;
        isVideoSizeKnown = false;
        isManualPause = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
        resetCacheCount();
    }

    /**
     * 设置视频循环播放
     *
     * @param value
     */
    @Override
    public void setLooping(boolean value) {
        // The value is always stored; it reaches the native player now only when isCanSetLoop
        // holds, and onPrepared applies it again either way.
        if (isCanSetLoop()) {
            ijkPlayer.setLooping(value);
        }
        this.isLooping = value;
    }

    private boolean isPlayHttp(String url){
        if(url.toLowerCase().startsWith(HTTP_URL_PRE)){
            return true;
        }
        return false;
    }


    //是否静音
    @Override
    public void setMute(boolean isMute) {
        // Stored for doPrepare and applied at once when a player exists; volume is 0 for mute and
        // 100 otherwise.
        this.isMuteVolume = isMute;
        if(ijkPlayer!=null){
            if(isMute){
                ijkPlayer.setVolume(0f,0f);
            }else{
                ijkPlayer.setVolume(100f,100f);
            }
        }
    }

    /**********************************  info getter and setter  *********************************/

    public int getDecodeRType() {
        // Returns 0 when there is no native player; snapshot compares the result with 2.
        return ijkPlayer!=null?ijkPlayer.getVideoDecoder():0;
    }

    public float getVideoOutputFramesPerSecond() {
        return ijkPlayer!=null?ijkPlayer.getVideoOutputFramesPerSecond():0;
    }

    public float getVideoDecodeFramesPerSecond() {
        return ijkPlayer!=null?ijkPlayer.getVideoDecodeFramesPerSecond():0;
    }

    public void setCacheFrames(int cacheFrames){
        // Takes effect at the next doPrepare.
        this.cacheFrames = cacheFrames;
    }


    private void playStart(boolean isForce){
        if(ijkPlayer==null) return;
        if(isStartPlayWithBuffer&&!isForce&&curVideoPath.startsWith("http")){
            if(cacheTime<=0&&curVideoPath.startsWith(HTTP_URL_PRE+"127.0.0.1")){//本地服务预缓冲直接播放
                VLog.v(TAG, "playStart start");
                ijkPlayer.start();
                return;
            }
            if(ijkPlayer.getDuration()!=0&&ijkPlayer.getDuration()<3000){
                VLog.v(TAG, "playStart start");
                ijkPlayer.start();
                curStatus = PLAYER_STATUS.PLAYER_PLAYING;
            }else{
                VLog.v(TAG, "playStart pause");
                ijkPlayer.pause();
            }
        }else{
            VLog.v(TAG, "playStart start");
            ijkPlayer.start();
            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
        }

    }


    // ================监听器处理========================

    public void setOnCompleteListener(IMediaPlayer.OnCompletionListener l) {
        // Used by innerOnCompleteListener after the player has been stopped.
        this.onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        // Used by innerOnErrListener after the player has been stopped.
        this.onErrorListener = l;
    }


    // =============内部监听==============================================

    /********************************   listeners *********************************/

    IMediaPlayer.OnErrorListener innerOnErrListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer ijkMediaPlayer, int what, int extra) {
            // Marks ERR before either branch, and returns false in both cases.
            VLog.e(TAG, "player err:" + what + ",extra:" + extra);
            curStatus = PLAYER_STATUS.PLAYER_ERR;
            if (onErrorListener != null) {
                stop();//发生错误之后直接停止播放
                onErrorListener.onError(ijkMediaPlayer, what, extra);

            } else {
                release(true);
                VLog.e(TAG, "player err:" + what + ",extra:" + extra);
                VPlayerConfig.isSupportCurPlayer = 0;
                EventHandler.getInstance().callback(EventHandler.MediaPlayerUnsupported, null);
            }
            return false;
        }
    };

    IMediaPlayer.OnPreparedListener onPrepareListener = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer ijkMediaPlayer) {
            // Marks PREPARED, applies only a positive pending seek, applies looping again, then
            // starts or pauses only if the video size is already known; otherwise
            // onVideoSizeChanged does that step.
            VLog.v(TAG, "player onPrepared seekTo:" + seekTo);

            curStatus = PLAYER_STATUS.PLAYER_PREPARED;

            if (seekTo > 0) {
                VLog.v(TAG, "play seekTo:" + seekTo);

                ijkPlayer.seekTo(seekTo);
                seekTo = -1;
            }
            ijkPlayer.setLooping(isLooping);

            VLog.v(TAG,
                "isCanStart:" + isCanStart() + ",isVideoSizeKnown:" + isVideoSizeKnown + ",isPauseInitiative:" + isManualPause);

            if (videoSizeCallback != null) {
                videoSizeCallback.callBack(isVideoSizeKnown);
            }
            if (isCanStart() && isVideoSizeKnown) {

                if (isManualPause) {
                    VLog.v(TAG, "player pause...");
                    ijkPlayer.pause();
                    curStatus = PLAYER_STATUS.PLAYER_PAUSE;
                    isManualPause = false;
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, null);
                } else {
                    VLog.v(TAG, "player start...");
                    // Local sources start directly, and http sources go through the prebuffer
                    // gate, which may leave the native player paused while curStatus still says
                    // PLAYING.
                    if(!curVideoPath.startsWith("http")){
                        ijkPlayer.start();
                    }else {
                        playStart(false);
                    }
                    curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                    lastStartTime = System.currentTimeMillis();
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
                }
            }
        }
    };

    IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChanged = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mediaPlayer, int width, int height, int sarNum, int sarDen) {

            // A zero width or height is logged but still marks the size as known, so playback is
            // not held back by it.
            VLog.v(TAG, "[onVideoSizeChanged]player vvideo width(" + width + ") or height(" + height + ")");

            if (width != 0 && height != 0) {
                mVideoWidth = width;
                mVideoHeight = height;
                mVideoVisibleWidth = mVideoWidth;
                mVideoVisibleHeight = mVideoHeight;
            } else {
                VLog.e(TAG, "player invalid video width(" + width + ") or height(" + height + ")");
            }
            isVideoSizeKnown = true;
            updateZoomMode();
            VLog.v(TAG,"isCanStart:" + isCanStart() + ",isVideoSizeKnown:" + isVideoSizeKnown + ",isPauseInitiative:" + isManualPause);
            if (!isCanStart()){
                return;
            }
            // Completes the start that onPrepared skipped when the size was not yet known.
            if(curStatus==PLAYER_STATUS.PLAYER_PREPARED) {
                if (isManualPause) {
                    VLog.v(TAG, "player pause...");
                    ijkPlayer.pause();
                    curStatus = PLAYER_STATUS.PLAYER_PAUSE;
                    isManualPause = false;
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, null);
                } else {
                    playStart(false);
                    lastStartTime = System.currentTimeMillis();

                    curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
                }
            } else if (curStatus == PLAYER_STATUS.PLAYER_PLAYING && lastStartTime > 0 && !ijkPlayer.isPlaying() && System.currentTimeMillis() - lastStartTime > WAITING_START_TIME) {//等待初始化超时处理
                lastStartTime = 0;
                VLog.v(TAG, "player start when wait too long");
                playStart(false);
            }

        }
    };

    IMediaPlayer.OnBufferingUpdateListener bufferListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer ijkMediaPlayer, int curPercent) {
            // When allowed, reports 100 with the real percent and, in prebuffer mode, resumes
            // unless the user paused; when not allowed and playing, reports the percent and pauses
            // in prebuffer mode.
            Log.v(TAG, "[onBufferingUpdate]--curPercent:" + curPercent +" isplay:"+ijkMediaPlayer.isPlaying()+" isStartPlayWithBuffer:"+isStartPlayWithBuffer);
            if (isCanPlay(curPercent)) {
                sendBuffering(100,curPercent);
                if(isStartPlayWithBuffer&&!isManualPause&&curStatus!=PLAYER_STATUS.PLAYER_PAUSE&&ijkMediaPlayer!=null&&!ijkMediaPlayer.isPlaying()){
                    VLog.v(TAG, "onBufferingUpdate play start");
                    ijkMediaPlayer.start();
                }
            } else {
                // Nothing more is called once an error has released the player.
                if(ijkPlayer==null)//如果出错停止，则不进行更多接口调用
                    return;
                if(ijkMediaPlayer!=null&&ijkMediaPlayer.isPlaying()){
                    sendBuffering(curPercent,curPercent);
                    if(isStartPlayWithBuffer){
                        ijkMediaPlayer.pause();
                    }
                }

            }
        }
    };

    private IMediaPlayer.OnCompletionListener innerOnCompleteListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer ijkMediaPlayer) {

            // Marks PLAYBACK_END. With an external listener, the player is stopped and the event
            // handed on; otherwise a looping player restarts with playStart(true), and
            // MediaPlayerEndReached is posted with the file name either way.
            VLog.v(TAG, "[onCompletion]player --onCompletioned--");

            curStatus = PLAYER_STATUS.PLAYER_PLAYBACK_END;

            if (onCompletionListener != null) {

                stop();

                onCompletionListener.onCompletion(ijkMediaPlayer);

            } else {
                boolean isLoop = ijkPlayer != null && ijkPlayer.isLooping();
                if (isLoop) {
                    playStart(true);
                    curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                    lastStartTime = System.currentTimeMillis();
                }

                Bundle bundle = new Bundle();
                String fileName = FileUtils.getFileName(curVideoPath);
                bundle.putString("url", fileName);
                VLog.v(TAG, "the url is end ,switch next,cur is:" + fileName);

                EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, bundle);
            }
        }
    };

    private IMediaPlayer.OnInfoListener onInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer ijkMediaPlayer, int what, int extra) {
            VLog.v(TAG, "[onInfo]onInfo:what:" + what + ",extra:" + extra);
            if (what == IjkMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                VLog.v(TAG, "media buffering start.......");
                // A percent of -1 means the network percentage is unknown for this event.
                sendBuffering(10, -1);
                if(ijkPlayer!=null) {
                    // Pausing while data is stalled; the BUFFERING_END branch below starts
                    // playback again.
                    ijkPlayer.pause();
                }
            } else if (what == IjkMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                VLog.i(TAG, "media buffering end.......seekTo:" + seekTo+" curStatus:"+curStatus);

                // seekTo keeps its value after an immediate seek, so a seek after completion lands
                // here; only the status and event change, and start is not called.
                if (seekTo >= 0 &&curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END) {
                    //播放完成上次设置了seekTo处理
                    curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
                    return false;
                }

                // When marked PLAYING but not running, resuming goes through the prebuffer gate.
                // In any other status except PAUSE, playStart(true) starts playback.
                if (curStatus == PLAYER_STATUS.PLAYER_PLAYING && !ijkPlayer.isPlaying()) {
                    VLog.v(TAG, "on buffering Complete do start");
                    playStart(false);
                    lastStartTime = System.currentTimeMillis();
                } else if (curStatus != PLAYER_STATUS.PLAYER_PAUSE) {
                    playStart(true);
                }
                // Reports the end of buffering once the restart decision has been made.
                sendBuffering(100, -1);
            } else if (what == IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                VLog.i(TAG, "media video out.......");
                // First rendered frame is reported as MediaPlayerVout.
                EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, null);
            }
            return false;
        }
    };

    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer ijkMediaPlayer) {
            VLog.v(TAG, "[onSeekComplete] ");
            // Restarts a player marked PLAYING that is natively paused, for example by a buffering
            // start, and skips the prebuffer gate.
            if(curStatus==PLAYER_STATUS.PLAYER_PLAYING) {
                if (!ijkPlayer.isPlaying()) {
                    VLog.v(TAG, "onSeekComplete do start");
                    playStart(true);
                    lastStartTime = System.currentTimeMillis();
                }
            }
        }
    };

    // Surface创建后绑定显示，销毁时停止播放
    public final SurfaceHolder.Callback mLocalSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Size and format changes are only logged.
            VLog.v(TAG, "[surfaceChanged]:width-" + width + ",height-" + height + ",format:" + format);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            VLog.v(TAG, "[surfaceCreated],is hold valid:" + holder.getSurface().isValid());
            // Binds the new holder when a player exists; otherwise init binds it when the next
            // player is created.
            isSurfaceCreated = true;
            surfaceHolder = holder;
            if (ijkPlayer != null) {
                VLog.v(TAG, "set display when surfaceCreated.");
                ijkPlayer.setDisplay(surfaceHolder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            VLog.v(TAG, "--surfaceDestroyed--");
            isSurfaceCreated = false;
            // stop releases the native player, so showing the surface again needs a new
            // setMediaPath.
            stop();
        }
    };
}
