/*
 * Classifies media files by extension or name prefix, builds image and video objects from paths,
 * and encodes or decodes capture metadata in file names. A generated name is a prefix, then the
 * time as yyyy-MMdd-HHmmss, then for videos a duration, then a make-type letter and a status
 * letter, then for videos a stream letter, and last a five-digit random part and the extension.
 * The phrase methods strip the random part, match the name against IMG_NAME_PATTERN or
 * VIDEO_NAME_PATTERN, and set create time, type, status and video fields. Unmatched names fall
 * back to parseTime, the file's modification time or the current time. The make methods do the
 * same encoding in reverse and can rename the file and its thumbnail.
 */
package com.dalterex.app.core.fw.base;

import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.core.utils.VideoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyFileFactory {
    private static String TAG = "MyFileFactory";

    private static final String FLAG_IMG_SUFFIX_JPG = "jpg";
    private static final String FLAG_IMG_SUFFIX_JPEG = "jpeg";
    private static final String FLAG_IMG_SUFFIX_PNG = "png";

    private static final String FLAG_FILE_NAME_MEDIA_IMG = "img_";

    /**
     * Make-type letters sit in their own name field; GSENSOR and UNDOWN share the letter U but are
     * in different fields, so position tells them apart.
     */
    private static final String FLAG_FILE_MAKETYPE_GSENSOR = "U";
    private static final String FLAG_FILE_MAKETYPE_BUTTON = "B";
    private static final String FLAG_FILE_MAKETYPE_PHONE = "P";
    private static final String FLAG_FILE_MAKETYPE_RECORD = "R";
    private static final String FLAG_FILE_MAKETYPE_SUOSHI = "S";
    private static final String FLAG_FILE_MAKETYPE_EDIT = "E";
    private static final String FLAG_FILE_MAKETYPE_OTHER = "O";

    private static final String FLAG_FILE_STATUS_UNDOWN = "U";
    private static final String FLAG_FILE_STATUS_DOWN = "O";
    private static final String FLAG_FILE_STATUS_DELETE = "D";

    /**
     * Matched against the lowercased name after removeRandom: group 2 is the 16-character time
     * field, group 3 the make type and group 4 the status.
     */
    protected static final String IMG_NAME_PATTERN = "(img)_([0-9|-]{16})_(u|b|p|r|s|e|o)_(u|o|d).*";

    private static final String FLAG_VIDEO_SUFFIX_MP4 = "mp4";
    private static final String FLAG_VIDEO_SUFFIX_MOV = "mov";
    private static final String FLAG_VIDEO_SUFFIX_AVI= "avi";
    private static final String FLAG_VIDEO_SUFFIX_TS = "ts";

    private static final String FLAG_FILE_NAME_MEDIA_VIDEO = "video_";

    private static final String FLAG_VIDEO_STREAM_BIG = "B";
    private static final String FLAG_VIDEO_STREAM_NORMAL = "N";
    private static final String FLAG_VIDEO_STREAM_SMALL = "S";

    /**
     * Groups are 2 time, 3 duration digits, 4 make type, 5 status and 6 stream size; the trailing
     * .* accepts the extension.
     */
    protected static final String VIDEO_NAME_PATTERN = "(video)_([0-9|-]{16})_([0-9]+)_(u|b|p|r|s|e|o)_(u|o|d)_(b|s|n).*";

    public static boolean isH265VideoFile(String fname){

        if(StringUtils.isEmpty(fname)){
            return false;
        }

        // A name made only of underscores splits to an empty array, which the length check covers.
        // Only the last segment is tested, so a name ending in _h.mp4 gives H.MP4 and returns
        // true.
        String parts[] = fname.split("_");

        if(parts.length>0){
            String flagStr = parts[parts.length-1];
            if(StringUtils.isEmpty(flagStr)){
                return false;
            }
            return flagStr.toUpperCase().contains("H.MP4");
        }

        return false;
    }

    public static VBaseFile makeFile(File f){

        return makeFile(f.getAbsolutePath());
    }

    public static VBaseFile makeFile(String filePath){

        VBaseFile media;

        if(StringUtils.isEmpty(filePath)){
            return null;
        }

        String name = FileUtils.getFileName(filePath);

        name = name.toLowerCase();

        // Without a dot, lastIndexOf gives -1 and the suffix is the whole name, so only the img_
        // or video_ prefix can classify such a file.
        String fileSuffix = name.substring(name.lastIndexOf(".")+1);
        // Images are tested first, so img_a.mp4 becomes a VImage: the prefix matches even though
        // the suffix is a video one.
        if(fileSuffix.equalsIgnoreCase(FLAG_IMG_SUFFIX_JPG)
                ||fileSuffix.equalsIgnoreCase(FLAG_IMG_SUFFIX_JPEG)
                ||fileSuffix.equalsIgnoreCase(FLAG_IMG_SUFFIX_PNG)
                ||name.startsWith(FLAG_FILE_NAME_MEDIA_IMG)){
            media = new VImage(new File(filePath));
        }else if(fileSuffix.equalsIgnoreCase(FLAG_VIDEO_SUFFIX_MP4)
                ||fileSuffix.equalsIgnoreCase(FLAG_VIDEO_SUFFIX_MOV)
                ||fileSuffix.equalsIgnoreCase(FLAG_VIDEO_SUFFIX_AVI)
                ||fileSuffix.equalsIgnoreCase(FLAG_VIDEO_SUFFIX_TS)
                ||name.startsWith(FLAG_FILE_NAME_MEDIA_VIDEO)){
            media = new VVideo(new File(filePath));
        }else{

            // Returns null for empty paths and for anything that is neither image nor video, so
            // callers must check the result.
            media = null;
        }

        return media;
    }

    public static boolean isValidFile(String filePath) {

        if (StringUtils.isEmpty(filePath)) {
            return false;
        }


        String name = FileUtils.getFileName(filePath);

        name = name.toLowerCase();

        String fileSuffix = name.substring(name.lastIndexOf(".") + 1);
        if (fileSuffix.equalsIgnoreCase(FLAG_IMG_SUFFIX_JPG)
                || fileSuffix.equalsIgnoreCase(FLAG_IMG_SUFFIX_JPEG)
                || fileSuffix.equalsIgnoreCase(FLAG_IMG_SUFFIX_PNG)

                || name.startsWith(FLAG_FILE_NAME_MEDIA_IMG)
                || fileSuffix.equalsIgnoreCase(FLAG_VIDEO_SUFFIX_MP4)
                || fileSuffix.equalsIgnoreCase(FLAG_VIDEO_SUFFIX_MOV)
                | fileSuffix.equalsIgnoreCase(FLAG_VIDEO_SUFFIX_AVI)
                || fileSuffix.equalsIgnoreCase(FLAG_VIDEO_SUFFIX_TS)
                || name.startsWith(FLAG_FILE_NAME_MEDIA_VIDEO)) {
           return true;
        }

        return false;
    }

    /**
     * Uses the same tests and order as makeFile but returns the media type constant, or -1 for
     * empty paths and unknown files.
     */
    public static int phaserFileType(String filePath) {

        if (StringUtils.isEmpty(filePath)) {
            return -1;
        }

        String name = FileUtils.getFileName(filePath);

        name = name.toLowerCase();

        String fileSuffix = name.substring(name.lastIndexOf(".") + 1);
        if (fileSuffix.equalsIgnoreCase(FLAG_IMG_SUFFIX_JPG)
                || fileSuffix.equalsIgnoreCase(FLAG_IMG_SUFFIX_JPEG)
                || fileSuffix.equalsIgnoreCase(FLAG_IMG_SUFFIX_PNG)
                || name.startsWith(FLAG_FILE_NAME_MEDIA_IMG)) {
           return VBaseFile.MEDIA_TYPE_IMAGE;
        }else if (fileSuffix.equalsIgnoreCase(FLAG_VIDEO_SUFFIX_MP4)
                || fileSuffix.equalsIgnoreCase(FLAG_VIDEO_SUFFIX_MOV)
                || fileSuffix.equalsIgnoreCase(FLAG_VIDEO_SUFFIX_AVI)
                || fileSuffix.equalsIgnoreCase(FLAG_VIDEO_SUFFIX_TS)
                || name.startsWith(FLAG_FILE_NAME_MEDIA_VIDEO)) {

            return VBaseFile.MEDIA_TYPE_VIDEO;
        }

        return -1;
    }

    public static boolean phraseMyImgFileName(VBaseFile image){

        Pattern imgPttn = Pattern.compile(IMG_NAME_PATTERN);
        // The random part is stripped first so the pattern sees only the metadata fields.
        String name = removeRandom(image.getName().toLowerCase());
        Matcher m = imgPttn.matcher(name);

        if (m.matches()) {
            // Group 2 has the form yyyy-MMdd-HHmmss: parseTime finds no 14-character piece between
            // underscores or dashes, so it removes the dashes and reads the 14 digits from
            // position 0.
            image.setCreateTime(parseTime(m.group(2)));

            String temp = m.group(3).toUpperCase(Locale.ROOT);

            if (temp.equals(FLAG_FILE_MAKETYPE_GSENSOR)) {
                image.setMakeType(VBaseFile.TYPE_GSENSOR);
            } else if (temp.equals(FLAG_FILE_MAKETYPE_BUTTON)) {
                image.setMakeType(VBaseFile.TYPE_BTN);
            } else if (temp.equals(FLAG_FILE_MAKETYPE_PHONE)) {
                image.setMakeType(VBaseFile.TYPE_SNAPSHOT);
            } else if (temp.equals(FLAG_FILE_MAKETYPE_RECORD)) {
                image.setMakeType(VBaseFile.TYPE_DEV_RECYCLE);
            } else if (temp.equals(FLAG_FILE_MAKETYPE_SUOSHI)) {
                image.setMakeType(VBaseFile.TYPE_QUICK_RECORD);
            }else if(temp.equals(FLAG_FILE_MAKETYPE_EDIT)){
                image.setMakeType(VBaseFile.TYPE_EDIT);
            } else {
                image.setMakeType(VBaseFile.TYPE_OTHER);
            }


            // The pattern allows only u, o or d here, so one of the three branches always assigns
            // status.
            temp = m.group(4).toUpperCase(Locale.ROOT);

            if(temp.equals(FLAG_FILE_STATUS_UNDOWN)){
                image.status = VBaseFile.END_NEED_DOWNLOAD;
            }else if(temp.equals(FLAG_FILE_STATUS_DOWN)){
                image.status = VBaseFile.END_DOWNLOAD_FINISH;
            }else if(temp.equals(FLAG_FILE_STATUS_DELETE)){

                image.status = VBaseFile.END_DELETED_BYUSER;
            }

            return true;
        }

        // Names outside the pattern still try parseTime on the full name; a result of 0 means no
        // time was found, and then the file's modification time is used, or the current time when
        // the file is missing.
        image.setCreateTime(parseTime(image.getName()));
        if(image.getCreateTime()==0){
            File f = new File(image.getLocalUrl());
            image.setCreateTime(f.exists()?f.lastModified():System.currentTimeMillis());
        }

        return false;
    }



    public static boolean phraseMyVideoFileName(VVideo video){

        Pattern vedioPttn = Pattern.compile(VIDEO_NAME_PATTERN);
        String name = removeRandom(video.getName().toLowerCase());
        Matcher m = vedioPttn.matcher(name);

        if (m.matches()) {
            video.setCreateTime(parseTime(m.group(2)));

            // The duration read from the file, divided by 1000, takes precedence; the number in
            // the name is used only when that result is 0 or less.
            long dur = VideoUtils.getDuration(video.getLocalUrl())/1000;
            if(dur<=0){
                dur = Integer.valueOf(m.group(3));
            }
            video.setDuration(dur);

            String temp = m.group(4).toUpperCase(Locale.ROOT);

            if (temp.equals(FLAG_FILE_MAKETYPE_GSENSOR)) {
                video.setMakeType(VBaseFile.TYPE_GSENSOR);
            } else if (temp.equals(FLAG_FILE_MAKETYPE_BUTTON)) {
                video.setMakeType(VBaseFile.TYPE_BTN);
            } else if (temp.equals(FLAG_FILE_MAKETYPE_PHONE)) {
                video.setMakeType(VBaseFile.TYPE_SNAPSHOT);
            } else if (temp.equals(FLAG_FILE_MAKETYPE_RECORD)) {
                video.setMakeType(VBaseFile.TYPE_DEV_RECYCLE);
            } else if (temp.equals(FLAG_FILE_MAKETYPE_SUOSHI)) {
                video.setMakeType(VBaseFile.TYPE_QUICK_RECORD);
            }else if(temp.equals(FLAG_FILE_MAKETYPE_EDIT)){
                video.setMakeType(VBaseFile.TYPE_EDIT);
            } else {
                video.setMakeType(VBaseFile.TYPE_OTHER);
            }


            temp = m.group(5).toUpperCase(Locale.ROOT);

            if(temp.equals(FLAG_FILE_STATUS_UNDOWN)){
                video.setStatus(VBaseFile.END_NEED_DOWNLOAD);
            }else if(temp.equals(FLAG_FILE_STATUS_DOWN)){
                video.setStatus(VBaseFile.END_DOWNLOAD_FINISH);
            }else if(temp.equals(FLAG_FILE_STATUS_DELETE)){

                video.setStatus(VBaseFile.END_DELETED_BYUSER);
            }

            // Only this matching branch sets the code rate, and only the fallback branch below
            // sets start and end times.
            temp = m.group(6).toUpperCase(Locale.ROOT);

            if(temp.equals(FLAG_VIDEO_STREAM_SMALL)){
                video.setCodeRate(VVideo.CODE_RATE_SMALL);
            }else if(temp.equals(FLAG_VIDEO_STREAM_NORMAL)){
                video.setCodeRate(VVideo.CODE_RATE_NORMAL);
            }else if(temp.equals(FLAG_VIDEO_STREAM_BIG)){

                video.setCodeRate(VVideo.CODE_RATE_BIG);
            }

            return true;
        }

        video.setCreateTime(parseTime(video.getName()));
        if(video.getCreateTime()==0){
            File f = new File(video.getLocalUrl());
            video.setCreateTime(f.exists()?f.lastModified():System.currentTimeMillis());
        }
        // Start time is the create time divided by 1000, and end time is start plus the duration
        // when the file reports one.
        video.setStartTime(video.getCreateTime()/1000);
        long dur = VideoUtils.getDuration(video.getLocalUrl())/1000;
        if(dur>0) {
            video.setDuration(dur);
            video.setEndTime(video.getStartTime() + dur);
        }


        return false;
    }

    /**
     * Looks for a yyyyMMddHHmmss timestamp in the name without extension in three ways: a
     * 14-character piece between underscores, then one between dashes, then 14 characters taken
     * after removing separators. Any parse or substring failure returns 0, which callers treat as
     * no time found.
     */
    public static long parseTime(String filename){

        try {

            String fn = FileUtils.getFileNameNoEx(filename);

            String tmps[] = fn.split("_");
            for (String tmp : tmps) {

                if(tmp.length()==14){
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

                    return format.parse(tmp).getTime();
                }
            }

            tmps = fn.split("-");

            for (String tmp : tmps) {

                if(tmp.length()==14){

                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

                    return format.parse(tmp).getTime();
                }
            }

            fn = fn.trim().replace("-","").replace("_","");

            for(int i=0;i<fn.length();i++){
                // Example, with the letters standing for digits: img_yyyy-MMdd-HHmmss_b_o becomes
                // imgyyyyMMddHHmmssbo. Position 3 is the first where the characters at i, i+3 and
                // i+7 are all digits, so characters 3 to 16 are taken. If fewer than 14 characters
                // remain, substring throws and the result is 0.
                if((i+7)<fn.length()&&Character.isDigit(fn.charAt(i))&&Character.isDigit(fn.charAt(i+3))&&Character.isDigit(fn.charAt(i+7))){
                    fn = fn.substring(i,i+14);

                    break;

                }
            }

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

            return format.parse(fn).getTime();
        }catch (Exception e){

        }

        return 0;
    }

    private static String removeRandom(String fn){

        // Drops everything from the last underscore up to the extension, so img_..._b_o_12345.jpg
        // becomes img_..._b_o.jpg. Names of 5 characters or fewer, or whose last underscore or dot
        // is missing or at index 0, pass unchanged.
        if(!StringUtils.isEmpty(fn)&&fn.length()>5){
            int lastUnderscore = fn.lastIndexOf("_");
            int lastDot = fn.lastIndexOf(".");
            if(lastUnderscore>0&&lastDot>0){
                fn = fn.substring(0,lastUnderscore)+fn.substring(lastDot);

            }
        }

        return fn;
    }

    private static String makeAndRenameMyImgFileName(VImage image, boolean isRename) {



        StringBuilder sb = new StringBuilder();

        sb.append(FLAG_FILE_NAME_MEDIA_IMG);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MMdd-HHmmss",
                Locale.getDefault());
        String timeStr = df.format(image.getCreateTime());

        sb.append(timeStr);

        sb.append("_");
        // 类型
        sb.append(image.getMakeType()==VBaseFile.TYPE_GSENSOR?FLAG_FILE_MAKETYPE_GSENSOR
                :image.getMakeType()==VBaseFile.TYPE_BTN?FLAG_FILE_MAKETYPE_BUTTON
                :image.getMakeType() == VBaseFile.TYPE_SNAPSHOT ? FLAG_FILE_MAKETYPE_PHONE
                : image.getMakeType() == VBaseFile.TYPE_DEV_RECYCLE ? FLAG_FILE_MAKETYPE_RECORD
                : image.getMakeType() == VBaseFile.TYPE_QUICK_RECORD ? FLAG_FILE_MAKETYPE_SUOSHI
                : image.getMakeType() == VBaseFile.TYPE_EDIT?FLAG_FILE_MAKETYPE_EDIT
                : FLAG_FILE_MAKETYPE_OTHER);

        sb.append("_");
        // 状态
        sb.append(image.getStatus()==VBaseFile.END_NEED_DOWNLOAD?FLAG_FILE_STATUS_UNDOWN
                :image.getStatus()==VBaseFile.END_DELETED_BYUSER?FLAG_FILE_STATUS_DELETE:FLAG_FILE_STATUS_DOWN);

        // Math.random()*90000 lies in [0, 90000), so the value runs from 10000 to 99999 and always
        // has five digits, which removeRandom later strips.
        int suiji = (int)(Math.random()*90000)+10000;
        sb.append("_"+suiji+".");
        sb.append(FileUtils.getUrlExtension(image.getLocalUrl()));

        String fileName = sb.toString();

        // With isRename false only the name is returned, and the file on disk and the object's
        // paths stay as they are.
        if(isRename){
            String newPath = FileUtils.getFileUrlNoName(image.getLocalUrl())+File.separator
                    +fileName;
            renameFile(image, newPath);
        }


        return fileName;
    }

    private static String makeAndRenameMyVideoFileName(VVideo video, boolean isRename) {


        StringBuilder sb = new StringBuilder();

        sb.append(FLAG_FILE_NAME_MEDIA_VIDEO);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MMdd-HHmmss",
                Locale.getDefault());
        String timeStr = df.format(video.getCreateTime());

        sb.append(timeStr);

        sb.append("_");

        // The stored duration is written with no unit conversion and is read back as group 3 when
        // the file itself reports no duration.
        sb.append(video.getDuration());

        sb.append("_");
        // 类型
        sb.append(video.getMakeType()==VBaseFile.TYPE_GSENSOR?FLAG_FILE_MAKETYPE_GSENSOR
                :video.getMakeType()==VBaseFile.TYPE_BTN?FLAG_FILE_MAKETYPE_BUTTON
                :video.getMakeType() == VBaseFile.TYPE_SNAPSHOT ? FLAG_FILE_MAKETYPE_PHONE
                : video.getMakeType() == VBaseFile.TYPE_DEV_RECYCLE ? FLAG_FILE_MAKETYPE_RECORD
                : video.getMakeType() == VBaseFile.TYPE_QUICK_RECORD ? FLAG_FILE_MAKETYPE_SUOSHI
                : video.getMakeType() == VBaseFile.TYPE_EDIT?FLAG_FILE_MAKETYPE_EDIT
                : FLAG_FILE_MAKETYPE_OTHER);

        sb.append("_");
        // 状态
        sb.append(video.getStatus()==VBaseFile.END_NEED_DOWNLOAD?FLAG_FILE_STATUS_UNDOWN
                :video.getStatus()==VBaseFile.END_DELETED_BYUSER?FLAG_FILE_STATUS_DELETE:FLAG_FILE_STATUS_DOWN);

        sb.append("_");
        //码率
        sb.append(video.getCodeRate()==VVideo.CODE_RATE_SMALL?FLAG_VIDEO_STREAM_SMALL
                :video.getCodeRate()==VVideo.CODE_RATE_BIG?FLAG_VIDEO_STREAM_BIG:FLAG_VIDEO_STREAM_NORMAL);

        int suiji = (int)(Math.random()*90000)+10000;
        sb.append("_"+suiji+".");

        sb.append(FileUtils.getUrlExtension(video.getLocalUrl()));

        String fileName = sb.toString();

        if(isRename){
            String newPath = FileUtils.getFileUrlNoName(video.getLocalUrl())+File.separator
                    +fileName;
            renameFile(video, newPath);
        }

        return fileName;
    }

    /**
     * The file and the thumbnail are each handled only if they exist. Fields are updated only when
     * renameTo succeeds.
     */
    private static void renameFile(VBaseFile baseFile, String newFilePath) {
        //原始文件

        File f = new File(baseFile.getLocalUrl());
        if (f.exists()) {

            if (f.renameTo(new File(newFilePath))) {
                baseFile.setLocalUrl(newFilePath);

                baseFile.setName(FileUtils.getUrlFileName(newFilePath));
            }

        }

        f = new File(baseFile.getThumbnailPath());
        if (f.exists()) {
            // The thumbnail's new path is derived from the new file path even when the main rename
            // above failed.
            String thumpPath = VBaseFile.getThumbnailPath(newFilePath);
            if (f.renameTo(new File(thumpPath))) {

                baseFile.setThumbnailPath(thumpPath);
            }

        }

    }

    /**
     * Builds a path in url's directory for an edited video, using the current time and type E.
     * durationMs goes into the name's duration field as given, and no file is renamed.
     */
    public static String makeEditVideoPath(String url, long durationMs){
        VVideo vf = new VVideo();
        vf.setDuration(durationMs);
        vf.setCreateTime(System.currentTimeMillis());
        vf.setMakeType(VBaseFile.TYPE_EDIT);
        vf.setLocalUrl(url);

        return FileUtils.getFileUrlNoName(url)
                + File.separator + makeAndRenameMyVideoFileName(vf, false);
    }

    /**
     * Works like makeEditVideoPath for an image, with no duration field.
     */
    public static String makeEditImagePath(String url){
        VImage image = new VImage();

        image.setCreateTime(System.currentTimeMillis());
        image.setMakeType(VBaseFile.TYPE_EDIT);
        image.setLocalUrl(url);

        return FileUtils.getFileUrlNoName(url)
                + File.separator + makeAndRenameMyImgFileName(image, false);
    }

    /**
     * Returns a path in the thumbnail directory named after the file, ending in _ok when
     * isDaoZhuang is true and _unknow otherwise.
     */
    public static String getFileFlagPath(String name, boolean isDaoZhuang) {

        return StorageMgr.APP_IMG_THUMB_PATH + FileUtils.getFileName(name)
                + (isDaoZhuang ? "_ok" : "_unknow");
    }
}
