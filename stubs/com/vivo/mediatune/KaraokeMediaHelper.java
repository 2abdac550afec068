package com.vivo.mediatune;

import android.content.Context;

/**
 * Stand-in for the handset vendor's karaoke audio SDK (in-ear monitoring of the microphone). It
 * answers as a phone without that feature: the device doesn't support karaoke, and the device
 * settings change nothing.
 */
public class KaraokeMediaHelper {

    public KaraokeMediaHelper(Context context) {
    }

    public boolean isDeviceSupportKaraoke() {
        return false;
    }

    public void openKTVDevice() {
    }

    public void closeKTVDevice() {
    }

    public void setKTVNSMode(int mode) {
    }

    public void setVoiceOutParam(int param) {
    }

    public void setMicVolParam(int volume) {
    }

    public void setPlayFeedbackParam(int feedback) {
    }
}
