/*
 * Saves snapshots for players that draw into a TextureView by copying the view's current frame to
 * a file. The constructor rejects any other view type, and after destroy clears the reference,
 * snapshot returns false.
 */
package com.dalterex.libs.player.abs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;
import android.view.View;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.utils.VPlayerUtil;

public abstract class AbsTexturePlayerLib extends AbsPlayerLib {
    private static final String TAG = "AbsTexturePlayerLib";
    
    /**
     * 播放及预览的TextureView
     */
    protected TextureView mSurfaceView;
    /**
     * 构造器。
     * @param view 用来显示播放视频的TextureView。
     * @param ctx 上下文。
     * */
    public AbsTexturePlayerLib(View view, Context ctx) {
        super(view, ctx);
        // Java requires the super call to come first, so the parent constructor has already run by
        // the time a wrong view type is rejected.
        if(!(view instanceof TextureView)) {
            throw new IllegalArgumentException("The view is not TextureView.");
        }
        mSurfaceView = (TextureView)view;
    }
	@Override
	public boolean snapshot(String filePath) {
		VLog.d(TAG, "Snapshot:" + filePath + ",surfaceview:" + mSurfaceView);
		// Positive video dimensions, inherited from the parent, are also required, so nothing is
		// saved before a video size is known.
		if(null!=mSurfaceView && videoWidth > 0 && videoHeight > 0) {//播放的时候视频的SIZE始终不为空,
			Bitmap bitmap = mSurfaceView.getBitmap();
			if(null != bitmap) {
				VLog.d(TAG, "Snapshot return");
				return VPlayerUtil.saveBitmapToFile(bitmap, filePath);
			}
		} 
		return false;
	}
    @Override
    public void destroy() {
        super.destroy();
        mSurfaceView = null;
    }
}
