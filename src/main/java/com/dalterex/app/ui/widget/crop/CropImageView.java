package com.dalterex.app.ui.widget.crop;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The crop view of the image editor. All behaviour comes from com.edmodo:cropper's CropImageView
 * (setImageBitmap, getCroppedImage, setFixedAspectRatio, setAspectRatio, setGuidelines with
 * 0 = off, 1 = while touching, 2 = always); this class only gives it a place in the app's package.
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
