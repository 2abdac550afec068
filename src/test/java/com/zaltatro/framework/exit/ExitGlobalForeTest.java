/*
 * Builds a full app exit under Robolectric. The test registers three services, binds the playback
 * and background services, starts one song and builds a plain activity. It then calls
 * KGCommonApplication.exitApp and pumps the main looper until the exitAppWithSupportEvent
 * broadcast arrives. After that it checks that playback stopped and the activity is finishing, and
 * hands each queued exit start request to its registered service to confirm that the service stops
 * itself. The After method clears the exited flags through three static setters, so later test
 * classes in the same JVM do not start out exited.
 */
package com.zaltatro.framework.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.exit.ActivityExitManager;
import com.zaltatro.common.service.KGCommonService;
import com.zaltatro.common.service.TestServices;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.service.relay.ServiceExitHelper;
import com.zaltatro.framework.service.KugouBackgroundService;
import com.zaltatro.framework.service.KugouPlaybackService;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExitGlobalForeTest {

    @Test
    public void exitFinishesTheActivitiesAndStopsTheServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the manager watches the application it was first made for: make it for this one
        Field manager = ActivityExitManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        // The new manager is created here, before the activity is built further down, so that
        // activity is made while the new manager is watching.
        ActivityExitManager.getInstance();
        // Each service is stored under its class name, which the final loop uses to send a started
        // intent to the right instance.
        Map<String, Service> services = new HashMap<String, Service>();
        for (Class<? extends Service> cls : new Class[] {KugouPlaybackService.class, KugouBackgroundService.class,
                KGCommonService.class}) {
            services.put(cls.getName(), TestServices.register(cls));
        }
        // Gives the shadow media player a 60000 ms duration with no preparation delay for this
        // path, so the song can be prepared and played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/d.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlaybackServiceUtil.bindToService(app);
        BackgroundServiceUtil.bindToService(app);
        // Idling delivers the service connections that the two binds queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        KGSong song = new KGSong("test");
        song.setDisplayName("D - four");
        song.setFilePath("/sdcard/d.mp3");
        PlaybackServiceUtil.playAll(app, new KGSong[] {song}, 0, 0L, "", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Counts down once when the exit broadcast reaches the receiver.
        final CountDownLatch backDone = new CountDownLatch(1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                backDone.countDown();
            }
        }, new IntentFilter(KGIntent.exitAppWithSupportEvent));

        KGCommonApplication.exitApp();
        // Each round runs posted main-thread work and waits at most 100 ms, so the exit has about
        // ten seconds to send its broadcast.
        for (int i = 0; i < 100 && backDone.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            backDone.await(100, TimeUnit.MILLISECONDS);
        }

        assertEquals(0, backDone.getCount());
        assertFalse(PlaybackServiceUtil.isPlaying());
        assertTrue(activity.isFinishing());
        // the device's part: each exit request reaches its service
        int stopped = 0;
        // Robolectric records startService requests without running them. This loop drains that
        // queue and delivers by hand only the exit-action intents whose target class was
        // registered.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Service service = services.get(started.getComponent().getClassName());
            if ("intent_action_exit_app".equals(started.getAction()) && service != null) {
                service.onStartCommand(started, 0, 1);
                assertTrue(started.getComponent().getClassName(), shadowOf(service).isStoppedBySelf());
                stopped++;
            }
        }
        // Each registered service is expected to get exactly one exit request; a missing or
        // repeated request changes this count.
        assertEquals(3, stopped);
    }

    /** The process would end here; the next test class shares this JVM. */
    @After
    public void comeBack() {
        BackgroundServiceUtil.setExited(false);
        CommonServiceUtil.setExited(false);
        ServiceExitHelper.setExited(false);
    }
}
