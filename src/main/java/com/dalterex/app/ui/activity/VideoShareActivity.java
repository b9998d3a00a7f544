/*
 * Previews a recorded video in a loop and offers a horizontal row of share targets for that file.
 * onCreate reads the path and duration from the intent, sets up the player and list, and fills the
 * list with preferred video share apps plus a trailing "more" entry. Playback starts 200 ms after
 * each resume, pauses on pause, stops on stop and is destroyed on destroy. mHomeReceiver can also
 * stop it when the Home key closes system dialogs. Tapping a target shares the file straight to
 * that app, or opens the system share sheet for "more".
 */
package com.dalterex.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.utils.ShareUtils;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;
import com.dalterex.app.ui.widget.viewpager.OnItemClickListener;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.abs.AbsPlayerLib;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频分享
 * <br/>
 */
public class VideoShareActivity extends AbsActionbarActivity implements View.OnClickListener {

    private static final String TAG = "VideoShareActivity";

    /**
     * Intent extra names; the path must be non-empty and the duration greater than 0, or the
     * activity finishes.
     */
    public static final String KEY_SHARE_VIDEO_PATH = "key_share_video_path";
    public static final String KEY_VIDEO_DURATION = "key_video_duration";

    private String shareVideoPath;
    private long shareVideoDuration;

    private ImageView backBtn;
    private TextView exitBtn;
    private SimplePlayerControllerLayout controllerLayout;
    private AbsPlayView mPlaySurfaceView;

    private RecyclerView shareTypeRecyclerView;
    /**
     * Backs both the adapter and the item click listener, so an adapter position indexes directly
     * into this list.
     */
    private List<ShareUtils.AppInfo> dataList = new ArrayList<>();
    private ShareTypeAdapter shareTypeAdapter;
    private OnItemClickListener onShareTypeItemClickListener;
    /**
     * Read by the delayed start in onResume, so a pause within the 200 ms delay keeps playback
     * from starting.
     */
    private boolean mIsResumed;

    // Stops playback when the home key closes the system dialogs
    private final BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {
        final String SYS_KEY = "reason";
        final String SYS_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra(SYS_KEY);
                if (reason != null && reason.equals(SYS_HOME_KEY) && mPlaySurfaceView != null) {
                    mPlaySurfaceView.stop();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_share_layout);
        initIntent();
        initViews();
        initData();
        initListener();
    }

    private void initIntent() {
        shareVideoPath = getIntent().getStringExtra(KEY_SHARE_VIDEO_PATH);
        shareVideoDuration = getIntent().getLongExtra(KEY_VIDEO_DURATION, 0L);

        // finish() does not end onCreate, so initViews, initData and initListener still run after
        // this.
        if (StringUtils.isEmpty(shareVideoPath) || shareVideoDuration <= 0L) {
            VLog.v(TAG, "video source path is empty or video duration <= 0");
            finish();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setStatusBarColor(Color.WHITE, true);
        backBtn = findViewById(R.id.btn_back);
        mPlaySurfaceView = findViewById(R.id.play_surface_view);
        // Hardware decoding, pause support and looping are set before the controller is attached
        // to the player.
        mPlaySurfaceView.setCacheWaitLayout(false);
        mPlaySurfaceView.setHwDecodeMode(true);
        mPlaySurfaceView.setSupportPause(true);
        mPlaySurfaceView.setPlayLoop(true);
        controllerLayout = findViewById(R.id.play_controller_layout);
        // The controller drives the same player instance that the surface view owns.
        controllerLayout.setPlayerLib(mPlaySurfaceView.mediaPlayer);
        controllerLayout.enableSpeedX(true);
        controllerLayout.enableFullScreenSwitch(false);

        shareTypeRecyclerView = findViewById(R.id.share_type_recyclerview);
        shareTypeRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        shareTypeAdapter = new ShareTypeAdapter();
        shareTypeRecyclerView.setAdapter(shareTypeAdapter);
        exitBtn = findViewById(R.id.share_exit_btn);
    }
    private void initData() {
        // Preferred targets come first and the "more" entry is always appended last.
        dataList.addAll(ShareUtils.getInstance().getPriorVideoShares());
        VLog.v(TAG, "dataList:" + dataList.size());
        //添加“更多”按钮显示
        ShareUtils.AppInfo moreItemTag = new ShareUtils.AppInfo();
        moreItemTag.appShowName = getString(R.string.share_text_more);
        // This icon id is also what the click listener uses to recognise the "more" entry.
        moreItemTag.appShowIconId = R.drawable.share_icon_more;
        moreItemTag.appShowIcon = getDrawable(R.drawable.share_icon_more);
        dataList.add(moreItemTag);
        shareTypeAdapter.notifyDataSetChanged();
    }

    private void initListener() {
        exitBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        onShareTypeItemClickListener = (itemView, position) -> {
            ShareUtils.AppInfo info = dataList.get(position);
            // Any entry with the "more" icon id uses the system share UI; every other entry is
            // shared natively to its app with the app slogan as text.
            if (info.appShowIconId == R.drawable.share_icon_more) {
                ShareUtils.getInstance().shareFileBySystemUI(VideoShareActivity.this, shareVideoPath, ShareUtils.SHARE_TYPE_VIDEO);
            } else {
                ShareUtils.getInstance().doSingleShareByNative(info, ShareUtils.SHARE_TYPE_VIDEO, shareVideoPath, getString(R.string.app_slogan));
            }
        };
    }

    private void videoStart(long startTime) {
        mPlaySurfaceView.playVideo(shareVideoPath, startTime, null);
    }

    private void videoPause() {
        AbsPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void videoStop() {
        AbsPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_back:
            case R.id.share_exit_btn:
                this.finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        // Playback restarts from position 0 on each resume, but only if the activity is still
        // resumed when the delay ends.
        postDelayed(() -> {
            if (mIsResumed && mPlaySurfaceView != null) {
                videoStart(0L);
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
        // The player view is only cleared in onDestroy, so it is still set here.
        AbsPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            videoPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlaySurfaceView != null) {
            mPlaySurfaceView.destroy();
            mPlaySurfaceView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same path as the exit button, which finishes the activity.
        exitBtn.performClick();
    }


    private final class ShareTypeAdapter extends RecyclerView.Adapter<ShareTypeHolder> {

        @NonNull
        @Override
        public ShareTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sharetype_list_item,
                    parent, false);
            ShareTypeHolder holder = new ShareTypeHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ShareTypeHolder holder, int position) {
            ShareUtils.AppInfo info = dataList.get(position);
            holder.shareTypeIcon.setImageDrawable(info.appShowIcon);
            holder.shareTypeText.setText(info.appShowName);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    private final class ShareTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView shareTypeIcon;
        TextView shareTypeText;

        public ShareTypeHolder(@NonNull View itemView) {
            super(itemView);
            shareTypeIcon = itemView.findViewById(R.id.share_type_icon);
            // The icon background is set once per holder, as bind only changes the drawable and
            // text.
            shareTypeIcon.setBackgroundResource(R.drawable.share_icon_bg1);

            shareTypeText = itemView.findViewById(R.id.share_type_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Forwards the click with the holder's current adapter position to the listener built
            // in initListener.
            if (onShareTypeItemClickListener != null) {
                onShareTypeItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
