/*
 * Checks the push pull against the stub push server: a message queued for a user must reach the
 * listener registered for the game module. The first test sets user 42 directly, moves the shadow
 * clock 6 s ahead, waits for the batch and reads the message. The second registers the common and
 * message services, runs the app's onCreate and hands the started message service its start
 * command by hand. It expects GrayInnerService to start and the guest's message (user 0) to
 * arrive. Both tests wait on latches with real-time limits, because delivery happens off the test
 * thread.
 */
package com.zaltatro.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import android.content.Intent;

import com.zaltatro.common.push.entity.PushMessage;
import com.zaltatro.common.service.GrayInnerService;
import com.zaltatro.common.service.KGCommonService;
import com.zaltatro.common.service.KGMessageService;
import com.zaltatro.common.service.TestServices;
import com.zaltatro.common.service.relay.ServiceExitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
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
        // Queued for user 42 under the game module key, so the listener sees it only if the pull
        // uses that user and module.
        PushHandlers.queueMessage(42, MessageModule.MESSAGE_MODULE_GAME.getModuleKey(), "{\"game\":1}");
        // A thread-safe list, because the callbacks may run on a thread other than the test's.
        final List<String> received = new CopyOnWriteArrayList<String>();
        final CountDownLatch batch = new CountDownLatch(1);
        PushManager.getInstance().registerListener(MessageModule.MESSAGE_MODULE_GAME,
                new PushCallbackStub(new PushCallbackStub.PushListener() {
                    @Override
                    public void onReceivePushMessages(PushMessage[] pushMessages) {
                        // The test waits on this latch and then expects received to already hold
                        // the message.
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

        // Waits up to 10 s of real time; the clock advance only makes the delayed check due.
        assertTrue(batch.await(10, TimeUnit.SECONDS));
        assertEquals("{\"game\":1}", received.get(0));
    }

    /**
     * The app's start binds the message service (reaching its inner service); its push start sets the
     * pull going for the guest (user 0), whose message the push server hands out.
     */
    @Test
    public void theStartsMessageServicePullsTheGuestsMessages() throws Exception {
        StubServer.get();
        PushHandlers.queueMessage(0, MessageModule.MESSAGE_MODULE_GAME.getModuleKey(), "{\"guest\":1}");
        final CountDownLatch received = new CountDownLatch(1);
        PushManager.getInstance().registerListener(MessageModule.MESSAGE_MODULE_GAME,
                new PushCallbackStub(new PushCallbackStub.PushListener() {
                    public void onReceivePushMessages(PushMessage[] pushMessages) {
                    }

                    public void onReceiveMessage(String message, String sendNumber) {
                        // Only the guest's message counts down, so any other delivered message
                        // does not end the wait.
                        if (message.equals("{\"guest\":1}")) {
                            received.countDown();
                        }
                    }

                    public void onResult(boolean succeed) {
                    }
                }));
        // the device lets the binds reach the services (the common service holds the pull's user
        // watcher), then the app starts
        TestServices.register(KGCommonService.class);
        // register returns the service instance, so its onStartCommand can be called by hand
        // below.
        KGMessageService service = TestServices.register(KGMessageService.class);
        RuntimeEnvironment.getApplication().onCreate();
        // Runs main-looper tasks due within the next second, letting the binds connect so
        // ServiceExitHelper holds the message service.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(ServiceExitHelper.messageService);
        // the device delivers the start the app asked for; the service starts its inner service
        ShadowApplication device = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent start = device.getNextStartedService();
        assertEquals(KGMessageService.class.getName(), start.getComponent().getClassName());
        // Robolectric records started services but does not run them, so the start command is
        // delivered here with start id 1.
        service.onStartCommand(start, 0, 1);
        List<Intent> started = device.getAllStartedServices();
        // GrayInnerService must be the most recent start recorded after onStartCommand.
        assertEquals(GrayInnerService.class.getName(), started.get(started.size() - 1).getComponent().getClassName());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        assertTrue(received.await(10, TimeUnit.SECONDS));
    }
}
