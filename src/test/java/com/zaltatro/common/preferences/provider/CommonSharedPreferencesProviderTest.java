package com.zaltatro.common.preferences.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Values written through the preferences provider by its URI are read back by another caller: the
 * same client by URI, and the SharedPreferences file the provider keeps them in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonSharedPreferencesProviderTest {

    @Test
    public void valueWrittenByUriIsReadBackByAnotherCaller() {
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(PreferenceUtil.putSetting(context, "setting", "has_entered_audio_identify", true));
        assertTrue(PreferenceUtil.putSetting(context, "setting", "audio_identify_mode", 1));
        PrefBundle bundle = new PrefBundle();
        bundle.putLong("last_time", 1234567890123L);
        bundle.putString("name", "识曲");
        assertTrue(PreferenceUtil.putSettings(context, "setting", bundle));

        assertTrue(PreferenceUtil.getBoolean(context, "setting", "has_entered_audio_identify", false));
        assertEquals(1, PreferenceUtil.getInt(context, "setting", "audio_identify_mode", 0));
        assertEquals(1234567890123L, PreferenceUtil.getLong(context, "setting", "last_time", 0));
        assertEquals("识曲", PreferenceUtil.getString(context, "setting", "name", null));
        assertTrue(PreferenceUtil.containsKey(context, "setting", "name"));

        SharedPreferences file = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        assertTrue(file.getBoolean("has_entered_audio_identify", false));
        assertEquals(1, file.getInt("audio_identify_mode", 0));

        // A key that was never written gives the caller's default; a removed one is gone.
        assertEquals(7, PreferenceUtil.getInt(context, "setting", "missing", 7));
        assertTrue(PreferenceUtil.removeSetting(context, "setting", "name"));
        assertFalse(PreferenceUtil.containsKey(context, "setting", "name"));
        assertEquals("none", PreferenceUtil.getString(context, "setting", "name", "none"));
    }
}
