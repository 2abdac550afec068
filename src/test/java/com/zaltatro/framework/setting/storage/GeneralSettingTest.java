package com.zaltatro.framework.setting.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.shiqu.AudioIdentifyMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The identify screen's first-run flags start as a new user's; opening the identify screen stores
 * its first entry, and the flags are read back by a new GeneralSetting after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingTest {

    private static GeneralSetting restart() throws Exception {
        Field instance = GeneralSetting.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return GeneralSetting.getInstance();
    }

    @Test
    public void identifyFirstRunFlagsSurviveRestart() throws Exception {
        GeneralSetting setting = restart();
        assertFalse(setting.hasEnteredAudioIdentify());
        assertTrue(setting.isFirstIdentifyFinish());

        Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // as the first finished identification does
        setting.setFirstIdentifyFinish(false);

        GeneralSetting restarted = restart();
        assertTrue(restarted != setting);
        assertTrue(restarted.hasEnteredAudioIdentify());
        assertFalse(restarted.isFirstIdentifyFinish());
    }
}
