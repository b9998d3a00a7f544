/*
 * Loading indicator with a label. Every constructor inflates the layout into the view itself and
 * builds a spinner from two stacked images that rotate forever. The label is reached through
 * setText, setTextColor, setTextVisibility or getText, all of which rely on init having already
 * found the text view.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalterex.app.R;

public class MyLoadingView extends LinearLayout {

    private FrameLayout progress;
    private TextView text;

    public MyLoadingView(Context context) {
        super(context);
        init(context);
    }

    public MyLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MyLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    /**
     * Takes a color resource id, not a color value; the id is resolved through the view's
     * resources.
     */
    public void setTextColor(int resId) {
        text.setTextColor(getResources().getColor(resId));
    }

    /**
     * Expects a View visibility constant such as View.GONE.
     */
    public void setTextVisibility(int vis) {
        text.setVisibility(vis);
    }

    public TextView getText() {
        return text;
    }

    private void init(Context context) {
        inflate(context, R.layout.widget_waiting_loading, this);
        progress = findViewById(R.id.progress);
        text = findViewById(R.id.text);

        initProgress(context);
    }

    /**
     * The first image added draws beneath the second. The second is mirrored around the vertical
     * axis, and each image gets its own rotation animation resource.
     */
    private void initProgress(Context context) {
        ImageView bg = new ImageView(context);
        ImageView bt = new ImageView(context);
        bg.setImageResource(R.drawable.common_icon_load_02);
        bt.setImageResource(R.drawable.common_icon_load_01);
        bt.setRotationY(180);

        progress.addView(bg);
        progress.addView(bt);

        Animation rotateForever = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forever);
        // Replacing the interpolator keeps the spin at constant speed whatever the animation
        // resource declares. A fresh Animation is loaded for the second image so the two run
        // independently.
        rotateForever.setInterpolator(new LinearInterpolator());
        bg.startAnimation(rotateForever);

        rotateForever = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forever_2);
        rotateForever.setInterpolator(new LinearInterpolator());
        bt.startAnimation(rotateForever);
    }
}
