/*
 * Drives the identify screen to recognise a catalogue song, opens its share flow and taps the
 * share-code item, then checks that the code the dialog shows was issued by the stub countersign
 * handler. The code is then placed in CounterSignShareManager's memory cache, and a fresh
 * CounterSignActivity must show the song's name. A second test does the same with a code the
 * server never issued and expects the not-found views. Robolectric does not launch started
 * intents, so the test builds each next activity from the intent it captures and idles or polls
 * between steps.
 */
package com.zaltatro.android.share.countersign;

import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.clearStarted;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.closeScreens;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.feedMicrophone;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.identify;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.idle;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.nextStarted;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.tap;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.share.countersign.model.ParamStore;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
import com.zaltatro.shiqu.AudioIdentifyMainActivity;
import com.zaltatro.shiqu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.identify.IdentifyCatalogue;
import stubserver.share.CountersignHandler;

/**
 * The share code of an identified song: the share panel's share-code item makes the code (the
 * created state), and opening that code gives the song back (the parsed state).
 */
@RunWith(RobolectricTestRunner.class)
public class CountersignDialogTest {

    /**
     * The identify screen is kept in a field so the teardown closes it even when an assertion
     * fails partway.
     */
    private ActivityController<AudioIdentifyMainActivity> screen;

    @After
    public void tearDown() {
        // In the test that opens no identify screen this field is still null when passed here.
        closeScreens(false, screen);
    }

    @Test
    public void shareCodeOfIdentifiedSongIsCreatedThenParsedBackToTheSong() throws Exception {
        StubServer.get();
        IdentifyCatalogue.Song song = IdentifyCatalogue.get().songs().get(0);
        // The song's audio is fed to the microphone before the screen is set up, so the
        // recognition started by identify hears it.
        feedMicrophone(song.songPcm());
        screen = Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
        identify(screen.get(), 1000);
        // Intents started earlier are discarded, so the nextStarted calls below return the ones
        // the share button starts.
        clearStarted();
        screen.get().findViewById(R.id.btn_share).performClick();
        idle();
        // The host activity is built from the intent the share button started.
        ActivityController<CounterSignActivity> host =
                Robolectric.buildActivity(CounterSignActivity.class, nextStarted(CounterSignActivity.class.getName())).setup();
        idle();
        final ActivityController<KGShareMainActivity> panel =
                Robolectric.buildActivity(KGShareMainActivity.class, nextStarted(KGShareMainActivity.class.getName())).setup();
        idle();

        // The share-code item is tapped by its text in the dialog the host showed.
        tap(ShadowDialog.getLatestDialog(), host.get().getString(com.zaltatro.android.R.string.ku_countersign));
        // The panel finishes after the tap; it is then destroyed, and the host is paused and
        // resumed as if it had returned to the foreground.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return panel.get().isFinishing();
            }
        });
        panel.pause().stop().destroy();
        host.pause().resume();
        final TextView[] signView = new TextView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The latest dialog may be another kind of dialog, so only a CountersignDialog
                // with non-empty sign text ends the wait.
                signView[0] = dialog instanceof CountersignDialog ? (TextView) dialog.findViewById(R.id.tv_sign) : null;
                return signView[0] != null && signView[0].getText().length() > 0;
            }
        });
        String sign = signView[0].getText().toString();
        // The shown code must be one the stub handler recorded; the code doubles as the failure
        // message.
        assertTrue(sign, CountersignHandler.codes.containsKey(sign));
        host.pause().stop().destroy();

        // A ParamStore of type 1000 carrying the code under "params" is cached under this key, and
        // the activity built next with no intent must open the code from there.
        ParamStore store = new ParamStore();
        store.setType(1000);
        store.putParam("params", sign);
        CounterSignShareManager.putMemoryCache("meme_cache_mem_bundle", store);
        Robolectric.buildActivity(CounterSignActivity.class).setup();
        final TextView[] nameView = new TextView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                nameView[0] = dialog instanceof CountersignDialog ? (TextView) dialog.findViewById(R.id.tv_name) : null;
                return nameView[0] != null && nameView[0].getText().length() > 0;
            }
        });
        // The parsed state shows the singer and title joined by " - ".
        assertEquals(song.singer + " - " + song.title, nameView[0].getText().toString());
    }

    @Test
    public void aCodeTheServerNeverMadeShowsTheNotFoundState() throws Exception {
        StubServer.get();
        ParamStore store = new ParamStore();
        store.setType(1000);
        // A code the stub never issued, so parsing it can only end in the not-found state.
        store.putParam("params", "无此暗号");
        CounterSignShareManager.putMemoryCache("meme_cache_mem_bundle", store);
        Robolectric.buildActivity(CounterSignActivity.class).setup();
        final TextView[] notFound = new TextView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                notFound[0] = dialog instanceof CountersignDialog
                        ? (TextView) dialog.findViewById(R.id.tv_sign_cannot_found) : null;
                // The wait ends only once the not-found text contains the code that was asked for.
                return notFound[0] != null && notFound[0].getText().toString().contains("无此暗号");
            }
        });
        assertEquals(View.VISIBLE, notFound[0].getVisibility());
        // Next to the not-found text, the keep-searching view must also be visible.
        assertEquals(View.VISIBLE,
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_sign_goon_searching).getVisibility());
    }
}
