package com.zaltatro.common.player.kugouplayer;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

/**
 * Stand-in for the native recorder's camera view: the surface the preview shows on, and the
 * renderer its frames go to (RGB, handed to CameraRender.RenderInterface.render).
 */
public class CameraView {

    private final CameraRender.RenderInterface renderer;
    private final boolean useGl;
    private GLSurfaceView glSurfaceView;
    private SurfaceView surfaceView;
    private boolean paused;

    public CameraView(Activity activity, CameraRender.RenderInterface renderer, boolean useGl) {
        this.renderer = renderer;
        this.useGl = useGl;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
    }

    public void setSurfaceView(SurfaceView view) {
        surfaceView = view;
    }

    SurfaceView getSurfaceView() {
        return useGl ? glSurfaceView : surfaceView;
    }

    public void pauseRender() {
        paused = true;
    }

    public void requestRender() {
        paused = false;
    }

    /** A preview frame (RGB) reaches the renderer unless rendering is paused. */
    void onFrame(byte[] rgb, int width, int height) {
        if (!paused) {
            renderer.render(rgb, width, height);
        }
    }
}
