/*
 * Starts ShiquSplashActivity as a launcher would under Robolectric, lets one second of main-looper
 * time pass, and checks that the splash started AudioIdentifyMainActivity with ACTION_MAIN and is
 * finishing. It then builds that screen from the recorded intent and checks that its main_layout
 * container holds a resumed NewAudioIdentifyFragment with a view.
 */
package com.zaltatro.shiqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.common.app.KGCommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShiquSplashActivityTest {

    @Test
    public void launcherStartOpensTheIdentifyScreenWithItsFragment() {
        // Checked first, so a failure here points at the application's setup rather than at the
        // splash.
        assertTrue(KGCommonApplication.isKnownProcess());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<ShiquSplashActivity> splash =
                Robolectric.buildActivity(ShiquSplashActivity.class, launch).setup();
        // Runs the main-looper tasks that fall due within 1 s of Robolectric's clock, which
        // includes the splash's forward to the next screen; without it the recorded intent below
        // would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // Takes the oldest intent the application was asked to start; when none was recorded it is
        // null, and the next line then fails with a NullPointerException rather than an assertion.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AudioIdentifyMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(splash.get().isFinishing());

        // Robolectric only records started intents, so the next screen is built here from that
        // intent; setup takes it through create, start and resume.
        AudioIdentifyMainActivity main = Robolectric.buildActivity(AudioIdentifyMainActivity.class, next).setup().get();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.main_layout);
        assertTrue(fragment instanceof NewAudioIdentifyFragment);
        assertTrue(fragment.isResumed());
        assertNotNull(fragment.getView());
    }
}
