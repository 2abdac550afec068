package com.zaltatro.common.filemanager.downloadengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.common.filemanager.entity.FileDownloadState;
import com.zaltatro.common.filemanager.entity.FileTaskParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import stubserver.data.DataHandlers;

/**
 * The engine fetches a file's first URL into its temp path and reports progress, then one final
 * state: succeeded when the bytes match the expected size, failed (102) when they do not.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {

    private final List<DownloadStatusInfo> progress = new ArrayList<DownloadStatusInfo>();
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
                synchronized (progress) {
                    progress.add(info);
                }
            }
        }, null);
    }

    private static FileTaskParams params(long fileId, File temp, long size, String url) {
        return new FileTaskParams(fileId, temp.getAbsolutePath(), size, new String[] {url}, "", "hash", 0,
                "mp3", false, 0, "", 1, "", false, true, 0, 0L);
    }

    private static byte[] content(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31);
        }
        return bytes;
    }

    @Test
    public void aFileIsWrittenToItsTempPathWithProgressAndSuccess() throws Exception {
        byte[] song = content(100000);
        DataHandlers.put("engine.mp3", song);
        String url = StubServer.get().getBaseUrl() + DataHandlers.FILES + "engine.mp3";
        File temp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "engine.mp3.kgtmp");
        DownloadEngine engine = engine();

        assertTrue(engine.startDownload(params(7, temp, song.length, url), null));
        assertTrue(ended.await(20, TimeUnit.SECONDS));

        DownloadStateInfo last = states.get(states.size() - 1);
        assertEquals("7", last.getKey());
        assertEquals(FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED, last.getFileState());
        assertEquals(song.length, last.getStatistics().getFileSize());
        assertArrayEquals(song, Files.readAllBytes(temp.toPath()));
        DownloadStatusInfo lastProgress = progress.get(progress.size() - 1);
        assertEquals(song.length, lastProgress.getDownloadSize());
        assertEquals(song.length, lastProgress.getFileSize());
        assertFalse(engine.isActive());
    }

    @Test
    public void aSizeOtherThanTheExpectedOneFailsTheDownload() throws Exception {
        DataHandlers.put("short.mp3", content(1000));
        String url = StubServer.get().getBaseUrl() + DataHandlers.FILES + "short.mp3";
        File temp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "short.mp3.kgtmp");

        engine().startDownload(params(8, temp, 5000, url), null);
        assertTrue(ended.await(20, TimeUnit.SECONDS));

        DownloadStateInfo last = states.get(states.size() - 1);
        assertEquals(FileDownloadState.FILE_DOWNLOAD_STATE_FAILED, last.getFileState());
        assertEquals(102, last.getError());
    }
}
