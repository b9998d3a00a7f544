/*
 * Models one recorded span on a timeline, with warning moments and split points between joined
 * segments. appendFile merges the next recording onto the end of the span. delPartFile cuts a
 * segment from the head, the tail or the middle and trims both lists; a middle cut returns the
 * right-hand remainder as a new entry. Entries sort by start time, and clone copies both lists so
 * a copy can be cut on its own.
 */
package com.dalterex.app.core.modules.camera.livemgr.model;

import com.dalterex.libs.comnutils.utils.VLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * comment: 记录G-SENSOR文件列表，文件夹分组列表显示
 */
public class PlaybackFileInfo implements Cloneable,Comparable<PlaybackFileInfo> {
    private static String TAG = "PlaybackFileInfo";
    /**
     * SC400A0_20160312200042_00000_02000_S.MP4
     */
    public final static String PLAYBACK_FILENAME_PATTERN = "(S|Q)_([0-9]{14})_([0-9]{0,5})_([0-9]{0,5})((_S|_A|_H)?).MP4";
    /**
     * name of file
     */
    public String name;
    /**
     * start time stamp
     */
    public long startTime;
    /**
     * end time stamp
     */
    public long endTime;
    /**
     * duration of this time file
     */
    public long duration;

    public float compressRaito = 1;

    public long fileSize;
    /**
     * warning moment add
     */
    public List<Long> warnTimeList = new ArrayList<Long>();

    public boolean isDelete = false;

    /**
     * 存放 startTime - endTime 之间，时长不一致点,用于播放器
     * 此处存在的均为 : 非第一段录像的开始时刻
     */
    public List<Long> splitTimeList;

    public static final int G_SENSOR_DURATION = 10;

    public int cropStart;
    public int cropEnd;

    public int scaleStart;
    public int scaleEnd;

    public PlaybackFileInfo(){

    }

    public PlaybackFileInfo(String name, long startTime, long endTime,
                            long duration,float compressRaito){
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        // A negative duration, which comes from an end before the start, is stored as 0; each
        // constructor does the same.
        if (duration < 0){
            this.duration = 0;
        }
        this.compressRaito = compressRaito;
    }
    public PlaybackFileInfo(String name, long startTime, long endTime,
                            long duration,float compressRaito,long fileSize){
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        if (duration < 0){
            this.duration = 0;
        }
        this.compressRaito = compressRaito;
        this.fileSize = fileSize;
    }

    public PlaybackFileInfo(String name, long startTime, long endTime,long duration,
                            float compressRaito, List<Long> splitTimeList) {
        super();

        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        if (duration < 0){
            this.duration = 0;
        }
        this.compressRaito = compressRaito;

        // An empty list is not kept, which leaves splitTimeList null, the state the other methods
        // test for.
        if(splitTimeList.size() >0){
            this.splitTimeList = splitTimeList;
        }
    }

    public static boolean isGsensorFile(String fileName){
        return fileName.startsWith("G_")||
                fileName.startsWith("U_");
    }

    public static boolean isSFile(String fileName){
        // Unlike isGsensorFile, this matches S_ or Q_ anywhere in the name, not only at the start.
        return fileName.contains("S_") || fileName.contains("Q_");
    }

    public void appendFile(PlaybackFileInfo file){
        // The start stays the same, the end moves to the appended file's end, and that file's
        // start is kept as a split point; e.g. 0..60 plus 61..120 becomes 0..120 with split point
        // 61.
        endTime = file.endTime;
        this.duration = endTime - startTime;
        if(duration<0){
            duration = 0;
        }
        if(splitTimeList == null){
            splitTimeList = new ArrayList<Long>();
        }
        splitTimeList.add(file.startTime);
    }

    public PlaybackFileInfo delPartFile(PlaybackFileInfo file){
        PlaybackFileInfo resFile = null;

        // There are three cases: a part that starts where this span starts is cut from the head,
        // one that ends where it ends is cut from the tail, and any other part splits the span in
        // two. Head and tail cuts return null.
        if(file.startTime == startTime){
            //从头部删除,修改文件属性
            startTime = file.endTime;
            duration = endTime - startTime;
            if(duration<0){
                duration = 0;
            }

            //清除多余的warnTimeList
            Iterator<Long> wIt = warnTimeList.iterator();
            while(wIt.hasNext()){
                Long time = wIt.next();
                // Warning moments that now fall before the new start belonged to the removed part.
                if(time < startTime){
                    wIt.remove();
                }
            }

            //去除多余切割时间
            if(splitTimeList!=null){
                // The first split point, where the segment after the cut head began, is now the
                // span's start and no longer a split.
                splitTimeList.remove(0);
                if(splitTimeList.size() == 0){
                    splitTimeList = null;
                }
            }
        }else if(file.endTime == endTime){
            //从尾部删除
            endTime = file.startTime;
            duration = endTime - startTime;
            if(duration<0){
                duration = 0;
            }
            //清除多余的warnTimeList
            Iterator<Long> wIt = warnTimeList.iterator();
            while(wIt.hasNext()){
                Long time = wIt.next();
                if(time > endTime){
                    wIt.remove();
                }
            }
            //去除多余切割时间
            if(splitTimeList!=null && splitTimeList.size() > 0){
                // Drops the last split point, where the removed tail segment began.
                splitTimeList.remove(splitTimeList.size() -1);
                if(splitTimeList.size() == 0){
                    splitTimeList = null;
                }
            }
        }else{
            //从中间切割文件
            resFile = new PlaybackFileInfo(file.name,file.endTime,endTime,endTime - file.endTime, compressRaito);
            // The end is set one before the part's start, so the part's own start time falls
            // outside the kept left side.
            this.endTime = file.startTime - 1;
            duration = endTime - startTime;
            if(duration<0){
                duration = 0;
            }
            //两个文件间分割的时间点
            Iterator<Long> wIt = warnTimeList.iterator();
            while(wIt.hasNext()){
                Long time = wIt.next();
                if(time > endTime){
                    //分割
                    if(time >= resFile.startTime){
                        resFile.warnTimeList.add(time);
                    }
                    //清除分割文件时间
                    wIt.remove();
                }
            }
            List<Long> newList = new ArrayList<Long>();
            if(splitTimeList!=null){
                Iterator<Long> sIt = splitTimeList.iterator();
                while(sIt.hasNext()){
                    Long time = sIt.next();
                    if(time >= endTime){
                        // Split points from the new end onward are removed from this entry; only
                        // those strictly after the remainder's start move to it, because its own
                        // start is not a split.
                        if(time > resFile.startTime){
                            newList.add(time);
                        }
                        sIt.remove();
                    }
                }
            }
            if(newList.size()>0){
                resFile.splitTimeList = newList;
            }
        }
        return resFile;
    }

    public static float getCompressRaitoByName(String camName){
        float compressRaito = 1;
        if(camName!=null){
            Matcher matcher = Pattern.compile(PlaybackFileInfo.PLAYBACK_FILENAME_PATTERN).matcher(camName.toUpperCase());
            if(matcher.matches()){
                //正确的名字
                VLog.v(TAG, "name:"+camName+":matcher PLAYBACK_FILENAME_PATTERN");
                // Group 4 is the second run of up to five digits; e.g.
                // S_12345678901234_00000_00004_A.MP4 gives 4.0.
                compressRaito = Float.parseFloat(matcher.group(4));
            }
        }
        return compressRaito;
    }

    @Override
    public Object clone() {
        PlaybackFileInfo cloneObj = null;
        try {
            cloneObj = (PlaybackFileInfo) super.clone();
            // Both lists are copied into new ArrayLists, so cutting the clone with delPartFile
            // leaves the original's lists unchanged.
            if(cloneObj!=null && warnTimeList!=null) {
                List<Long> newWarnList = new ArrayList<Long>();
                newWarnList.addAll(warnTimeList);
                cloneObj.warnTimeList = newWarnList;
            }
            if(cloneObj!=null && splitTimeList!=null) {
                List<Long> newSplitList = new ArrayList<Long>();
                newSplitList.addAll(splitTimeList);
                cloneObj.splitTimeList = newSplitList;
            }
        } catch (CloneNotSupportedException e) {
        }
        return cloneObj;
    }

    @Override
    public String toString() {
        return "PlaybackFileInfo [name=" + name + ", startTime=" + startTime
                + ", endTime=" + endTime + ", duration=" + duration
                + ", warnTimeList=" + warnTimeList + ", splitTimeList="
                + splitTimeList + ", scaleStart=" + scaleStart + ", scaleEnd="
                + scaleEnd + ", isDelete=" + isDelete + "]";
    }

    @Override
    public int compareTo(PlaybackFileInfo another) {
        // Orders by start time only; a null sorts first, and different entries with equal start
        // times compare as 0.
        if(another == null){
            return 1;
        }
        if(this.startTime > another.startTime){
            return 1;
        }else if(this.startTime < another.startTime){
            return -1;
        }else{
            return 0;
        }
    }


}
