/*
 * Checks, under Robolectric, the new-song id list that BackgroundServiceUtil keeps once it is
 * bound to a registered KugouBackgroundService. The test binds, drains the main looper so the
 * connection is made, then adds, queries, counts and removes ids.
 */
package com.zaltatro.framework.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zaltatro.common.service.TestServices;
import com.zaltatro.framework.service.KugouBackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceUtilTest {

    /** The scanner and the downloads mark new songs in the background service; the lists read them. */
    @Test
    public void newSongMarksGoThroughTheBoundBackgroundService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service class is registered before the bind so the bind has a service to reach.
        TestServices.register(KugouBackgroundService.class);
        BackgroundServiceUtil.bindToService(app);
        // Binding finishes through a connection callback posted to the main looper, so the looper
        // is idled before isInitialized is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BackgroundServiceUtil.isInitialized());

        BackgroundServiceUtil.addToNewAddKGSongIdArray(42L);
        BackgroundServiceUtil.addToNewAddKGSongIdArray(43L);
        assertTrue(BackgroundServiceUtil.isNewAddKGSongIdArrayContain(42L));
        // Two distinct ids were added, so the size is 2.
        assertEquals(2, BackgroundServiceUtil.getNewAddKGSongIdArraySize());

        // Removal is per id: 42 goes and 43 stays.
        BackgroundServiceUtil.removeNewAddKGSongId(42L);
        assertFalse(BackgroundServiceUtil.isNewAddKGSongIdArrayContain(42L));
        assertTrue(BackgroundServiceUtil.isNewAddKGSongIdArrayContain(43L));
    }
}
