package com.dalterex.app.ui.widget.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width and height from the size it has when the animation starts to a
 * target size. The view keeps the target size after the animation ends.
 */
public class ViewSizeChangeAnimation extends Animation {

    private final int targetWidth;
    private final int targetHeight;
    private View view;
    private int startWidth;
    private int startHeight;

    public ViewSizeChangeAnimation(View view, int targetWidth, int targetHeight) {
        this.view = view;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    /**
     * Points the animation at another view with the same target size. The start size is read
     * again when the animation next starts.
     */
    public void setView(View view) {
        this.view = view;
        reset();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        startWidth = view.getWidth();
        startHeight = view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = startWidth + (int) ((targetWidth - startWidth) * interpolatedTime);
        params.height = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
