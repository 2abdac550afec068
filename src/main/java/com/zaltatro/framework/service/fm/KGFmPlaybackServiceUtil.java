/*
 * Forwards FM radio playback commands and queries to the playback service object returned by
 * getService(), as static methods. Most methods run only when checkServiceBinded() returns true,
 * but the position and duration getters call the service without that check. Every method catches
 * any Exception from the service call and logs it through StatsHolder, so no Exception reaches the
 * caller. Commands then do nothing, and queries fall back to false, 0 or null. Starting playback
 * also clears the Kuqun playing flag first.
 */
package com.zaltatro.framework.service.fm;

import android.os.Bundle;

import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.player.control.PlaybackStateListener;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.report.StatsHolder;

import java.util.List;

public class KGFmPlaybackServiceUtil extends PlaybackServiceUtil {
    public static void playKGFm() {
        if (checkServiceBinded()) {
            try {
                // The Kuqun flag is cleared before the FM start call, so it stays cleared even if
                // playKGFm then throws.
                setKuqunPlaying(false);
                getService().playKGFm();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void pauseKGFm() {
        if (checkServiceBinded()) {
            try {
                getService().pauseKGFm();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void stopKGFm() {
        if (checkServiceBinded()) {
            try {
                getService().stopKGFm();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void releaseKGFm() {
        if (checkServiceBinded()) {
            try {
                getService().releaseKGFm();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static boolean isKGFmPlaying() {
        if (checkServiceBinded()) {
            try {
                return getService().isKGFmPlaying();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        // Reached when the service is unbound or the call threw, so false here can mean either not
        // playing or no answer.
        return false;
    }

    public static boolean isKGFmBuffering() {
        if (checkServiceBinded()) {
            try {
                return getService().isKGFmBuffering();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        // Same fallback as isKGFmPlaying: false covers not buffering, an unbound service and a
        // failed call.
        return false;
    }

    public static long getKGFmCurrentPosition() {
        // Unlike most methods this skips checkServiceBinded(); if getService() yields null, the
        // NullPointerException is caught like any other exception and 0 is returned.
        long ret = 0;
        try {
            ret = getService().getKGFmCurrentPosition();
        } catch (Exception e) {
            StatsHolder.getInstance().logException(e);
        }
        return ret;
    }

    public static long getKGFmDuration() {
        // Same shape as getKGFmCurrentPosition: there is no bind check and the result is 0 on any
        // exception, so a duration of 0 can also mean the call failed.
        long ret = 0;
        try {
            ret = getService().getKGFmDuration();
        } catch (Exception e) {
            StatsHolder.getInstance().logException(e);
        }
        return ret;
    }

    public static void seekKGFmTo(long seek) {
        if (checkServiceBinded()) {
            try {
                // The seek value is forwarded as given, with no range check against
                // getKGFmDuration() here.
                getService().seekKGFmTo(seek);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void setKGFmVolume(float volume) {
        if (checkServiceBinded()) {
            try {
                getService().setKGFmVolume(volume);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void setKGFmDataSource(RadioEntry[] channel, int position) {
        if (checkServiceBinded()) {
            try {
                // The array and start position go to the service unchanged; no bounds check of
                // position against the array length happens here.
                getService().setKGFmDataSource(channel, position);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void setKGFmDataSource(List<RadioEntry> channel, int position) {
        if (checkServiceBinded()) {
            try {
                // The list is copied into an array sized to the list, because the service takes
                // the array form. A null list throws NullPointerException inside the try, which is
                // logged, and nothing is sent. Example: a list of 3 entries with position 1
                // becomes a 3-element array with position 1.
                getService().setKGFmDataSource(channel.toArray(new RadioEntry[channel.size()]), position);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void addKGFmPlayStateListener(PlaybackStateListener listener) {
        if (checkServiceBinded()) {
            try {
                getService().addKGFmPlayStateListener(listener);
            } catch (Exception e) {
                // This method alone also prints the stack trace before logging.
                e.printStackTrace();
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void removeKGFmPlayStateListener(PlaybackStateListener listener) {
        if (checkServiceBinded()) {
            try {
                getService().removeKGFmPlayStateListener(listener);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static long getKGFmCurrentChannelId() {
        if (checkServiceBinded()) {
            try {
                return getService().getKGFmCurrentChannelId();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        // 0 is returned both when the service is unbound and when the call fails.
        return 0;
    }

    public static RadioEntry getKGFmCurrentChannel() {
        if (checkServiceBinded()) {
            try {
                return getService().getKGFmCurrentChannel();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        // null means the service is unbound or the call failed; callers must null-check.
        return null;
    }

    public static void nextKGFm(int from) {
        if (checkServiceBinded()) {
            try {
                // The from value is passed through untouched, as in prevKGFm.
                getService().nextKGFm(from);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void prevKGFm(int from) {
        if (checkServiceBinded()) {
            try {
                getService().prevKGFm(from);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void reloadKGFmQueue() {
        if (checkServiceBinded()) {
            try {
                getService().reloadKGFmQueue();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static int getKGFmQueuePosition() {
        if (checkServiceBinded()) {
            try {
                return getService().getKGFmQueuePosition();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        // A 0 returned after a failure looks the same as a real first queue position.
        return 0;
    }

    public static RadioEntry[] getKGFmQueue() {
        if (checkServiceBinded()) {
            try {
                return getService().getKGFmQueue();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        // null after a failure, so check the result before iterating over it.
        return null;
    }

    public static void setUnicomProxyForFm(Bundle domain) {
        if (checkServiceBinded()) {
            try {
                // The Bundle is forwarded as-is; this wrapper reads nothing from it.
                getService().setUnicomProxyForFm(domain);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void setProxyServerForFm(String host, int port) {
        if (checkServiceBinded()) {
            try {
                getService().setProxyServerForFm(host, port);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static boolean isCurrentUseKGFmPlayer() {
        if (checkServiceBinded()) {
            try {
                return getService().isCurrentUseKGFmPlayer();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        // false when the service is unbound or the call fails.
        return false;
    }
}
