/*
 * Plays one song through the bound playback service, then sends ACTION_MEDIA_BUTTON broadcasts
 * carrying key events and checks the playing state after each one. A headset hook press toggles
 * between pause and play, the media pause key pauses, and a key release or a volume key leaves a
 * paused song paused. The press helper idles the main looper after each broadcast, so the receiver
 * and any service work it posts run before the next assertion.
 */
package com.zaltatro.framework.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.service.TestServices;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonIntentReceiverTest {

    /** A button event as the system hands it to the manifest's receiver. */
    private static void press(Application app, int action, int keyCode) {
        // The broadcast is sent app-wide, so it reaches whichever receiver the manifest declares
        // for ACTION_MEDIA_BUTTON.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headsetButtonTogglesAndPauseKeyPausesTheSong() {
        Application app = RuntimeEnvironment.getApplication();
        TestServices.register(KugouPlaybackService.class);
        // Bound as after the start: the owner check then goes through the background service.
        TestServices.register(KugouBackgroundService.class);
        BackgroundServiceUtil.bindToService(app);
        // Registered before playAll, so preparing this path finds a 60000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/c.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlaybackServiceUtil.bindToService(app);
        shadowOf(Looper.getMainLooper()).idle();
        KGSong song = new KGSong("test");
        song.setDisplayName("C - three");
        song.setFilePath("/sdcard/c.mp3");
        PlaybackServiceUtil.playAll(app, new KGSong[] {song}, 0, 0L, "", null);
        assertTrue(PlaybackServiceUtil.isPlaying());

        // Fails early if the background bind has not finished before any button is pressed.
        assertTrue(BackgroundServiceUtil.isInitialized());

        press(app, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(PlaybackServiceUtil.isPlaying());
        press(app, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(PlaybackServiceUtil.isPlaying());
        press(app, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(PlaybackServiceUtil.isPlaying());
        // Key releases and unknown keys change nothing.
        press(app, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        press(app, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // Still paused, so neither the release nor the volume key resumed playback.
        assertFalse(PlaybackServiceUtil.isPlaying());
        // Unbinds so the playback connection does not stay bound after this test.
        PlaybackServiceUtil.unbindFromService(app);
    }
}
