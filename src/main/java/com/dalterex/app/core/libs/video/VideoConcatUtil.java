/*
 * Static helpers that join or retime MPEG-4 media without re-encoding: MediaExtractor reads
 * compressed samples and MediaMuxer writes them unchanged into a new file. startConcat maps each
 * MIME type to one muxer track and copies the clips in order, shifting timestamps by the running
 * end time. modifyPlaySpeed divides timestamps and durations by the speed. Every path ends in the
 * release overloads, which swallow failures.
 */
package com.dalterex.app.core.libs.video;

import android.media.MediaCodec.BufferInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;

import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.FileUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoConcatUtil {

	private VideoConcatUtil(){}
	/**
	 * Returns -1 for a null or empty path and 0 for a missing file. Otherwise it returns the
	 * longest track's duration in milliseconds: a KEY_DURATION of 5,000,000 us gives 5000. On a
	 * failure it keeps the longest duration read so far.
	 */
	public static long getDuration(String path){
		if(path==null || TextUtils.isEmpty(path)){
			return -1;
		}
		File file = new File(path);
		if(!file.exists()){
			return 0;
		}
		long duration = 0;
		MediaExtractor et = new MediaExtractor();
		try {
			et.setDataSource(path);
			for(int i=0;i<et.getTrackCount();i++){
				MediaFormat format = et.getTrackFormat(i);
				long tmpDuration = format.getLong(MediaFormat.KEY_DURATION)/1000;
				if(tmpDuration>duration){
					duration = tmpDuration;
				}
			}
		} catch (Exception e) {
		}finally{
			release(et);
		}
		return duration;
	}
	
	/**
	 * A single clip is copied to out unless it already is out; a null or empty list or an empty
	 * out does nothing.
	 */
	public static void startConcat(ArrayList<String> videos,String out) throws Exception {
		if(videos==null ||videos.isEmpty() || StringUtils.isEmpty(out)){
			return;
		}
		if(videos.size()==1){
			String videoPath = videos.get(0);
			if(!videoPath.equals(out)){
				FileUtils.deleteFile(out);
				FileUtils.copyFile(videoPath, out);
			}
			return ;
		}
		ArrayList<MediaExtractor> ets = new ArrayList<MediaExtractor>();
		MediaMuxer muxer = null;
		try {
			FileUtils.deleteFile(out);
			// Set up MediaMuxer for the destination.
			muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			// There is one muxer track per MIME type, added from the first clip that has that
			// type; later clips write into it under that format.
			HashMap<String,Integer> tracks = new HashMap<String,Integer>();
			for (String tmpVideo : videos) {
				MediaExtractor extractor = new MediaExtractor();
				ets.add(extractor);
				extractor.setDataSource(tmpVideo);
				
				for(int i=0; i<extractor.getTrackCount(); i++) {
					MediaFormat format = extractor.getTrackFormat(i);
					String mime = format.getString(MediaFormat.KEY_MIME);
					Integer curTrack = tracks.get(mime);
					if(curTrack==null){
						curTrack = muxer.addTrack(format);
						tracks.put(mime,curTrack);
						format.getLong(MediaFormat.KEY_DURATION);
					}
				}
			}
			// Start the muxer
			muxer.start();
			ByteBuffer byteBuf = ByteBuffer.allocate(1024 * 1024 * 2);
			BufferInfo bufferInfo = new BufferInfo();
			// If the first clip's last sample is at 4,980,000 us, the second clip's offset is
			// 5,015,000 us. totalDuration holds the last sample's start time, not its end.
			long durationOffset = 0;
			long totalDuration = 0;
			for(MediaExtractor extractor : ets){
				// each following clip starts 35 ms after the end of the previous one
				durationOffset = (totalDuration==0)?0:(totalDuration+35000);
				for(int i=0; i<extractor.getTrackCount(); i++) {
					MediaFormat format = extractor.getTrackFormat(i);
					String mime = format.getString(MediaFormat.KEY_MIME);
					Integer curTrack = tracks.get(mime);
					if(curTrack==null){
						continue;
					}
					// Only track i is selected, so readSampleData returns that track's samples;
					// the seek rewinds it to the clip start.
					extractor.selectTrack(i);
					extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
					long tmpTotalDuration = concatData(extractor,muxer,curTrack.intValue(),byteBuf,bufferInfo,durationOffset);
					extractor.unselectTrack(i);
					// The next offset follows whichever track of the clip ran latest.
					if(tmpTotalDuration>totalDuration){
						totalDuration = tmpTotalDuration;
					}
				}
			}
			muxer.stop();
		} finally {
			release(muxer);
			release(ets);
		}
	}

	/**
	 * Copies the selected track's remaining samples into muxer track curTrack, adding
	 * durationOffset to each time. It returns the last written timestamp, or durationOffset when
	 * the track has no samples.
	 */
	private static long concatData(MediaExtractor extractor,MediaMuxer muxer,int curTrack,ByteBuffer byteBuf,BufferInfo bufferInfo,long durationOffset){
		long tmpTotalDuration = durationOffset;
		while(true) {
			int sampleSize = extractor.readSampleData(byteBuf, 0);
			if (sampleSize < 0) {
				break;
			}
			tmpTotalDuration = durationOffset+extractor.getSampleTime();
			bufferInfo.set(0, sampleSize, tmpTotalDuration, extractor.getSampleFlags());
			muxer.writeSampleData(curTrack, byteBuf, bufferInfo);
			extractor.advance();
		}
		return tmpTotalDuration;
	}
	
	/**
	 * With speed 2, a sample at 3,000,000 us is written at 1,500,000 us and 30 fps becomes 15.
	 * Muxer track i matches extractor track i because tracks are added in extractor order.
	 */
	public static void modifyPlaySpeed(String in,String out,float speed) throws Exception {
		ArrayList<MediaExtractor> ets = new ArrayList<MediaExtractor>();
		MediaMuxer muxer = null;
		try {
			muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			
			MediaExtractor extractor = new MediaExtractor();
			ets.add(extractor);
			extractor.setDataSource(in);
			for(int i=0; i<extractor.getTrackCount(); i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				format.setLong(MediaFormat.KEY_DURATION,(long)(format.getLong(MediaFormat.KEY_DURATION)/speed));
				if(format.containsKey(MediaFormat.KEY_FRAME_RATE)){
					format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) (format.getInteger(MediaFormat.KEY_FRAME_RATE)/speed));
				}
				muxer.addTrack(format);
			}
			// Start the muxer
			muxer.start();
			ByteBuffer byteBuf = ByteBuffer.allocate(1024 * 1024 * 2);
			BufferInfo bufferInfo = new BufferInfo();
			for(int i=0; i<extractor.getTrackCount(); i++) {
				extractor.selectTrack(i);
				extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
				int sampleSize = 0;
				while(true) {
					sampleSize = extractor.readSampleData(byteBuf, 0);
					if (sampleSize < 0) {
						break;
					}
					bufferInfo.set(0, sampleSize, (long)(extractor.getSampleTime()/speed), extractor.getSampleFlags());
					muxer.writeSampleData(i, byteBuf, bufferInfo);
					extractor.advance();
				}
				extractor.unselectTrack(i);
			}
			muxer.stop();
		} finally {
			release(muxer);
			release(ets);
		}
	}

	/**
	 * A failing extractor is caught inside release(MediaExtractor), so the rest are still
	 * released.
	 */
	private static void release(ArrayList<MediaExtractor> ets){
		if(ets==null || ets.isEmpty()){
			return ;
		}
		try {
			for (MediaExtractor et : ets) {
				release(et);
			}
		} catch (Throwable e) {
		}
	}
	private static void release(MediaExtractor et){
		if(et==null){
			return ;
		}
		try {
			et.release();
		} catch (Throwable e) {
		}
	}
	/**
	 * stop and release are tried separately, so release still runs when stop throws on a muxer
	 * that was already stopped or never started.
	 */
	private static void release(MediaMuxer muxer){
		if(muxer==null){
			return ;
		}
		try {
			muxer.stop();
		} catch (Throwable e) {
		}
		try {
			muxer.release();
		} catch (Throwable e) {
		}
	}
}
