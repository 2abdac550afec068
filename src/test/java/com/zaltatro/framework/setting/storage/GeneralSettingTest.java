package com.zaltatro.framework.setting.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The identify screen's first-run flags start as a new user's, are stored when set, and are read
 * back by a new GeneralSetting after a restart.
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
        assertFalse(setting.hasCheckedMainAppInstalled());
        assertTrue(setting.isFirstIdentifyFinish());

        setting.setEnteredAudioIdentify(true);
        setting.setCheckedMainAppInstalled(true);
        setting.setFirstIdentifyFinish(false);

        GeneralSetting restarted = restart();
        assertTrue(restarted != setting);
        assertTrue(restarted.hasEnteredAudioIdentify());
        assertTrue(restarted.hasCheckedMainAppInstalled());
        assertFalse(restarted.isFirstIdentifyFinish());
    }
}
