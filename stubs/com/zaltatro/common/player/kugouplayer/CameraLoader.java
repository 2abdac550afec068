package com.zaltatro.common.player.kugouplayer;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;

/**
 * Stand-in for the native recorder's camera loader: opens the camera, shows its preview on the
 * camera view and hands each preview frame, as RGB, to the view's renderer.
 */
@SuppressWarnings("deprecation")
public class CameraLoader {

    private int cameraId;
    private final CameraHelper helper;
    private final CameraView view;
    private Camera camera;
    private int width = 640;
    private int height = 480;

    public CameraLoader(int cameraId, Activity activity, CameraHelper helper, CameraView view) {
        this.cameraId = cameraId;
        this.helper = helper;
        this.view = view;
    }

    public void setPreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setUpCamera() {
        releaseCamera();
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            if (view.getSurfaceView() != null) {
                camera.setPreviewDisplay(view.getSurfaceView().getHolder());
            }
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    view.onFrame(toRgb(data, width, height), width, height);
                }
            });
        } catch (Exception e) {
            releaseCamera();
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Moves to the next camera of the device. */
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count > 1) {
            cameraId = (cameraId + 1) % count;
            setUpCamera();
            startPreview();
        }
    }

    /** NV21 to packed RGB (3 bytes a pixel). */
    static byte[] toRgb(byte[] nv21, int width, int height) {
        byte[] rgb = new byte[width * height * 3];
        if (nv21 == null || nv21.length < width * height * 3 / 2) {
            return rgb;
        }
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                int uv = frame + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int i = (y * width + x) * 3;
                rgb[i] = clamp(luma + 1.402f * v);
                rgb[i + 1] = clamp(luma - 0.344f * u - 0.714f * v);
                rgb[i + 2] = clamp(luma + 1.772f * u);
            }
        }
        return rgb;
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
