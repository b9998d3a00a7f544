/*
 * RemoteFile preset as a video, so its download and saved paths default to the video folder, with
 * start, end and duration added.
 */
package com.dalterex.app.core.modules.album.model;

import java.io.Serializable;

public class RemoteVideo extends RemoteFile implements Serializable {

    /**开始时间*/
    public long startTime = 0 ;
    /**结束时间*/
    public long endTime = 0;
    /**视频播放时长*/
    public long duration =0;

    public RemoteVideo() {
        mediaType = MEDIA_TYPE_VIDEO;
    }
}
