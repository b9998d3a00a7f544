/*
 * Plays one audio file at a time through one MediaPlayer held by a lazily created singleton. play
 * prepares only when the path changes or after stop or release has cleared inited, so replaying
 * the same path just restarts it. stop and release clear inited, so the next play prepares again.
 */
package com.dalterex.libs.player;

import android.media.MediaPlayer;

import com.dalterex.libs.comnutils.utils.VLog;

public class AudioPlayer {
	private static String TAG = "AudioPlayer";
	private boolean inited ;
	private String playingFile = null;
	private int errorNum = 0;
	private static AudioPlayer instance;
	
	public static AudioPlayer getInstance(){
		if(instance == null) instance = new AudioPlayer();
		return instance;
	}
	
	private AudioPlayer() {
			mediaPlayer = new MediaPlayer();
	}
	
	private MediaPlayer mediaPlayer;
	
	public void play(String breathFile,boolean looping){
		if (breathFile == null || breathFile.isEmpty()) {
			stop();
			playingFile = "";
			return;
		}
		try {
			if (!breathFile.equals(playingFile) || !inited) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(breathFile);
				mediaPlayer.setLooping(looping);
				mediaPlayer.prepare();
			}
			mediaPlayer.start();
			playingFile = breathFile;
			inited = true;
			errorNum = 0;
		} catch (Exception e) {
			VLog.e(TAG,e);
			// Each failure retries with a new MediaPlayer: the first and second failures bring
			// errorNum to 1 and 2 and retry, and the third reaches 3 and gives up, so there are at
			// most three attempts before the counter resets.
			errorNum++;
			if (errorNum < 3) {
				VLog.e(TAG,":replay again");
				release() ;
				mediaPlayer = new MediaPlayer();
				play(breathFile,looping);
			} else {
				errorNum = 0;
			}
		}
	}
	
	public void pause(){
		try {
			if (inited && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} catch (Exception e) {
			VLog.e(TAG,e);
		}
	}

	public void stop(){
		try {
			if (inited && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} catch (Exception e) {
			VLog.e(TAG,e);
		}
		inited = false ;
	}

	public void release(){
		try {
			 mediaPlayer.release();
		} catch (Exception e) {
			VLog.e(TAG,e);
		}
		inited = false ;
	}
 
}
