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
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonIntentReceiverTest {

    private static Intent button(int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void headsetButtonTogglesAndPauseKeyPausesTheSong() {
        Application app = RuntimeEnvironment.getApplication();
        TestServices.register(KugouPlaybackService.class);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/c.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlaybackServiceUtil.bindToService(app);
        shadowOf(Looper.getMainLooper()).idle();
        KGSong song = new KGSong("test");
        song.setDisplayName("C - three");
        song.setFilePath("/sdcard/c.mp3");
        PlaybackServiceUtil.playAll(app, new KGSong[] {song}, 0, 0L, "", null);
        assertTrue(PlaybackServiceUtil.isPlaying());

        MediaButtonIntentReceiver receiver = new MediaButtonIntentReceiver();
        receiver.onReceive(app, button(KeyEvent.KEYCODE_HEADSETHOOK));
        assertFalse(PlaybackServiceUtil.isPlaying());
        receiver.onReceive(app, button(KeyEvent.KEYCODE_HEADSETHOOK));
        assertTrue(PlaybackServiceUtil.isPlaying());
        receiver.onReceive(app, button(KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertFalse(PlaybackServiceUtil.isPlaying());
        // Key releases and unknown keys change nothing.
        receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        receiver.onReceive(app, button(KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(PlaybackServiceUtil.isPlaying());
        PlaybackServiceUtil.unbindFromService(app);
    }
}
