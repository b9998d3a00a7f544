package com.dalterex.libs.video;

import android.os.Environment;
import android.util.Log;

import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoLib {
    private final static String VIDEO_TO_MP4_H264 = "vv -i %s -sn -c:a aac -c:v h264 -movflags faststart -f mp4 -y %s";
    private final static String VIDEO_H264_TO_MP4_ACC = "vv -i %s -sn -c:a aac -c:v copy -movflags faststart -f mp4 -y %s";
    /**
     * -tag:v hvc1 writes the HEVC track with the hvc1 sample entry, which some players need before
     * they will play HEVC in MP4.
     */
    private final static String VIDEO_HEVC_TO_MP4_ACC = "vv -i %s -sn -c:a aac -c:v copy -tag:v hvc1 -movflags faststart -f mp4 -y %s";
    private final static String VIDEO_TO_MP4_AND_MUTE = "vv -i %s -an -c copy -movflags faststart -f mp4 -y %s";
    private final static String VIDEO_SPLIT = "vv -ss {0} -i {2} -c copy -t {1} -movflags faststart -f {3} -y {4}";
    private final static String ZIP_VIDEO = "vv -i {0} -r 15 -b:v 1024k -sws_flags neighbor -c:v libx264 -g 15 -bf 0 -s 960x540 {3} -c:a copy -strict -2 -movflags faststart -f {1} -y {2}";
    private final static String ZIP_VIDEO_SAME_RD = "vv -i {0} -s 960x540 -sws_flags gauss -c:v libx264 -bf 0 -g 120 -b:v 2000k {3} -c:a copy -strict -2 -movflags faststart -f {1} -y {2}";
    private final static String AUDIO_REMOVE = "vv -i {0} -an -c:v copy {3} -strict -2 -movflags faststart -y -f {1} {2}";
    private final static String AUDIO_REMOVE_WITH_ZIP = "vv -i {0} -an -r 15 -b:v 1024k -sws_flags neighbor -c:v libx264 -s 960x540 {3} -strict -2 -movflags faststart -y -f {1} {2}";
    //附加音乐,同时自动调整到视频帧数
    private final static String VIDEO_AUDIO_MIX = "vv -i {0} -i {1} -t {4} -filter_complex amix=inputs=2:duration=shortest:dropout_transition=2 -strict -2 -movflags faststart -f {2} -y {3}";
    //缩放附加音乐,同时自动调整到视频帧数
    private final static String VIDEO_AUDIO_MIX_ZIP = "vv -i {0} -i {1} -t {4} -filter_complex amix=inputs=2:duration=shortest:dropout_transition=2 -r 15 -b:v 1024k -sws_flags neighbor -c:v libx264 -vf scale=960x540 -strict -2 -movflags faststart -f {2}  -y {3}";

    // -t:替换音乐,同时自动调整到视频帧数
    private final static String AUDIO_REPLACE = "vv -i {0} -i {1} -t {4} -map 0:v -c:v copy -map 1:a -strict -2 -movflags faststart -f {2} -y {3}";
    private final static String AUDIO_REPLACE_WITH_ZIP = "vv -i {0} -i {1} -t {4} -map 0:v -r 15 -b:v 1024k -s 960x540 -sws_flags neighbor -c:v libx264 -map 1:a -strict -2 -movflags faststart -f {2} -y {3}";

    private final static String VIDEO_IMGS = "vv -i {1} -r {0} -sws_flags neighbor -s 96x54 -f image2 {2}%03d.jpeg";
    private final static String VIDEO_IMG = "vv -ss {3} -i {0} -vframes 1 -sws_flags neighbor -s {2} -f image2 -y {1}";
    private final static String VIDEO_DEL = "vv -i {2} -filter_complex \"[0]trim=duration={0},setpts=PTS-STARTPTS[a]; [0]trim=start={1}:10,setpts=PTS-STARTPTS[b];[a][b]concat[c]\" -map [c] -strict -2 -movflags faststart -f mp4 -y {3}";
    /**
     * Single quotes are MessageFormat's escape characters, so they never reach the native side:
     * the filter text comes out as "[0:0] … [a]" in double quotes, which optVideo merges into one
     * argument, and the map labels come out as plain [v] and [a].
     */
    private final static String VIDEO_CONCAT = "vv -i {0} -i {1} -filter_complex \"'[0:0] [0:1] [1:0] [1:1] concat=n=2:v=1:a=1 [v] [a]'\" -map '[v]' -map '[a]' -strict -2 -movflags faststart -f {2} -y {3}";
    private final static String VIDEO_CONCAT_SAME_TYPE = "vv -f concat -i {0} -c copy -strict -2 -movflags faststart -f {1} -y {2}";

    private static volatile boolean mIsLibLoaded = false;
    /**
     * 裁剪参数
     * {0}:输入文件路径 {1}输出文件路径 {2}裁剪宽度 {3}裁剪高度 {4}裁剪x {5}裁剪y {6}帧率{7}码率
     */
    private final static String VIDEO_CROP = "vv -threads 8 -y -i {0} -vf crop={2}:{3}:{4}:{5} -preset ultrafast -tune zerolatency -r {6} -b:v {7}k -vcodec libx264 -acodec copy {1}";


    private static String CACHE_PATH_TEMP = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.dalterex.app/tmp/";
    private static final String TAG = "VideoLib";
    private static volatile VideoLib sInstance;

    public static boolean isShowLog = false;

    private VideoLib4Java libJ;

    /**
     * Load or setup failures are only logged, so construction still succeeds, and libJ then stays
     * null.
     */
    public VideoLib() {
        try {
            loadLibrariesOnce();
            libJ = new VideoLib4Java();
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * mIsLibLoaded is set only after both libraries load, so a failure leaves it false and the
     * next call tries both again.
     */
    public static boolean loadLibrariesOnce() {
        synchronized (VideoLib.class) {
            if (!mIsLibLoaded) {
                try {
                    System.loadLibrary("ijkffmpeg");
                    System.loadLibrary("vvi");
                    mIsLibLoaded = true;
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return mIsLibLoaded;
    }

    /**
     * The second null check inside the lock keeps two threads from both constructing the instance.
     */
    public static VideoLib getInstance() {
        if (sInstance == null) {
            synchronized (VideoLib.class) {
                if (sInstance == null) {
                    sInstance = new VideoLib();
                }
            }
        }
        return sInstance;
    }


    public boolean isOprating = false;

    /**
     * The flag is static, so it applies to every instance and is passed to every later native
     * conversion.
     */
    public void setPrintJniLog(boolean isShow) {
        isShowLog = isShow;
    }


    public final static int ERR_JNI_SUCCESS = 0;
    public final static int ERR_JNI_NO_INPUT = -1;
    public final static int ERR_JNI_NO_OUTPUT = -2;
    public final static int ERR_JNI_ERR_PARAM = -3;
    public final static int ERR_JNI_ERR_CONVERT = -4;
    public final static int ERR_JNI_STOP_CONVERT = -5;
    public final static int ERR_JNI_UNSUPPORT = -6;

    public native int optVideo(String[] command, boolean isShow);

    public int getVideoCodecId(String path) {
        return getVideoCodecId(path, true);
    }

    public native int getVideoCodecId(String path, boolean isShow);

    public int optVideo(String command) {
        // Any running conversion is asked to stop and given up to 2 s before this one starts.
        stopSync(2);

        VLog.v(TAG, "start convert...(isShowLog:)" + isShowLog + "\n[" + command + "].");
        long startTime = System.currentTimeMillis();

        // 按空白拆分命令,引号包住的多段参数合并为一个参数
        List<String> strList = new ArrayList<String>();
        // strStart and strEnd hold token indices, and 0 also means "no quote seen yet". This only
        // works because every command starts with "vv", so a quote is never at index 0. Only one
        // quoted group per command is merged.
        int strStart = 0;
        int strEnd = 0;
        boolean isMultiStrInner = false;
        // Splitting on runs of whitespace collapses the double spaces left when an optional
        // placeholder is formatted as "", so an empty filter argument adds no empty token. A path
        // passed through arg() holds no space here, so it stays one argument.
        String[] spColuList = command.split("\\s{1,}");

        StringBuilder multiStrBuild = new StringBuilder();
        int ii = 0;
        for (String str : spColuList) {
            if (str.startsWith("\"") || str.startsWith("'"))
                strStart = ii;
            if (str.endsWith("\"") || str.endsWith("'")) {
                multiStrBuild.append(str + " ");
                strEnd = ii;
                isMultiStrInner = true;
            }

            if (strStart == 0) {
                strList.add(str);
            } else {
                if (strEnd == 0) {
                    multiStrBuild.append(str + " ");
                } else {
                    if (!isMultiStrInner)//未进入多字符串处理
                        strList.add(str);//直接添加参数
                    else
                        isMultiStrInner = false;
                }
            }
            ii++;
        }

        // The buffer keeps the opening quote and gains the closing quote plus a trailing space, so
        // the first character and the last two are dropped. Example: tokens "a and b" give the
        // 6-char buffer "a b" with its quotes and a trailing space, and substring(1, 4) yields a b
        // as one argument. Only the outermost quote pair is removed.
        if (multiStrBuild.length() >= 2) {
            String mutilV = multiStrBuild.substring(1, multiStrBuild.length() - 2).toString();
            // Tokens inside the group were not added to strList, so inserting at the opening
            // token's index puts the merged argument back between the tokens before and after it.
            strList.add(strStart, mutilV);
        }
        for (int i = 0; i < strList.size(); i++)
            strList.set(i, strList.get(i).replace('\u0000', ' '));

        // isOprating is true only while the native call runs.
        isOprating = true;
        int ret = optVideo(strList.toArray(new String[strList.size()]), isShowLog);
        isOprating = false;

        VLog.v(TAG, "end convert,cost:" + (System.currentTimeMillis() - startTime) + ",errcode:" + ret);
        return ret;
    }


    /**
     * A path that stays one argument of the command: its spaces become NUL, which no path holds,
     * until optVideo has split the command.
     */
    private static String arg(String path) {
        return path.replace(' ', '\u0000');
    }

    public native void stopConvert();

    public native boolean isStoppedConvert();

    /**
     * 获取视频长度
     *
     * @param inputFile 输入文件
     * @return 文件时长
     */
    public long getDuraion(String inputFile) {
        return libJ.getDuration(inputFile);
    }

    /**
     * 压缩视频
     *
     * @param inputFile 输入文件路径
     * @param outputFile 输出文件路径
     * @return 0 成功
     */
    public int zipVideo(String inputFile, String outputFile) {
        return zipVideoPlusFilter(inputFile, outputFile, "");
    }

    public int zipByMediacodec() {
        return 1;
    }

    public boolean isContainAudio(String inputFile) {
        return libJ.isContainAudio(inputFile);
    }

    /**
     * timeout is in seconds and the stop flag is polled every 100 ms, so 2 means at most 20 polls.
     * It returns when time runs out even if the conversion has not stopped, and reports nothing.
     */
    public void stopSync(int timeout) {
        Log.v("", "stopSync");
        stopConvert();
        int totol = timeout * 1000;//n秒;毫秒单位
        while (totol > 0 && !isStoppedConvert()) {
            VLog.v(TAG, "isStoppedConvert=" + isStoppedConvert());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            totol -= 100;
        }
    }

    public native int getOutputByteSize();

    public int zipAndMuteVideo(String srcFile, String dstFile) {
        return zipAndMuteVideoPlusFilter(srcFile, dstFile, "");
    }

    /**
     * 静音视频
     *
     * @param inputFile 视频输入路径
     * @param outputFile 视频输出路径
     * @return 0 成功
     */
    public int muteVideo(String inputFile, String outputFile) {
        return muteVideoPlusFilter(inputFile, outputFile, "");
    }

    /**
     * 通过视频,根据间隔时间进行截帧(96*54)
     *
     * @param interval   截帧间隔
     * @param video_file
     * @param outputImgs 输出路径1/2/3.img
     */
    public int extractImgsFromVideo(float interval, String video_file, String outputImgs) {
        // The frame rate is 1/interval: interval 2.0 gives "0.5", one frame every 2 s. Frames are
        // written as outputImgs001.jpeg, outputImgs002.jpeg, and so on. interval must be positive.
        String command = MessageFormat.format(VIDEO_IMGS, String.valueOf((1.0f / interval)), arg(video_file), arg(outputImgs));
        return optVideo(command);
    }


    /**
     * 视频截帧
     *
     * @param video_file 文件路径4k
     * @param frame_file 截帧输出
     * @param size       432*768
     * @param sec        0.00
     */
    public int extractImgFromVideo(String video_file, String frame_file, String size, float sec) {
        VLog.v(TAG, "extractImgFromVideo begin");
        long starTime = System.currentTimeMillis();
        String command_v = new MessageFormat(VIDEO_IMG, Locale.ENGLISH).format(new String[]{arg(video_file), arg(frame_file), size, "" + sec});
        int ret = optVideo(command_v);
        VLog.v(TAG, "extractImgFromVideo end :cost=" + (System.currentTimeMillis() - starTime));
        return ret;
    }

    /**
     * 视频分割
     *
     * @param start：视频起始时间
     * @param duraion:持续时长
     * @param video_file
     * @param target_file
     * @return
     */
    public int splitVideo(float start, float duraion, String video_file, String target_file) {
        VLog.v(TAG, "start:" + start + " duration:" + duraion);
        String target_format = VIDEO_SPLIT;
        // Arguments are passed as strings to an English-locale MessageFormat, so the times keep a
        // '.' separator and all their digits. A Float argument would be number-formatted with
        // locale separators, grouping and at most three fraction digits.
        String command_v = new MessageFormat(target_format, Locale.ENGLISH).format(new String[]{
                "" + start, "" + duraion, arg(video_file), FileUtils.getFileExtension(target_file).toLowerCase(), arg(target_file)});
        return optVideo(command_v);
    }

    public int toMp4Video(String input, String output, boolean isMute) {
        String cmd_fmt;
        if (isMute) {//禁止音频
            cmd_fmt = VIDEO_TO_MP4_AND_MUTE;
        } else {
            cmd_fmt = VIDEO_TO_MP4_H264;
            // H.264 and HEVC video is copied unchanged, and any other codec id is re-encoded to
            // H.264. Audio becomes AAC in every non-mute case.
            int codecIdV = getVideoCodecId(input);
            VLog.v(TAG, input + " 's video codec id :" + codecIdV);
            if (codecIdV == AV_CODEC_ID_HEVC) {
                cmd_fmt = VIDEO_HEVC_TO_MP4_ACC;
            } else if (codecIdV == AV_CODEC_ID_H264)
                cmd_fmt = VIDEO_H264_TO_MP4_ACC;

        }
        String cmd = String.format(cmd_fmt, arg(input), arg(output));
        return optVideo(cmd);
    }


    /**
     * 删除视频
     *
     * @param start    起始秒
     * @param end      结束秒
     * @param inputFile       输入文件
     * @param delVideo 输出文件
     * @return 成功0, 其它值失败
     */
    public int delVideo(float start, float end, String inputFile, String delVideo) {
        int ret = 0;
        String ext = FileUtils.getFileExtension(delVideo).toLowerCase();
        // Fixed file names in the shared temp directory mean two delVideo calls at once would
        // overwrite each other's pieces. Leftovers from an earlier run are deleted first.
        final String startV = getTemPath() + "231233231S.mp4";
        final String endV = getTemPath() + "234234234E.mp4";
        final String concatList = getTemPath() + "tmp" + "_conf" + ".txt";
        com.dalterex.libs.comnutils.utils.FileUtils.deleteFile(startV);
        com.dalterex.libs.comnutils.utils.FileUtils.deleteFile(endV);
        com.dalterex.libs.comnutils.utils.FileUtils.deleteFile(concatList);
        FileWriter fw = null;
        // Any exception is swallowed; ret keeps the nonzero code of a failed split step, or is set
        // to ERR_JNI_ERR_CONVERT if writing the list fails. The
        // temp files are deleted in finally whatever the outcome.
        try {
            // This keeps [0, start) and [end, end of file) by stream copy. With -c copy the cuts
            // fall on keyframes, so the removed range may be wider or narrower than asked.
            ret = optVideo(new MessageFormat("vv -ss 0 -i {0} -c copy -t {1} -f {2} -y {3}", Locale.ENGLISH).format(new String[]{arg(inputFile), "" + start, ext, arg(startV)}));
            if (ret != 0) {
                throw new Exception("split start failed.");
            }
            ret = optVideo(new MessageFormat("vv -ss {0} -i {1} -c copy -f {2} -y {3}", Locale.ENGLISH).format(new String[]{"" + end, arg(inputFile), ext, arg(endV)}));
            if (ret != 0) {
                throw new Exception("split end failed.");
            }

            File concatFile = new File(concatList);
            if (concatFile.exists())
                concatFile.delete();
            concatFile.createNewFile();
            fw = new FileWriter(concatList);
            // This is the concat demuxer list: one file '<path>' line per piece, in playback
            // order.
            fw.write("file '" + startV + "'\n");
            fw.write("file '" + endV + "'" + "\n");
            fw.flush();
            fw.close();
            ret = optVideo(MessageFormat.format(VIDEO_CONCAT_SAME_TYPE, arg(concatList), ext, arg(delVideo)));
        } catch (Exception e) {
            if (ret == 0)
                ret = ERR_JNI_ERR_CONVERT;
        } finally {
            com.dalterex.libs.comnutils.utils.FileUtils.deleteFile(startV);
            com.dalterex.libs.comnutils.utils.FileUtils.deleteFile(endV);
            com.dalterex.libs.comnutils.utils.FileUtils.deleteFile(concatList);
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 压缩视频
     *
     * @param inputFile     输入文件路径
     * @param outputFile     输出文件路径
     * @param fillet 视频滤镜
     * @return 0 成功
     */
    public int zipVideoPlusFilter(String inputFile, String outputFile, String fillet) {
        String targtVideo = outputFile;
        final String ZIP_VIDEO_TMP = "vv -i {0} -r 15 -b:v 1024k -sws_flags neighbor -c:v libx264 -g 15 -bf 0 -s 960x540 {3} -c:a copy -strict -2 -movflags faststart -f {1} -y {2}";
        // {1} is the output container taken from the lowercased extension ("out.MP4" gives -f
        // mp4), and {3} is inserted verbatim. Output is 960x540 at 15 fps and 1024 kbit/s, with a
        // keyframe every 15 frames and no B-frames; audio is copied.
        String command_v = MessageFormat.format(ZIP_VIDEO_TMP, arg(inputFile), FileUtils.getFileExtension(targtVideo).toLowerCase(), arg(targtVideo), fillet);
        return optVideo(command_v);
    }

    public int zipVideoPlusFilterSameRd(String inputFile, String outputFile, String fillet) {
        String command_v = MessageFormat.format(ZIP_VIDEO_SAME_RD, arg(inputFile), FileUtils.getFileExtension(outputFile).toLowerCase(), arg(outputFile), fillet);
        return optVideo(command_v);
    }

    /**
     * 压缩并静音视频
     *
     * @param inputFile     输入文件路径
     * @param outputFile     输出文件路径
     * @param fillet 视频滤镜
     * @return 0 成功
     */
    public int zipAndMuteVideoPlusFilter(String inputFile, String outputFile, String fillet) {
        String command_v = MessageFormat.format(AUDIO_REMOVE_WITH_ZIP, arg(inputFile), FileUtils.getFileExtension(outputFile).toLowerCase(), arg(outputFile), fillet);
        return optVideo(command_v);
    }

    /**
     * 静音视频
     *
     * @param inputFile     视频输入路径
     * @param outputFile     视频输出路径
     * @param fillet 滤镜
     * @return 0 成功
     */
    public int muteVideoPlusFilter(String inputFile, String outputFile, String fillet) {
        String command_v = MessageFormat.format(AUDIO_REMOVE, arg(inputFile), FileUtils.getFileExtension(outputFile).toLowerCase(), arg(outputFile), fillet);
        return optVideo(command_v);
    }

    public int muteAndZipVideoPlusFilter(String inputFile, String outputFile, String fillet) {
        String command_v = MessageFormat.format(AUDIO_REMOVE_WITH_ZIP, arg(inputFile), FileUtils.getFileExtension(outputFile).toLowerCase(), arg(outputFile), fillet);
        return optVideo(command_v);
    }

    /**
     * 混合音乐
     *
     * @param video:视频
     * @param audio:音乐
     * @param outFile       输出路径
     * @param duration      视频长度
     * @return
     */
    public int mixAudio(String video, String audio, String outFile, float duration) {
        String ext = FileUtils.getFileExtension(outFile).toLowerCase();
        String format = AUDIO_REPLACE;//无声视频
        // A video with no audio track gets the music as its only audio, mapped as video from input
        // 0 and audio from input 1. Otherwise both tracks are mixed with amix. In both cases -t
        // caps the output at duration.
        if (isContainAudio(video))
            format = VIDEO_AUDIO_MIX;//包括声音视频
        String command_v = new MessageFormat(format, Locale.ENGLISH).format(new String[]{arg(video), arg(audio), ext, arg(outFile), "" + duration});
        return optVideo(command_v);
    }

    /**
     * 合并音乐(并zip)
     *
     * @param video:视频
     * @param audio:音频
     * @param outFile
     * @param duration
     * @return
     */
    public int zipAndMixAudio(String video, String audio, String outFile, float duration) {
        // Strings and Locale.ENGLISH keep the duration's '.' separator and digits intact, for the
        // same reason as in splitVideo.
        Object[] argV = new String[]{arg(video), arg(audio), FileUtils.getFileExtension(outFile).toLowerCase(), arg(outFile), "" + duration};
        String format = AUDIO_REPLACE_WITH_ZIP;//无声视频
        MessageFormat mf = new MessageFormat(format, Locale.ENGLISH);
        if (isContainAudio(video)) {
            mf = new MessageFormat(VIDEO_AUDIO_MIX_ZIP, Locale.ENGLISH);
        }
        return optVideo(mf.format(argV));
    }

    public int replaceAudio(String video, String audio, String outFile, float duration) {
        String ext = FileUtils.getFileExtension(outFile).toLowerCase();
        String format = AUDIO_REPLACE;
        String command_v = new MessageFormat(format, Locale.ENGLISH).format(new String[]{arg(video), arg(audio), ext, arg(outFile), "" + duration});
        return optVideo(command_v);
    }

    public int zipAndReplaceAudio(String video, String audio, String outFile, float duration) {
        String ext = FileUtils.getFileExtension(outFile).toLowerCase();
        String format = AUDIO_REPLACE_WITH_ZIP;
        String command_v = new MessageFormat(format, Locale.ENGLISH).format(new String[]{arg(video), arg(audio), ext, arg(outFile), "" + duration});
        return optVideo(command_v);
    }

    /**
     * 裁剪视频
     *
     * @param inputFile
     * @param outputFile
     * @param crop_w     裁剪宽
     * @param crop_h     裁剪高
     * @param crop_x     裁剪x
     * @param crop_y     裁剪y
     * @return
     */
    public int cropVideo(String inputFile, String outputFile, String crop_w, String crop_h,
                         String crop_x, String crop_y, String fps, String bitrate) {
        // All values are inserted verbatim, and bitrate is in kbit/s because the template appends
        // k.
        String command_v = MessageFormat.format(VIDEO_CROP, arg(inputFile), arg(outputFile), crop_w, crop_h, crop_x, crop_y, fps, bitrate);
        return optVideo(command_v);
    }

    public int concatVideo(String f1, String f2, String outFile) {
        String ext = FileUtils.getFileExtension(outFile).toLowerCase();
        String command_v = MessageFormat.format(VIDEO_CONCAT, arg(f1), arg(f2), ext, arg(outFile));
        return optVideo(command_v);
    }


    public native long decodeFrameToDirectBuffer(ByteBuffer out_buffer);

    public native boolean isFrameReady();

    public native void nativeDecoderDestroy();

    public native void nativeDecoderInit(int codecId, boolean hwAccel);

    public native int getFrameWidth();

    public native int getFrameHeight();

    public void nativeDecoderInit(int codecId) {
        nativeDecoderInit(codecId, false);
    }

    public void nalUnitsFromDirectBuffer(ByteBuffer buffer, int nalUnitStart, long timeUs) {
        nalUnitsFromDirectBuffer(buffer, nalUnitStart, timeUs, -1, -1);
    }

    public native void nalUnitsFromDirectBuffer(ByteBuffer buffer, int nalUnitStart, long timeUs,
                                                int frameWidth, int frameHeight);

    /**
     * This requests a stop and returns at once, without the wait that stopSync does.
     */
    public void stopAsync() {
        Log.v("", "stopAsync");
        stopConvert();
    }

    /**
     * File names are appended straight onto this path, so the value must end with a separator.
     */
    public static void updateTemPath(String tmpPath) {
        CACHE_PATH_TEMP = tmpPath;
    }

    public static String getTemPath() {
        return CACHE_PATH_TEMP;
    }

    /**
     * These are compared against getVideoCodecId results, so they must match the codec ids of the
     * loaded native FFmpeg build.
     */
    public static int AV_CODEC_ID_H264 = 28;
    public static int AV_CODEC_ID_HEVC = 174;
    private int cdata = 0;
    private long cdata64 = 0;
}
