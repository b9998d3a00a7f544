package com.dalterex.libs.video;

import com.coremedia.iso.IsoTypeReader;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.video.utils.VideoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Video library.
 */
public class VideoLib4Java {
    private final String TAG = "VideoLib4Java";

    /**
     * @param startTime
     * @param endTime
     * @param srcFile
     * @param dstFile
     * @return return 0 success, others fail.
     */
    public int fetchVideo(float startTime, float endTime, String srcFile, String dstFile) {
        // Any earlier file at dstFile is deleted before the source is parsed, so it is gone even
        // if the cut then fails.
        File dstFd = new File(dstFile);
        if (dstFd.exists()) {
            dstFd.delete();
        }
        FileChannel fc = null;
        FileOutputStream fos = null;
        float startTimeSeconds = startTime;
        // endTime is taken as a length, not a position: the cut ends at startTime + endTime
        // seconds, so 5 and 10 give the span 5 s to 15 s.
        float endTimeSeconds = startTime + endTime;

        try {
            Movie movie = MovieCreator.build(srcFile);
            List<Track> tracks = movie.getTracks();
            // The original tracks stay in the local list and are the source for the cropped tracks
            // added below.
            movie.setTracks(new LinkedList<Track>());
            // remove all tracks we will create new tracks from the old

            double startTime1 = startTimeSeconds;
            double endTime1 = endTimeSeconds;

            boolean timeCorrected = false;
            // Here we try to find a track that has sync samples. Since we can only start decoding
            // at such a sample we SHOULD make sure that the start of the new fragment is exactly
            // such a frame
            for (Track track : tracks) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    // Only one track may move the cut points; a second track with sync samples
                    // throws, and the catch below turns that into -4.
                    if (timeCorrected) {
                        // This exception here could be a false positive in case we have multiple tracks
                        // with sync samples at exactly the same positions. E.g. a single movie containing
                        // multiple qualities of the same video (Microsoft Smooth Streaming file)

                        throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                    }
                    // The start moves back to a sync sample and the end moves forward, so the
                    // output never begins on a frame that cannot be decoded.
                    startTime1 = correctTimeToSyncSample(track, startTime1, false);
                    endTime1 = correctTimeToSyncSample(track, endTime1, true);
                    timeCorrected = true;
                }
            }

            for (Track track : tracks) {
                long currentSample = 0;
                double currentTime = 0;
                long startSample1 = -1;
                long endSample1 = -1;

                for (int i = 0; i < track.getSampleDurations().length; i++) {
                    long delta = track.getSampleDurations()[i];

                    // After the loop, startSample1 is the last sample whose start time is at or
                    // before startTime1, and likewise endSample1 for endTime1.
                    if (currentTime <= startTime1) {
                        // current sample is still before the new starttime
                        startSample1 = currentSample;
                    }
                    if (currentTime <= endTime1) {
                        // current sample is after the new start time and still before the new endtime
                        endSample1 = currentSample;
                    } else {
                        // current sample is after the end of the cropped video
                        break;
                    }
                    // Sample durations are in timescale units; a delta of 3000 at timescale 90000
                    // adds 1/30 s.
                    currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                    currentSample++;
                }
                movie.addTrack(new CroppedTrack(track, startSample1, endSample1));
            }

            Container out = new DefaultMp4Builder().build(movie);
            dstFd.createNewFile();
            fos = new FileOutputStream(dstFd);
            fc = fos.getChannel();
            out.writeContainer(fc);
        } catch (Exception e) {
            VLog.e("VideoLib4Java", e.getMessage(), e);
            return -4;
        } finally {
            IoUtils.closeSilently(fc);
            IoUtils.closeSilently(fos);
        }
        return 0;
    }

    /**
     * Returns the sync sample time nearest cutHere. Previous is the last one at or before it; next
     * is the first one after it. With sync samples at 0, 2 and 4 s and cutHere 3, previous gives 2
     * and next gives 4.
     */
    private double correctTimeToSyncSample(Track track, double cutHere, boolean next) {
        double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
        long currentSample = 0;
        double currentTime = 0;
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];

            // Sync sample numbers are 1-based and must be ascending for binarySearch; the index
            // found is also the slot in timeOfSyncSamples.
            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                // samples always start with 1 but we start with zero therefore +1
                timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }
            currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
            currentSample++;

        }
        // If the first sync sample is already after cutHere, the previous time falls back to 0.
        double previous = 0;
        for (double timeOfSyncSample : timeOfSyncSamples) {
            if (timeOfSyncSample > cutHere) {
                if (next) {
                    return timeOfSyncSample;
                } else {
                    return previous;
                }
            }
            previous = timeOfSyncSample;
        }
        // When no sync sample lies after cutHere, both modes snap to the last one.
        return timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }

    /**
     * @param startTime
     * @param endTime
     * @param srcFile
     * @param dstFile
     * @return return 0 success, others fail.
     */
    public int delVideo(float startTime, float endTime, String srcFile, String dstFile) {
        File dstFd = new File(dstFile);
        if (dstFd.exists()) {
            dstFd.delete();
        }
        FileChannel fc = null;
        FileOutputStream fos = null;
        float startTimeSeconds = startTime;
        // Unlike fetchVideo, endTime here is an absolute position in seconds.
        float endTimeSeconds = endTime;

        try {
            Movie movie = MovieCreator.build(srcFile);
            List<Track> tracks = movie.getTracks();
            movie.setTracks(new LinkedList<Track>());
            // remove all tracks we will create new tracks from the old

            double startTime1 = startTimeSeconds;
            double endTime1 = endTimeSeconds;

            boolean timeCorrected = false;
            // Here we try to find a track that has sync samples. Since we can only start decoding
            // at such a sample we SHOULD make sure that the start of the new fragment is exactly
            // such a frame
            for (Track track : tracks) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    if (timeCorrected) {
                        // This exception here could be a false positive in case we have multiple tracks
                        // with sync samples at exactly the same positions. E.g. a single movie containing
                        // multiple qualities of the same video (Microsoft Smooth Streaming file)

                        throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                    }
                    // The removed span only widens outward, so the kept tail starts on a sync
                    // sample.
                    startTime1 = correctTimeToSyncSample(track, startTime1, false);
                    endTime1 = correctTimeToSyncSample(track, endTime1, true);
                    timeCorrected = true;
                }
            }

            CroppedTrack croppedFrontTrack = null;
            CroppedTrack croppedEndTrack = null;
            for (Track track : tracks) {
                long currentSample = 0;
                double currentTime = 0;
                long startSample1 = -1;
                long endSample1 = -1;

                final long trackSize = track.getSampleDurations().length;

                for (int i = 0; i < trackSize; i++) {
                    long delta = track.getSampleDurations()[i];

                    if (currentTime <= startTime1) {
                        // current sample is still before the new starttime
                        startSample1 = currentSample;
                    }
                    if (currentTime <= endTime1) {
                        endSample1 = currentSample;
                    } else {
                        // current sample is after the end of the cropped video
                        break;
                    }
                    currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                    currentSample++;
                }
                // Keeps the samples up to the start point and from the end point onward, then
                // joins them, so the span between the two is dropped.
                croppedFrontTrack = new CroppedTrack(track, 0, startSample1);
                croppedEndTrack = new CroppedTrack(track, endSample1, trackSize);

                AppendTrack appendTrack = new AppendTrack(croppedFrontTrack, croppedEndTrack);
                movie.addTrack(appendTrack);
            }

            Container out = new DefaultMp4Builder().build(movie);
            dstFd.createNewFile();
            fos = new FileOutputStream(dstFd);
            fc = fos.getChannel();
            out.writeContainer(fc);
        } catch (Exception e) {
            VLog.e("VideoLib4Java", e.getMessage(), e);
            return -4;
        } finally {
            IoUtils.closeSilently(fc);
            IoUtils.closeSilently(fos);
        }
        return 0;
    }

    /**
     * 视频文件是否包含音频。
     *
     * @param fname
     * @return
     */
    public boolean isContainAudio(String fname) {
        boolean ret = false;
        String[] trackInfo = getTrackInfo(fname);
        // A null result means the file could not be read, which is reported as having no audio.
        if (trackInfo != null && trackInfo.length > 0) {
            for (String str : trackInfo) {
                // "soun" is the handler type of an audio track.
                if (str.equals("soun")) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 获取轨道信息
     *
     * @param fname
     * @return 已知四位的值：vide 视频，soun 音频。
     */
    public String[] getTrackInfo(String fname) {
        File srcFd = new File(fname);
        FileInputStream fis = null;
        List<String> trackInfo = new ArrayList<String>();
        try {
            fis = new FileInputStream(srcFd);
            findTrackInfo(fis, trackInfo);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeSilently(fis);
        }
        return trackInfo.toArray(new String[trackInfo.size()]);
    }

    /**
     * Walks top-level boxes from their 8-byte headers: a 32-bit size, then a 4-char type.
     * Container boxes are entered by recursing without consuming their size. The inner call runs
     * to end of stream, so boxes are in effect visited in file order.
     */
    private void findTrackInfo(InputStream is, List<String> trackInfo) throws IOException {
        while (is.available() > 0) {
            byte[] buf = new byte[8];
            is.read(buf);
            long size = VideoUtil.readUint32(buf, 0);
            String type = new String(buf, 4, 4, "utf-8");
            if (type.equals("moov") || type.equals("mdia") || type.equals("trak")) {
                findTrackInfo(is, trackInfo);
            } else if (type.equals("hdlr")) {
                byte[] buf2 = readBoxPayload(is, size);
                if (buf2.length < 12) {
                    throw new IOException("Invalid hdlr box size: " + size);
                }
                // The hdlr payload holds 4 bytes of version and flags, then 4 pre-defined bytes,
                // then the 4-char handler type at offset 8.
                trackInfo.add(new String(buf2, 8, 4));
            } else if (size == 1) {
                byte[] largeSize = new byte[8];
                is.read(largeSize);
                is.skip(ByteBuffer.wrap(largeSize).getLong() - 16);
            } else if (size == 0) {
                break;
            } else {
                is.skip(size - 8);
            }
        }
    }

    /**
     * 获取毫秒值。视频文件的真正的长度。
     *
     * @param fname
     * @return
     */
    public long getDuration(String fname) {
        long millis = 0;
        File srcFd = new File(fname);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(srcFd);
            millis = findDuration(fis);
        } catch (Exception e) {
            // unreadable file: duration stays 0
        } finally {
            IoUtils.closeSilently(fis);
        }
        // findDuration yields whole seconds, so the result is milliseconds rounded down to a
        // second: duration 90500 at timescale 1000 gives 90, returned as 90000.
        return millis * 1000;
    }

    private long findDuration(InputStream is) throws IOException {
        long ret = 0;
        while (is.available() > 0) {
            byte[] buf = new byte[8];
            is.read(buf);
            long size = VideoUtil.readUint32(buf, 0);
            // A size of 0 ends the search with a duration of 0.
            if (size <= 0) {
                ret = 0;
                break;
            }
            String type = new String(buf, 4, 4, "utf-8");
            if (type.equals("moov")) {
                ret = findDuration(is);
                break;
            } else if (type.equals("mvhd")) {
                byte[] contents = readBoxPayload(is, size);
                ByteBuffer bb = ByteBuffer.wrap(contents);

                long timeScale, duration;

                // Version 1 mvhd has 64-bit creation and modification times, so the timescale sits
                // at offset 20. Version 0 uses 32-bit ones, with the timescale at 12.
                if (IsoTypeReader.readUInt8(bb) == 1) {
                    ((Buffer) bb).position(20);
                    timeScale = IsoTypeReader.readUInt32(bb);
                    duration = bb.getLong();
                } else {
                    ((Buffer) bb).position(12);
                    timeScale = IsoTypeReader.readUInt32(bb);
                    duration = bb.getInt();
                }
                // A timescale of 0 throws ArithmeticException, which getDuration catches, leaving
                // 0.
                ret = duration / timeScale;
                break;
            } else if (size == 1) {
                byte[] largeSize = new byte[8];
                is.read(largeSize);
                is.skip(ByteBuffer.wrap(largeSize).getLong() - 16);
            } else {
                is.skip(size - 8);
            }
        }
        return ret;
    }

    private static byte[] readBoxPayload(InputStream is, long size) throws IOException {
        // The size includes the 8-byte header already read. A negative length, or one longer than
        // what remains in the stream, is rejected before allocating.
        long len = size - 8;
        if (len < 0 || len > is.available()) {
            throw new IOException("Invalid box size: " + size);
        }
        byte[] payload = new byte[(int) len];
        is.read(payload);
        return payload;
    }
}
