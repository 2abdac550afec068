package com.zaltatro.common.player.kugouplayer;

/**
 * Stand-in for the native recorder's camera renderer: what a camera view hands its frames and
 * settings to.
 */
public class CameraRender {

    public interface RenderInterface {
        void setRotation(int rotXy, int rotZx, int rotYz);

        void changeFilterType(int type, int gaussfilter);

        void render(byte[] rgb, int width, int height);

        void setRecodeDisplayArea(int left, int top, int width, int height);

        void setDisplayRecordVideo(boolean displayRecordVideo);
    }
}
