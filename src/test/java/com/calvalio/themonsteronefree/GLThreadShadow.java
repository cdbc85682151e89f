package com.calvalio.themonsteronefree;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * The GL thread that Robolectric does not run: the view keeps its renderer, and Phone draws its
 * frames. A paused view loses its surface, so the next frame after a resume makes a new one, as a
 * device does.
 */
@Implements(GLSurfaceView.class)
public class GLThreadShadow extends ShadowGLSurfaceView {
    private GLSurfaceView.Renderer mRenderer;
    private boolean mPaused = false;
    private boolean mSurfaceLost = true;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        mRenderer = renderer;
    }

    @Implementation
    @Override
    protected void onPause() {
        mPaused = true;
        mSurfaceLost = true;
    }

    @Implementation
    @Override
    protected void onResume() {
        mPaused = false;
    }

    @Implementation
    protected void requestRender() {
    }

    /** One turn of the GL thread on a surface of the given size. */
    void drawFrame(int width, int height) {
        if (mRenderer == null || mPaused) {
            return;
        }
        if (mSurfaceLost) {
            mSurfaceLost = false;
            mRenderer.onSurfaceCreated(null, null);
            mRenderer.onSurfaceChanged(null, width, height);
        }
        mRenderer.onDrawFrame(null);
    }
}
