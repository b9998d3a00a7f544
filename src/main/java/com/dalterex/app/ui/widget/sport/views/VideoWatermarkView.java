/*
 * Pre-renders a HorizontalPanelView track overlay into PNG frames at fixed time steps and stores
 * them in a temporary cache file, then hands them back one at a time during playback.
 * prepareBitmapCacheFile() opens the file and starts a main-looper handler, which renders one
 * frame per message, writes it as a length-prefixed record and posts the next message. Meanwhile
 * the calling thread polls curWriteTime, so prepare must be called off the main thread.
 * getWatermark() reads the records in order, taking a new one once enough playback time has
 * passed, and onDestroy() closes the reader, deletes the file and frees the last frame.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.libs.comnutils.utils.CommonUtil;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.MD5Utils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.comnutils.utils.ViewUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class VideoWatermarkView extends LinearLayout {
    private static final String TAG = "VideoWatermarkView";
    /**
     * Cache directory for the rendered frame files.
     */
    private static final String TEMP_THUMB_DIR = StorageMgr.TEMP_CACHE_FILE_PATH + "video_analysis_thumb/";
    private HorizontalPanelView panelView;
    private View root;
    /**
     * Last decoded frame and the playback time it was read at; it is returned again until the
     * frame interval has passed.
     */
    private Bitmap lastReadBitmap;
    private long lastReadBitmapTime;
    /**
     * A new name for each prepare, hashed from the current time.
     */
    private String bitmapCachePath;
    private BufferedInputStream inputStream;
    /**
     * Milliseconds of track time between frames; prepare replaces it with the panel's refresh
     * frequency.
     */
    private int writeFreqDuration = 1 * 1000;//视频轨迹图渲染频率，毫秒为单位
    /**
     * While 0, writeFreqDuration / timeScale is a float infinity, so getWatermark() reads a frame
     * only when none is held.
     */
    private float timeScale = 0;//视频播放倍数

    private static final int WRITE_REFRESH_WHAT = 23423;

    public VideoWatermarkView(Context context) {
        super(context);
        init(context);
    }

    public VideoWatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoWatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VideoWatermarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        super.setVisibility(INVISIBLE);
        // Inflated without a parent, so addView() gives root LinearLayout params, which extend
        // MarginLayoutParams; setWatermarkSize() relies on that cast.
        root = inflate(context, R.layout.sport_video_watermark_layout, null);
        addView(root);
        panelView = root.findViewById(R.id.sport_panel);
    }

    /**
     * 设置轨迹图尺寸大小
     */
    public void setWatermarkSize(VTrack track, int width, int height) {
        // Root's params are changed in place; the panel's params are applied with
        // setLayoutParams().
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;

        layoutParams = (MarginLayoutParams) panelView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        panelView.setLayoutParams(layoutParams);
        panelView.setTrack(track, null);
    }

    /**
     * 准备缓存图像，缓存轨迹图文件
     */
    public void prepareBitmapCacheFile(long fromOffsetMs, long toOffsetMs, float scale) {
        // onDestroy() first drops the previous file, reader and frame and resets timeScale, so the
        // scale is set after it.
        onDestroy();
        timeScale = scale;
        bitmapCachePath = TEMP_THUMB_DIR + "bitmap_" + MD5Utils.md5hash(String.valueOf(System.currentTimeMillis()));
        int freq = panelView.getRefreshFreq();

        // Frames are rendered at every step from start to end inclusive: 0 to 10000 ms with a 1000
        // ms step gives 11 frames.
        writeFreqDuration = freq;
        curWriteTime = fromOffsetMs;
        endWriteTime = toOffsetMs;
        long tm = System.currentTimeMillis();
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(bitmapCachePath));
            handler.sendEmptyMessage(WRITE_REFRESH_WHAT);
            // Waits until the handler moves curWriteTime past the end, or sets it to
            // Long.MAX_VALUE on an error.
            while (curWriteTime <= endWriteTime) {
                VThreadUtil.sleep(500);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            // The stream is nulled once closed, and the handler writes only while outputStream is
            // non-null.
            IoUtils.closeSilently(outputStream);
            outputStream = null;
        }

        VLog.d(TAG, "write osd ,start/end:" + fromOffsetMs + "/" + toOffsetMs + " , makeTime:" + (System.currentTimeMillis() - tm));
    }

    /**
     * volatile because the main-thread handler writes it while the preparing thread polls it.
     */
    volatile long curWriteTime = 0;
    long endWriteTime = 0;
    BufferedOutputStream outputStream = null;
    /**
     * Each message moves the panel to curWriteTime, captures root as a bitmap, appends it, and
     * posts the next message until the end time is passed.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WRITE_REFRESH_WHAT) {
                try {
                    panelView.updatePosition(curWriteTime);
                    panelView.invalidate();
                    VLog.d(TAG, "setOffsetMs:" + curWriteTime);
                    Bitmap bitmap = ViewUtils.makeBitmapFromView(root);
                    if (bitmap != null && outputStream != null) {
                        byte[] bytes = bitmapToBytes(bitmap);
                        // Each record is a 4-byte length from intToByte4 followed by the PNG
                        // bytes; getWatermark() reads the same layout.
                        outputStream.write(CommonUtil.intToByte4(bytes.length));
                        outputStream.write(bytes);
                        bitmap.recycle();
                    }
                    curWriteTime += writeFreqDuration;
                    if (curWriteTime <= endWriteTime) {
                        handler.sendEmptyMessage(WRITE_REFRESH_WHAT);
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    // Long.MAX_VALUE ends the waiting loop and stops further messages.
                    curWriteTime = Long.MAX_VALUE;
                }
            }
        }
    };

    /**
     * 获取指定时间点的地图轨迹图
     */
    public Bitmap getWatermark(long newReadBitmapTime) {
        // A new record is read when no usable frame is held or the elapsed playback time reaches
        // writeFreqDuration / timeScale: a 1000 ms step at scale 2 takes a new frame every 500 ms.
        // Reads are strictly sequential, so times must come in increasing order.
        VLog.d(TAG, "getWatermark time:" + newReadBitmapTime);
        if (lastReadBitmap == null || lastReadBitmap.isRecycled() || (newReadBitmapTime - lastReadBitmapTime) >= (writeFreqDuration / timeScale)) {
            try {
                // The reader opens on the first call after the cache file exists and stays open
                // until onDestroy().
                if (inputStream == null && new File(bitmapCachePath).exists()) {
                    inputStream = new BufferedInputStream(new FileInputStream(bitmapCachePath));
                }
                if (inputStream != null) {
                    byte[] sizeBuffer = new byte[4];
                    // A frame is taken only when the full length prefix and the full payload are
                    // read; otherwise the previous frame is returned.
                    if (inputStream.read(sizeBuffer, 0, 4) == 4) {
                        int length = CommonUtil.byte4ToInt(sizeBuffer);
                        byte[] bitmaps = new byte[length];
                        int size = inputStream.read(bitmaps, 0, length);
                        if (size == length) {
                            lastReadBitmap = getBitmap(bitmaps);
                            lastReadBitmapTime = newReadBitmapTime;
                            VLog.d(TAG, "get new bitmap, length:" + size);
                        }
                    }
                }
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
        return lastReadBitmap;
    }

    private byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //将bitmap以PNG的格式向ByteArrayOutputStream中写入字节内容,100表示压缩质量
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    //将bytes解析为bitmap
    public Bitmap getBitmap(byte[] bitmapBytes) {
        // Returns null if the bytes cannot be decoded.
        return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
    }

    /**
     * Also called at the start of each prepare; bitmapCachePath is kept, but after the file is
     * deleted getWatermark() can no longer open it.
     */
    public void onDestroy() {
        IoUtils.closeSilently(inputStream);
        inputStream = null;
        if (!TextUtils.isEmpty(bitmapCachePath)) {
            File file = new File(bitmapCachePath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (lastReadBitmap != null && !lastReadBitmap.isRecycled()) {
            lastReadBitmap.recycle();
            lastReadBitmap = null;
        }
        lastReadBitmapTime = 0;
        timeScale = 0;
    }
}
