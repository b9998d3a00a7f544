/*
 * Builds a grid of frames from a local video. onCreate checks the path and starts a background
 * task that runs extractFrames, which picks evenly spaced times, takes a frame at each and shrinks
 * it to a grid column's width. doPost adds the result to the frames list, which FrameAdapter reads
 * to fill the grid. The activity owns every bitmap: frames that arrive once the screen is
 * finishing are recycled at once, and onDestroy detaches the adapter before recycling the frames
 * already shown.
 */
package com.dalterex.app.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalterex.app.R;
import com.dalterex.app.core.libs.video.VideoOperateService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.async.VTask;
import com.dalterex.libs.video.mc.MediaHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Summary of a local video as a grid of frames taken at even intervals across it. Opened with the
 * video's path in "key_src_video_path" and its duration in ms in "key_video_duration".
 */
public class VideoSumaryActivity extends AbsActionbarActivity {

    private static final String KEY_SRC_VIDEO_PATH = "key_src_video_path";
    private static final String KEY_VIDEO_DURATION = "key_video_duration";

    /**
     * Frames in the summary. Frame i is taken at the middle of the i-th of FRAME_COUNT equal parts
     * of the video, so neither the first nor the last (often black) frame is used.
     */
    private static final int FRAME_COUNT = 9;

    /**
     * Columns of the grid; each frame is scaled down to a column's width.
     */
    private static final int NUM_COLUMN = 3;

    private GridView frameGridView;
    private View waitProgress;
    private final List<Bitmap> frames = new ArrayList<>();
    private FrameAdapter frameAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_sumary);
        frameGridView = findViewById(R.id.gv_video_sumary);
        waitProgress = findViewById(R.id.wait_progress);
        frameGridView.setNumColumns(NUM_COLUMN);
        frameAdapter = new FrameAdapter();
        frameGridView.setAdapter(frameAdapter);

        final String videoPath = getIntent().getStringExtra(KEY_SRC_VIDEO_PATH);
        // A missing duration extra reads as 0, which extractFrames treats as unknown and replaces
        // with the file's own duration.
        final long durationMs = getIntent().getLongExtra(KEY_VIDEO_DURATION, 0);
        // With no file the spinner is hidden and no task starts, so the grid stays empty.
        if (StringUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            VLog.w(TAG, "video not found: " + videoPath);
            waitProgress.setVisibility(View.GONE);
            return;
        }
        // Width each frame is shrunk to; a 1080 px wide screen gives 360 px per column.
        final int frameWidth = getResources().getDisplayMetrics().widthPixels / NUM_COLUMN;
        new VTask<Void, List<Bitmap>>() {
            @Override
            protected List<Bitmap> doBackground(Void params) {
                return extractFrames(videoPath, durationMs, frameWidth);
            }

            @Override
            protected void doPost(List<Bitmap> result) {
                // Nothing else holds these bitmaps, so they are freed here when the screen is
                // going away.
                if (isFinishing() || isDestroyed()) {
                    recycle(result);
                    return;
                }
                waitProgress.setVisibility(View.GONE);
                frames.addAll(result);
                frameAdapter.notifyDataSetChanged();
            }
        }.start();
    }

    private List<Bitmap> extractFrames(String videoPath, long durationMs, int frameWidth) {
        List<Bitmap> list = new ArrayList<>(FRAME_COUNT);
        if (durationMs <= 0) {
            // The caller's duration is unknown; the file's own is used.
            durationMs = MediaHelper.GetDuration(Uri.fromFile(new File(videoPath)));
        }
        if (durationMs <= 0) {
            VLog.w(TAG, "unknown duration of video: " + videoPath);
            return list;
        }
        for (int i = 0; i < FRAME_COUNT; i++) {
            // Middle of part i. For a 90000 ms video, i = 0 gives 90000 * 1 / 18 = 5000 ms and i =
            // 8 gives 90000 * 17 / 18 = 85000 ms; multiplying before dividing keeps the long
            // arithmetic from losing the fraction early.
            long timeMs = durationMs * (2 * i + 1) / (2 * FRAME_COUNT);
            Bitmap frame = VideoOperateService.extractImgFromVideo(videoPath, (float) timeMs);
            // A frame that cannot be read is skipped, so the summary can hold fewer than
            // FRAME_COUNT frames.
            if (frame == null) {
                continue;
            }
            // Only frames wider than a column are shrunk, keeping their aspect ratio: a 1920x1080
            // frame at 360 px becomes 360 x 202 (1080 * 360 / 1920 = 202.5, truncated), never less
            // than 1 px high.
            if (frame.getWidth() > frameWidth && frameWidth > 0) {
                int frameHeight = Math.max(1, frame.getHeight() * frameWidth / frame.getWidth());
                Bitmap scaled = Bitmap.createScaledBitmap(frame, frameWidth, frameHeight, true);
                // createScaledBitmap may return the source itself when no scaling is needed;
                // recycling it then would free the frame being kept.
                if (scaled != frame) {
                    frame.recycle();
                }
                frame = scaled;
            }
            list.add(frame);
        }
        return list;
    }

    private static void recycle(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // Emptying the list after recycling keeps the adapter from handing out recycled bitmaps.
        bitmaps.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (frameGridView != null) {
            // The grid loses its adapter before the bitmaps are recycled, so it does not draw them
            // afterwards.
            frameGridView.setAdapter(null);
        }
        recycle(frames);
    }

    private class FrameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return frames.size();
        }

        @Override
        public Bitmap getItem(int position) {
            return frames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a cell this adapter made earlier, always an ImageView, so the cast
            // holds.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(VideoSumaryActivity.this);
                // Cells fill the column width, and adjustViewBounds lets each take its frame's
                // height.
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            imageView.setImageBitmap(getItem(position));
            return imageView;
        }
    }
}
