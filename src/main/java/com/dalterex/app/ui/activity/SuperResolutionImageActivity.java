package com.dalterex.app.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.dalterex.app.R;
import com.dalterex.app.core.utils.ImgUtils;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.async.VTask;

/**
 * Opened from the image pagers with the local path of an image in "key_filter_image_path". The app
 * has no super-resolution engine, so the screen shows that image at full screen in a zoomable view,
 * where its detail can be looked at closely.
 */
public class SuperResolutionImageActivity extends AbsActionbarActivity {

    private static final String KEY_IMAGE_PATH = "key_filter_image_path";

    private PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_resolution_image);
        photoView = findViewById(R.id.image);
        photoView.setMaxInitialScale(1.0f);
        photoView.enableImageTransforms(true);

        final String imagePath = getIntent().getStringExtra(KEY_IMAGE_PATH);
        if (StringUtils.isEmpty(imagePath)) {
            VLog.w(TAG, "no image path given.");
            return;
        }
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        new VTask<Void, Bitmap>() {
            @Override
            protected Bitmap doBackground(Void params) {
                try {
                    // Decoded to at most the screen size; a missing or undecodable file gives null.
                    return ImgUtils.getImageThumbnail(imagePath, dm.widthPixels, dm.heightPixels, false);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    VLog.e(TAG, "decode image out of memory: " + imagePath);
                    return null;
                }
            }

            @Override
            protected void doPost(Bitmap result) {
                if (result == null) {
                    return;
                }
                if (isFinishing() || isDestroyed() || photoView == null) {
                    result.recycle();
                    return;
                }
                photoView.bindPhoto(result);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (photoView != null) {
            Bitmap photo = photoView.getPhoto();
            photoView.clear();
            if (photo != null && !photo.isRecycled()) {
                photo.recycle();
            }
            photoView = null;
        }
    }
}
