/*
 * A Robolectric test plays a song through the bound playback service at full music volume, then
 * works the volume pop-up's boost switch and reads the loudness effect the playback manager holds.
 * The order matters: the service is registered and bound, and the looper idled, before playAll,
 * and the media info for the path is added before the player opens that path. The first click
 * shows a tip dialog; ticking its no-tips box before confirming means later clicks show no second
 * dialog.
 */
package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;
import android.view.View;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.service.TestServices;
import com.zaltatro.framework.service.KugouPlaybackService;
import com.zaltatro.framework.service.PlaybackManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.shiqu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VolumePopupWindowTest {

    /** At full volume the pop-up's "一键强音" switch boosts the playing song; "don't ask again" holds. */
    @Test
    public void boostSwitchReachesThePlayingSong() {
        Application app = RuntimeEnvironment.getApplication();
        TestServices.register(KugouPlaybackService.class);
        // MediaInfo(60000, 0) gives the shadow player a 60-second duration and no preparation
        // delay for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/v.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlaybackServiceUtil.bindToService(app);
        // Idling lets the service connection callback run, so playAll finds the bound service.
        shadowOf(Looper.getMainLooper()).idle();
        KGSong song = new KGSong("test");
        song.setFilePath("/sdcard/v.mp3");
        PlaybackServiceUtil.playAll(app, new KGSong[] {song}, 0, 0L, "", null);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The music stream is put at its maximum, the volume at which the switch is tested.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VolumePopupWindow popup = new VolumePopupWindow(activity);
        popup.showAsDropDown(activity.getWindow().getDecorView(), 0, 0);
        assertTrue(popup.isShowing());
        View boostSwitch = popup.getContentView().findViewById(R.id.volumn_window_volume_onekeyincrease);
        boostSwitch.performClick();
        // The no-tips box is ticked first, then the positive button confirms the boost.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_tips).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        // The effect on the song player's session (ShadowAudioEffect lists effects only up to SDK 29).
        LoudnessEnhancer boost = ReflectionHelpers.getField(PlaybackManager.getInstance(), "loudnessEnhancer");
        assertTrue(boost.getEnabled());
        // The enabled effect must carry a target gain of 89 mB.
        assertEquals(89f, boost.getTargetGain(), 0f);

        boostSwitch.performClick();
        assertFalse(boost.getEnabled());
        boostSwitch.performClick();
        assertTrue(boost.getEnabled());
        // Turning the switch off and on again shows no further dialog: only one was shown across
        // all the clicks.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The headset receiver and the service binding are released so they do not outlive the
        // test.
        popup.unregisterHeadsetReceiver();
        PlaybackServiceUtil.unbindFromService(app);
    }
}
