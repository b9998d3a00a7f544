/*
 * Plays media through ijkplayer's IjkMediaPlayer into a TextureView and reports its state as
 * EventHandler callbacks. setMediaPath and play start a background VRunnable that calls doPrepare,
 * which creates or resets the native player, applies options, sets the data source and calls
 * prepareAsync. The listener fields then move the inherited curStatus through prepared, playing,
 * paused, end and error, and every isCan* check reads that status. Playback begins only after both
 * onPrepared and onVideoSizeChanged have fired: whichever arrives second starts or pauses,
 * depending on isManualPause. release nulls ijkPlayer and sets PLAYER_END, so any later playback
 * must go back through doPrepare.
 */
package com.dalterex.libs.player.texture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;

import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VCallBack;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.player.UnsupportPlayerException;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.player.abs.AbsTexturePlayerLib;
import com.dalterex.libs.vlc.EventHandler;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkMediaPlayerTextureLib extends AbsTexturePlayerLib {
	private static final String TAG = "IjkMediaTextureLib";
	/**
	 * Surface wrapping the view's SurfaceTexture; it is rebuilt in init and in
	 * onSurfaceTextureAvailable and handed to the player each time.
	 */
	protected Surface surfaceTexture;
	/**
	 * Set by onVideoSizeChanged even when the reported size is zero, and cleared by init, stop and
	 * release; onPrepared starts playback only while this is true.
	 */
	protected boolean isVideoSizeKnown = false;
	/**
	 * When true, playStart and bufferListener hold http streams paused until isCanPlay reports
	 * enough data buffered ahead of the play position.
	 */
	public boolean isStartPlayWithBuffer = false;
	/**
	 * Buffered lead in milliseconds that isCanPlay demands; while it is 0 or less, isCanPlay
	 * always returns true.
	 */
	private int cacheTime = 0;
	/**
	 * Latched by isCanPlay once playback has passed cacheTime, after which each update needs a
	 * fresh cacheTime lead beyond the current position.
	 */
	private boolean isCachePlaying = false;
	/**
	 * Last buffered position computed by isCanPlay; allowMaxCacheTime counts consecutive updates
	 * in which it did not move.
	 */
	private long lastCacheDuration = 0;
	private int allowMaxCacheTime = 0;
	/**
	 * Updated only when doPrepare sets a new data source; compared with incoming paths to decide
	 * whether to reset the player and drop a pending seek.
	 */
	public String curVideoPath = "";
	/**
	 * Pending seek in milliseconds, or -1 for none; onPrepared applies it only when above 0 and
	 * then sets it back to -1.
	 */
	public long seekTo = -1;
	/**
	 * Kept so onPrepared can apply looping to a freshly prepared player.
	 */
	private boolean isLooping = false;
	/**
	 * When true, every buffer update counts as playable, buffering-start does not pause, and
	 * doPrepare adds RTSP transport and probe-size options.
	 */
	public boolean isForGoPlus = false;
	/**
	 * ijk play core class
	 */
	private IjkMediaPlayer ijkPlayer;
	/**
	 * set when the user pauses; checked once playback becomes ready
	 */
	private boolean isManualPause;
	/**
	 * Milliseconds after the last start after which onVideoSizeChanged restarts a player that is
	 * marked playing but is not running.
	 */
	private static long WAITING_START_TIME = 100;
	private long lastStartTime;
	private static final String HTTP_URL_PRE = "http://";
	/**
	 * When set, completion stops and releases the player before handing it to this listener,
	 * instead of looping or sending MediaPlayerEndReached.
	 */
	private IMediaPlayer.OnCompletionListener outCompleteListener;
	/**
	 * out call:when file play error.
	 */
	private IMediaPlayer.OnErrorListener outErrorListener;
	private static final int MID_BUFFER_NUM = 50;
	private VCallBack videoSizeCallback; // on prepared,callback whether video size is known
	/**
	 * when happens error.
	 */
	IMediaPlayer.OnErrorListener onErrListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer player, final int what, final int extra) {
			VLog.e(TAG, "player err:" + what + ",extra:" + extra);
			curStatus = PLAYER_STATUS.PLAYER_ERR;
			if (outErrorListener != null) {
				stop();
				outErrorListener.onError(player, what, extra);
			} else {
				release(true);
				VLog.e(TAG, "player err:" + what + ",extra:" + extra);
				VPlayerConfig.isSupportCurPlayer = 0;
				EventHandler.getInstance().callback(EventHandler.MediaPlayerUnsupported, null);
			}
			return false;
		}
	};
	/**
	 * prepare finished.
	 */
	IMediaPlayer.OnPreparedListener onPrepareListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer player) {
			VLog.v(TAG, "player onPrepared seekTo:" + seekTo);
			curStatus = PLAYER_STATUS.PLAYER_PREPARED;
			if (seekTo > 0) {
				VLog.v(TAG, "play seekTo:" + seekTo);
				ijkPlayer.seekTo(seekTo);
				seekTo = -1;
			}
			ijkPlayer.setLooping(isLooping);
			VLog.v(TAG, "isCanStart:" + isCanStart() + ",isVideoSizeKnown:" + isVideoSizeKnown
					+ ",isPauseInitiative:" + isManualPause);
			if (videoSizeCallback != null) {
				videoSizeCallback.callBack(isVideoSizeKnown);
			}
			if (isCanStart()) {
				if (isVideoSizeKnown) {
					// A pause requested before preparation finished is honoured here and consumed,
					// so the next prepare starts normally.
					if (isManualPause) {
						VLog.v(TAG, "player pause...");
						ijkPlayer.pause();
						curStatus = PLAYER_STATUS.PLAYER_PAUSE;
						isManualPause = false;
						EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, null);
					} else {
						VLog.v(TAG, "player start...");
						// Local paths start directly. Paths starting with http go through
						// playStart(false), which may keep the player paused for buffering, yet
						// the status still becomes PLAYING so the buffering handlers can start it
						// later.
						if (!curVideoPath.startsWith("http")) {
							ijkPlayer.start();
						} else {
							playStart(false);
						}
						curStatus = PLAYER_STATUS.PLAYER_PLAYING;
						lastStartTime = System.currentTimeMillis();
						EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
					}
				}
			}
		}
	};

	/**
	 * callback message to buffer bar.
	 */
	IMediaPlayer.OnBufferingUpdateListener bufferListener = new IMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(IMediaPlayer player, int percent) {
			if (isCanPlay(percent) || isForGoPlus) {
				sendBuffering(100, percent);
				if (isStartPlayWithBuffer && !isManualPause && curStatus != PLAYER_STATUS.PLAYER_PAUSE) {
					if (player != null && !player.isPlaying()) {
						VLog.v(TAG, "onBufferingUpdate play start");
						player.start();
					}
				}
			} else {
				// isCanPlay may have called endPlayFile, which releases and nulls ijkPlayer, so
				// nothing more can be done here.
				if (ijkPlayer == null) {
					return;
				}
				if (player != null && player.isPlaying()) {
					sendBuffering(percent, percent);
					if (isStartPlayWithBuffer) {
						player.pause();
					}
				}
			}
		}

	};

	/**
	 * Video width/height is known,changed.
	 */
	IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChanged = new IMediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(IMediaPlayer player, int width, int height, int num, int den) {
			VLog.v(TAG, "[onVideoSizeChanged]player vvideo width(" + width + ") or height(" + height + ")");

			if (width != 0 && height != 0) {
				mVideoWidth = width;
				mVideoHeight = height;
				mVideoVisibleWidth = width;
				mVideoVisibleHeight = height;
			} else {
				VLog.e(TAG, "player invalid video width(" + width + ") or height(" + height + ")");
			}
			isVideoSizeKnown = true;
			updateZoomMode();
			VLog.v(TAG, "isCanStart:" + isCanStart() + ",isVideoSizeKnown:" + isVideoSizeKnown
					+ ",isPauseInitiative:" + isManualPause);
			// If onPrepared already ran (status PREPARED), this is the second of the two events
			// and it starts or pauses playback.
			if (isCanStart()) {
				if (curStatus == PLAYER_STATUS.PLAYER_PREPARED) {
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
				} else if (curStatus == PLAYER_STATUS.PLAYER_PLAYING) {
					// One-shot retry: when the player is marked playing but is not running more
					// than WAITING_START_TIME ms after the last start, it is started again, and
					// lastStartTime is set to 0 so the retry is not repeated.
					if (lastStartTime > 0 && !ijkPlayer.isPlaying()
							&& (System.currentTimeMillis() - lastStartTime) > WAITING_START_TIME) {
						lastStartTime = 0;
						VLog.v(TAG, "player start when wait too long");
						playStart(false);
					}
				}
			}
		}
	};

	/**
	 * playback reached the end.
	 */
	private IMediaPlayer.OnCompletionListener onCompleteListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer player) {
			VLog.v(TAG, "[onCompletion]player --onCompletioned--");
			curStatus = PLAYER_STATUS.PLAYER_PLAYBACK_END;
			if (outCompleteListener != null) {
				stop();
				outCompleteListener.onCompletion(player);
			} else {
				if (ijkPlayer.isLooping()) {
					playStart(true);
					curStatus = PLAYER_STATUS.PLAYER_PLAYING;
					lastStartTime = System.currentTimeMillis();
				} 
				Bundle bundle = new Bundle();
				String fileName = FileUtils.getFileName(curVideoPath);
				bundle.putString("url", fileName);
				VLog.v(TAG, "the url is end ,cur is:" + fileName);
				EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, bundle);
			}
		}
	};

	/**
	 * be notified when some info comes.
	 */
	private IMediaPlayer.OnInfoListener onInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer player, int info, int extra) {
			VLog.v(TAG, "[onInfo]onInfo:what:" + info + ",extra:" + extra);
			// Buffering start pauses the player and reports cache value 10 with percent -1, except
			// in GoPlus mode.
			if (info == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
				VLog.v(TAG, "media buffering start.......");
				if (!isForGoPlus) {
					sendBuffering(10, -1);
					if (ijkPlayer != null) {
						ijkPlayer.pause();
					}
				}
			} else if (info == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
				VLog.i(TAG, "media buffering end.......seekTo:" + seekTo + " curStatus:" + curStatus);
				// A pending seek of 0 or more after playback ended means the seek restarted the
				// clip, so only the status and event are restored and no start is issued.
				if (seekTo >= 0 && curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END) {
					curStatus = PLAYER_STATUS.PLAYER_PLAYING;
					EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
					return false;
				} else {
					// If the player should be playing but is stopped, playStart(false) may still
					// hold an http stream for buffering; any other non-paused status is
					// force-started with playStart(true).
					if (curStatus == PLAYER_STATUS.PLAYER_PLAYING && !ijkPlayer.isPlaying()) {
						VLog.v(TAG, "on buffering Complete do start");
						playStart(false);
						lastStartTime = System.currentTimeMillis();
					} else if (curStatus != PLAYER_STATUS.PLAYER_PAUSE) {
						playStart(true);
					}
					sendBuffering(100, -1);
				}
			} else if (info == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
				VLog.i(TAG, "media video out.......");
				EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, null);
			}
			return false;
		}
	};

	/**
	 * when seekTo finish.
	 */
	private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(IMediaPlayer player) {
			VLog.v(TAG, "[onSeekComplete] ");
			if (curStatus == PLAYER_STATUS.PLAYER_PLAYING && !ijkPlayer.isPlaying()) {
				VLog.v(TAG, "onSeekComplete do start");
				playStart(true);
				lastStartTime = System.currentTimeMillis();
			}
		}
	};

	public IjkMediaPlayerTextureLib(TextureView surface, Context context) {
		super(surface, context);
	}

	/**
	 * isHwDecode makes doPrepare turn on the mediacodec and mediacodec-hevc options.
	 */
	public IjkMediaPlayerTextureLib(TextureView surface, Context context, boolean isHwDecode) {
		super(surface, context);
		this.isHwDecode = isHwDecode;
	}

	@Override
	public void init() {
		curStatus = PLAYER_STATUS.PLAYER_IDLE;
		isVideoSizeKnown = false;
		isManualPause = false;

		mSurfaceView.setSurfaceTextureListener(surfaceTextureListener);
		ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		if (mSurfaceView.isAvailable()) {
			surfaceTexture = new Surface(mSurfaceView.getSurfaceTexture());
			ijkPlayer.setSurface(surfaceTexture);
		}
	}

	/**
	 * Order matters: the player must exist before init uses it, and listeners are attached before
	 * any data source is set.
	 */
	private void initMediaplayer() {
		VLog.v(TAG, "init media player.");
		ijkPlayer = new IjkMediaPlayer();
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		ijkPlayer.reset();
		ijkPlayer.setLogEnabled(false);
		init();
		ijkPlayer.setOnVideoSizeChangedListener(onVideoSizeChanged);
		ijkPlayer.setOnPreparedListener(onPrepareListener);
		ijkPlayer.setOnBufferingUpdateListener(bufferListener);
		ijkPlayer.setOnCompletionListener(onCompleteListener);
		ijkPlayer.setOnErrorListener(onErrListener);
		ijkPlayer.setOnInfoListener(onInfoListener);
		ijkPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
	}

	@Override
	public void setHwDecodeMode(boolean isEnabled) {
		super.setHwDecodeMode(isEnabled);

	}

	@Override
	public synchronized int  setMediaPath(String path, int playType, boolean showBuffer)
			throws UnsupportPlayerException {
		VLog.v(TAG, "setMediaPath:" + path);
		resetCacheCount();
		if (!curVideoPath.equals(path)) {
			seekTo = -1;
		}
		if (StringUtils.isEmpty(path)) {
			VLog.i(TAG, "setMediaPath is invalid:" + path);
			return -1;
		}
		if (showBuffer) {
			sendBuffering(0, 0);
		}
		startPlayRunable(path, showBuffer);
		return 0;
	}

	/**
	 * The reset decision is made on the worker thread: the player is reset when the URL differs
	 * from curVideoPath or the player's own data source differs from it. Exceptions are only
	 * logged.
	 */
	private void startPlayRunable(final String url, final boolean isShowBuffer) {
		new VRunnable("ijk_playing") {
			@Override
			public void vrun() {
				try {
					boolean isReset = (!url.equals(curVideoPath))
							|| (ijkPlayer != null && !curVideoPath.equals(ijkPlayer.getDataSource()));
					doPrepare(url, isShowBuffer, isReset);
				} catch (Exception e) {
					VLog.e(TAG, e);
				}
			}
		}.start();
	}

	/**
	 * Uses the same monitor as setMediaPath, play, pause, stop and release. A new data source is
	 * set only for a new or reset player; otherwise the existing source is prepared again.
	 * Buffering progress is reported as 5, then 10.
	 */
	synchronized private void doPrepare(String url, boolean isShowBuffer, boolean isReset) {
		try {
			boolean isSetResource = false;
			if (ijkPlayer == null) {
				initMediaplayer();
				isSetResource = true;
			} else {
				if (isReset) {
					ijkPlayer.reset();
					isSetResource = true;
				}
				init();
			}
			if (isShowBuffer) {
				sendBuffering(5, 0);
			}
			try {
				if (isHwDecode) {
					ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
					ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
				}
				ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
				ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_timeout", -1);
				ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
				ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);
				ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
				// min-frames defaults to 100; a positive cacheFrames replaces it and turns on
				// packet buffering.
				ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 100);
				if (cacheFrames > 0) {
					ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", cacheFrames);
					ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1);
				}
				if (isForGoPlus) {
					ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "rtsp_transport", useTcp?"tcp":"udp");
					ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "formatprobesize", 102400);
				}

				// Volume is applied again because a new or reset player does not know
				// isMuteVolume.
				if (isMuteVolume) {
					ijkPlayer.setVolume(0, 0);
				} else {
					ijkPlayer.setVolume(100, 100);
				}
				if (isSetResource) {
					VLog.v(TAG, "ijkPlayer.setDataSource");
					// curVideoPath is updated before setDataSource so the retry below and later
					// reset checks see the new path.
					curVideoPath = url;
					ijkPlayer.setDataSource(url);
					curStatus = PLAYER_STATUS.PLAYER_INITED;
					EventHandler.getInstance().callback(EventHandler.MediaPlayerSourceChanged, null);
				}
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
				} catch (IllegalStateException e2) {
					VLog.i(TAG, "reset when IllegalStateException2");
					curStatus = PLAYER_STATUS.PLAYER_ERR;
					release(true);
					VPlayerConfig.isSupportCurPlayer = 0;
					EventHandler.getInstance().callback(EventHandler.MediaPlayerUnsupported, null);
				}
			}
			VLog.v(TAG, "PLAYER_PREPARING,next  to start.");
			if (isShowBuffer) {
				sendBuffering(10, 0);
			}
		} catch (Exception e) {
			VLog.e(TAG, "doPrepare Exception:" + e);
			curStatus = PLAYER_STATUS.PLAYER_ERR;
			release(true);
			VPlayerConfig.isSupportCurPlayer = 0;
			EventHandler.getInstance().callback(EventHandler.MediaPlayerUnsupported, null);
		}
	}

	@Override
	synchronized public int  setMediaPath(String path, int playType) throws UnsupportPlayerException {
		return setMediaPath(path, playType, true);
	}

	/**
	 * Broadcasts MediaPlayerBuffering with cache_value and percent; callers pass -1 as percent
	 * when they have no figure.
	 */
	private void sendBuffering(int cacheValue, int percent) {
		Bundle bundle = new Bundle();
		bundle.putInt("cache_value", cacheValue);
		bundle.putInt("percent", percent);
		EventHandler.getInstance().callback(EventHandler.MediaPlayerBuffering, bundle);
	}

	@Override
	public boolean setSpeed(float speed) {
		if (ijkPlayer != null) {
			ijkPlayer.setSpeed(speed);
		}
		return true;
	}

	@Override
	public float getSpeed() {
		if (ijkPlayer != null) {
			return ijkPlayer.getSpeed(0);
		}
		return 1.0f;
	}

	@Override
	public long getDuration() {
		if (isCanGetDuration()) {
			return ijkPlayer.getDuration();
		}
		VLog.v(TAG, "can't get Duration curStatus:" + curStatus);
		return 0;
	}

	@Override
	public long getCurTime() {
		if (isCanGetPosition()) {
			return ijkPlayer.getCurrentPosition();
		}
		VLog.v(TAG, "can't get Position curStatus:" + curStatus);
		return 0;
	}

	@Override
	public void seekTo(long seekTo) {
		if (seekTo < 0) {
			VLog.v(TAG, "seek value invalid :" + seekTo);
			return;
		}
		resetCacheCount();
		this.seekTo = seekTo;
		if (isCanSeek()) {
			VLog.v(TAG, "set seekTo:" + seekTo);
			if (seekTo >= ijkPlayer.getDuration()) {
				VLog.i(TAG, "real to set seekTo 0");
				seekTo = 0;
			}
			ijkPlayer.seekTo(seekTo);
		} else {
			VLog.v(TAG, "current is not allowed seekTo:" + this.seekTo + " " + curStatus);
		}
	}

	/**
	 * When the player cannot seek yet, it is prepared on the calling thread without a reset, so
	 * onPrepared applies the stored seek. The following pause() sets isManualPause, so the
	 * prepared and size handlers pause instead of starting. playMode is only logged.
	 */
	public void seekToPause(String url, int playMode, long seekTime) {
		VLog.v(TAG, "seekToPause:url=" + url + ",playType=" + playMode + ",seekTime=" + seekTime);
		seekTo(seekTime);
		if (!isCanSeek()) {
			doPrepare(url, false, false);
		}
		pause();
	}

	@Override
	synchronized public void play() {
		VLog.v(TAG, "play");
		isManualPause = false;
		if (StringUtils.isEmpty(curVideoPath)) {
			VLog.v(TAG, "videoPath is invalid when play");
			return;
		} else if (ijkPlayer == null) {
			VLog.v(TAG, "ijkPlayer == null when play");
			return;
		}
		if (isCanStart()) {
			VLog.v(TAG, "play start");
			playStart(true);
			curStatus = PLAYER_STATUS.PLAYER_PLAYING;
			lastStartTime = System.currentTimeMillis();
			EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
		} else {
			startPlayRunable(curVideoPath, false);
		}
	}

	@Override
	synchronized public void pause() {
		isManualPause = true;
		if (isCanPause()) {
			VLog.v(TAG, "pause");
			ijkPlayer.pause();
			curStatus = PLAYER_STATUS.PLAYER_PAUSE;
			EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, null);
		}
	}

	@Override
	synchronized public void stop() {
		VLog.v(TAG, "start to stop,cur status:" + curStatus);
		curStatus = PLAYER_STATUS.PLAYER_STOP;
		isVideoSizeKnown = false;
		isManualPause = false;
		mVideoWidth = 0;
		mVideoHeight = 0;
		if (ijkPlayer != null) {
			ijkPlayer.stop();
		}
		release(true);
	}

	@Override
	public void destroy() {
		if (curStatus == PLAYER_STATUS.PLAYER_STOP) {
			return;
		}
		release(true);
		VLog.v(TAG, "destroyed.");
	}

	@Override
	public boolean isPlaying() {
		boolean isPlaying = (ijkPlayer != null && ijkPlayer.isPlaying());
		if (isPlaying) {
			curStatus = PLAYER_STATUS.PLAYER_PLAYING;
		}
		return (curStatus == PLAYER_STATUS.PLAYER_PLAYING);
	}

	@Override
	public boolean isPause() {
		return (curStatus == PLAYER_STATUS.PLAYER_PAUSE);
	}

	/**
	 * Seeking is allowed from prepared, playing, paused or ended states.
	 */
	public boolean isCanSeek() {
		return (ijkPlayer != null && (curStatus == PLAYER_STATUS.PLAYER_PREPARED
				|| curStatus == PLAYER_STATUS.PLAYER_PLAYING || curStatus == PLAYER_STATUS.PLAYER_PAUSE
				|| curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END));
	}

	public boolean isCanGetDuration() {
		return (ijkPlayer != null && (curStatus == PLAYER_STATUS.PLAYER_PREPARED
				|| curStatus == PLAYER_STATUS.PLAYER_PLAYING || curStatus == PLAYER_STATUS.PLAYER_PAUSE
				|| curStatus == PLAYER_STATUS.PLAYER_STOP || curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END));
	}

	public boolean isCanGetPosition() {
		return (ijkPlayer != null && (curStatus == PLAYER_STATUS.PLAYER_PREPARED
				|| curStatus == PLAYER_STATUS.PLAYER_PLAYING || curStatus == PLAYER_STATUS.PLAYER_PAUSE
				|| curStatus == PLAYER_STATUS.PLAYER_STOP || curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END));
	}

	/**
	 * Starting is allowed from the same states as seeking, so an ended clip can be replayed
	 * without a new prepare.
	 */
	public boolean isCanStart() {
		return (ijkPlayer != null && (curStatus == PLAYER_STATUS.PLAYER_PREPARED
				|| curStatus == PLAYER_STATUS.PLAYER_PAUSE || curStatus == PLAYER_STATUS.PLAYER_PLAYING
				|| curStatus == PLAYER_STATUS.PLAYER_PLAYBACK_END));
	}

	public boolean isCanPause() {
		return (ijkPlayer != null && curStatus == PLAYER_STATUS.PLAYER_PLAYING);
	}

	/**
	 * Looping can be set on any existing player except in idle, end or error status; setLooping
	 * stores the flag either way.
	 */
	public boolean isCanSetLoop() {
		return (ijkPlayer != null && (curStatus != PLAYER_STATUS.PLAYER_IDLE
				&& curStatus != PLAYER_STATUS.PLAYER_END && curStatus != PLAYER_STATUS.PLAYER_ERR));
	}

	/**
	 * When cacheTime is positive, decides whether enough is buffered. Unknown duration (0) means
	 * no; a clip under 1000 ms ends the file; under 3000 ms means yes. The buffered position is
	 * percent times duration over 100, so 40% of 60000 gives 24000 ms.
	 */
	private boolean isCanPlay(int curPercent) {
		if (cacheTime > 0 && ijkPlayer != null) {
			if (ijkPlayer.getDuration() == 0) {
				return false;
			}
			long duration = ijkPlayer.getDuration();
			if(duration < 1000){
				VLog.v(TAG, "duration < 1000,duration:"+duration + " onCompletioned to next");
				endPlayFile();
				return false;
			}
			
			if(duration < 3000){
				VLog.v(TAG, "isCanPlay duration < 3000,canPlay:" + duration);
				return true;
			}
			long currentPosition = ijkPlayer.getCurrentPosition();
			long tempPosition = curPercent * duration / 100;
			if (lastCacheDuration != tempPosition) {
				lastCacheDuration = tempPosition;
				allowMaxCacheTime = 0;
			} else {
				allowMaxCacheTime += 1;
			}
			// More than 30 consecutive updates with no buffer growth at 90% or more are treated as
			// a stalled end, and the file is finished.
			if (allowMaxCacheTime > 30 && curPercent>=90) {
				VLog.v(TAG, "isCanPlay curPercent:"+curPercent+" allowMaxCacheTime:"+allowMaxCacheTime);
				endPlayFile();
				return false;
			}
			VLog.v(TAG, "isCanPlay curPercent:"+curPercent
					+ " currentPosition:"+currentPosition
					+ " tempPosition:"+tempPosition
					+ " duration:"+duration
					+" cacheTime:"+cacheTime);
			// A clip no longer than cacheTime plus 1000 ms may start early, once 3000 ms are
			// buffered, or 1500 ms when the clip is under 4000 ms.
			if (duration <= cacheTime + 1000) {
				if(duration < 4000 && tempPosition >= 1500){
					VLog.v(TAG, "isCanPlay tempPosition >= 1500,tempPosition:" + tempPosition);
					isCachePlaying = false;
					return true;
				}
				if (tempPosition >= 3000) {
					VLog.v(TAG, "isCanPlay tempPosition >= 3000,tempPosition:" + tempPosition);
					isCachePlaying = false;
					return true;
				}
			}
			if (tempPosition < cacheTime) {
				isCachePlaying = false;
				return false;
			} else {
				if (currentPosition > cacheTime && currentPosition >= tempPosition) {
					isCachePlaying = true;
				}
				// Example with cacheTime 5000, duration 60000 and position 20000: at 40% (24000)
				// the lead is under 25000 and the result is false; at 42% (25200) it returns true
				// and clears the latch. Within 2000 ms of the end the lead is not required.
				if (isCachePlaying) {
					if (cacheTime + currentPosition < duration) {
						if (tempPosition < currentPosition + cacheTime && tempPosition < duration - 2000) {
							return false;
						}
					} else if (cacheTime + currentPosition > duration) {
						if( tempPosition < duration - 2000) {
							return false;
						}
					}
					if (curPercent >= 97) {
						isCachePlaying = false;
						return true;
					}
				}
			}
			isCachePlaying = false;
		}
		return true;
	}

	/**
	 * Finishes the file as completion would, but always stops first. The player reference is saved
	 * before stop() nulls the field, so the outside listener still gets the player.
	 */
	private void endPlayFile() {
		resetCacheCount();
		curStatus = PLAYER_STATUS.PLAYER_PLAYBACK_END;
		if (outCompleteListener != null) {
			IMediaPlayer player = ijkPlayer;
			stop();
			outCompleteListener.onCompletion(player);
		} else {
			stop();
			Bundle bundle = new Bundle();
			String fileName = FileUtils.getFileName(curVideoPath);
			bundle.putString("url", fileName);
			VLog.v(TAG, "the url is end ,switch next,cur is:" + fileName);
			EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, bundle);
		}
	}

	private void resetCacheCount() {
		lastCacheDuration = 0;
		allowMaxCacheTime = 0;
	}

	/**
	 * Ends the native profiling begun in initMediaplayer and detaches the display before
	 * releasing. Release failures are only logged, and all playback flags and sizes are reset
	 * whatever happens.
	 */
	synchronized private void release(boolean isclear) {
		VLog.v(TAG, "release:" + isclear);
		if (ijkPlayer != null) {
			ijkPlayer.setDisplay(null);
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

	@Override
	public void setLooping(boolean isLooping) {
		if (isCanSetLoop()) {
			ijkPlayer.setLooping(isLooping);
		}
		this.isLooping = isLooping;
	}

	/**
	 * Passing null restores the built-in completion handling: loop or send MediaPlayerEndReached.
	 */
	public void setOnCompleteListener(IMediaPlayer.OnCompletionListener listener) {
		outCompleteListener = listener;
	}

	/**
	 * Passing null restores the built-in error handling, which broadcasts MediaPlayerUnsupported.
	 */
	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		outErrorListener = listener;
	}

	private boolean isPlayHttp(String path) {
		if (path.toLowerCase().startsWith("http://")) {
			return true;
		}

		return false;
	}

	/**
	 * Remembered so doPrepare can apply the volume to a new or reset player.
	 */
	private boolean isMuteVolume;

	@Override
	public void setMute(boolean isMute) {
		isMuteVolume = isMute;
		if (ijkPlayer != null) {
			if (isMute) {
				ijkPlayer.setVolume(0, 0);
			} else {
				ijkPlayer.setVolume(100, 100);
			}
		}
	}

	/**
	 * Returns the player's video decoder value, or 0 without a player.
	 */
	public int getDecodeRType() {
		if (ijkPlayer != null) {
			return ijkPlayer.getVideoDecoder();
		}
		return 0;
	}

	public float getVideoOutputFramesPerSecond() {
		if (ijkPlayer != null) {
			return ijkPlayer.getVideoOutputFramesPerSecond();
		}
		return 0;
	}

	public float getVideoDecodeFramesPerSecond() {
		if (ijkPlayer != null) {
			return ijkPlayer.getVideoDecodeFramesPerSecond();
		}
		return 0;
	}
	/**
	 * Read at the next doPrepare; a positive value replaces the default min-frames and enables
	 * packet buffering.
	 */
	private int cacheFrames;
	public void setCacheFrames(int cacheFrames) {
		this.cacheFrames = cacheFrames;
	}
	
	/**
	 * With isResume the player always starts. For http paths in start-with-buffer mode, a stream
	 * that is not on the local-host prefix, or any stream when cacheTime is positive, is held
	 * paused when its duration is unknown (0) or at least 3000 ms, leaving the buffering handlers
	 * to start it; shorter clips start normally.
	 */
	private void playStart(boolean isResume) {
		if (ijkPlayer == null) {
			return;
		}
		if (isStartPlayWithBuffer && !isResume && curVideoPath.startsWith("http")) {
			if (cacheTime > 0 || !curVideoPath.startsWith(HTTP_URL_PRE + "127.0.0.1")) {
				if (ijkPlayer.getDuration() == 0 || ijkPlayer.getDuration() >= 3000) {
					VLog.v(TAG, "playStart pause");
					ijkPlayer.pause();
					return;
				}
			} else {
				// local proxy stream without cache: start without changing the status
				VLog.v(TAG, "playStart start");
				ijkPlayer.start();
				return;
			}
		}
		VLog.v(TAG, "playStart start");
		ijkPlayer.start();
		curStatus = PLAYER_STATUS.PLAYER_PLAYING;
	}

	/**
	 * Attaches a new Surface when the texture becomes available, takes the view size as the video
	 * size on resize, and releases the player when the texture is destroyed; returning false tells
	 * TextureView not to release the SurfaceTexture itself.
	 */
	protected TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			VLog.v(TAG, "[onSurfaceTextureAvailable] width:" + width + ",height:" + height);
			if (ijkPlayer != null) {
				surfaceTexture = new Surface(surface);
				ijkPlayer.setSurface(surfaceTexture);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
			VLog.v(TAG, "[onSurfaceTextureSizeChanged] width:" + w + ",height:" + h);
			// Zero sizes are ignored, so the zoom is recalculated only for a real view size.
			if (w != 0 && h != 0) {
				mVideoWidth = w;
				mVideoHeight = h;
				mVideoVisibleWidth = w;
				mVideoVisibleHeight = h;
				updateZoomMode();
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			destroy();
			return false;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}
	};

}
