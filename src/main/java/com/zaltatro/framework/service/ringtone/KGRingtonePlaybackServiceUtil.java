/*
 * Wraps the playback service's ringtone controls in static methods, in the same pattern as the FM
 * wrapper. Each call runs only when checkServiceBinded() returns true, and any Exception is handed
 * to ExceptionHandler instead of being thrown. Ringtone models are converted with
 * toSimpleRingtone() before they are passed to the service. When the service is unbound or a call
 * fails, commands do nothing and queries return -1, an empty string or false.
 */
package com.zaltatro.framework.service.ringtone;

import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.player.control.PlaybackStateListener;
import com.zaltatro.common.statistics.upload.ExceptionHandler;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class KGRingtonePlaybackServiceUtil extends PlaybackServiceUtil {

    public static void playNewRingtone(Ringtone ringtone) {
        // A null ringtone is skipped up front; otherwise toSimpleRingtone() would throw before the
        // service is reached.
        if (checkServiceBinded() && ringtone != null) {
            try {
                getService().playNewRingtone(ringtone.toSimpleRingtone());
            } catch (Exception e) {
                ExceptionHandler.getInstance().report(e);
            }
        }
    }

    public static void playRingtone() {
        if (checkServiceBinded()) {
            try {
                getService().playRingtone();
            } catch (Exception e) {
                ExceptionHandler.getInstance().report(e);
            }
        }

    }

    public static void pauseRingtone() {
        if (checkServiceBinded()) {
            try {
                getService().pauseRingtone();
            } catch (Exception e) {
                ExceptionHandler.getInstance().report(e);
            }
        }

    }

    public static void stopRingtone() {
        if (checkServiceBinded()) {
            try {
                getService().stopRingtone();
            } catch (Exception e) {
                ExceptionHandler.getInstance().report(e);
            }
        }

    }

    public static void stopRingtoneWithCallback() {
        if (checkServiceBinded()) {
            try {
                getService().stopRingtoneWithCallback();
            } catch (Exception e) {
                ExceptionHandler.getInstance().report(e);
            }
        }

    }

    public static void releaseRingtone() {
        if (checkServiceBinded()) {
            try {
                getService().releaseRingtone();
            } catch (Exception e) {
                ExceptionHandler.getInstance().report(e);
            }
        }

    }

    public static int getRingtonePlayStatus() {
        if (checkServiceBinded()) {
            try {
                return getService().getRingtonePlayStatus();
            } catch (Exception e) {
                ExceptionHandler.getInstance().report(e);
            }
        }
        // -1 is returned when the service is unbound or the call fails.
        return -1;
    }

    public static String getRingtoneId() {
        if (checkServiceBinded()) {
            try {
                return getService().getRingtoneId();
            } catch (Exception e) {
                ExceptionHandler.getInstance().report(e);
            }
        }
        // An empty string, not null, is returned when the service is unbound or the call fails.
        return "";
    }

    public static boolean isRingtoneEqualsDataSource(Ringtone ringtone) {
        if (checkServiceBinded()) {
            try {
                // There is no null guard here, unlike playNewRingtone. A null ringtone throws
                // NullPointerException inside the try, which is reported, and false is returned.
                return getService().isRingtoneEqualsDataSource(ringtone.toSimpleRingtone());
            } catch (Exception e) {
                ExceptionHandler.getInstance().report(e);
            }
        }
        return false;
    }

    public static boolean isPlayingRingtone() {
        if (checkServiceBinded()) {
            try {
                return getService().isPlayingRingtone();
            } catch (Exception e) {
                ExceptionHandler.getInstance().report(e);
            }
        }
        return false;
    }

    public static void addRingtonePlayStateListener(PlaybackStateListener listener) {
        if (checkServiceBinded()) {
            try {
                getService().addRingtonePlayStateListener(listener);
            } catch (Exception e) {
                ExceptionHandler.getInstance().report(e);
            }
        }
    }

    public static void removeRingtonePlayStateListener(PlaybackStateListener listener) {
        if (checkServiceBinded()) {
            try {
                getService().removeRingtonePlayStateListener(listener);
            } catch (Exception e) {
                ExceptionHandler.getInstance().report(e);
            }
        }
    }

    public static void setRingtoneVolume(float volume) {
        if (checkServiceBinded()) {
            try {
                getService().setRingtoneVolume(volume);
            } catch (Exception e) {
                ExceptionHandler.getInstance().report(e);
            }
        }
    }
}
