/*
 * Replaces the SurfaceView shadow so that SurfaceView drawing runs on the host. Each view gets its
 * own Display holder, whose surface becomes valid once a layout gives the view a positive size.
 * onAttachedToWindow connects a layout listener to Display.resize, which sends surfaceCreated and
 * surfaceChanged to registered callbacks. Drawing goes through lockCanvas and unlockCanvasAndPost
 * onto a fresh bitmap, and picture() hands the last posted bitmap to tests.
 */
package com.dalterex.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The host's display: a SurfaceView gets a surface once it is laid out (surfaceCreated, then
 * surfaceChanged with its size, as a phone's window does), a canvas to draw on and the picture last
 * posted, which AppHost's screenshots show in the view's place. Robolectric's own holder has none.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
    /**
     * The SurfaceView this shadow belongs to, injected by Robolectric; used here only to listen
     * for its layouts.
     */
    @RealObject
    private SurfaceView view;
    private final Display display = new Display();

    @Implementation
    protected SurfaceHolder getHolder() {
        return display;
    }

    @Implementation
    protected void onAttachedToWindow() {
        // Every layout passes its new size, so left 0, right 640, top 0 and bottom 360 become
        // resize(640, 360); resize ignores repeats of the same size.
        view.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> display.resize(r - l, b - t));
    }

    /** The picture last posted to this view's surface, or null. */
    Bitmap picture() {
        return display.posted;
    }

    private static class Display implements SurfaceHolder {
        /**
         * Copy-on-write, so a callback may add or remove callbacks while resize is iterating over
         * them.
         */
        private final Set<Callback> callbacks = new CopyOnWriteArraySet<>();
        private final Surface surface = new Surface(new SurfaceTexture(false)) {
            @Override
            public boolean isValid() {
                // The surface counts as valid exactly when a positive width has been set, so code
                // that checks isValid waits for the first layout.
                return width > 0;
            }
        };
        /**
         * volatile because layout, drawing and picture() may run on different threads.
         */
        private volatile int width;
        private volatile int height;
        private volatile Bitmap locked;
        private volatile Bitmap posted;

        void resize(int w, int h) {
            // Zero, negative and unchanged sizes fire nothing. On the first positive size each
            // callback gets surfaceCreated, then surfaceChanged; later sizes give only
            // surfaceChanged. For example, 0x0 to 640x360 fires both, 640x360 again fires none,
            // and 320x180 fires surfaceChanged only.
            if (w <= 0 || h <= 0 || (w == width && h == height)) {
                return;
            }
            // Must be read before width is updated, since a positive width is the only record that
            // a surface already existed.
            boolean created = width > 0;
            width = w;
            height = h;
            for (Callback c : callbacks) {
                if (!created) {
                    c.surfaceCreated(this);
                }
                c.surfaceChanged(this, PixelFormat.RGBA_8888, w, h);
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int w, int h) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            // Returns null until the first layout. After that, each lock starts a new transparent
            // bitmap of the current size, so nothing from the previous frame remains.
            if (width <= 0) {
                return null;
            }
            locked = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            return new Canvas(locked);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public Canvas lockHardwareCanvas() {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // The canvas argument is ignored: the bitmap from the last lock becomes the posted
            // picture, and stays so until the next post.
            posted = locked;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, width, height);
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
