/*
 * Lets the user trim a video to a window of 6 to 30 seconds, swap or mute its sound, change its
 * speed, optionally overlay sport data, and then render and save the result. initIntent reads the
 * source path and duration, and initData builds a thumbnail strip (a scrollable RecyclerView) with
 * a RangeSeekBar laid over it. A background thread extracts thumbnails and posts them to
 * mUiHandler, which also runs the playback-loop and pointer timers. The scroll and drag listeners
 * turn pixels into absolute milliseconds in the shared fields mLeftProgressMs and
 * mRightProgressMs, which preview, time labels and export all read. cropAndSave validates the
 * window, then handleVideo chains temporary files through conversion, crop, speed, audio and
 * overlay steps before copying the result and opening VideoShareActivity.
 */
package com.dalterex.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalterex.app.R;
import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.fw.base.MyFileFactory;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.libs.video.AbsVideoOperateListener;
import com.dalterex.app.core.libs.video.VideoOperateService;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.utils.ImgUtils;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.app.ui.utils.WeakHandler;
import com.dalterex.app.ui.widget.MarqueeTextView;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.app.ui.widget.dialogs.WaitingDialog;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.PlaySpeedView;
import com.dalterex.app.ui.widget.seekbar.RangeSeekBar;
import com.dalterex.app.ui.widget.sport.views.HorizontalPanelView;
import com.dalterex.app.ui.widget.sport.views.VideoWatermarkView;
import com.dalterex.app.ui.widget.viewpager.OnItemClickListener;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.async.VTask;
import com.dalterex.libs.player.AudioPlayer;
import com.dalterex.libs.player.abs.AbsPlayerLib;
import com.dalterex.libs.video.VideoLib;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds all edit state on the UI thread. The window edges are kept as absolute positions in the
 * source video, formed as the seek bar selection plus the time offset of the scrolled thumbnail
 * strip.
 */
public class VideoEditActivity extends AbsActionbarActivity implements View.OnClickListener {

    /**
     * The visible strip always shows five thumbnail slots. Longer videos get proportionally more
     * thumbnails, so that five of them still cover one MAX_CROP_DURATION window.
     */
    private static final int MAX_SEEK_BAR_THUMB_COUNT = 5;
    /**
     * Longest window in milliseconds (30000). It is also the seek bar's maximum value and the
     * duration above which the strip can scroll.
     */
    private static int MAX_CROP_DURATION = 30 * 1000;

    /**
     * These four pixel sizes are static but are reassigned from dp values in every initData call
     * (20, 42, 4 and 44 dp), so they follow the current screen density.
     */
    private static int SEEK_BAR_CROP_WIDTH;
    private static int SEEK_BAR_SCREEN_MARGIN;
    private static int SEEK_BAR_TOP_HEIGHT;
    private static int SEEK_BAR_HEIGHT;
    /**
     * Timer message that runs videoProgressUpdate; that method reposts it once per second while
     * playing.
     */
    private static final int SEEK_BAR_POINTER_UPDATE = 1;
    /**
     * Message that carries one extracted thumbnail to the UI thread for appending to the strip.
     */
    private static final int SEEK_BAR_ANALYSIS_THUMB = 2;
    /**
     * Timer message that redraws the playback pointer; updatePointerLocation reposts it every
     * PROGRESS_PERIOD milliseconds.
     */
    private static final int SEEK_BAR_PROGRESS = 3;
    private static int PROGRESS_PERIOD = 50;
    /**
     * Message that resets the color of the play-time label.
     */
    private static final int TOTAL_CROP_TIME_CHANGE_COLOR = 4;

    /**
     * Scratch directory for the strip's JPEG thumbnails and for every intermediate render file;
     * onDestroy deletes the whole folder.
     */
    private static final String TEMP_THUMB_DIR = StorageMgr.TEMP_CACHE_FILE_PATH + "video_analysis_thumb/";

    private static final String TAG = "VideoEditActivity";
    /**
     * Shortest allowed window (6000 ms). It is given to the seek bar and checked again in
     * cropAndSave; a source of exactly this length gets a disabled seek bar, since nothing can be
     * trimmed.
     */
    private static int MIN_CROP_DURATION = 6 * 1000;
    private static int MAX_CROP_DURATION_FIX = 30 * 1000;
    private RangeSeekBar mRangeSeekBar;
    /**
     * Absolute start of the selected window in the source, in milliseconds; clamped at 0 wherever
     * it is computed.
     */
    private long mLeftProgressMs;
    /**
     * Absolute end of the selected window; unlike the start, it is not clamped.
     */
    private long mRightProgressMs;
    /**
     * Time offset in milliseconds that the strip's scroll position adds to the seek bar values; it
     * is 0 while the strip is at its starting position.
     */
    private long mScrollLeftStartMs;
    /**
     * Window length in milliseconds, refreshed in initData and when a seek bar drag ends.
     */
    private long curCropDuration;
    /**
     * Milliseconds per pixel across the whole strip, used to turn scroll distance into time. For a
     * 60000 ms video with a 708 px visible width, the strip grows to 1416 px, giving about 42.4
     * ms/px.
     */
    private float msPrePx;
    /**
     * Pixels per millisecond inside the visible window, used to place the pointer. With 708 px
     * showing a 30000 ms window this is 0.0236, the inverse of msPrePx when the strip scrolls.
     */
    private float pxPreMs;

    /**
     * Source video from the intent; the edits read it but never overwrite it, and the output goes
     * to a new path.
     */
    private String srcVideoPath;
    private long srcVideoDuration;
    /**
     * Extension of the source. It picks the thumbnail extraction route and speed support, and it
     * triggers the ts-to-mp4 step on export.
     */
    private String suffix;
    /**
     * Path of the saved output, set on the worker in handleVideo and read in doPost to open the
     * share screen.
     */
    private String savedEditVideoPath;

    /**
     * Last scroll distance that was actually handled; scroll steps smaller than mScaledTouchSlop
     * relative to it are ignored.
     */
    private int mLastScrollX;
    private int mScaledTouchSlop;
    /**
     * Read from KEY_IS_SHARE_VIDEO; false when the extra is absent.
     */
    private boolean isToShare;

    private VideoOperateService mVideoMgr;
    private AnalysisFrameThread mAnalysisThread;
    private AbsPlayView mPlaySurfaceView;
    /**
     * Tells ACTION_MOVE which edge to seek the preview to: the left edge when the MIN thumb is
     * dragged, otherwise the right edge.
     */
    private boolean mIsPressedSeekBarLeftThumb;
    /**
     * When set, the next drag move posts TOTAL_CROP_TIME_CHANGE_COLOR once and then clears the
     * flag.
     */
    private boolean mIsWillChangeCropTimeColor;

    private Animation rotateAnimation;

    public static final String KEY_SRC_VIDEO_PATH = "key_src_video_path";
    public static final String KEY_VIDEO_DURATION = "key_video_duration";
    public static final String KEY_IS_SHARE_VIDEO = "key_is_share_video";

    //top title
    private TextView mTvHeaderTitle;
    private ImageView mBtnCancel;

    //center
    private ViewGroup mPlayerLayout;
    private ViewGroup videoEditBar;
    private ViewGroup videoEditPanelBar;
    private ViewGroup videoCropLayout;

    private TextView mTvCropPlayTime;
    private TextView mTvCropTotalTime;
    private ViewGroup mRangeSeekParentLayout;
    private RecyclerView mVideoThumbRecyclerView;
    private ImageView mIvVideoPointer;
    private ViewGroup mRangeSeekBarLayout;
    private RecyclerView mMusicRecyclerView;

    private ViewGroup intoSpeedBtnLyout;
    private ViewGroup intoMusicBtnLyout;
    private MarqueeTextView intoMusicBtnText;
    private ImageView intoMusicBtnImg;
    private TextView modifySpeedBtnText;
    private TextView editAllDoneBtn;
    private TextView muteBtnText;
    private ViewGroup muteBtn;
    private ImageView muteBtnImage;
    private PlaySpeedView editSpeedView;
    private View editMusicView;
    private TextView ccByBtnText;

    /**
     * Speed applied on export and shown on the speed button; changed only by confirmExitPanel.
     */
    private float curSpeed = 1.0f;
    /**
     * Speed being previewed while the speed panel is open; it is committed on done and replaced by
     * curSpeed on cancel.
     */
    private float tmpSpeed = 1.0f;

    //运动数据
    private ImageView sportPanelBtn;
    private VideoWatermarkView sportWatermark;
    private HorizontalPanelView sportPanelView;
    private VTrack track;

    /**
     * Whether the sport panel and watermark are shown; on export it also decides, together with
     * track.exist(), whether the overlay step runs.
     */
    private boolean isShowSportData = true;

    //edit panel
    private ViewGroup editPanelLayout;
    private ImageView editPanelCancelBtn;
    private TextView editPanelNameText;
    private ImageView editPanelDoneBtn;

    //adapter
    private VideoThumbAdapter mVideoThumbAdapter;

    private List<VideoThumbItem> videoThumbItemList = new ArrayList<>();
    private List<FilterMusicItem> filterMusicItemList = new ArrayList<>();
    private FilterMusicAdapter mFilterMusicAdapter;
    private OnItemClickListener onMusicItemClickListener;

    /**
     * True while the strip is scrolling or a seek bar thumb is moving. While it is set, videoStart
     * does nothing, the play-time label reads zero and the pointer stays at the left edge.
     */
    private boolean mIsSeeking = false;

    /**
     * Index of the selected music item, where 0 means the original sound. It goes live on each tap
     * in the music list.
     */
    private int mixAudioPosition = 0;
    /**
     * Music index committed by confirmExitPanel; cancelExitPanel restores mixAudioPosition from
     * it.
     */
    private int lastMixAudioPosition = 0;
    /**
     * Path of the selected music file, or null for item 0. A non-null value mutes the video's own
     * track in preview and makes export replace the audio.
     */
    private String mMixAudioPath;
    /**
     * Music path committed by confirmExitPanel and restored on cancel, paired with
     * lastMixAudioPosition.
     */
    private String lastMixAudioPath;
    /**
     * The mute toggle for the original soundtrack. On export it routes the audio step to muteVideo
     * or replaceAudio.
     */
    private boolean isRemoveSrvAudiod = false;
    /**
     * Result code from handleVideo meaning no step produced a new file; it differs from 0 so that
     * doPost can tell "saved" from "nothing to save".
     */
    private final int NO_EDIT = 10000;

    /**
     * Progress dialog shown by cropAndSave, updated by VIDEO_ZIP_PROGRESS messages and dismissed
     * in doPost.
     */
    public WaitingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit_layout);
        initIntent();
        initViews();
        initData();
        initListener();
    }

    /**
     * Copies the launch extras into fields. The path and duration must be present and the duration
     * positive, otherwise the activity is finished.
     */
    private void initIntent() {
        Intent intent = getIntent();
        srcVideoPath = intent.getStringExtra(KEY_SRC_VIDEO_PATH);

        // The extension is derived before the emptiness check below.
        suffix = FileUtils.getFileExtension(srcVideoPath);
        srcVideoDuration = intent.getLongExtra(KEY_VIDEO_DURATION, 0);

        if (StringUtils.isEmpty(srcVideoPath) || srcVideoDuration <= 0) {
            VLog.e(TAG, "video source path is empty or video duration <= 0");
            this.finish();
            return;
        }
        isToShare = intent.getBooleanExtra(KEY_IS_SHARE_VIDEO, false);
    }

    /**
     * Binds the views and sets fixed view states; it does no time or size math, which initData
     * does.
     */
    private void initViews() {
        setStatusBarColor(Color.TRANSPARENT, false);

        mBtnCancel = findViewById(R.id.btn_cancel);
        mTvHeaderTitle = findViewById(R.id.tv_head_center_title);

        //player layout
        mPlayerLayout = findViewById(R.id.video_filter_player_layout);
        mPlaySurfaceView = findViewById(R.id.play_surface_view);
        sportWatermark = findViewById(R.id.sport_watermark);
        sportPanelView = findViewById(R.id.sport_panel);
        sportPanelView.setVisibility(View.GONE);

        //crop layout
        videoCropLayout = findViewById(R.id.video_crop_area);
        mTvCropPlayTime = findViewById(R.id.tv_crop_video_play_time);
        mTvCropTotalTime = findViewById(R.id.tv_crop_video_total_time);
        mRangeSeekParentLayout = findViewById(R.id.range_seek_parent_layout);
        mVideoThumbRecyclerView = findViewById(R.id.video_thumb_recycler_view);
        mIvVideoPointer = findViewById(R.id.iv_video_pointer);
        mRangeSeekBarLayout = findViewById(R.id.ll_range_seek_layout);

        //music list
        mMusicRecyclerView = findViewById(R.id.music_recycler_view);

        //edit panel
        editPanelLayout = findViewById(R.id.video_edit_panel_layout);
        editMusicView = findViewById(R.id.video_edit_music_layout);
        editSpeedView = findViewById(R.id.video_edit_speed_layout);
        muteBtn = findViewById(R.id.video_edit_mute_layout);
        muteBtnImage = findViewById(R.id.video_edit_mute_img);
        muteBtnText = findViewById(R.id.video_edit_mute_text);
        ccByBtnText = findViewById(R.id.tv_cc_by_3);
        ccByBtnText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        editPanelCancelBtn = findViewById(R.id.video_edit_panel_cancel);
        editPanelNameText = findViewById(R.id.video_edit_panel_name);
        editPanelDoneBtn = findViewById(R.id.video_edit_panel_done);
        sportPanelBtn = findViewById(R.id.tv_sport_panel_switch);

        editPanelLayout.setVisibility(View.INVISIBLE);
        videoEditBar = findViewById(R.id.video_edit_bar);
        videoEditPanelBar = findViewById(R.id.video_edit_panel_bar);
        intoMusicBtnLyout = findViewById(R.id.video_edit_into_music);
        intoSpeedBtnLyout = findViewById(R.id.video_edit_speed);
        
        // The speed entry appears only for mp4, mov or ts sources with the speed feature enabled.
        intoSpeedBtnLyout.setVisibility(isSupprotSpeed() ? View.VISIBLE : View.GONE);
        
        intoMusicBtnImg = findViewById(R.id.video_edit_into_music_img);
        intoMusicBtnText = findViewById(R.id.video_edit_into_music_txt);
        intoMusicBtnText.setText(getString(R.string.video_edit_choice_music));
        modifySpeedBtnText = findViewById(R.id.video_edit_speed_txt);
        modifySpeedBtnText.setText(getString(R.string.title_modify_speed));

        editAllDoneBtn = findViewById(R.id.video_edit_all_done);
        
        // The preview player loops and decodes in hardware; looping plus videoProgressUpdate keeps
        // playback inside the selected window.
        mPlaySurfaceView.setCacheWaitLayout(false);
        mPlaySurfaceView.setHwDecodeMode(true);
        mPlaySurfaceView.setPlayLoop(true);
        mPlaySurfaceView.setSupportPause(false);
        DisplayUtils.keepScreenOn(this);

        // One rotating animation is shared by the music button icon and the selected music list
        // item; a linear interpolator keeps the spin at a constant speed.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Sizes the player box and the strip, picks fixed or scrolling strip mode from the duration,
     * creates the seek bar, derives the ms/px scales, starts thumbnail extraction and builds the
     * music list.
     */
    private void initData() {
        mVideoMgr = VideoOperateService.getinstance();
        // Clears temp files that the video service kept for this source before a new session
        // starts.
        mVideoMgr.deleteVideoAllTempFile(srcVideoPath);

        File thumbDir = new File(TEMP_THUMB_DIR);
        if (!thumbDir.exists()) {
            thumbDir.mkdirs();
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // set player layout w/h
        int playWidth = Math.min(dm.widthPixels, dm.heightPixels);
        int playHeight = playWidth * 9 / 16;
        ViewGroup.LayoutParams params = mPlayerLayout.getLayoutParams();
        params.width = playWidth;
        params.height = playHeight;
        mPlayerLayout.setLayoutParams(params);

        //video thumb view
        SEEK_BAR_SCREEN_MARGIN = DisplayUtils.dip2px(this, 42);
        SEEK_BAR_CROP_WIDTH = DisplayUtils.dip2px(this, 20);
        SEEK_BAR_HEIGHT = DisplayUtils.dip2px(this, 44);
        SEEK_BAR_TOP_HEIGHT = DisplayUtils.dip2px(this, 4);

        ViewGroup.LayoutParams seekBarAreaParams = mRangeSeekParentLayout.getLayoutParams();
        // The seek area is the bar height plus room above and below for the thumb tops.
        seekBarAreaParams.height = SEEK_BAR_HEIGHT + SEEK_BAR_TOP_HEIGHT * 2;
        mRangeSeekParentLayout.setLayoutParams(seekBarAreaParams);

        // Visible strip width is the screen width minus both outer margins and both handle widths.
        // At 3x density on a 1080 px screen: 1080 - 252 - 120 = 708 px, so each of the five
        // thumbnails is 141 px wide and 108 px tall.
        int maxRangSeekBarWidth = dm.widthPixels - (SEEK_BAR_SCREEN_MARGIN * 2) - SEEK_BAR_CROP_WIDTH * 2;
        int itemImgWidth = maxRangSeekBarWidth / MAX_SEEK_BAR_THUMB_COUNT;
        int itemImgHeight = SEEK_BAR_HEIGHT - SEEK_BAR_TOP_HEIGHT * 2;

        // The system touch slop is used to throttle scroll handling in onScrolled.
        mScaledTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        mVideoThumbRecyclerView.setHasFixedSize(true);
        ControlScrollableManager layoutManager = new ControlScrollableManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Only videos longer than the window may scroll; a video of exactly 30000 ms takes the
        // else branch below but stays unscrollable.
        layoutManager.canScroll = srcVideoDuration > MAX_CROP_DURATION;
        // 设置布局管理器
        mVideoThumbRecyclerView.setLayoutManager(layoutManager);
        // 设置adapter
        mVideoThumbAdapter = new VideoThumbAdapter(itemImgWidth, itemImgHeight);
        mVideoThumbRecyclerView.setAdapter(mVideoThumbAdapter);
        int thumbnailsCount = MAX_SEEK_BAR_THUMB_COUNT;
        int whiteSpaceWidth = maxRangSeekBarWidth;
        // For a short video the strip is inset to line up with the seek bar's handles and shows
        // exactly five thumbnails spread over the whole duration.
        if (srcVideoDuration < MAX_CROP_DURATION) {
            // 如果视频时长较小，自动不滚动
            FrameLayout.LayoutParams rvParams = (FrameLayout.LayoutParams) mVideoThumbRecyclerView.getLayoutParams();
            if (rvParams != null) {
                rvParams.topMargin = SEEK_BAR_TOP_HEIGHT * 2;
                rvParams.height = itemImgHeight;
                rvParams.leftMargin = SEEK_BAR_SCREEN_MARGIN + SEEK_BAR_CROP_WIDTH;
                rvParams.rightMargin = SEEK_BAR_SCREEN_MARGIN + SEEK_BAR_CROP_WIDTH;
                mVideoThumbRecyclerView.setLayoutParams(rvParams);
            }
        } else {
            // 如果视频时长较大，自动滚动
            FrameLayout.LayoutParams rvParams = (FrameLayout.LayoutParams) mVideoThumbRecyclerView.getLayoutParams();
            if (rvParams != null) {
                rvParams.topMargin = SEEK_BAR_TOP_HEIGHT * 2;
                rvParams.height = itemImgHeight;
                mVideoThumbRecyclerView.setLayoutParams(rvParams);
            }
            // gen thumbnail count
            thumbnailsCount = (int) ((srcVideoDuration * 1.0f / (MAX_CROP_DURATION * 1.0f)) * MAX_SEEK_BAR_THUMB_COUNT);
            // recycle scroll width
            maxRangSeekBarWidth = whiteSpaceWidth * thumbnailsCount / MAX_SEEK_BAR_THUMB_COUNT;
            int extraWidth = SEEK_BAR_SCREEN_MARGIN + SEEK_BAR_CROP_WIDTH;
            // The decoration pads the first and last thumbnails by margin plus handle width, so
            // the strip's ends can line up under the handles.
            mVideoThumbRecyclerView.addItemDecoration(new VideoThumbSpacingItemDecoration(extraWidth, thumbnailsCount));
        }

        // The seek bar covers at most one window; a 20000 ms video gets range 0..20000, and a
        // 90000 ms video gets 0..30000.
        long rangeSeekMaxValue = srcVideoDuration > MAX_CROP_DURATION ? MAX_CROP_DURATION : srcVideoDuration;
        mRangeSeekBar = new RangeSeekBar(this, 0L, rangeSeekMaxValue);
        mRangeSeekBar.setSelectedMinValue(0L);
        mRangeSeekBar.setSelectedMaxValue(rangeSeekMaxValue);
        mLeftProgressMs = 0;
        mRightProgressMs = rangeSeekMaxValue;

        if (this.srcVideoDuration == MIN_CROP_DURATION) {
            mRangeSeekBar.setEnabled(false);
        }
        //设置最小裁剪时间
        mRangeSeekBar.setMin_cut_time(MIN_CROP_DURATION);
        //添加RangeSeekBar
        mRangeSeekBarLayout.removeAllViews();
        mRangeSeekBarLayout.addView(mRangeSeekBar);
        mRangeSeekBar.setNotifyWhileDragging(true);

        // 滚动时平均多少毫秒的像素
        msPrePx = (srcVideoDuration * 1.0f) / maxRangSeekBarWidth * 1.0f;
        // 缩放时平均一毫秒有多少像素
        pxPreMs = (whiteSpaceWidth * 1.0f) / (mRightProgressMs - mLeftProgressMs);

        // The first window spans the whole seek bar range.
        curCropDuration = mRightProgressMs - mLeftProgressMs;

        updateTimeShow();
        // 生成缩略图
        mAnalysisThread = new AnalysisFrameThread(itemImgWidth, itemImgHeight, srcVideoPath, 0, srcVideoDuration, thumbnailsCount);
        mAnalysisThread.start();

        //------------------------- music
        mMusicRecyclerView.setHasFixedSize(true);
        LinearLayoutManager musicLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mMusicRecyclerView.setLayoutManager(musicLayoutManager);

        // The drawables, name array and path array are matched by index; the loop runs over this
        // array, so both string arrays need at least ten entries or the lookup throws.
        int[] musicImgs = new int[]{R.drawable.ic_original_sound_nor, R.drawable.img_music_shuhuan_sundayschild,
                R.drawable.img_music_shuhuan_30secondclassical, R.drawable.img_music_shuhuan_amazinggrace,
                R.drawable.img_music_huankuai_rags2richesrag, R.drawable.img_music_huankuai_askrufus,
                R.drawable.img_music_huankuai_comicalbanjo, R.drawable.img_music_donggan_busybody,
                R.drawable.img_music_donggan_hifibrutality, R.drawable.img_music_donggan_rockerchicks};

        String[] musicNames = getResources().getStringArray(R.array.video_filter_music_name);
        String[] musicPaths = getResources().getStringArray(R.array.video_filter_music_path);
        filterMusicItemList = new ArrayList<>();
        for (int i = 0; i < musicImgs.length; i++) {
            filterMusicItemList.add(new FilterMusicItem(musicImgs[i], musicNames[i], musicPaths[i]));
        }

        mFilterMusicAdapter = new FilterMusicAdapter();
        //默认原声选中
        mFilterMusicAdapter.itemSelectedMap.put(0, true);
        mMusicRecyclerView.setAdapter(mFilterMusicAdapter);

        //运动数据
        isShowSportData = false;
        sportPanelBtn.setVisibility(View.GONE);
        updateSportPanel(isShowSportData);

        // The sport track is looked up from the video path; exist() decides whether sport features
        // are offered.
        track = new VTrack(srcVideoPath);

        if (AppLib.getInstance().funcMgr.appFunctions.isSupportVideoSportDataEdit()) {
            if (track.exist()) {
                sportPanelBtn.setVisibility(View.VISIBLE);
                updateSportPanel(isShowSportData);
            } else {
                sportPanelBtn.setVisibility(View.GONE);
            }
        } else {
            isShowSportData = false;
            mPlaySurfaceView.setSupportSportWatermark(false);
            sportPanelBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Connects clicks, scroll and drag listeners, and the home-key receiver that onDestroy
     * unregisters.
     */
    private void initListener() {
        mBtnCancel.setOnClickListener(this);
        editPanelCancelBtn.setOnClickListener(this);
        editPanelDoneBtn.setOnClickListener(this);
        intoMusicBtnLyout.setOnClickListener(this);
        intoSpeedBtnLyout.setOnClickListener(this);
        editAllDoneBtn.setOnClickListener(this);
        muteBtn.setOnClickListener(this);
        ccByBtnText.setOnClickListener(this);

        sportPanelBtn.setOnClickListener(this);

        mVideoThumbRecyclerView.addOnScrollListener(this.videoThumbOnScrollListener);
        mRangeSeekBar.setOnRangeSeekBarChangeListener(this.mOnSeekBarChangeListener);

        // The system broadcast for closing dialogs is used to detect the home key, so playback can
        // be stopped.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(this.mHomeReceiver, filter);

        // For a music tap, item 0 restores the mute state from the original-sound toggle, while
        // any other item mutes the video track because its music plays through AudioPlayer. The
        // path is then set, the selection is moved and the preview restarts at the left edge so
        // the new sound is heard at once.
        onMusicItemClickListener = (v, position) -> {

            if (position == 0) {
                toggleVideoPlayerMute(isRemoveSrvAudiod);
            } else {
                toggleVideoPlayerMute(true);
            }
            mixAudioPosition = position;
            mMixAudioPath = position == 0 ? null : StorageMgr.APP_MUSIC_THUMB_PATH + filterMusicItemList.get(position).musicPath;

            mFilterMusicAdapter.updateItemSelected(position);

            videoStart(mLeftProgressMs);

            ((FilterMusicHolder) mMusicRecyclerView.getChildViewHolder(v)).ivMusicImage.startAnimation(rotateAnimation);
        };

        // Speed changes here are preview only; updateSpeed leaves curSpeed untouched.
        editSpeedView.setOnSpeedChangedListener(new PlaySpeedView.OnSpeedChangedListener() {
            @Override
            public void onSpeedChanged(float speed) {
                updateSpeed(speed);
            }
        });
    }
    /**
     * Applies the speed to the live player, if there is one, and keeps it as the pending speed
     * until the panel is confirmed or cancelled.
     */
    private void updateSpeed(float speed) {
        AbsPlayerLib player = mPlaySurfaceView.getMediaPlayer();
        if (player != null) {
            player.setSpeed(speed);
        }
        tmpSpeed = speed;
    }
    /**
     * While the strip moves, the seeking flag blocks restarts; once the strip is idle, playback
     * resumes from the new left edge.
     */
    private final RecyclerView.OnScrollListener videoThumbOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                mIsSeeking = false;
                videoStart(mLeftProgressMs);
            } else {
                mIsSeeking = true;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            mIsSeeking = false;
            int scrollX = getScrollScreenXDistance();

            // Steps smaller than the touch slop are dropped, and mLastScrollX is left alone, so
            // small moves add up until they cross the slop.
            if (Math.abs(mLastScrollX - scrollX) < mScaledTouchSlop) {
                return;
            }

            // When the scroll distance equals this negative value, the offset resets to 0 and no
            // seek happens.
            if (scrollX == -DisplayUtils.dip2px(getBaseContext(), SEEK_BAR_SCREEN_MARGIN + SEEK_BAR_CROP_WIDTH)) {
                mScrollLeftStartMs = 0;
            } else {
                AbsPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();

                //播放中滚动
                if (mediaPlayer.isPlaying()) {
                    // Playback is paused during a scroll so that the loop timer does not jump the
                    // player back while it is being repositioned.
                    videoPause();
                }

                // 将滚动值 映射的时间轴上
                mScrollLeftStartMs = (long) (msPrePx * (SEEK_BAR_SCREEN_MARGIN + SEEK_BAR_CROP_WIDTH + scrollX));
                // The edges are the seek bar selection moved by the offset: a selection of
                // 5000..25000 with a 10000 ms offset gives 15000..35000.
                mLeftProgressMs = mRangeSeekBar.getSelectedMinValue() + mScrollLeftStartMs >= 0 ?
                        mRangeSeekBar.getSelectedMinValue() + mScrollLeftStartMs : 0;
                mRightProgressMs = mRangeSeekBar.getSelectedMaxValue() + mScrollLeftStartMs;

                VLog.v(TAG, "-----mAverageMsPx----->>>>>>" + msPrePx);
                VLog.v(TAG, "-----scrollX----->>>>>>" + scrollX);
                VLog.v(TAG, "-----scrollPos----->>>>>>" + mScrollLeftStartMs);
                VLog.v(TAG, "-----mRangeSeekBar.getSelectedMinValue()----->>>>>>" + mRangeSeekBar.getSelectedMinValue());
                VLog.v(TAG, "-----mRangeSeekBar.getSelectedMaxValue()----->>>>>>" + mRangeSeekBar.getSelectedMaxValue());

                VLog.v(TAG, "-----scroll leftProgress----->>>>>>" + mLeftProgressMs);
                VLog.v(TAG, "-----scroll rightProgress----->>>>>>" + mRightProgressMs);
                VLog.v(TAG, "-----cropDuration----->>>>>>" + (mRightProgressMs - mLeftProgressMs));

                mediaPlayer.seekTo(mLeftProgressMs);

                updateTimeShow();
            }
            mLastScrollX = scrollX;
        }
    };
    /**
     * Keeps the absolute window in step with thumb drags, using the same selection-plus-offset
     * rule as the scroll listener.
     */
    private final RangeSeekBar.OnRangeSeekBarChangeListener mOnSeekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue,
                                                int action, boolean isMin, RangeSeekBar.Thumb pressedThumb) {

            mLeftProgressMs = minValue + mScrollLeftStartMs >= 0 ?
                    minValue + mScrollLeftStartMs : 0;
            mRightProgressMs = maxValue + mScrollLeftStartMs;
            mIsPressedSeekBarLeftThumb = (pressedThumb == RangeSeekBar.Thumb.MIN);

            VLog.v(TAG, "-----drag minValue----->>>>>>" + minValue);
            VLog.v(TAG, "-----drag maxValue----->>>>>>" + maxValue);

            VLog.v(TAG, "-----drag leftProgress----->>>>>>" + mLeftProgressMs);
            VLog.v(TAG, "-----drag rightProgress----->>>>>>" + mRightProgressMs);

            switch (action) {
                // A press pauses playback; clearing the flag first lets videoPause run fully.
                case MotionEvent.ACTION_DOWN:
                    mIsSeeking = false;
                    videoPause();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The move event is the one that fires the pending color reset, and it removes
                    // any queued copy first so only one runs.
                    if (mIsWillChangeCropTimeColor) {
                        mUiHandler.removeMessages(TOTAL_CROP_TIME_CHANGE_COLOR);
                        mUiHandler.sendEmptyMessage(TOTAL_CROP_TIME_CHANGE_COLOR);
                        mIsWillChangeCropTimeColor = false;
                    }

                    mIsSeeking = true;
                    AbsPlayerLib player = mPlaySurfaceView.getMediaPlayer();
                    if (player != null) {
                        // While dragging, the preview shows the frame at the edge being moved.
                        player.seekTo(mIsPressedSeekBarLeftThumb ? mLeftProgressMs : mRightProgressMs);
                    }
                    updateTimeShow();
                    break;
                // On release, playback restarts at the left edge and the new window length is
                // recorded.
                case MotionEvent.ACTION_UP:
                    mIsSeeking = false;
                    videoStart(mLeftProgressMs);
                    updateTimeShow();

                    curCropDuration = mRightProgressMs - mLeftProgressMs;
                    VLog.v(TAG, "-----cropDuration----->>>>>>" + curCropDuration);
                    break;
            }
        }
    };

    /**
     * Shows time elapsed inside the window over the window length. With the player at 17500 ms and
     * a left edge of 15000, the label is "00:02/" followed by the window length; while seeking,
     * elapsed shows 00:00.
     */
    private void updateTimeShow() {
        AbsPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
        long crop_play_time = 0;
        if (mediaPlayer != null) {
            crop_play_time = mediaPlayer.getCurTime() - mLeftProgressMs;
            if (crop_play_time <= 0) {
                crop_play_time = 0;
            }
        }
        mTvCropPlayTime.setText(getSeekTime(!mIsSeeking ? crop_play_time : 0));
        mTvCropTotalTime.setText("/" + getSeekTime((mRightProgressMs - mLeftProgressMs)));
    }

    /**
     * Places the pointer over the thumbnail strip and reschedules itself every PROGRESS_PERIOD ms;
     * the loop ends once the activity is finishing or the player is gone.
     */
    private void updatePointerLocation() {
        if (isFinishing()) return;

        updateTimeShow();
        AbsPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
        if (mediaPlayer == null) return;

        if (mIvVideoPointer.getVisibility() == View.GONE) {
            mIvVideoPointer.setVisibility(View.VISIBLE);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIvVideoPointer.getLayoutParams();
        if (params != null) {
            long curTime = mediaPlayer.getCurTime();
            // The pointer time is clamped into the window, so it never leaves the selected range.
            if (curTime <= mLeftProgressMs) {
                curTime = mLeftProgressMs;
            }
            if (curTime > mRightProgressMs) {
                curTime = mRightProgressMs;
            }

            if (mIsSeeking) {
                // While seeking, the pointer is pinned to the left edge.
                float pointerPx = (mLeftProgressMs - mScrollLeftStartMs) * pxPreMs;
                params.leftMargin = (int) (SEEK_BAR_SCREEN_MARGIN + SEEK_BAR_CROP_WIDTH + pointerPx);
            } else {
                // X = margin + handle + (time - scroll offset) x pxPreMs. At 20000 ms with a 10000
                // ms offset and 0.0236 px/ms this is 186 + 236 = 422 px.
                float pointerPx = (curTime - mScrollLeftStartMs) * pxPreMs;
                params.leftMargin = (int) (SEEK_BAR_SCREEN_MARGIN + SEEK_BAR_CROP_WIDTH + pointerPx);
            }
            mIvVideoPointer.setLayoutParams(params);

            mUiHandler.sendEmptyMessageDelayed(SEEK_BAR_PROGRESS, PROGRESS_PERIOD);
        }
    }

    /**
     * Formats milliseconds as mm:ss from the absolute value; the minutes wrap at 60, so 3725000 ms
     * (62 min 5 s) shows "02:05".
     */
    private String getSeekTime(long milliseconds) {
        milliseconds = Math.abs(milliseconds);
        long seconds = milliseconds / 1000;
        long second = seconds % 60;
        long minute = seconds / 60;
        long mintue = minute % 60;
        return String.format("%02d:%02d", mintue, second);
    }


    /**
     * True only when the speed feature is enabled and the extension is mp4, mov or ts in any
     * letter case.
     */
    private Boolean isSupprotSpeed() {
        if (AppLib.getInstance().funcMgr.appFunctions.isVideoSpeedEdit() &&
                (suffix.equalsIgnoreCase("mp4") || suffix.equalsIgnoreCase("mov") || suffix.equalsIgnoreCase("ts"))) {
            return true;
        }
        return false;
    }

    /**
     * Asks before leaving; only the second button has a listener, and it dismisses the dialog and
     * finishes.
     */
    private void exitConfirm() {
        DefaultDialog dlg = DialogUitls.createChoiceDlg(this, getString(R.string.exit_filter_dialog_content), "needPermission_DLG");
        dlg.setFirstBtnText(getString(R.string.comm_btn_cancel));
        dlg.setSecondBtnText(getString(R.string.comm_btn_exit));
        dlg.setSecondBtnTextClickListener(v -> {
            dlg.dismiss();
            finish();
        });
        dlg.show();
    }

    /**
     * Restarts preview from the given position unless a scroll or drag is in progress. It also
     * reapplies the mute state, restarts the music track and starts both timers.
     */
    private void videoStart(long progress) {
        if (!mIsSeeking) {
            mPlaySurfaceView.playVideo(srcVideoPath, progress, null);
            AbsPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
            if (mediaPlayer != null) {
                // The video's own sound is muted when the original is removed or a music file is
                // chosen; it plays only when neither applies.
                mediaPlayer.setMute(isRemoveSrvAudiod ? true : StringUtils.isEmpty(mMixAudioPath) ? false : true);
            }

            //播放背景音乐
            AudioPlayer.getInstance().play(mMixAudioPath, true);

            mUiHandler.sendEmptyMessage(SEEK_BAR_POINTER_UPDATE);
            updatePointerLocation();
        }
    }

    /**
     * Pauses the player and stops the one-second loop timer; the pointer timer is not removed
     * here.
     */
    private void videoPause() {
        mIsSeeking = false;
        AbsPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mUiHandler.removeMessages(SEEK_BAR_POINTER_UPDATE);
    }

    /**
     * Stops video and music and the loop timer; videoStart is needed to play again.
     */
    private void videoStop() {
        AbsPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }

        AudioPlayer.getInstance().stop();

        mUiHandler.removeMessages(SEEK_BAR_POINTER_UPDATE);
    }

    /**
     * Runs once a second to keep preview inside the window. When playback comes within 500 ms of
     * the right edge (for example at 44500 ms or later with a right edge of 45000), it seeks back
     * to the left edge and restarts the music. It expects a player to exist, because only
     * videoStart starts this timer.
     */
    private void videoProgressUpdate() {
        mUiHandler.removeMessages(SEEK_BAR_POINTER_UPDATE);
        long currentPosition = mPlaySurfaceView.getMediaPlayer().getCurTime();
        long leftProgress = mLeftProgressMs;
        long rightProgress = mRightProgressMs;

        mUiHandler.sendEmptyMessageDelayed(SEEK_BAR_POINTER_UPDATE, 1000);
        VLog.v(TAG, "currentPosition = " + currentPosition + ", mLeftProgress = " + leftProgress + ", mRightProgress = " + rightProgress);
        if (currentPosition >= rightProgress - 500) {
            VLog.v(TAG, "currentPosition " + currentPosition + ", restart");
            mPlaySurfaceView.getMediaPlayer().seekTo(mLeftProgressMs);

            AudioPlayer.getInstance().play(mMixAudioPath, true);

            mUiHandler.sendEmptyMessage(SEEK_BAR_POINTER_UPDATE);
            updatePointerLocation();
        }

        //edit sport watermark
        int vw = mPlaySurfaceView.getMediaPlayer().mVideoWidth;
        int vh = mPlaySurfaceView.getMediaPlayer().mVideoHeight;
        sportWatermark.setWatermarkSize(track, vw, vh);
    }

    /**
     * Returns pixels scrolled past the first thumbnail's left decoration, assuming every thumbnail
     * has the same width and at least one child is laid out. At rest the result is minus the
     * decoration width.
     */
    private int getScrollScreenXDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mVideoThumbRecyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        int itemWidth = firstVisibleChildView.getWidth();
        return (position) * itemWidth - firstVisibleChildView.getLeft();
    }

    /**
     * Validates the source type and window length on the UI thread, shows the progress dialog and
     * stops playback, then posts the render so that it starts after these UI changes.
     */
    private void cropAndSave() {
        String curSuffix = FileUtils.getFileExtension(srcVideoPath);

        // This extension check is case-sensitive and, unlike isSupprotSpeed, also accepts avi.
        if (!curSuffix.equals("mp4") && !curSuffix.equals("mov") && !curSuffix.equals("avi") && !curSuffix.equals("ts")) {
            toastShort(getString(R.string.comm_unsupport));
            return;
        }

        long interval = mRightProgressMs - mLeftProgressMs;
        // The window length must lie between the two limits, both inclusive: 5900 ms is rejected,
        // while 6000 and 30000 pass.
        if (interval < MIN_CROP_DURATION) {
            String title = MessageFormat.format(getString(R.string.share_video_time_too_short),
                    Integer.valueOf(MIN_CROP_DURATION / 1000));
            toastShort(title);
            return;
        }

        if (interval > MAX_CROP_DURATION) {
            String toastTitle = MessageFormat.format(getString(R.string.report_video_time_too_long),
                    Integer.valueOf(MAX_CROP_DURATION / 1000));
            toastShort(toastTitle);
            return;
        }
        dialog = WaitingDialog.createGeneralDialog(this, MessageFormat.format(getString(R.string.dialog_operate_file_des),
                getString(R.string.dialog_operate_file_filter)), true);
        dialog.show(180);

        videoStop();
        post(() -> {
            handleVideo();
        });
    }

    /**
     * Runs the edit pipeline on a VTask worker. Each step writes a new temp file named by the
     * current time, and curPath moves to it only when the step succeeds; the first failure returns
     * its code without saving.
     */
    private void handleVideo() {
        new VTask<Void, Integer>() {
            // These fields are captured when the task is created on the UI thread. Duration is in
            // seconds, so a 20000 ms window gives 20.0.
            float duration = (mRightProgressMs - mLeftProgressMs) / 1000f;
            // Cropping is skipped when the window spans the whole source.
            boolean isCrop = (mRightProgressMs - mLeftProgressMs) < srcVideoDuration; //选择的裁剪长度是否裁剪
            boolean isMixAudio = StringUtils.isEmpty(mMixAudioPath) ? false : true; //是否加混音
            boolean isAddOverlay = (isShowSportData && track.exist()) ? true : false; //是否加覆盖
            boolean isSpeedChange = (curSpeed != 1.0f) ? true : false; //是否修改播放倍数
            String finalSuffix = FileUtils.getFileExtension(srcVideoPath);

            @Override
            protected Integer doBackground(Void aVoid) {
                // edit operate
                // 0.) prepare sportWatermark overlay bitmap
                if (isAddOverlay) {
                    // The watermark bitmaps for the window are prepared before any conversion; the
                    // overlay step below reads them per frame.
                    sportWatermark.prepareBitmapCacheFile(mLeftProgressMs, mRightProgressMs, curSpeed);
                }
                int ret = 0;
                String curPath = srcVideoPath;
                float curDuration = duration;
                try {
                    // 1.) ts to mp4
                    if (suffix.equalsIgnoreCase("ts")) {
                        String mp4Path = TEMP_THUMB_DIR + System.currentTimeMillis() + "_ts.mp4";
                        ret = mVideoMgr.tsToMp4Video(curPath, mp4Path);
                        if (ret != 0) {
                            VLog.e(TAG, "to mp4 failed:" + curPath);
                            return ret;
                        }
                        curPath = mp4Path;
                        finalSuffix = "mp4";
                    }

                    // Speed change and overlay both work on an mp4 version of the input.
                    if (isSpeedChange || isAddOverlay) {
                        String mp4Path = TEMP_THUMB_DIR + System.currentTimeMillis() + ".mp4";
                        ret = mVideoMgr.toMp4Video(curPath, mp4Path);
                        if (ret != 0) {
                            VLog.e(TAG, "to mp4 failed:" + curPath);
                            return ret;
                        }
                        curPath = mp4Path;
                    }

                    // 2.) video crop
                    if (isCrop) {
                        String cropPath = TEMP_THUMB_DIR + System.currentTimeMillis() + "." +
                                FileUtils.getFileExtension(curPath);
                        // The split uses the absolute window times on the source timeline; earlier
                        // conversions keep the same duration, so these times still apply.
                        ret = mVideoMgr.splitVideo(mLeftProgressMs, mRightProgressMs, srcVideoDuration, curPath, cropPath, true);
                        if (ret != 0) {
                            VLog.e(TAG, "crop failed:" + curPath);
                            return ret;
                        }
                        curPath = cropPath;
                    }

                    // 3.) speed change
                    if (isSpeedChange) {
                        String speedPath = TEMP_THUMB_DIR + System.currentTimeMillis() + "." +
                                FileUtils.getFileExtension(curPath);
                        boolean result = VideoOperateService.modifyPlaySpeed(curPath, speedPath, curSpeed);
                        if (!result) {
                            VLog.e(TAG, "change speed failed:" + curPath);
                            // A failed speed change returns -4, the same code as a failed overlay.
                            return -4;
                        }
                        curPath = speedPath;
                        // Duration after the speed change: a 20-second window at 2.0x becomes 10
                        // seconds. Later audio replacement and the output name use this value.
                        curDuration = duration / curSpeed;
                    }

                    // 4.) add audio
                    String audioPath = TEMP_THUMB_DIR + System.currentTimeMillis() + "." +
                            FileUtils.getFileExtension(curPath);
                    // With the original removed, the track is either replaced with music or
                    // silenced; with it kept, the track is replaced only when music was chosen,
                    // and otherwise this step is skipped.
                    if (isRemoveSrvAudiod) {
                        //消除原声
                        if (isMixAudio) {
                            ret = VideoLib.getInstance().replaceAudio(curPath, mMixAudioPath, audioPath, curDuration);
                        } else {
                            //只消除不加混音
                            ret = VideoLib.getInstance().muteVideo(curPath, audioPath);
                        }

                        if (ret != 0) {
                            VLog.e(TAG, "audio mix failed:" + audioPath);
                            return ret;
                        }
                        curPath = audioPath;

                    } else {
                        //不消除原声
                        if (isMixAudio) {
                            ret = VideoLib.getInstance().replaceAudio(curPath, mMixAudioPath, audioPath, curDuration);
                            if (ret != 0) {
                                VLog.e(TAG, "audio mix failed:" + audioPath);
                                return ret;
                            }
                            curPath = audioPath;
                        }
                    }

                    // 5.) add overlay
                    if (isAddOverlay) {
                        String overlayPath = TEMP_THUMB_DIR + System.currentTimeMillis() + "." +
                                FileUtils.getFileExtension(curPath);
                        MyVideoOperateListener videoOpListener = new MyVideoOperateListener();
                        mVideoMgr.zipVideo(curPath, overlayPath, true, videoOpListener);
                        while (!videoOpListener.isError
                                && !videoOpListener.isFinish
                                && !videoOpListener.isInterrupt) {
                            // loop wait
                            TimeUtils.sleep(500L);
                        }
                        if (!videoOpListener.isFinish) {
                            VLog.e(TAG, "overlay failed:" + curPath);
                            return -4;
                        }
                        curPath = overlayPath;
                    }

                    //保存操作
                    if (ret == 0 && !curPath.equals(srcVideoPath)) {
                        String destPath = MyFileFactory.makeEditVideoPath(srcVideoPath, (long) curDuration);
                        destPath = FileUtils.getFileNameNoEx(destPath) + "." + finalSuffix;
                        FileUtils.copyFile(curPath, destPath);
                        VBaseFile videoFile = ((AlbumService) DalterexSDK.getModule("module_album")).localResService.newFileSave(destPath);
                        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_FILTER_VIDEO_FINISH, videoFile));
                        savedEditVideoPath = destPath;
                    } else if (ret == 0) {
                        return NO_EDIT;
                    }
                    return ret;
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                // Any exception in the pipeline ends here with -1.
                return -1;
            }

            @Override
            protected void doPost(Integer errCode) {
                dialog.dismiss();
                if (errCode != 0 && errCode != NO_EDIT) {
                    toastShort(getString(R.string.comm_unsupport));
                } else {
                    if (errCode != NO_EDIT) {
                        toastShort(R.string.dialog_save_to_local_album_des);
                        Intent intent = new Intent(VideoEditActivity.this, VideoShareActivity.class);
                        intent.putExtra(VideoShareActivity.KEY_SHARE_VIDEO_PATH, savedEditVideoPath);
                        intent.putExtra(VideoShareActivity.KEY_VIDEO_DURATION, (long) ((mRightProgressMs - mLeftProgressMs) / curSpeed));
                        startActivity(intent);
                        VideoEditActivity.this.finish();
                    }
                }
            }
        }.start();
    }

    /**
     * Updates only the mute toggle's icon and text color; the player mute is applied separately.
     */
    private void removeAudioFromVideoAction(Boolean isMuted) {
        muteBtnImage.setImageDrawable(getDrawable(isMuted ? R.drawable.v_album_btn_sel_on : R.drawable.v_album_btn_sel_off));
        muteBtnText.setTextColor(getResources().getColor(isMuted ? R.color.white : R.color.color_575B63));
    }
    /**
     * Swaps between the main bar and a sub-panel. withSpeed picks the speed or the music content.
     * The music panel hides the crop area while open and re-highlights the current music; closing
     * always goes through the music branch and clears the list highlight.
     */
    private void showPanelViewArea(boolean show, boolean withSpeed) {
        if (show) {
            videoEditBar.setVisibility(View.GONE);
            videoEditPanelBar.setVisibility(View.VISIBLE);
            editPanelLayout.setVisibility(View.VISIBLE);
            editMusicView.setVisibility(withSpeed ? View.GONE : View.VISIBLE);
            editSpeedView.setVisibility(withSpeed ? View.VISIBLE : View.GONE);
        } else {
            videoEditBar.setVisibility(View.VISIBLE);
            videoEditPanelBar.setVisibility(View.GONE);
            editPanelLayout.setVisibility(View.INVISIBLE);

        }

        if(withSpeed) {
            editPanelNameText.setText(R.string.title_modify_speed);
            videoCropLayout.setVisibility(View.VISIBLE);
            videoCropLayout.setPadding(0, 0, 0, 0);
        } else {
            editPanelNameText.setText(R.string.title_add_music);
            videoCropLayout.setVisibility(show ? View.GONE : View.VISIBLE);
            if(!show) {
                mFilterMusicAdapter.clearSelected();
            } else {
                mFilterMusicAdapter.updateItemSelected(mixAudioPosition);
            }
            intoMusicBtnImg.clearAnimation();
            intoMusicBtnText.setSelected(false);
            intoMusicBtnText.setScrollEnable(false);
        }

    }


    /**
     * Throws away panel changes: the preview speed goes back to curSpeed and the music to the last
     * committed choice, with the button label and spin to match. Preview then restarts so the
     * restored audio is heard.
     */
    private void cancelExitPanel() {
        updateSpeed(curSpeed);

        showPanelViewArea(false, false);
        mMixAudioPath = lastMixAudioPath;
        mixAudioPosition = lastMixAudioPosition;
        if (lastMixAudioPosition == 0) {
            intoMusicBtnImg.setImageDrawable(getDrawable(R.drawable.v_edit_btn_addmusic));
            intoMusicBtnText.setText(getString(R.string.video_edit_choice_music));
        } else {
            FilterMusicItem item = filterMusicItemList.get(lastMixAudioPosition);
            intoMusicBtnImg.setImageDrawable(getDrawable(item.drawableResId));
            intoMusicBtnText.setText(item.musicName);

            intoMusicBtnImg.setAnimation(rotateAnimation);
            intoMusicBtnText.setSelected(true);
            intoMusicBtnText.setScrollEnable(true);
        }

        videoStart(mLeftProgressMs);
    }

    /**
     * Commits panel changes: the current music becomes the new restore point for cancel, and the
     * pending speed becomes curSpeed.
     */
    private void confirmExitPanel() {
        showPanelViewArea(false, false);
        
        lastMixAudioPath = mMixAudioPath;
        lastMixAudioPosition = mixAudioPosition;



        if (mixAudioPosition != 0) {
            FilterMusicItem item = filterMusicItemList.get(mixAudioPosition);
            intoMusicBtnImg.setImageDrawable(getDrawable(item.drawableResId));
            intoMusicBtnText.setText(item.musicName);

            intoMusicBtnImg.setAnimation(rotateAnimation);
            intoMusicBtnText.setSelected(true);
            intoMusicBtnText.setScrollEnable(true);
        } else {
            intoMusicBtnImg.setImageDrawable(getDrawable(R.drawable.v_edit_btn_addmusic));
            intoMusicBtnText.setText(getString(R.string.video_edit_choice_music));
        }
        //set speed
        curSpeed = tmpSpeed;
        updateSpeed(curSpeed);
        if (curSpeed == 1.0f) {
            modifySpeedBtnText.setText(getString(R.string.title_modify_speed));
        } else {
            // A non-default speed is shown as its float value, so 1.5 reads "1.5x".
            modifySpeedBtnText.setText(String.valueOf(curSpeed) + "x");
        }
        

        videoStart(mLeftProgressMs);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                exitConfirm();
                break;
            case R.id.video_edit_mute_layout:
                // Flipping the original-sound toggle mutes the player if the original is removed
                // or music is chosen. Item 0's label switches between its mute and original names;
                // its icon stays the same.
                isRemoveSrvAudiod = !isRemoveSrvAudiod;
                removeAudioFromVideoAction(isRemoveSrvAudiod);
                toggleVideoPlayerMute(isRemoveSrvAudiod ? true : (mixAudioPosition == 0) ? false : true);
                if (isRemoveSrvAudiod) {
                    filterMusicItemList.get(0).musicName = getString(R.string.video_addmusic_itemname_mute);
                    filterMusicItemList.get(0).drawableResId = R.drawable.ic_original_sound_nor;
                } else {
                    filterMusicItemList.get(0).musicName = getString(R.string.video_addmusic_itemname_orgin);
                    filterMusicItemList.get(0).drawableResId = R.drawable.ic_original_sound_nor;
                }
                mFilterMusicAdapter.notifyItemChanged(0);
                break;
            case R.id.video_edit_into_music:
                showPanelViewArea(true, false);
                break;
            case R.id.video_edit_speed:
                showPanelViewArea(true, true);
                break;
            case R.id.video_edit_all_done:
                cropAndSave();
                break;
            case R.id.video_edit_panel_done:
                confirmExitPanel();
                break;
            case R.id.video_edit_panel_cancel:
                cancelExitPanel();
                break;
            case R.id.tv_sport_panel_switch:
                updateSportPanel(!isShowSportData);
                break;
            // Opens the URI stored in a string resource with an ACTION_VIEW intent.
            case R.id.tv_cc_by_3:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String content_url = getString(R.string.link_music_cc);
                intent.setData(Uri.parse(content_url));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the flag, the panel, the player watermark and the switch icon in step; the icon shows
     * the opposite state.
     */
    private void updateSportPanel(boolean show) {
        isShowSportData = show;
        sportPanelView.setVisibility(show ? View.VISIBLE : View.GONE);
        mPlaySurfaceView.setSupportSportWatermark(show);
        sportPanelBtn.setImageResource(show ? R.drawable.video_btn_sr_off : R.drawable.video_btn_sr_on);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUiHandler.postDelayed(() -> videoStart(mLeftProgressMs), 200);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AbsPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            videoPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AudioPlayer.getInstance().stop();
        videoStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mUiHandler.removeMessages(SEEK_BAR_POINTER_UPDATE);
        this.mUiHandler.removeMessages(SEEK_BAR_PROGRESS);
        FileUtils.DeleteFolder(TEMP_THUMB_DIR, null);

        unregisterReceiver(this.mHomeReceiver);

        if (mAnalysisThread != null) {
            mAnalysisThread.stopAnalysis();
            mAnalysisThread = null;
        }

        if (mUiHandler != null) {
            mUiHandler.destroy();
            mUiHandler = null;
        }

        if (mPlaySurfaceView != null) {
            mPlaySurfaceView.destroy();
            mPlaySurfaceView = null;
        }

        AudioPlayer.getInstance().release();

        sportWatermark.onDestroy();

    }

    /**
     * Mutes or unmutes only the video's own track; the music player is not affected.
     */
    private void toggleVideoPlayerMute(boolean isMuted) {
        AbsPlayerLib player = mPlaySurfaceView.getMediaPlayer();
        if (player != null) {
            player.setMute(isMuted);
        }
    }

    /**
     * Extracts strip thumbnails on AnalysisFrameThread using one of two routes, writing each JPEG
     * to the scratch folder and passing its path to sendThumb.
     */
    private class VideoAnalysisFrameAsyncTask {

        /**
         * Written from the UI thread in onDestroy and read per frame on the worker, hence
         * volatile.
         */
        private volatile boolean stop;
        private int extractW;
        private int extractH;

        VideoAnalysisFrameAsyncTask(int extractW, int extractH) {
            this.extractW = extractW;
            this.extractH = extractH;
        }

        /**
         * Used for non-mp4 sources. The spacing is computed in float math, so fractions of a
         * second are kept: 90000/15/1000 = 6, and 7000/5/1000 = 1.4.
         */
        void getVideoThumb(String videoPath, long playTime, int ThumbCount) {
            float per = playTime * 1.0f / ThumbCount / 1000;
            // The service reports each thumbnail through progress callbacks, with the file path in
            // obj; the progress value is passed on as the frame time argument.
            mVideoMgr.getVideoThum(per, ThumbCount, videoPath, TEMP_THUMB_DIR, new AbsVideoOperateListener() {

                @Override
                public void onProgressChanged(String srcPath, int progress, Object obj) {
                    sendThumb((String) obj, progress);
                }
            });
        }

        /**
         * Grabs evenly spaced frames from start to end, both ends included. For 0..90000 ms with
         * 15 thumbnails the interval is 90000 / 14 = 6428 ms.
         */
        void getVideoThumb(String videoPath, long startPosition, long endPosition, int thumbnailsCount) {
            MediaMetadataRetriever mediaMetadataRetriever = null;
            try {
                mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(videoPath);
                int intervalCount = (thumbnailsCount - 1);
                // intervalCount must not be zero; with a single thumbnail the division throws and
                // the catch ends extraction with no thumbnails.
                long interval = (endPosition - startPosition) / intervalCount;
                for (int i = 0; i < thumbnailsCount; ++i) {
                    if (stop) {
                        VLog.v(TAG, "-------ok-stop-stop-->>>>>>>>>");
                        mediaMetadataRetriever.release();
                        return;
                    }
                    long frameTimeMs = startPosition + interval * i;
                    // The last frame is taken 800 ms before the end when the spacing exceeds one
                    // second (89200 in the example above); otherwise it is taken at the end
                    // itself.
                    if (i == intervalCount) {
                        if (interval > 1000) {
                            frameTimeMs = endPosition - 800;
                            sendThumb(analysisFrame(mediaMetadataRetriever, frameTimeMs), frameTimeMs);
                        } else {
                            sendThumb(analysisFrame(mediaMetadataRetriever, endPosition), endPosition);
                        }
                    } else {
                        sendThumb(analysisFrame(mediaMetadataRetriever, frameTimeMs), frameTimeMs);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.releaseMediaRetriever(mediaMetadataRetriever);
            }
        }

        /**
         * Returns the path of a scaled JPEG for the sync frame nearest the given time, or null
         * when no frame is decoded or saving fails; a null path still reaches sendThumb.
         */
        private String analysisFrame(MediaMetadataRetriever mediaMetadataRetriever, long frameTimeMs) {
            try {
                // getFrameAtTime takes microseconds, hence the factor 1000.
                Bitmap videoFrame = mediaMetadataRetriever.getFrameAtTime(frameTimeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (videoFrame != null) {
                    videoFrame = scaleImage(videoFrame);
                    String thumbPath = null;
                    if (FileUtils.createIfNoExists(TEMP_THUMB_DIR)) {
                        thumbPath = TEMP_THUMB_DIR + System.currentTimeMillis() + "_" + frameTimeMs + ".jpeg";
                        ImgUtils.saveBitmapToFile(videoFrame, thumbPath);
                    }
                    if (videoFrame != null && !videoFrame.isRecycled()) {
                        videoFrame.recycle();
                    }
                    return thumbPath;
                }
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
            return null;
        }

        /**
         * Stretches the frame to exactly the slot size, so the aspect ratio is not kept. A 1920 x
         * 1080 frame scaled to 141 x 108 uses factors 0.073 and 0.1. The source bitmap is
         * recycled.
         */
        private Bitmap scaleImage(Bitmap bm) {
            if (bm == null) return null;
            // 得到图片的宽，高
            int width = bm.getWidth();
            int height = bm.getHeight();
            // 分别计算x轴，y轴的比例
            float scaleWidth = this.extractW * 1.0f / (width * 1.0f);
            float scaleHeight = this.extractH * 1.0f / (height * 1.0f);
            // 创建操作图片的matrix对象
            Matrix matrix = new Matrix();
            // 缩放图片操作
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap bmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
            if (!bm.isRecycled()) {
                bm.recycle();
            }
            return bmp;
        }

        void stopAnalysis() {
            this.stop = true;
        }
    }

    /**
     * Hands one thumbnail path from the worker to the UI thread; thumbnails join the strip in the
     * order they arrive.
     */
    private void sendThumb(final String thumbPath, long frameTimeMs) {
        VideoThumbItem item = new VideoThumbItem();
        item.thumbPath = thumbPath;
        Message msg = Message.obtain();
        msg.obj = item;
        msg.what = SEEK_BAR_ANALYSIS_THUMB;
        if (mUiHandler != null) {
            mUiHandler.sendMessage(msg);
        }
    }

    /**
     * Worker thread that picks the extraction route: mp4 sources use MediaMetadataRetriever
     * between the given positions, and all others use the video service over the full duration.
     */
    private final class AnalysisFrameThread extends Thread {

        private volatile boolean stop;
        private VideoAnalysisFrameAsyncTask task;
        private String videoPath;
        private long startPosition;
        private long endPosition;
        private int thumbnailsCount;

        AnalysisFrameThread(int extractW, int extractH, String videoPath, long startPosition, long endPosition,
                            int thumbnailsCount) {
            this.videoPath = videoPath;
            this.startPosition = startPosition;
            this.endPosition = endPosition;
            this.thumbnailsCount = thumbnailsCount;
            this.task = new VideoAnalysisFrameAsyncTask(extractW, extractH);
        }

        @Override
        public void run() {
            super.run();
            // This flag is checked only before work starts; the task's own flag stops the
            // retriever loop midway.
            if (stop || task == null) {
                return;
            }
            if (suffix.equalsIgnoreCase("mp4")) {
                task.getVideoThumb(videoPath, startPosition, endPosition, thumbnailsCount);
            } else {
                task.getVideoThumb(videoPath, srcVideoDuration, thumbnailsCount);
            }

        }

        void stopAnalysis() {
            this.stop = true;
            if (this.task != null) {
                this.task.stopAnalysis();
            }
        }
    }

    private final BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {
        // The reason extra of the close-dialogs broadcast is compared with the home-key value.
        final String SYS_KEY = "reason";
        final String SYS_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYS_KEY);
                if (reason != null && reason.equals(SYS_HOME_KEY)) {
                    if (mPlaySurfaceView != null) {
                        mPlaySurfaceView.stop();
                    }
                }
            }
        }
    };

    /**
     * Pads the strip so the first thumbnail starts after the left handle and the last ends before
     * the right handle. thumbnailsCount is fixed when the decoration is built and must match the
     * final number of items.
     */
    private final class VideoThumbSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int space;
        private int thumbnailsCount;

        VideoThumbSpacingItemDecoration(int space, int thumbnailsCount) {
            this.space = space;
            this.thumbnailsCount = thumbnailsCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int childPosition = parent.getChildAdapterPosition(view);
            if (childPosition == 0) {
                outRect.left = space;
                outRect.right = 0;
            } else if (childPosition == thumbnailsCount - 1) {
                outRect.left = 0;
                outRect.right = space;
            } else {
                outRect.left = 0;
                outRect.right = 0;
            }
        }
    }

    /**
     * Binds thumbnails by list position; a ready bitmap is preferred, otherwise the file path is
     * loaded with Glide, and an item with neither stays blank.
     */
    private final class VideoThumbAdapter extends RecyclerView.Adapter<VideoThumbHolder> {

        private int itemHeight;
        private int itemWidth;

        VideoThumbAdapter(int width, int height) {
            this.itemWidth = width;
            this.itemHeight = height;
        }

        @Override
        public VideoThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_thumb_list_item, parent, false);
            return new VideoThumbHolder(itemView, itemWidth, itemHeight);
        }

        @Override
        public void onBindViewHolder(VideoThumbHolder holder, int position) {
            VideoThumbItem item = videoThumbItemList.get(position);
            if (item.thumbBitmap != null) {
                holder.videoThumbImage.setImageBitmap(item.thumbBitmap);
            } else if (item.thumbPath != null) {
                Glide.with(getBaseContext()).load(item.thumbPath).into(holder.videoThumbImage);
            }
        }

        @Override
        public int getItemCount() {
            return videoThumbItemList.size();
        }
    }

    private final class VideoThumbHolder extends RecyclerView.ViewHolder {

        ImageView videoThumbImage;

        VideoThumbHolder(View itemView, int width, int height) {
            super(itemView);
            videoThumbImage = itemView.findViewById(R.id.iv_video_thumb_image);
            ViewGroup.LayoutParams p = videoThumbImage.getLayoutParams();
            if (p != null) {
                // The image is one pixel narrower than the slot width computed in initData.
                p.width = width - 1;
                p.height = height;
                videoThumbImage.setLayoutParams(p);
            }
        }
    }

    /**
     * One strip entry; the extraction path fills in thumbPath.
     */
    private class VideoThumbItem {
        String thumbPath;
        Bitmap thumbBitmap;
    }

    //======music adapter
    private final class FilterMusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivMusicImage;
        MarqueeTextView tvMusicName;
        ImageView ivMusicMask;

        FilterMusicHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ivMusicImage = itemView.findViewById(R.id.iv_music_item);
            tvMusicName = itemView.findViewById(R.id.tv_music_name);
            ivMusicMask = itemView.findViewById(R.id.iv_music_mask);
        }

        @Override
        public void onClick(View v) {
            if (onMusicItemClickListener != null) {
                onMusicItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Single-selection list: itemSelectedMap marks the chosen row and lastSelectedPosition
     * remembers it, so that the old row can be refreshed.
     */
    private final class FilterMusicAdapter extends RecyclerView.Adapter<FilterMusicHolder> {

        private int lastSelectedPosition = 0;
        private SparseBooleanArray itemSelectedMap = new SparseBooleanArray();
        private int selectTextColor = getColor(R.color.color_theme1_80);
        private int unSelectTextColor = getColor(R.color.white);

        /**
         * Clears every mark but refreshes only the row at mixAudioPosition; lastSelectedPosition
         * keeps its value.
         */
        void clearSelected() {
            itemSelectedMap.clear();
            notifyItemChanged(mixAudioPosition);
        }

        /**
         * Unmarks and redraws the previous row when it differs, then marks and redraws the new
         * one; tapping the same row just redraws it.
         */
        void updateItemSelected(int position) {
            if (this.lastSelectedPosition != position) {
                itemSelectedMap.put(lastSelectedPosition, false);
                notifyItemChanged(this.lastSelectedPosition);
            }
            itemSelectedMap.put(position, true);
            notifyItemChanged(position);
            this.lastSelectedPosition = position;
        }

        @Override
        public FilterMusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_filter_music_list_item, parent, false);
            return new FilterMusicHolder(view);
        }

        @Override
        public void onBindViewHolder(final FilterMusicHolder holder, final int position) {
            FilterMusicItem musicItem = filterMusicItemList.get(position);
            holder.tvMusicName.setText(musicItem.musicName);

            holder.ivMusicImage.setBackgroundResource(musicItem.drawableResId);

            // Missing keys in SparseBooleanArray read as false, so unmarked rows need no entry.
            boolean isSelected = itemSelectedMap.get(position);
            // Only a selected music row spins and scrolls its name; the original-sound row shows
            // just the mask and the selected color.
            if (isSelected && position != 0) {
                if (holder.ivMusicImage.getAnimation() == null) {
                    holder.ivMusicImage.setAnimation(rotateAnimation);
                }

                if (!holder.tvMusicName.isSelected()) {
                    holder.tvMusicName.setSelected(true);
                    holder.tvMusicName.setScrollEnable(true);
                }

            } else {
                holder.ivMusicImage.clearAnimation();
                holder.tvMusicName.setSelected(false);
                holder.tvMusicName.setScrollEnable(false);
            }

            holder.ivMusicMask.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            holder.tvMusicName.setTextColor(isSelected ? selectTextColor : unSelectTextColor);

        }

        @Override
        public int getItemCount() {
            return filterMusicItemList.size();
        }
    }

    /**
     * The fields are mutable: the mute toggle rewrites item 0's name and icon in place, then
     * redraws that row.
     */
    private static final class FilterMusicItem {
        int drawableResId;
        String musicName;
        String musicPath;

        FilterMusicItem(int drawableResId, String musicName, String musicPath) {
            this.drawableResId = drawableResId;
            this.musicName = musicName;
            this.musicPath = musicPath;
        }
    }

    //可控制是否横向滚动的布局管理器
    private final static class ControlScrollableManager extends LinearLayoutManager {
        private boolean canScroll = true;

        ControlScrollableManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollHorizontally() {
            return canScroll;
        }
    }

    /**
     * Records how an async zipVideo run ends, for the worker's polling loop. It also feeds the
     * watermark frame for each progress time to the video service and reports percent progress to
     * the dialog.
     */
    private class MyVideoOperateListener extends AbsVideoOperateListener {
        boolean isFinish;
        boolean isError;
        boolean isInterrupt;

        @Override
        public void onFinish(String srcPath) {
            super.onFinish(srcPath);
            isFinish = true;
        }

        @Override
        public void onError(String detail) {
            super.onError(detail);
            isError = true;
        }

        @Override
        public void onProgressChangedDetail(String srcPath, int progress, long progressTimeMs, long maxTime, Object obj) {
            VLog.v(TAG, "curZipProgress " + progressTimeMs + " progress=" + progress + " maxTime=" + maxTime);
            //call set watermake
            Bitmap bitmap = sportWatermark.getWatermark(progressTimeMs);
            if (bitmap != null) {
                mVideoMgr.setAddOverlayBitmap(bitmap);
            }

            Message msg = Message.obtain();
            msg.arg1 = progress;
            msg.what = VIDEO_ZIP_PROGRESS;
            if (mUiHandler != null) {
                mUiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onInterrupt(String srcPath) {
            super.onInterrupt(srcPath);
            isInterrupt = true;
        }

        @Override
        public void onEncodeEx(String srcFile, String destFile, String msg) {
            super.onEncodeEx(srcFile, destFile, msg);
            // An encode exception counts as an error, which also ends the polling loop.
            isError = true;
        }
    }

    /**
     * Message carrying overlay encode progress in arg1 for the dialog text.
     */
    private static final int VIDEO_ZIP_PROGRESS = 5;
    /**
     * Runs every timer and worker message on the main thread; getOwner returning null means the
     * activity is gone, so the message is dropped.
     */
    private WeakHandler<VideoEditActivity> mUiHandler = new WeakHandler<VideoEditActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            VideoEditActivity owner = getOwner();
            if (null == owner) return;
            switch (msg.what) {
                case SEEK_BAR_POINTER_UPDATE: {
                    owner.videoProgressUpdate();
                    break;
                }
                case SEEK_BAR_ANALYSIS_THUMB: {
                    if (msg.obj != null && msg.obj instanceof VideoThumbItem) {
                        VideoThumbItem item = (VideoThumbItem) msg.obj;
                        // Each thumbnail is appended and inserted as one row, so the strip fills
                        // in while extraction continues.
                        owner.videoThumbItemList.add(item);
                        owner.mVideoThumbAdapter.notifyItemInserted(owner.videoThumbItemList.size() - 1);
                    }

                    break;
                }
                case SEEK_BAR_PROGRESS: {
                    owner.updatePointerLocation();
                    break;
                }
                case TOTAL_CROP_TIME_CHANGE_COLOR: {
                    // Removes any queued copies so the color reset runs only once.
                    removeMessages(TOTAL_CROP_TIME_CHANGE_COLOR);
                    owner.mTvCropPlayTime.setTextColor(owner.getColor(R.color.white_full));
                    break;
                }
                case VIDEO_ZIP_PROGRESS: {
                    int progress = msg.arg1;

                    // Progress is shown as percent text on the dialog opened by cropAndSave.
                    if (dialog != null) {
                        dialog.updateText(progress + "%");
                    }
                    break;
                }
            }
        }
    };
}
