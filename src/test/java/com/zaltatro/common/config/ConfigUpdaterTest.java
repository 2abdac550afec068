package com.zaltatro.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;
import stubserver.network.NetworkHandlers;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdaterTest {

    @Test
    public void aNewerProfileFromTheServerIsMergedAndReadBack_anOlderOneIsIgnored() {
        StubServer.get();
        NetworkHandlers.CONFIG.setProfile(7, "{\"statistics.percent\":\"42\"}");
        ConfigUpdater.getInstance().update();

        assertEquals(42f, ConfigManager.getInstance().getFloat(ConfigKeys.STATISTICS_PERCENT), 0f);
        assertEquals(7, ConfigManager.getInstance().getInt(ConfigKeys.sinceIdKey));
        assertNotNull(EventBus.getDefault().getStickyEvent(ConfigUpdatedEvent.class));
        // the defaults stay under the merged profile
        assertEquals(10000, ConfigManager.getInstance().getInt(ConfigKeys.NETWORK_SHORT_TIMEOUT));

        NetworkHandlers.CONFIG.setProfile(3, "{\"statistics.percent\":\"1\"}");
        ConfigUpdater.getInstance().update();
        assertEquals(42f, ConfigManager.getInstance().getFloat(ConfigKeys.STATISTICS_PERCENT), 0f);
    }
}
