/*
 * A Robolectric test walks the launch chain one screen at a time. Each activity is built from the
 * intent that the screen before it started, and getNextStartedActivity takes that intent off the
 * application's queue. The toAudioIdentify extra is checked at both ends to show that it is
 * carried through the whole chain.
 */
package com.zaltatro.android.app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.shiqu.AudioIdentifyMainActivity;
import com.zaltatro.shiqu.ShiquSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The identify shortcut: with the main screen not in front, its entry goes through the splash
 * screens to the identify main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutEntryTest {

    @Test
    public void identifyShortcutGoesThroughTheSplashToTheIdentifyScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The shortcut entry must already be finishing once setup has run, after it has started
        // the splash.
        assertTrue(Robolectric.buildActivity(MHShortcutEntryActivity.class).setup().get().isFinishing());
        Intent toSplash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        assertTrue(toSplash.getBooleanExtra("toAudioIdentify", false));

        Robolectric.buildActivity(SplashActivity.class, toSplash).setup();
        Intent toLauncher = shadowOf(app).getNextStartedActivity();
        assertEquals(ShiquSplashActivity.class.getName(), toLauncher.getComponent().getClassName());

        Robolectric.buildActivity(ShiquSplashActivity.class, toLauncher).setup();
        // Moving the main looper's clock by 1000 ms lets delayed work posted by the launcher
        // screen run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioIdentifyMainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(toMain.getBooleanExtra("toAudioIdentify", false));
    }
}
