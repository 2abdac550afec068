package com.zaltatro.common.player.kugouplayer;

import android.app.Activity;
import android.hardware.Camera;

/**
 * Stand-in for the native recorder's camera helper: finds the device's cameras.
 */
public class CameraHelper {

    public CameraHelper(Activity activity) {
    }

    /** The id of the first front camera, -1 when there is none. */
    @SuppressWarnings("deprecation")
    public int hasFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }
}
