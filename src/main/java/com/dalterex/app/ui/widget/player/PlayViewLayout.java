package com.dalterex.app.ui.widget.player;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.filecache.widget.VNetworkImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalterex.app.R;
import com.dalterex.app.core.libs.MediaPlayerFactory;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.fw.media.HttpProxyServer;
import com.dalterex.app.ui.utils.WeakHandler;
import com.dalterex.app.ui.widget.sport.views.HorizontalPanelView;
import com.dalterex.app.ui.widget.sport.views.VerticalMapView;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.abs.AbsPlayerLib;
import com.dalterex.libs.player.proxy.HttpServer;
import com.dalterex.libs.transport.model.Terminal;
import com.dalterex.libs.vlc.EventHandler;

import tortenia.com.GPCamLib.CamWrapper;

import java.io.File;

/**
 * 播放控制类
 */
public class PlayViewLayout extends AbsPlayView implements View.OnClickListener {

	private static final String TAG = "PlayViewLayout";

    /** 检查视频轨迹的消息 */
	public static final int CHECK_TRACK = 999;
	/**
	 * Container that init fills with the surface view; its clicks are forwarded to onSurfaceClick.
	 */
	public LinearLayout surfaceParentLayout;
	/**
	 * A SurfaceView, TextureView or GLSurfaceView for surfaceViewType 0, 1 or 2. It is handed to
	 * MediaPlayerFactory every time a player is built.
	 */
	public View surfaceView;
	public HorizontalPanelView sportView;
	public VerticalMapView sportMap;
	public ImageView playBtn;
	public ProgressBar playCacheProgress;
	private TextView playCacheText;
	private VNetworkImageView playCoverImg;
	private View cacheParentLayout;
	/**
	 * Defaults to false, and while false checkTrack keeps sportView hidden even when a track
	 * exists.
	 */
	private boolean isSupportSportOsd = false;
	/**
	 * Set false by the first buffering event and never set back, so only that event recomputes the
	 * zoom.
	 */
	private boolean isFistUpdateZoom = true;
	private String videoUrl;
	/**
	 * Stored by setPlayVideoParameters, and read by a play-button click from the idle state and by
	 * downVideo.
	 */
	private long seekTime;
	private HttpProxyServer proxy;
	private boolean isSupportPause = true;
	/**
	 * While false, updateViewPlayStatus returns at once, so player events never change the play
	 * button.
	 */
	private boolean isShowPlayBtn = false;
	/**
	 * Applied only to local files in startNoProxy; proxied network streams are set not to loop.
	 */
	private boolean isPlayLoop = true;
	/**
	 * Zero until the first updateZoomMode copies this view's size into them; after that those
	 * sizes are reused.
	 */
	private int videoWidth, videoHeight;
	private HttpServer.ProxyDownListener proxyDownListener;
	private OnPlayClickListener onPlayClickListener;
	private VTrack track;
	private EventHandler eventHandler;
	/**
	 * Limits the fallback to the IJK player in handleMsg to one attempt per view.
	 */
	private boolean isTryedAnotherPlayer = false;
    /**
     * Guards init so that a repeated call returns without inflating again.
     */
    private boolean isInited = false;

	public interface OnPlayClickListener {
		void onPauseBtnClick(View view, AbsPlayView playView);
		void onPlayBtnClick(View view, AbsPlayView playView);
		void onSurfaceClick(View view, AbsPlayView playView);
	}

	public PlayViewLayout(Context context) {
		super(context);
		init(context);
	}

	public PlayViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlayViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

    public PlayViewLayout(Context context, AttributeSet attrs, int defStyle, Context context1) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Handles player events posted by EventHandler, plus CHECK_TRACK and 515, which this class
     * posts to itself through uiHandler.
     */
    private void handleMsg(Message msg) {
		switch (msg.what) {
		case EventHandler.MediaPlayerUnsupported:
			// 播放出错，尝试换用另一种播放器
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.destroy();
			}
			if (!isTryedAnotherPlayer) {
				isTryedAnotherPlayer = true;
				playerType = MediaPlayerFactory.MP_TYPE_IJK;
				mediaPlayer = makeMediaPlayer();
				if (simplePlayerControllerLayout != null) {
                    simplePlayerControllerLayout.playerLib = mediaPlayer;
				}
				playVideo(videoUrl, 0, null);
			}
			break;
		case EventHandler.MediaPlayerBuffering:
			// 缓冲进度更新
			if (isFistUpdateZoom) {
				isFistUpdateZoom = false;
				updateZoomMode();
			}
			if (msg.obj != null) {
				// A value of 100 or more posts 515 one second later to hide the spinner, and only
				// if it is showing. A lower value, such as 45, shows the spinner at once.
				int value = ((Bundle) msg.obj).getInt("cache_value");
				if (value >= 100) {
					if (playCacheProgress.getVisibility() == View.VISIBLE) {
						uiHandler.sendEmptyMessageDelayed(515, 1000);
					}
				} else {
					if (playCacheProgress.getVisibility() != View.VISIBLE) {
						playCacheProgress.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		case 515:
			// 缓冲结束
			if (playCacheProgress.getVisibility() == View.VISIBLE) {
				playCacheProgress.setVisibility(View.GONE);
			}
			break;
		case EventHandler.MediaPlayerVout:
			// 开始渲染画面
			updateZoomMode();
			playCacheProgress.setVisibility(View.GONE);
			break;
		case EventHandler.MediaPlayerPlaying:
			// The three status events share updateViewPlayStatus, which does nothing unless
			// setShowPlayBtn(true) was called.
			updateViewPlayStatus();
			break;
		case EventHandler.MediaPlayerPaused:
			updateViewPlayStatus();
			break;
		case EventHandler.MediaPlayerEndReached:
			updateViewPlayStatus();
			break;
		case CHECK_TRACK:
			// Posted by playVideo after a delay, so the track is checked against the URL that was
			// just loaded.
			checkTrack();
			break;
		}
	}

    public void init(Context context) {
        if (isInited == true) {
            return;
        }

        isInited = true;
        this.context = context;
		// The surface must exist before makeMediaPlayer runs, because the factory receives
		// surfaceView and the player choice depends on its type.
		View view = inflate(context, R.layout.widget_play_textureview_layout, this);
		surfaceParentLayout = view.findViewById(R.id.surface_parent_layout);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (surfaceViewType == 0) {
			surfaceView = new SurfaceView(context);
		} else if (surfaceViewType == 2) {
			surfaceView = new GLSurfaceView(context);
		} else if (surfaceViewType == 1) {
			surfaceView = new TextureView(context);
		}
		surfaceParentLayout.addView(surfaceView, lp);
		sportView = view.findViewById(R.id.sport_panel);
		// Looked up in the hosting Activity rather than in this layout, so the context must be an
		// Activity or the cast throws.
		sportMap = ((Activity) getContext()).findViewById(R.id.sport_vermap);

		playBtn = view.findViewById(R.id.play_btn);
		cacheParentLayout = findViewById(R.id.play_cache_btn_layout);
		playCacheProgress = view.findViewById(R.id.wait_progress);
		playCacheText = view.findViewById(R.id.waitting_text);
		playCoverImg = view.findViewById(R.id.iv_playback_cover);

		surfaceParentLayout.setOnClickListener(this);
		playBtn.setOnClickListener(this);

		// Registration happens before any playback starts, so events from the first load reach
		// handleMsg.
		registePlayerMsgNotifier();
		mediaPlayer = makeMediaPlayer();
	}

	/**
	 * Returns a player of the inherited playerType. The type is replaced by MP_TYPE_GOPLUS, and
	 * stays replaced in the field, when a connected device reports DEV_API_TYPE_GOPLUS and the
	 * surface is a GLSurfaceView.
	 */
	private AbsPlayerLib makeMediaPlayer() {
		// 已连接的设备为 7 类接口且使用 GLSurfaceView 时，改用 5 号播放器
		CameraService cameraService = DalterexSDK.getModule(CameraService.class);
		if (cameraService.isCurDevConnected() == true
				&& cameraService.curConnectedDevice.devApiType == Terminal.DEV_API_TYPE_GOPLUS
				&& surfaceView instanceof GLSurfaceView) {
			playerType = MediaPlayerFactory.MP_TYPE_GOPLUS;
		}

		return MediaPlayerFactory.getMediaPlayerLib(surfaceView, context, playerType);
	}

	@Override
	public void udpatePlayerLib(int playerType) {
		if (this.playerType != playerType) {
			this.playerType = playerType;
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.destroy();
			}
			mediaPlayer = MediaPlayerFactory.getMediaPlayerLib(surfaceView, context, playerType);
			if (simplePlayerControllerLayout != null) {
				simplePlayerControllerLayout.playerLib = mediaPlayer;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A play-button click starts the stored URL and seekTime from idle, resumes from pause, or
		// pauses while playing. In every status the button is then hidden and the listener is
		// told.
		switch (v.getId()) {
		case R.id.play_btn:
			if (mediaPlayer == null) {
				return;
			}
			if (mediaPlayer.getStatus() == AbsPlayerLib.PLAYER_STATUS.PLAYER_IDLE) {
				playVideo(videoUrl, seekTime, null);
			} else if (mediaPlayer.getStatus() == AbsPlayerLib.PLAYER_STATUS.PLAYER_PAUSE) {
				mediaPlayer.play();
			} else if (mediaPlayer.getStatus() == AbsPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
				mediaPlayer.pause();
			}
			playBtn.setVisibility(View.GONE);
			if (onPlayClickListener != null) {
				onPlayClickListener.onPlayBtnClick(v, PlayViewLayout.this);
			}
			break;
		case R.id.surface_parent_layout:
			if (onPlayClickListener != null) {
				onPlayClickListener.onSurfaceClick(v, PlayViewLayout.this);
			}
			break;
		}
	}

	/**
	 * True while the play button or the spinner is showing. pauseVideo(View) refuses to pause in
	 * that state.
	 */
	public boolean isPlayCache() {
		if (playBtn.getVisibility() == View.VISIBLE || playCacheProgress.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setCacheParentLayout(boolean isVisa) {
		cacheParentLayout.setVisibility(isVisa == true ? View.VISIBLE : View.GONE);
	}

	public void pauseVideo() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void playVideo(String videoUrl, long seekTo, HttpServer.ProxyDownListener listener) {
		VLog.v(TAG, "playVideo--videoUrl:" + videoUrl + ",seekTo:" + seekTo + ",listener:" + listener);
		if (StringUtils.isEmpty(videoUrl)) {
			return;
		}
		this.proxyDownListener = listener;
		if (videoUrl.equals(this.videoUrl) == false || mediaPlayer.isPlaying() == false) {
			this.videoUrl = videoUrl;
			if (listener != null) {
				startProxy(videoUrl, listener, true);
			} else {
				startNoProxy(videoUrl);
			}
		}
		if (seekTo >= 0) {
			mediaPlayer.seekTo(seekTo);
		}
		// 网络地址延时更久再检查轨迹
		if (this.videoUrl.startsWith("http") == true) {
			uiHandler.sendEmptyMessageDelayed(CHECK_TRACK, 1000);
		} else {
			uiHandler.sendEmptyMessageDelayed(CHECK_TRACK, 100);
		}
	}
	
	/**
	 * Does nothing when pausing is disabled or the cache indicators are showing; otherwise it
	 * pauses, shows the play button and notifies the listener.
	 */
	public void pauseVideo(View v) {
		if (isSupportPause == false) {
			return;
		}
		if (isPlayCache() == true) {
			return;
		}
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		playBtn.setVisibility(View.VISIBLE);
		if (onPlayClickListener != null) {
			onPlayClickListener.onPauseBtnClick(v, PlayViewLayout.this);
		}
	}

	/**
	 * Works like playVideo, but a proxied load is stopped right after its path is set, the stored
	 * seekTime (0 unless set) is used, and no track check is scheduled.
	 */
	public void downVideo(String videoUrl, HttpServer.ProxyDownListener listener) {
		VLog.v(TAG, "playVideo--videoUrl:" + videoUrl + ",seekTo:" + seekTime + ",listener:" + listener);
		if (StringUtils.isEmpty(videoUrl)) {
			return;
		}
		this.proxyDownListener = listener;
		if (videoUrl.equals(this.videoUrl) == false || mediaPlayer.isPlaying() == false) {
			this.videoUrl = videoUrl;
			if (listener != null) {
				startProxy(videoUrl, listener, false);
			} else {
				startNoProxy(videoUrl);
			}
		}
		if (seekTime >= 0) {
			mediaPlayer.seekTo(seekTime);
		}
	}

	/**
	 * Stores the values without loading anything, so that a later play-button click from idle can
	 * start them.
	 */
	public void setPlayVideoParameters(String videoUrl, long seekTo, HttpServer.ProxyDownListener listener) {
		this.proxyDownListener = listener;
		this.videoUrl = videoUrl;
		this.seekTime = seekTo;
	}

	private synchronized void startNoProxy(String url) {
		String realUrl = url;
		boolean isLocalFile = false;
		boolean loop = false;
		if (StringUtils.isNetworkUrl(url) == false) {
			isLocalFile = true;
			File file = new File(realUrl);
			if (file.exists() == false) {
				VLog.v(TAG, "localFile don't exist:" + url);
				return;
			}
			realUrl = "file://" + file.getAbsolutePath();
			// 只有本地文件按设置循环播放
			loop = isPlayLoop;
		}
		try {
			// 先停止之前的媒体预览
            CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
			mediaPlayer.stop();
			mediaPlayer.setMediaPath(realUrl, isLocalFile == true ? 2 : 1);
			mediaPlayer.setLooping(loop);
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
	}

	/**
	 * Any previous proxy is stopped first. URLs that don't start with http go direct, and the
	 * listener gets the same path as its result.
	 */
	private synchronized void startProxy(final String realUrl, final HttpServer.ProxyDownListener listener, boolean isPlayNow) {
		if (proxy != null) {
			proxy.stop();
			proxy = null;
		}
		if (realUrl.startsWith("http") == false) {
			startNoProxy(realUrl);
			if (listener != null) {
				listener.onFinish(realUrl, realUrl, true);
			}
			return;
		}
		// The cache file name is the MD5 hash of the URL under TEMP_CACHE_FILE_PATH. A hit plays
		// that file locally and reports its path to the listener, with no proxy started.
		File file = new File(StorageMgr.TEMP_CACHE_FILE_PATH + StringUtils.md5hash(realUrl));
		if (file.exists() == true) {
			startNoProxy(file.getAbsolutePath());
			if (listener != null) {
				listener.onFinish(realUrl, file.getAbsolutePath(), true);
			}
			return;
		}
		// 先停止之前的媒体预览
		mediaPlayer.stop();
		this.proxy = new HttpProxyServer(realUrl, proxyCallback);
		proxy.setPlayStopSave(true);
		proxy.addProxyDownListener(listener);
		try {
            //网络文件一定是单次播放
            mediaPlayer.setLooping(false);
			mediaPlayer.setMediaPath(String.format("http://127.0.0.1:%s/%s", proxy.getPort(), realUrl), 3);
			if (isPlayNow == false) {
				mediaPlayer.stop();
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
	}

	@Override
	public void destroy() {
		// Unregisters first so that no further player events reach handleMsg during teardown. The
		// mediaPlayer field still refers to the destroyed player afterwards.
		VLog.v(TAG, "destory");
		unRegistePlayerMsgNotifier();
		playBtn.setVisibility(View.GONE);
		if (mediaPlayer != null) {
			mediaPlayer.destroy();
		}
		proxyDownListener = null;
		if (proxy != null) {
			proxy.stop();
			proxy = null;
		}
	}

	@Override
	public void stop() {
		// Unlike destroy, this keeps the player for reuse but discards the proxy, hides the
		// spinner and calls sportView.destory.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		if (proxy != null) {
			proxy.stop();
			proxy = null;
		}
		playCacheProgress.setVisibility(View.GONE);
		if (sportView != null) {
			sportView.destory();
		}
	}

	/**
	 * Passes the position to the proxy's save method and drops the reference; with no proxy this
	 * does nothing.
	 */
	public void stopDownFile(long seekTo) {
		if (proxy != null) {
			VLog.v(TAG, "stopDownFile:" + seekTo);
            proxy.stopAndSave(seekTo);
			proxy = null;
		}
	}
	
	public void playStopDownFile(long seekTo) {
		if (proxy != null) {
            VLog.v(TAG, "playStopDownFile:" + seekTo);
            proxy.playStopAndSave(seekTo);
			proxy = null;
		}
	}

	@Override
	public void setHwDecodeMode(boolean ishwDecodeMode) {
		mediaPlayer.setHwDecodeMode(ishwDecodeMode);
	}

	/**
	 * The first call caches this view's size; for example, if the view is 1080x608 then, those
	 * values are used on later calls even if the view is resized.
	 */
	private void updateZoomMode() {
		mediaPlayer.setCurAspectRatio(2);
		mediaPlayer.setShowSurfaceViewBottom(true);
		if (videoWidth == 0 || videoHeight == 0) {
			videoWidth = getWidth();
			videoHeight = getHeight();
		}
		mediaPlayer.setSurfaceParentWidth(videoWidth);
		mediaPlayer.setSurfaceParentHeight(videoHeight);
		mediaPlayer.updateZoomMode();
	}

	/**
	 * Applies the same settings as updateZoomMode with an explicit size, and leaves videoWidth and
	 * videoHeight untouched.
	 */
	public void setSurfaceViewSize(int width, int height) {
		mediaPlayer.setCurAspectRatio(2);
		mediaPlayer.setShowSurfaceViewBottom(true);
		mediaPlayer.setSurfaceParentWidth(width);
		mediaPlayer.setSurfaceParentHeight(height);
		mediaPlayer.updateZoomMode();
	}

	/**
	 * Registered with EventHandler and also used for the delayed CHECK_TRACK and 515 messages. All
	 * of them end in handleMsg.
	 */
	protected WeakHandler<PlayViewLayout> uiHandler = new WeakHandler<PlayViewLayout>(this) {
		@Override
		public void handleMessage(Message msg) {
			PlayViewLayout.this.handleMsg(msg);
		}
	};

	/**
	 * A non-null eventHandler marks the registered state, so repeated register or unregister calls
	 * do nothing.
	 */
	private void registePlayerMsgNotifier() {
		if (eventHandler == null) {
			eventHandler = EventHandler.getInstance();
			eventHandler.addHandler(uiHandler);
		}
	}

	private void unRegistePlayerMsgNotifier() {
		if (eventHandler != null) {
			eventHandler.removeHandler(uiHandler);
			eventHandler = null;
		}
	}

	/**
	 * Shows the play button for idle, pause, end, error and playback-end, and hides it for
	 * prepared and playing. Any other status leaves it as it is.
	 */
	public void updateViewPlayStatus() {
		if (!isShowPlayBtn) {
			return;
		}
		AbsPlayerLib.PLAYER_STATUS status = mediaPlayer.getStatus();
		if (status == AbsPlayerLib.PLAYER_STATUS.PLAYER_IDLE) {
			if (playBtn.getVisibility() == View.GONE) {
				playBtn.setVisibility(View.VISIBLE);
			}
		} else if (status == AbsPlayerLib.PLAYER_STATUS.PLAYER_PREPARED) {
			if (playBtn.getVisibility() == View.VISIBLE) {
				playBtn.setVisibility(View.GONE);
			}
		} else if (status == AbsPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
			if (playBtn.getVisibility() == View.VISIBLE) {
				playBtn.setVisibility(View.GONE);
			}
		} else if (status == AbsPlayerLib.PLAYER_STATUS.PLAYER_PAUSE) {
			if (playBtn.getVisibility() == View.GONE) {
				playBtn.setVisibility(View.VISIBLE);
			}
		} else if (status == AbsPlayerLib.PLAYER_STATUS.PLAYER_END) {
			if (playBtn.getVisibility() == View.GONE) {
				playBtn.setVisibility(View.VISIBLE);
			}
		} else if (status == AbsPlayerLib.PLAYER_STATUS.PLAYER_ERR) {
			if (playBtn.getVisibility() == View.GONE) {
				playBtn.setVisibility(View.VISIBLE);
			}
		} else if (status == AbsPlayerLib.PLAYER_STATUS.PLAYER_PLAYBACK_END) {
			if (playBtn.getVisibility() == View.GONE) {
				playBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * Changes the stored URL without reloading. It affects later track checks, play-button
	 * restarts and the URL comparison in playVideo.
	 */
	public void updatePlayUrl(String url) {
		this.videoUrl = url;
	}

	@Override
	public void setSupportPause(boolean isSupportPause) {
		this.isSupportPause = isSupportPause;
	}

	@Override
	public void setCacheWaitLayout(boolean isVisa) {
	}

	/**
	 * The image is loaded only when the cover is shown; hiding it keeps the last image in the
	 * view.
	 */
	public void setPlaybackCover(String url, boolean isVisa) {
		if (isVisa) {
			Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).into(playCoverImg);
		}
		playCoverImg.setVisibility(isVisa ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setPlayLoop(boolean isPlayLoop) {
		this.isPlayLoop = isPlayLoop;
	}

	@Override
	public void setSupportSportWatermark(boolean isSupport) {
	}

	public void setPlayCacheBtnBackground(int resId) {
		playBtn.setBackgroundResource(resId);
	}

	@Override
	public void setShowPlayBtn(boolean isShowPlayBtn) {
		this.isShowPlayBtn = isShowPlayBtn;
	}

	/**
	 * 设置是否显示Sport OSD信息
	 * 
	 * @param isSupport
	 *            默认为false，为false时不显示Sport面板
	 */
	public void setSupportSportOsd(boolean isSupport) {
		isSupportSportOsd = isSupport;
	}

	/**
	 * Builds a VTrack from the current URL. With no track, both panels are hidden. With a track,
	 * the map is shown and bound whenever it exists, while sportView is shown only with OSD
	 * support. The last block hides sportView again whenever OSD support is off.
	 */
	@Override
	public void checkTrack() {
		track = new VTrack(videoUrl);
		VLog.v(TAG, "check gps track of this video:" + track.localUrl);
		if (track.exist() == false) {
			if (sportView != null) {
				sportView.setVisibility(View.GONE);
				if (simplePlayerControllerLayout!=null) {
					simplePlayerControllerLayout.checkTrack(false, sportView);
				}
			}
			if (sportMap != null) {
				sportMap.setVisibility(View.GONE);
			}
		} else {
			if (isSupportSportOsd) {
				if (sportView != null) {
					sportView.setVisibility(View.VISIBLE);
					sportView.setTrack(track, mediaPlayer);
					VLog.v(TAG, "check gps track of this video ok.");
					if (simplePlayerControllerLayout!=null) {
						simplePlayerControllerLayout.checkTrack(true, sportView);
					}
				}
			}
			if (sportMap != null) {
				sportMap.setVisibility(View.VISIBLE);
				sportMap.setTrack(track, mediaPlayer);
			}
		}
		if (isSupportSportOsd == false) {
			sportView.setVisibility(View.GONE);
			if (simplePlayerControllerLayout!=null) {
				simplePlayerControllerLayout.checkTrack(false, sportView);
			}
		}
	}

	public HttpServer.ProxyDownListener getProxyDownListener() {
		return proxyDownListener;
	}

	public HttpServer getProxy() {
		return proxy;
	}

	@Override
	public AbsPlayerLib getMediaPlayer() {
		return mediaPlayer;
	}

	public void setOnPlayClickListener(OnPlayClickListener onPlayClickListener) {
		this.onPlayClickListener = onPlayClickListener;
	}

	/**
	 * Proxy failures are posted to uiHandler as MediaPlayerUnsupported, so they go through the
	 * same fallback as player errors. Tip messages are ignored.
	 */
	private HttpServer.HttpServerCallBack proxyCallback = new HttpServer.HttpServerCallBack() {
		@Override
		public void onNetError() {
			// Network errors and other errors post the same message code: the playback error on
			// which handleMsg retries once on the other player, straight from the URL.
			Message msg = Message.obtain();
			msg.what = EventHandler.MediaPlayerUnsupported;
			uiHandler.sendMessage(msg);
		}

		@Override
		public void onError() {
			Message msg = Message.obtain();
			msg.what = EventHandler.MediaPlayerUnsupported;
			uiHandler.sendMessage(msg);
		}

		@Override
		public void notifyMessage(String tips) {
		}
	};
}
