/*
 * Describes one clip: a video Uri, an audio Uri, optional start and end timestamps, and the
 * video's duration, which MediaHelper.GetDuration supplies once in the constructor.
 */
package com.dalterex.libs.video.mc;

import android.net.Uri;

/**
 * 视频剪辑关键点时间戳描述
 */
public class SamplerClip {
	Uri mVideoUri;
	Uri mAudioUri;
	/**
	 * A value of -1 marks a start time not yet set, and the end time starts the same way.
	 */
	long mStartTime = -1;
	long mEndTime = -1;
	int mVideoDuration;
	
	public SamplerClip(Uri videoUri, Uri audioUri) {
		mVideoUri = videoUri;
		mAudioUri = audioUri;
		
		mVideoDuration = MediaHelper.GetDuration(videoUri);
	}
	
	/**
	 * 设置起始时间点
	 * @param timestamp
	 */
	public void setStartTime(long timestamp) {
		mStartTime = timestamp;
	}
	
	/**
	 * 设置终止时间点
	 * @param timestamp
	 */
	public void setEndTime(int timestamp) {
		mEndTime = timestamp;
	}
	
	public Uri getVideoUri() {
		return mVideoUri;
	}
	
	public Uri getAudioUri() {
		return mAudioUri;
	}
	
	public long getStartTime(){
		return mStartTime;
	}
	
	public long getEndTime(){
		return mEndTime;
	}
	
	public int getVideoDuration(){
		return mVideoDuration;
	}
}
