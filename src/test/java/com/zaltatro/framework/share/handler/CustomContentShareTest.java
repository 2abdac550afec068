/*
 * Drives the app-share flow end to end. It opens the main identify screen and clicks its title-bar
 * share button. It then builds KGShareMainActivity from the intent that click started, taps the
 * WeChat friend item in the dialog it shows, and waits for the request captured in the static
 * WXAPIFactory.sent list. The list is cleared first so a request from an earlier test cannot
 * satisfy the wait.
 */
package com.zaltatro.framework.share.handler;

import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.clearStarted;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.idle;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
import com.zaltatro.shiqu.AudioIdentifyMainActivity;
import com.zaltatro.shiqu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** Sharing the app from the main screen's share button to a WeChat friend. */
@RunWith(RobolectricTestRunner.class)
public class CustomContentShareTest {

    @Test
    public void mainScreenShareButtonSendsTheAppsWebLinkToWeChat() throws Exception {
        StubServer.get();
        // Cleared under the list's own lock, the same lock the other share tests read it under.
        synchronized (WXAPIFactory.sent) {
            WXAPIFactory.sent.clear();
        }
        ActivityController<AudioIdentifyMainActivity> screen =
                Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
        idle();
        // Drops intents started while the screen set itself up, so the next started activity is
        // the one the share click launched.
        clearStarted();
        screen.get().findViewById(R.id.shiqu_title_bar_btn_share).performClick();
        idle();

        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KGShareMainActivity.class.getName(), share.getComponent().getClassName());
        Robolectric.buildActivity(KGShareMainActivity.class, share).setup();
        idle();
        tap(ShadowDialog.getLatestDialog(), "微信好友");

        // Polls for up to 20 s. Each round advances the main looper 50 ms so posted work runs,
        // then sleeps 20 ms so work on other threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (WXAPIFactory.sent.isEmpty()) {
            assertTrue("nothing sent", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
        // WXSceneSession is the SDK's scene for sending to a single chat.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://activity.musicapp.example/leaflets/shiqu/index.html",
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(screen.get().getString(R.string.shiqu_app_name), req.message.title);
        // The screen is taken through pause, stop and destroy so it does not stay alive into later
        // tests.
        screen.pause().stop().destroy();
    }
}
