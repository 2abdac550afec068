package com.zaltatro.android.share.countersign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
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

    private ActivityController<AudioIdentifyMainActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void shareCodeOfIdentifiedSongIsCreatedThenParsedBackToTheSong() throws Exception {
        StubServer.get();
        IdentifyCatalogue.Song song = IdentifyCatalogue.get().songs().get(0);
        feedMicrophone(song.songPcm());
        screen = Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
        idleFor(1000);
        screen.get().findViewById(R.id.btn_start_identify).performClick();
        final TextView title = (TextView) screen.get().findViewById(R.id.txt_audio_song);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().length() > 0;
            }
        });
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        screen.get().findViewById(R.id.btn_share).performClick();
        idle();
        ActivityController<CounterSignActivity> host =
                Robolectric.buildActivity(CounterSignActivity.class, nextStarted(CounterSignActivity.class)).setup();
        idle();
        final ActivityController<KGShareMainActivity> panel =
                Robolectric.buildActivity(KGShareMainActivity.class, nextStarted(KGShareMainActivity.class)).setup();
        idle();

        tap(ShadowDialog.getLatestDialog(), host.get().getString(com.zaltatro.android.R.string.ku_countersign));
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
                signView[0] = dialog instanceof CountersignDialog ? (TextView) dialog.findViewById(R.id.tv_sign) : null;
                return signView[0] != null && signView[0].getText().length() > 0;
            }
        });
        String sign = signView[0].getText().toString();
        assertTrue(sign, CountersignHandler.codes.containsKey(sign));
        host.pause().stop().destroy();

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
        assertEquals(song.singer + " - " + song.title, nameView[0].getText().toString());
    }

    @Test
    public void aCodeTheServerNeverMadeShowsTheNotFoundState() throws Exception {
        StubServer.get();
        ParamStore store = new ParamStore();
        store.setType(1000);
        store.putParam("params", "无此暗号");
        CounterSignShareManager.putMemoryCache("meme_cache_mem_bundle", store);
        Robolectric.buildActivity(CounterSignActivity.class).setup();
        final TextView[] notFound = new TextView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                notFound[0] = dialog instanceof CountersignDialog
                        ? (TextView) dialog.findViewById(R.id.tv_sign_cannot_found) : null;
                return notFound[0] != null && notFound[0].getText().toString().contains("无此暗号");
            }
        });
        assertEquals(View.VISIBLE, notFound[0].getVisibility());
    }

    private static void tap(Dialog dialog, String label) {
        assertNotNull(dialog);
        View item = findText(dialog.getWindow().getDecorView(), label);
        assertNotNull(label, item);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent nextStarted(final Class<?> activity) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
            Thread.sleep(20);
        }
    }

    /**
     * Each recorder hears the pcm from its start (then silence), four times faster than real time:
     * a main screen left open elsewhere in the run records as well and must not take half of it.
     */
    private static void feedMicrophone(final byte[] pcm) {
        final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources =
                Collections.synchronizedMap(new WeakHashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>());
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                ShadowAudioRecord.AudioRecordSource source = sources.get(record);
                if (source == null) {
                    source = new PcmSource(pcm);
                    sources.put(record, source);
                }
                return source;
            }
        });
    }

    private static class PcmSource implements ShadowAudioRecord.AudioRecordSource {
        private final byte[] pcm;
        private int position;

        PcmSource(byte[] pcm) {
            this.pcm = pcm;
        }

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            try {
                Thread.sleep(1000L * sizeInBytes / 16000 / 4);
            } catch (InterruptedException e) {
                return 0;
            }
            for (int i = 0; i < sizeInBytes; i++) {
                audioData[offsetInBytes + i] = position < pcm.length ? pcm[position++] : 0;
            }
            return sizeInBytes;
        }
    }
}
