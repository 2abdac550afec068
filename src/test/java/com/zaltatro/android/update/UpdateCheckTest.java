/*
 * Each test sets the answer of the stub's update handler, opens the main screen or the about
 * screen, and polls with its own waitFor. Each round of waitFor advances the main looper by 100 ms
 * and then sleeps so background threads can run. The handler's counters for check queries, checks
 * and downloads are read before an action, so only requests made after it count. Helpers find
 * update dialogs by type or by text, and read loads a downloaded file for a byte comparison with
 * the APK the stub serves.
 */
package com.zaltatro.android.update;

import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zaltatro.android.app.about.AboutFragment;
import com.zaltatro.android.app.dialog.confirmdialog.UpdateTipDialog;
import com.zaltatro.android.common.utils.MusicUtils;
import com.zaltatro.shiqu.AudioIdentifyMainActivity;
import com.zaltatro.shiqu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.network.NetworkHandlers;
import stubserver.screens.ScreensHandlers;

/**
 * The update check against the update stand-in: the main screen's automatic check offers the
 * newer APK, "update now" downloads it with the progress notification and starts the install; a
 * partner's answer goes through the partner's upgrade SDK; a silent answer is downloaded first and
 * offered by the next check; the about screen's manual check says the app is up to date when there
 * is nothing newer, and a second tap checks again.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * The main screen is kept here so the teardown can destroy it; it stays null in the test that
     * opens only the about screen.
     */
    private ActivityController<AudioIdentifyMainActivity> main;

    @Before
    public void startServer() {
        StubServer.get();
    }

    /** Ends the main screen, so that its update receiver doesn't answer the next test's checks. */
    @After
    public void closeMainScreen() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void automaticCheckShowsTheUpdate_updateNowDownloadsAndInstalls() throws Exception {
        // The notes string set here is the text the update dialog must show.
        ScreensHandlers.UPDATE.offer(100000, "修复了识别失败的问题", false, "");
        main = Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
        Dialog shown = waitForUpdateDialog();
        View root = shown.getWindow().getDecorView();
        assertNotNull(findText(root, "修复了识别失败的问题"));

        // The notification is checked with no wait after the click, so it has to be posted while
        // the click is handled.
        findText(root, RuntimeEnvironment.getApplication().getString(R.string.update_now)).performClick();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1325));

        final Intent[] install = new Intent[1];
        // Every started intent is drained on each round and the last view intent is kept, because
        // other activities may be started in between.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (Intent.ACTION_VIEW.equals(next.getAction())) {
                        install[0] = next;
                    }
                }
                return install[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent's file must hold exactly the bytes the stub served as the APK.
        assertTrue(Arrays.equals(ScreensHandlers.UPDATE.getApk(), read(new File(install[0].getData().getPath()))));
    }

    @Test
    public void partnerAnswerGoesThroughThePartnerUpgradeSdk() throws Exception {
        ScreensHandlers.UPDATE.offer(100001, "合作渠道的新版本", false, "wandoujia");
        // Only queries made after this count are scanned, so checks from earlier tests do not
        // count.
        final int before = ScreensHandlers.UPDATE.getCheckQueries().size();
        main = Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
        Dialog shown = waitForUpdateDialog();
        assertNotNull(findText(shown.getWindow().getDecorView(), "合作渠道的新版本"));
        // the program's own check, then the partner SDK's, which names the app id SdkUpdater gives it
        List<Map<String, String>> checks = ScreensHandlers.UPDATE.getCheckQueries();
        boolean sdkAsked = false;
        for (Map<String, String> query : checks.subList(before, checks.size())) {
            // Any single query carrying that app id satisfies the check; the rest are ignored.
            sdkAsked |= "YOUR_APP_ID".equals(query.get("appid"));
        }
        assertTrue(sdkAsked);
    }

    @Test
    public void silentAnswerDownloadsFirstAndTheNextCheckOffersTheDownloadedApk() throws Exception {
        ScreensHandlers.UPDATE.offer(100002, "已在后台下载好的新版本", false, "", true);
        // The download count taken here lets the test prove that this run fetched the APK again.
        final int downloadsBefore = ScreensHandlers.UPDATE.getDownloadCount();
        main = Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                UpdateInfo cached = UpdateManager.getInstance().loadCachedMessage();
                // The cached update info reporting downloaded marks the end of the silent
                // download.
                return cached != null && cached.getDownLoaded();
            }
        });
        assertTrue(ScreensHandlers.UPDATE.getDownloadCount() > downloadsBefore);
        assertTrue(Arrays.equals(ScreensHandlers.UPDATE.getApk(), read(new File(UpdateManager.apkFilePath))));
        // After the silent download no showing dialog carries the notes yet.
        assertTrue(shownWith("已在后台下载好的新版本").isEmpty());

        // The second check is started by the intent, and the wait needs both the manager's
        // download dialog and a showing dialog with the notes.
        MusicUtils.sendCheckUpdateIntent();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UpdateManager.getInstance().downloadDialog != null
                        && !shownWith("已在后台下载好的新版本").isEmpty();
            }
        });
    }

    @Test
    public void partnerMarketWithoutAnAnswerStillShowsTheUpdate() throws Exception {
        ScreensHandlers.UPDATE.offer(100004, "合作市场无应答", false, "wandoujia");
        String check = ScreensHandlers.UPDATE_PATH + "/check";
        // Queries with an app id, like the partner SDK's in the earlier test, get a 500 with an
        // empty body; all other queries still reach the normal update handler.
        StubServer.get().register(check, exchange -> {
            if (exchange.getRequestURI().getRawQuery().contains("appid=")) {
                NetworkHandlers.answer(exchange, 500, "text/plain", new byte[0]);
            } else {
                ScreensHandlers.UPDATE.handle(exchange);
            }
        });
        try {
            main = Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
            assertNotNull(findText(waitForUpdateDialog().getWindow().getDecorView(), "合作市场无应答"));
        } finally {
            // The normal handler is put back in finally, so later tests get it even if the dialog
            // never appears.
            StubServer.get().register(check, ScreensHandlers.UPDATE);
        }
    }

    /** Shown dialogs with this text. */
    /** Waits for the update dialog and gives the last one shown. */
    private static Dialog waitForUpdateDialog() throws Exception {
        final Dialog[] shown = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getShownDialogs also lists dismissed dialogs, so the loop runs to the end and
                // keeps the latest update dialog.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof UpdateTipDialog) {
                        shown[0] = d;
                    }
                }
                return shown[0] != null;
            }
        });
        return shown[0];
    }

    private static List<Dialog> shownWith(String text) {
        List<Dialog> found = new ArrayList<Dialog>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, since the shadow list also keeps dismissed ones.
            if (d.isShowing() && findText(d.getWindow().getDecorView(), text) != null) {
                found.add(d);
            }
        }
        return found;
    }

    @Test
    public void manualCheckWithNothingNewerSaysUpToDate() throws Exception {
        // Version 0 leaves nothing newer to offer.
        ScreensHandlers.UPDATE.offer(0, "", false, "");
        AboutFragment about = Robolectric.setupActivity(AboutFragment.class);
        final int before = ScreensHandlers.UPDATE.getCheckCount();
        about.findViewById(R.id.about_to_check_update).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs both a new check request and a toast, so a toast without a check
                // does not end it.
                return ScreensHandlers.UPDATE.getCheckCount() > before && ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(about.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());

        // a second tap, later than the 100 ms in which the screen ignores a repeated tap, checks again
        Thread.sleep(200);
        final int second = ScreensHandlers.UPDATE.getCheckCount();
        // The toast is reset, so the second wait cannot be met by the first check's toast.
        ShadowToast.reset();
        about.findViewById(R.id.about_to_check_update).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ScreensHandlers.UPDATE.getCheckCount() > second && ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(about.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
    }

    /**
     * At most 100 rounds: about 5 seconds of real sleep and 10 seconds of looper time before it
     * gives up with an AssertionError.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static byte[] read(File file) throws Exception {
        // The file length is cast to int, so the file must be under 2 GB.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            // One read may return fewer bytes than asked for, so reading repeats until the buffer
            // is full.
            while (off < data.length) {
                off += in.read(data, off, data.length - off);
            }
        } finally {
            in.close();
        }
        return data;
    }
}
