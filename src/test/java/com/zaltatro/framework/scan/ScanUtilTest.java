package com.zaltatro.framework.scan;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.localmusic.LocalMusicManager;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.service.KGCommonService;
import com.zaltatro.common.service.TestServices;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.framework.database.LocalMusicDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Scanning a folder of the device's storage finds its audio files, leaves the other files out,
 * lists each song as local music and refreshes the local music list.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanUtilTest {

    /** A PCM WAV file of the given length in seconds: 8 kHz, 16 bit, mono, a 440 Hz tone. */
    private static void writeWav(File file, int seconds) throws IOException {
        int rate = 8000;
        int samples = rate * seconds;
        int dataSize = samples * 2;
        byte[] wav = new byte[44 + dataSize];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate)
                .putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataSize);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(wav);
        out.close();
    }

    @Test
    public void bothAudioFilesOfAScannedFolderAreListedAsLocalMusic() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Music/scan");
        folder.mkdirs();
        writeWav(new File(folder, "Singer A - First.wav"), 3);
        writeWav(new File(folder, "Singer B - Second.wav"), 3);
        FileOutputStream notes = new FileOutputStream(new File(folder, "notes.txt"));
        notes.write("not a song".getBytes());
        notes.close();

        // the scan runs in the common service, as in the app; a deep folder scan (last argument) parses
        // every audio file without the special-file filter
        TestServices.register(KGCommonService.class);
        CommonServiceUtil.bindToService(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();

        final CountDownLatch changed = new CountDownLatch(1);
        BroadcastHelper.registerLocalReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                changed.countDown();
            }
        }, new IntentFilter("com.zaltatro.android.action.local_audio_change"));

        ArrayList<String> paths = new ArrayList<String>();
        paths.add(folder.getAbsolutePath() + "/");
        ScanUtil.getInstance(RuntimeEnvironment.getApplication())
                .scanFolder(false, false, paths, false, false, false, true, true);
        shadowOf(Looper.getMainLooper()).idle();

        Set<String> found = new HashSet<String>();
        for (LocalMusic music : LocalMusicDao.getLocalMusicWithFile(0)) {
            found.add(new File(music.getFilePath()).getName());
        }
        Set<String> expected = new HashSet<String>();
        expected.add("Singer A - First.wav");
        expected.add("Singer B - Second.wav");
        assertEquals(expected, found);
        // the scan's end (scan_over) refreshes the local music list, which announces the change
        for (int i = 0; i < 200 && changed.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // time for the delayed refresh
            changed.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, changed.getCount());
        assertEquals(2, LocalMusicManager.localMusicList.getList().size());
    }
}
