/*
 * Checks the config version rule through the main screen. The CONFIG handler is given profile 7,
 * the sticky ConfigUpdatedEvent is cleared and the update flag is reset. AudioIdentifyMainActivity
 * is then opened and the test waits for the event. The merged values must show the new interval
 * and id 7 with the defaults intact. A later update offering profile 3 must leave the interval at
 * 60.
 */
package com.zaltatro.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.shiqu.AudioIdentifyMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;
import stubserver.network.NetworkHandlers;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdaterTest {

    @Test
    public void theMainScreensConfigCheckMergesANewerProfile_anOlderOneIsIgnored() throws Exception {
        StubServer.get();
        NetworkHandlers.CONFIG.setProfile(7, "{\"easytrace.interval\":\"60\"}");
        // Removes a sticky event left by an earlier run, so the wait below sees only one posted in
        // this test.
        EventBus.getDefault().removeStickyEvent(ConfigUpdatedEvent.class);
        UserSettings.setConfigUpdate(false); // as on a fresh start

        // the main screen runs the config check 1 s after it opens, on a thread of its own
        Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
        // Moves the paused main looper past the 1 s delay; the check then runs off the main
        // thread, so the loop polls for up to 200 × 50 ms = 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        for (int i = 0; i < 200 && EventBus.getDefault().getStickyEvent(ConfigUpdatedEvent.class) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(EventBus.getDefault().getStickyEvent(ConfigUpdatedEvent.class));
        assertEquals(60, ConfigManager.getInstance().getInt(ConfigKeys.EASYTRACE_INTERVAL));
        assertEquals(7, ConfigManager.getInstance().getInt(ConfigKeys.sinceIdKey));
        // the defaults stay under the merged profile
        assertEquals(10000, ConfigManager.getInstance().getInt(ConfigKeys.NETWORK_SHORT_TIMEOUT));

        // Profile 3 is older than the stored 7, so the interval must stay 60 after this update.
        NetworkHandlers.CONFIG.setProfile(3, "{\"easytrace.interval\":\"1\"}");
        ConfigUpdater.getInstance().update();
        assertEquals(60, ConfigManager.getInstance().getInt(ConfigKeys.EASYTRACE_INTERVAL));
    }
}
