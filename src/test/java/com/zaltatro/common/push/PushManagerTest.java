package com.zaltatro.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.zaltatro.common.push.entity.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import stubserver.services.PushHandlers;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Test
    public void pullFetchesTheUsersMessagesAndHandsThemToTheModuleListener() throws Exception {
        StubServer.get();
        PushHandlers.queueMessage(42, MessageModule.MESSAGE_MODULE_GAME.getModuleKey(), "{\"game\":1}");
        final List<String> received = new CopyOnWriteArrayList<String>();
        final CountDownLatch batch = new CountDownLatch(1);
        PushManager.getInstance().registerListener(MessageModule.MESSAGE_MODULE_GAME,
                new PushCallbackStub(new PushCallbackStub.PushListener() {
                    @Override
                    public void onReceivePushMessages(PushMessage[] pushMessages) {
                        batch.countDown();
                    }

                    @Override
                    public void onReceiveMessage(String message, String sendNumber) {
                        received.add(message);
                    }

                    @Override
                    public void onResult(boolean succeed) {
                    }
                }));

        PushManager.getInstance().onUserChanged(42);
        // The first status check runs 5 s after the user is set.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));

        assertTrue(batch.await(10, TimeUnit.SECONDS));
        assertEquals("{\"game\":1}", received.get(0));
    }
}
