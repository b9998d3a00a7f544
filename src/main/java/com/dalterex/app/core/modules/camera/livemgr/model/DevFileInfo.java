/*
 * Device-side playback file entry that extends VPlayerFile with a big/small file match state plus
 * s3 thumbnail and delete fields, and sorts by start time.
 */
package com.dalterex.app.core.modules.camera.livemgr.model;

import com.dalterex.libs.player.VPlayerFile;

/**
 * description: 设备端文件播放状态 多出匹配val：用于匹配返回小文件还是大文件的显示状态,未设置为未匹配，即设备的原始播放列表
 */
public class DevFileInfo extends VPlayerFile implements Comparable<DevFileInfo> {
    //matchval 未匹配大小文件
    public static int MATCHVAL_NOT_DG = 0x00;
    //only big file
    public static int MATCHVAL_ONLY_BIG = 0x01;
    //only small file
    public static int MATCHVAL_ONLY_SMALL = 0x02;
    // has big and small file
    public static int MATCHVAL_ALL = 0x03;
    /**
     * The match values act as bits: MATCHVAL_ALL is MATCHVAL_ONLY_BIG | MATCHVAL_ONLY_SMALL.
     */
    public int matchval = MATCHVAL_NOT_DG;

    public String s3ThumbUrl = "";
    public boolean s3IsDelet;

    public long getPlayDurationMs(){
        // The span is divided by the compression ratio, raised to at least 1, then multiplied by
        // 1000; e.g. a span of 60 at ratio 2 gives 30000.
        float realDuration =  ((endTime - startTime)/compressRaito);
        if(realDuration<1) {
            realDuration = 1;
        }
        return (long)(realDuration*1000);
    }

    @Override
    public String toString() {
        return "DevFileInfo{" +
                "name:"+name+
                ",startTime:"+startTime+
                ",endTime:"+endTime+
                ",compressRaito="+compressRaito+
                ",s3ThumbUrl="+s3ThumbUrl+
                "}";
    }

    @Override
    public int compareTo(DevFileInfo another) {
        // A null sorts before any entry, and equal start times compare as 0.
        if(another == null) {
            return 1;
        } else {
            if(this.startTime > another.startTime) {
                return 1;
            } else {
                return this.startTime < another.startTime ? -1 : 0;
            }
        }
    }
}
