/*
 * Base for video players: subclasses supply opening, playback, seeking and snapshots, while this
 * class keeps the status, the decode mode, the video sizes and the view that shows the video.
 * updateZoomMode posts a message to uiHandler, whose handler runs setZoomMode to size and place
 * the view from the aspect mode, the parent size and the visible video size. setMargin,
 * setCurAspectRatio and the parent-size setters only store values that the next resize reads.
 */
package com.dalterex.libs.player.abs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.UnsupportPlayerException;
import com.dalterex.libs.player.utils.VPlayerUtil;
import com.dalterex.libs.utils.WeakHandler;
import com.dalterex.libs.vlc.EventHandler;

/**
 * 视频播放器抽象层
 */
public abstract class AbsPlayerLib {
	private static final String TAG = "AbsPlayerLib";
	public static final int SURFACE_BEST_FIT = 1;
	public static final int SURFACE_FIT_HORIZONTAL = 2;
	public static final int SURFACE_FIT_VERTICAL = 3;
	public static final int SURFACE_16_9 = 5;
	public static final int SURFACE_4_3 = 6;
	public static final int SURFACE_ORIGINAL = 7;
	public static final int SURFACE_16_9_NOT_FULLSCREEN = 9;
	/**
	 * The resize handler reads this aspect mode; a value outside the SURFACE_ constants falls to
	 * the default branch and fills the parent.
	 */
	protected int curAspectRatio = AbsPlayerLib.SURFACE_FIT_HORIZONTAL;
	public static final int PLAY_TYPE_INIT = -1;
	public static final int PLAY_TYPE_LIVE = 0;
	public static final int PLAY_TYPE_PLAYBACK = 1;
	public static final int PLAY_TYPE_LOCALFILE = 2;
	public static final int PLAY_TYPE_NETWORK = 3;
	protected final int CMD_CHANGE_SURFACESIZE = 1;
	public int mVideoHeight;
	public int mVideoWidth;
	/**
	 * This visible video size drives the aspect maths. Live mode overwrites it with the parent
	 * size, and a zero in either dimension makes a non-live resize bail out.
	 */
	public int mVideoVisibleHeight;
	public int mVideoVisibleWidth;
	/**
	 * When either value is zero at resize time, both are filled from the visible size; in this
	 * class they are only logged.
	 */
	public int videoHeight;
	public int videoWidth;
	public int playMode = PLAY_TYPE_INIT;
	public boolean useTcp = true ;
	public boolean useLowDelay = true ;
	protected boolean isMirrored = false;

	/**
	 * Starts idle, and this class changes it only through setStatus, so state transitions belong
	 * to subclasses.
	 */
	protected PLAYER_STATUS curStatus = PLAYER_STATUS.PLAYER_IDLE;
	protected boolean isHwDecode = false;

	public PLAYER_STATUS getStatus() {
		return curStatus;
	}

	public void setStatus(PLAYER_STATUS curStatus) {
		this.curStatus = curStatus;
	}

	public void setHwDecodeMode(boolean isHw) {
		isHwDecode = isHw;
		VLog.v(TAG, "player set hw decode is :" + (isHw ? "true" : "false"));
	}

	public abstract void init();

	public abstract void play();

	public abstract void stop();

	public void mirror() {
	}

	public void setLooping(boolean isLoop) {

	}

	public void setMute(boolean isMute) {

	}
	
	public void setNetworkCache(int cacheTime){
		
	}

	public abstract void pause();

	public abstract boolean isPlaying();

	public abstract boolean isPause();

	public void destroy() {
		mSurfaceView = null;
	}

	protected int surfaceParentWidth;
	protected int surfaceParentHeight;

	/**
	 * Reports a buffering event through the EventHandler singleton, with the progress stored under
	 * the key cache_value.
	 */
	protected void sendBuffering(int progress) {

		Bundle bundle = new Bundle();
		bundle.putInt("cache_value", progress);
		EventHandler.getInstance().callback(EventHandler.MediaPlayerBuffering,
				bundle);

	}
	

	/**
	 * When asked, this sends a buffering value of 0 first, so a buffering display can start before
	 * the subclass opens the path. The return value and any exception come from the two-argument
	 * overload.
	 */
	public int setMediaPath(String path, int playType, boolean isNeedBufferingShow)
			throws UnsupportPlayerException {
		if (isNeedBufferingShow) {
			sendBuffering(0);
		}
		return setMediaPath(path, playType);
	}

	public abstract int setMediaPath(String path, int playType)
			throws UnsupportPlayerException;

	public abstract void seekTo(long time);

	public abstract long getDuration();

	public abstract long getCurTime();
	
	
	public abstract boolean snapshot(String fileName);

	public View mSurfaceView;
	
	private boolean isShowSurfaceViewBottom ;
	
	public void setShowSurfaceViewBottom(boolean isShowSurfaceViewBottom){
		this.isShowSurfaceViewBottom = isShowSurfaceViewBottom;
	}
	
	

	protected Context mContext = null;

	/**
	 * Instantiates a new player lib.
	 * 
	 * @param surface
	 *            the surface
	 */
	public AbsPlayerLib(View surface, Context context) {
		mContext = context;
		this.mSurfaceView = surface;
	}

	public float getSpeed() {
		return 1;
	}

	public boolean setSpeed(float speed) {
		return false;
	}

	public void setCurAspectRatio(int curAspectRatio) {
		this.curAspectRatio = curAspectRatio;
	}

	public void setSurfaceParentWidth(int surfaceParentWidth) {
		this.surfaceParentWidth = surfaceParentWidth;
	}

	public void setSurfaceParentHeight(int surfaceParentHeight) {
		this.surfaceParentHeight = surfaceParentHeight;
	}

	/**
	 * Only CMD_CHANGE_SURFACESIZE is handled, and the mode and parent sizes are read from the
	 * owner when the message is processed, not when it was posted.
	 */
	public WeakHandler<AbsPlayerLib> uiHandler = new WeakHandler<AbsPlayerLib>(
			this) {
		@Override
		public void handleMessage(Message msg) {
			AbsPlayerLib ui = getOwner();
			switch (msg.what) {
			case CMD_CHANGE_SURFACESIZE:
				setZoomMode(ui.curAspectRatio, ui.surfaceParentWidth,
						ui.surfaceParentHeight);
				break;
			}
		}
	};

	/**
	 * Resizing is deferred through uiHandler instead of calling setZoomMode directly, so setters
	 * called after this but before the message is handled still take effect.
	 */
	public void updateZoomMode() {
		Message msg = null;
		msg = uiHandler.obtainMessage(CMD_CHANGE_SURFACESIZE);
		uiHandler.sendMessage(msg);
	}
	

	public void updateDecoderWidthAndHeight(int width,int height){
		
	}

	/**
	 * player状态
	 * 
	 * 
	 */
	public enum PLAYER_STATUS {
		/** 播放器空闲 */
		PLAYER_IDLE,
		/** 播放器已经初始化 */
		PLAYER_INITED,
		/** 播放器已经prepare */
		PLAYER_PREPARED,
		/** 播放器正在prepare */
		PLAYER_PREPARING,
		/** 播放器loading中 */
		PLAYER_LOADING,
		/** 播放器播放中 */
		PLAYER_PLAYING,
		/** 播放器暂停 */
		PLAYER_PAUSE,
		/*** 视频播放结束*/
		PLAYER_PLAYBACK_END,
		/** 播放器已停止 */
		PLAYER_STOP,
		/** 播放器出错 */
		PLAYER_ERR,
		/** 播放器播放完毕 */
		PLAYER_END,
		// player线程自定义停止
		PLAYER_UNCONNECT
	}

	/**
	 * Sizes the surface view for the aspect mode and offsets it with margins, using the parent
	 * size passed in and the visible video size.
	 */
	private void setZoomMode(int curAspectRatio, int tmpParentWidth,
			final int tmpParentHeight) {
		if (this.mSurfaceView == null) {
			VLog.w(TAG, "Invalid surfaceView, return.");
			return;
		}
		
		DisplayMetrics screenSize = VPlayerUtil.getDisplaySizeNoHasVirtualKey(mContext);
		// When the parent height equals the screen height without virtual keys, a parent width
		// wider than that screen is clamped to the screen width.
		if(screenSize.heightPixels == tmpParentHeight) { //如果是隐藏了虚拟按键，按键方式刷新窗口大小。
			if(tmpParentWidth > screenSize.widthPixels) {//如果宽度没设置正确，进行修正
				tmpParentWidth = screenSize.widthPixels ;
			}
		}

		// Live mode takes the parent size as the visible size and zeroes the left and top margins
		// stored by setMargin. It then returns without touching the layout params.
		if (playMode == PLAY_TYPE_LIVE) {
			mVideoVisibleWidth = tmpParentWidth ;
			mVideoVisibleHeight = tmpParentHeight ;
			topMargin = 0;
			leftMargin = 0;
			return;
		}

		// A zero width or height on either side would break the aspect division, so nothing is
		// resized.
		if (tmpParentWidth * tmpParentHeight == 0
				|| mVideoVisibleWidth * mVideoVisibleHeight == 0) {
			VLog.w(TAG, "Invalid surface size");
			return;
		}
		
	/**	图像用来控制动态控制View的大小  */

		final double vdWidth = (double) mVideoVisibleWidth;
		final double vdHeight = (double) mVideoVisibleHeight;
		final double aspect= vdWidth / vdHeight;
		final double svWidth = (double) tmpParentWidth;
		final double svHeight = (double) tmpParentHeight;
		final double svAspect= svWidth / svHeight;
		
		int width = 0;
		int height = 0;
		int  marginLeft = 0;
		int  marginTop = 0 ;
		
		switch (curAspectRatio) {

		case SURFACE_FIT_HORIZONTAL:// ZOOM_FIT_HORIZONTAL
			// Width fills the parent and height follows the video aspect, so the view can be
			// taller than the parent.
			height = (int) Math.ceil(svWidth / aspect);
			width = tmpParentWidth;
			
			// Negative top margin centres an overflowing video vertically. Example: video 1280x720
			// in a 1920x1000 parent gives height 1080, diff 80, marginTop -40. This applies to the
			// current layout only.
			if(isShowSurfaceViewBottom && tmpParentHeight != 0){
				int diffH = height - tmpParentHeight ; //计算视频高度与屏幕高度的差值
				if(diffH > 0){//如果视频高度大于屏幕高度
					marginTop = -diffH/2 ;
				}
			}
			break;
		case SURFACE_ORIGINAL://ORIGINAL
			// Scales down only when the video is larger than the parent in either dimension,
			// fitting whichever side is tighter; otherwise the video keeps its own pixel size.
			if (mVideoVisibleHeight > tmpParentHeight
					|| mVideoVisibleWidth > tmpParentWidth) {
				if (svAspect < aspect) {
					height = (int)Math.ceil(svWidth / aspect);
					width = tmpParentWidth;
				} else {
					width = (int)Math.ceil(svHeight * aspect);
					height = tmpParentHeight;
				}
			}else{
				width = mVideoVisibleWidth ;
				height = mVideoVisibleHeight ;
			}
			break;
		case SURFACE_4_3://4:3
			// Uses a fixed 4:3 box whatever the video aspect. For example, a 1920x1080 parent has
			// svAspect 1.78, giving width ceil(1080*4/3)=1440 and height 1080.
			if (svAspect < 4.0 / 3.0) {
				height = (int)Math.ceil(svWidth / (4.0 / 3.0));
				width = tmpParentWidth;
			} else {
				width = (int)Math.ceil(svHeight * (4.0 / 3.0));
				height = tmpParentHeight;
			}
			break;
		case SURFACE_16_9://16:9
			if (svAspect < 16.0 / 9.0) {
				height = (int)Math.ceil(svWidth / (16.0 / 9.0));
				width = tmpParentWidth;
			} else {
				width = (int)Math.ceil(svHeight * (16.0 / 9.0));
				height = tmpParentHeight;
			}
			break;
		case SURFACE_BEST_FIT://保持比例完整显示
			// Fits the whole video inside the parent. For example, a 1280x720 video in a 1000x1000
			// parent has svAspect 1, below the aspect of 1.78, so width is 1000 and height is
			// ceil(562.5)=563, and the margins come out as left 0 and top 437.
			if (svAspect < aspect) {
				height = (int)Math.ceil(svWidth / aspect);
				width = tmpParentWidth;
			} else {
				width = (int)Math.ceil(svHeight * aspect);
				height = tmpParentHeight;
			}

			if (width < tmpParentWidth) {
				marginLeft = (tmpParentWidth - width) / 2;
			}

			if (height < tmpParentHeight) {
				// The whole leftover height goes to the top margin, which puts the view against
				// the bottom edge instead of centring it.
				marginTop = (tmpParentHeight - height);
			}
			break;
		case SURFACE_16_9_NOT_FULLSCREEN:
			// Computes the same 16:9 box as SURFACE_16_9.
			if (svAspect < 16.0 / 9.0) {
				height = (int)Math.ceil(svWidth / (16.0 / 9.0));
				width = tmpParentWidth;
			} else {
				width = (int)Math.ceil(svHeight * (16.0 / 9.0));
				height = tmpParentHeight;
			}
			break;
		case SURFACE_FIT_VERTICAL:// ZOOM_FIT_VERTICAL
			// Height fills the parent and width follows the video aspect, so the view can be wider
			// than the parent.
			width = (int)Math.ceil(svHeight * aspect);
			height = tmpParentHeight;
			break;
		default:
			// Unknown modes stretch the view to the parent size.
			height = tmpParentHeight;
			width = tmpParentWidth;
			break;
		}
		
		
		/**如果视频宽度和高度没有被初始化，则用mVideoVisible的宽度和高度代替 */
		if(videoHeight == 0 || videoWidth == 0){
			videoWidth = mVideoVisibleWidth ;
			videoHeight = mVideoVisibleHeight ;
		}
		
		
		/*** 设置mSurfaceView的宽度 */
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
		lp.width = width ;
		lp.height = height ;
		// Margins are reset first so that margins from an earlier mode do not carry over.
		lp.leftMargin=0;
		lp.topMargin=0;
		
		if(marginLeft != 0){
			lp.leftMargin=marginLeft;
		}
		
		if(marginTop != 0){
			lp.topMargin=marginTop;
		}
		
		// Nonzero margins from setMargin override the computed ones.
		// Zero means "keep computed", so setMargin cannot force a zero margin.
		if(leftMargin != 0){
			lp.leftMargin = leftMargin ;
		}
		if(topMargin != 0){
			lp.topMargin = topMargin ;
		}
		if(rightMargin != 0){
			lp.rightMargin = rightMargin ;
		}
		if(bottomMargin != 0){
			lp.bottomMargin = bottomMargin ;
		}
		mSurfaceView.setLayoutParams(lp);
		mSurfaceView.invalidate();
		
		this.curAspectRatio = curAspectRatio;
		VLog.v(
				TAG,
				"mSurfaceView size,"
						+ "mVideoVisibleWidth:" + mVideoVisibleWidth
						+ "-mVideoVisibleHeight" + mVideoVisibleHeight
						+ ",video.width:" + videoWidth + ",video.height :"
						+ videoHeight + ",lp.width:" + lp.width
						+ ",lp.height :" + lp.height + ",lp.leftMargin:"
						+ lp.leftMargin + 

						",lp.topMargin:" + lp.topMargin
					+ ",isShowSurfaceViewBottom:" + isShowSurfaceViewBottom
					+ ",tmpParentWidth:" + tmpParentWidth
					+ ",tmpParentHeight:" + tmpParentHeight
					+ ", modeType = " + curAspectRatio );
		
		
		VLog.v(
				TAG,
				"mSurfaceView size,"
						+ "leftMargin:" + leftMargin
						+ " topMargin:" + topMargin
						+ " rightMargin:" + rightMargin
						+ " bottomMargin:" + bottomMargin
						+ " ,setFixedSize ,videoWidth:" + videoWidth
						+ " videoHeight:" + videoHeight );
	}
	
	private int leftMargin = 0  ;
	private int topMargin = 0 ;
	private int rightMargin = 0 ;
	private int bottomMargin = 0 ;
	
	/**
	 * 设置播放界面的边距
	 */
	public void setMargin(int leftMargin, int topMargin, int rightMargin,
			int bottomMargin) {
				AbsPlayerLib.this.leftMargin = leftMargin;
				AbsPlayerLib.this.topMargin = topMargin;
				AbsPlayerLib.this.rightMargin = rightMargin;
				AbsPlayerLib.this.bottomMargin = bottomMargin;
	}
	
	
}
