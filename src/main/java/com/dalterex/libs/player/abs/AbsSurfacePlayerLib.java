/*
 * Narrows the base player to a SurfaceView: the constructor rejects any other view, and most
 * playback, seek and snapshot methods are inert defaults that return false or zero for subclasses
 * to override. mirror only toggles the inherited flag, and destroy clears both surface references.
 */
package com.dalterex.libs.player.abs;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public abstract class AbsSurfacePlayerLib extends AbsPlayerLib {
	private static final String TAG = "AbsTexturePlayerLib";
	/**
	 * Shadows the base View field with a typed reference to the same view. The base layout code
	 * uses the base field, so both references are cleared together, as destroy does.
	 */
	public SurfaceView mSurfaceView;
	public boolean isSurfaceCreate = false;
	public boolean isSurfaceChangeing = false;
	protected int surfaceChangeWaitTime = 0;

	public AbsSurfacePlayerLib(View surface, Context context) {
			super(surface, context);
			if (surface instanceof SurfaceView) {
				mSurfaceView = (SurfaceView) surface;
			} else {
				throw new IllegalArgumentException("The view is not SurfaceView.");
			}
	}
	
	public int avDataPort ;
	
	public void setAvDataPort(int avDataPort){
		
	}

	@Override
	public void mirror() {
		isMirrored = !isMirrored;
	}

	@Override
	public void play() {
	}

	@Override
	public void pause() {
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public boolean isPause() {
		
		return false;
	}

	public SurfaceHolder.Callback mLocalSurfaceCallback;


	@Override
	public float getSpeed() {
		return super.getSpeed();
	}

	@Override
	public void destroy() {
		super.destroy();
		mSurfaceView = null;
	}

	@Override
	public void seekTo(long time) {
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public long getCurTime() {
		return 0;
	}


	@Override
	public boolean snapshot(String fileName) {
		return false;
	}

	


}
