/*
 * Reads media durations and joins several media files into one MP4 using the platform
 * MediaExtractor and MediaMuxer. startConcat registers one muxer track per MIME type, then streams
 * each matching track of every source through concatData. While doing so it shifts timestamps so
 * each source starts after the previous one's latest sample. getDuration takes the longest track
 * duration and falls back to VideoLib4Java when that yields nothing positive. The release
 * overloads close extractors and the muxer, logging failures instead of throwing.
 */
package com.dalterex.app.core.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.video.VideoLib4Java;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class VideoUtils {
    private static final String TAG = "VideoUtils";
    /** 默认*/
    public static final int QUALITY_DEFUALT = 0;
    /** 低:480*/
    public static final int QUALITY_LOW = 1;
    /** 中:720*/
    public static final int QUALITY_MID = 2;
    /** 高:1080*/
    public static final int QUALITY_HD = 3;
    /** 4k*/
    public static final int QUALITY_UHD = 4;
    /** 1296*/
    public static final int QUALITY_1296P = 5;
    /** 1600*/
    public static final int QUALITY_1600P = 6;
    
    /**
     * 获取音视频的长度.单位:毫秒
     * @return -1:获取失败
     */
    public static long getDuration(String srcFile) {
        // Returns -1 for an empty path or a file that does not exist, before any extractor is
        // created.
        if(StringUtils.isEmpty(srcFile)){
            return -1;
        }
        File inputFile = new File(srcFile);
        if(!inputFile.exists()){
            return -1;
        }
        long duration = -1;
        MediaExtractor mExtractor = new MediaExtractor();
        try {
            mExtractor.setDataSource(srcFile);
            // Takes the longest track's duration. KEY_DURATION is in microseconds, hence the
            // division by 1000. Example: audio of 10020000 µs and video of 10000000 µs give 10020.
            for (int i = 0; i < mExtractor.getTrackCount(); i++) {
                MediaFormat format = mExtractor.getTrackFormat(i);
                // 毫秒
                long trackDuration = format.getLong(MediaFormat.KEY_DURATION)/1000;
                if (trackDuration>duration) {
                    duration = trackDuration;
                }
            }
        } catch (Exception e) { // 打不开的视频文件
        } finally {
            // The extractor is released on every path, including when setDataSource or a missing
            // duration key throws. Tracks read before the exception still count toward the result.
            release(mExtractor);
        }
        // Only a positive duration is returned here. Otherwise, including for a file the platform
        // cannot open, VideoLib4Java is asked instead and its value is returned as is.
        if (duration>0) {
            return duration;
        }
        VideoLib4Java videoLib4Java = new VideoLib4Java();
        duration = videoLib4Java.getDuration(srcFile);
        return duration;
    }

    /**
     * 开始合并
     * @param src 需要合并的文件列表
     * @param dstFile 合并好的文件的文件路径
     */
    public static void startConcat(ArrayList<String> src, String dstFile) throws Exception {
        // Nothing happens for a null or empty list or an empty destination. A single source is
        // copied over dstFile unless it is the same path, with no remuxing.
        if(src==null || src.isEmpty() || StringUtils.isEmpty(dstFile)){
            return;
        }
        if (src.size()==1) {
            String srcFile = src.get(0);
            if (!srcFile.equals(dstFile)) {
                com.dalterex.libs.comnutils.utils.FileUtils.deleteFile(dstFile);
                com.dalterex.libs.comnutils.utils.FileUtils.copyFile(srcFile,dstFile);
            }
            return;
        }
        MediaMuxer muxer = null;
        ArrayList<MediaExtractor> mediaExtractors = new ArrayList<>();
        try {
            // Any existing output is deleted before MediaMuxer opens dstFile for MPEG-4 output.
            com.dalterex.libs.comnutils.utils.FileUtils.deleteFile(dstFile);
            muxer = new MediaMuxer(dstFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Maps each MIME type to one muxer track, created from the first source track of that
            // type. Later sources with the same type write into that track under the first
            // source's format.
            HashMap<String,Integer> mimeTypeMuxerTrackIndex = new HashMap<>();
            for (String videoSrc:src) {
                MediaExtractor extractor = new MediaExtractor();
                mediaExtractors.add(extractor);
                extractor.setDataSource(videoSrc);
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mimeType = format.getString(MediaFormat.KEY_MIME);
                    Integer muxerIndex = mimeTypeMuxerTrackIndex.get(mimeType);
                    if (muxerIndex==null) {
                        muxerIndex = muxer.addTrack(format);
                        mimeTypeMuxerTrackIndex.put(mimeType, muxerIndex);
                        format.getLong(MediaFormat.KEY_DURATION);
                    }
                }
            }

            // MediaMuxer accepts addTrack only before start, so every track is registered in the
            // first pass above. The extractors stay open for the copy pass.
            muxer.start();
            // One 2 MB buffer and one BufferInfo are reused for every sample of every track.
            ByteBuffer byteBuffer = ByteBuffer.allocate(2048 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            // 开始合并。提前元数据，避免遍历src两次
            long curDuration = 0;
            Iterator<MediaExtractor> iterator = mediaExtractors.iterator();
            while (iterator.hasNext()) {
                MediaExtractor me = iterator.next();
                // 当前视频段的开始时间
                long segmentStart = 0;
                // The first source keeps its own timestamps; each later one starts 35000 µs after
                // the latest sample timestamp written so far. Example: if the first source ends at
                // 5000000 µs, the second starts at 5035000 µs.
                if (curDuration!=0) {
                    segmentStart = curDuration  + 35000;
                }

                // Tracks are copied one at a time (select, rewind to the first sync sample, drain,
                // unselect), so the extractor returns samples from only one track at a time.
                // curDuration keeps the largest end time across tracks, so audio and video of the
                // next source share one start.
                for (int i = 0; i < me.getTrackCount(); i++) {
                    MediaFormat format = me.getTrackFormat(i);
                    String mimeType = format.getString(MediaFormat.KEY_MIME);
                    Integer muxerIndex = mimeTypeMuxerTrackIndex.get(mimeType);
                    if (muxerIndex!=null) {
                        me.selectTrack(i);
                        me.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        long endTime = concatData(me, muxer, muxerIndex, byteBuffer, info
                                , segmentStart);
                        me.unselectTrack(i);
                        if (endTime>curDuration) {
                            curDuration = endTime;
                        }
                    }
                }
            }
        } finally {
            // The muxer is stopped and released, then every extractor, whether the copy finished
            // or threw. Exceptions still reach the caller, since there is no catch.
            release(muxer);
            release(mediaExtractors);
        }
    }

    /***
     * 合并数据到新文件并返回最后一帧的时间
     * @param segmentStart 当前视频段的开始时间
     */
    private static long concatData(MediaExtractor inMe, MediaMuxer muxer, int muxerTrackIndex,
                                   ByteBuffer byteBuffer,
                                         MediaCodec.BufferInfo info, long segmentStart){
        // Starts at segmentStart, so a track with no samples returns that value; otherwise the
        // result is the shifted timestamp of the last sample written.
        long timeUs = segmentStart;
        int sampleSize = 0;
        for (; ;) {
            // readSampleData returns a negative size at the end of the track. Each sample keeps
            // its flags, and its extractor time is offset by segmentStart.
            sampleSize = inMe.readSampleData(byteBuffer, 0);
            if (sampleSize < 0) {
                break;
            }
            timeUs = segmentStart + inMe.getSampleTime();
            info.set(0, sampleSize, timeUs, inMe.getSampleFlags());
            muxer.writeSampleData(muxerTrackIndex, byteBuffer, info);
            inMe.advance();
        }
        return timeUs;
    }

    /**
     * Releases each extractor on its own; a failure on one is logged and does not stop the rest.
     */
    private static void release(ArrayList<MediaExtractor> mediaExtractors) {
        if (mediaExtractors==null || mediaExtractors.isEmpty()) {
            return;
        }
        for (MediaExtractor extractor:mediaExtractors){
            release(extractor);
        }
    }
    private static void release(MediaExtractor extractor) {
        if (extractor==null) {
            return;
        }
        try {
            extractor.release();
        }catch (Throwable e) {
            VLog.e("VideoUtils", e);
        }
    }
    private static void release(MediaMuxer muxer) {
        if (muxer==null) {
            return;
        }
        // stop and release sit in separate try blocks so that release still runs when stop throws,
        // as it does for a muxer that was created but never started.
        try {
            muxer.stop();
        }catch (Throwable e) {
            VLog.e("VideoUtils", e);
        }
        try {
            muxer.release();
        }catch (Throwable e) {
            VLog.e("VideoUtils", e);
        }
    }

}
