package com.zaltatro.framework.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.service.TestServices;
import com.zaltatro.common.exit.ActivityExitManager;
import com.zaltatro.framework.service.KugouPlaybackService;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ExitGlobalForeTest {

    @Test
    public void foregroundExitStopsThePlaybackServiceAndFinishesTheActivities() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the manager watches the application it was first made for: make it for this one
        Field manager = ActivityExitManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        ActivityExitManager.getInstance();
        TestServices.register(KugouPlaybackService.class);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/d.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlaybackServiceUtil.bindToService(app);
        shadowOf(Looper.getMainLooper()).idle();
        KGSong song = new KGSong("test");
        song.setDisplayName("D - four");
        song.setFilePath("/sdcard/d.mp3");
        PlaybackServiceUtil.playAll(app, new KGSong[] {song}, 0, 0L, "", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ExitGlobalFore.getInstance(app).exit();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PlaybackServiceUtil.isPlaying());
        assertTrue(activity.isFinishing());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(KugouPlaybackService.class.getName(), stopped.getComponent().getClassName());
    }
}
