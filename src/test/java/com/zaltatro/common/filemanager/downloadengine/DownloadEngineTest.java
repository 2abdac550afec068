/*
 * Runs DownloadEngine directly, with a callback that records every DownloadStateInfo and counts
 * down a latch on the first succeeded or failed state. The served file is 1000 bytes while the
 * params declare 5000. The test checks that the last recorded state is failed with error 102.
 */
package com.zaltatro.common.filemanager.downloadengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.common.filemanager.entity.FileDownloadState;
import com.zaltatro.common.filemanager.entity.FileTaskParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import stubserver.data.DataHandlers;

/**
 * A download whose size is not the one expected ends failed with error 102 (the successful path
 * is FileManagerDownloadTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {

    /**
     * Filled on the callback's thread under its own lock and read after the latch opens.
     */
    private final List<DownloadStateInfo> states = new ArrayList<DownloadStateInfo>();
    private final CountDownLatch ended = new CountDownLatch(1);

    private DownloadEngine engine() {
        return new DownloadEngine(new Engine.Callback() {
            @Override
            public void onStateChanged(String key, DownloadStateInfo info) {
                synchronized (states) {
                    states.add(info);
                }
                if (info.getFileState() == FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED
                        || info.getFileState() == FileDownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                    ended.countDown();
                }
            }

            @Override
            public void onStatusChanged(String key, DownloadStatusInfo info) {
            }
        }, null);
    }

    /**
     * Only the file id, temp path, expected size and single URL vary between calls; the remaining
     * arguments are fixed.
     */
    private static FileTaskParams params(long fileId, File temp, long size, String url) {
        return new FileTaskParams(fileId, temp.getAbsolutePath(), size, new String[] {url}, "", "hash", 0,
                "mp3", false, 0, "", 1, "", false, true, 0, 0L);
    }

    private static byte[] content(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // i * 31 cast to a byte gives content that varies from byte to byte.
            bytes[i] = (byte) (i * 31);
        }
        return bytes;
    }

    @Test
    public void aSizeOtherThanTheExpectedOneFailsTheDownload() throws Exception {
        DataHandlers.put("short.mp3", content(1000));
        String url = StubServer.get().getBaseUrl() + DataHandlers.FILES + "short.mp3";
        // The temp file sits in the application's cache directory.
        File temp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "short.mp3.kgtmp");

        // Declares 5000 bytes against the 1000 served, so the download must end failed.
        engine().startDownload(params(8, temp, 5000, url), null);
        assertTrue(ended.await(20, TimeUnit.SECONDS));

        // The last recorded state is the one checked; earlier states are ignored.
        DownloadStateInfo last = states.get(states.size() - 1);
        assertEquals(FileDownloadState.FILE_DOWNLOAD_STATE_FAILED, last.getFileState());
        assertEquals(102, last.getError());
    }
}
