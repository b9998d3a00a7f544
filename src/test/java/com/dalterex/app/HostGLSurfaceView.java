package com.dalterex.app;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A GLSurfaceView on the host: no GL thread runs and its holder gets no surface (the host has no
 * OpenGL), as with Robolectric's own GLSurfaceView shadow; it is a HostSurfaceView only so the
 * SurfaceView methods that shadow implements reach it.
 */
@Implements(GLSurfaceView.class)
public class HostGLSurfaceView extends HostSurfaceView {

    private final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
