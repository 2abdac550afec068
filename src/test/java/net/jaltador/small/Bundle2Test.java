/*
 * Calls DexLoader.combineDex for the game module from a plain thread that has no looper, and
 * passes once either listener callback has run. The main looper is idled in a polling loop, so an
 * answer posted to the main thread is also counted.
 */
package net.jaltador.small;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.common.app.KGCommonApplication;

import net.jaltador.small.internal.DexLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class Bundle2Test {

    /** A game push message arrives on the push thread, which has no looper: the game module's load still answers. */
    @Test
    public void moduleLoadAskedFromAThreadWithoutALooperAnswers() throws Exception {
        // Either callback sets the flag, so the test proves that an answer came, not that loading
        // succeeded; the atomic type carries the write across threads.
        final AtomicBoolean answered = new AtomicBoolean();
        Thread pushThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DexLoader.getInstance(KGCommonApplication.getAppContext()).combineDex(PluginApp.MODULEGAME, new Small.LoadListener() {
                    @Override
                    public void onLoadSuccess() {
                        answered.set(true);
                    }

                    @Override
                    public void onLoadFailure() {
                        answered.set(true);
                    }
                });
            }
        });
        pushThread.start();
        // join waits only until combineDex returns; the answer may still be waiting on the main
        // looper.
        pushThread.join();
        // At most 100 rounds of 50 ms real sleep, about 5 s, each followed by running the main
        // looper's queued tasks; the loop stops as soon as the flag is set.
        for (int i = 0; i < 100 && !answered.get(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answered.get());
    }
}
