/*
 * Runs FileManager downloads against files served by DataHandlers. Each test builds a KGFile and
 * passes it to download. That helper registers a callback for the download holder type, adds the
 * file, and blocks on a latch until the state is succeeded or failed. The test then checks what
 * FileManager stored under the file's key. The first test gives a direct URL and compares bytes;
 * the second gives only a hash and quality and checks the stored extension.
 */
package com.zaltatro.common.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.filemanager.entity.FileDownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import stubserver.data.DataHandlers;

/**
 * A file added to the file manager for the download holder is fetched from its URL, with its
 * progress and then its completion reported to the holder's callback, and ends up on storage. A
 * file added by its hash takes its url and extension from the song url server.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerDownloadTest {

    @Test
    public void aDownloadWritesTheServersFileAndReportsProgressAndCompletion() throws Exception {
        byte[] song = new byte[200000];
        // The repeating pattern i % 251 (values 0 to 250) makes a shifted or truncated write show
        // up in the byte comparison.
        for (int i = 0; i < song.length; i++) {
            song[i] = (byte) (i % 251);
        }
        DataHandlers.put("Singer - Song.mp3", song);
        // The space in the file name is percent-encoded as %20 in the URL.
        String url = StubServer.get().getBaseUrl() + DataHandlers.FILES + "Singer%20-%20Song.mp3";

        AtomicLong progressed = new AtomicLong();

        KGFile file = new KGFile();
        // The stored file is later looked up by this key.
        file.setFileUserKey("stand-in-song");
        file.setMusicName("Singer - Song");
        file.setExtName("mp3");
        file.setFileSize(song.length);
        file.setDownloadUrl(url);
        assertEquals(FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED, download(file, progressed).getState());
        // At least one progress report with a positive size must have arrived.
        assertTrue(progressed.get() > 0);
        KGFile stored = FileManager.getInstance().getFileByKey("stand-in-song");
        assertArrayEquals(song, Files.readAllBytes(new File(stored.getFilePath()).toPath()));
    }

    @Test
    public void aFileAddedByItsHashTakesTheExtensionTheSongUrlServerGives() throws Exception {
        String hash = "00112233445566778899aabbccddeeff";
        byte[] song = new byte[30000];
        // Served under the hash plus ".mp3", the name the test expects the song url server to lead
        // to.
        DataHandlers.put(hash + ".mp3", song);
        StubServer.get();

        KGFile file = new KGFile();
        file.setMusicHash(hash);
        file.setFileHash(hash);
        // The user key joins the hash and the quality value with an underscore.
        file.setFileUserKey(hash + "_" + SongQuality.QUALITY_HIGH.getValue());
        file.setQualityType(SongQuality.QUALITY_HIGH.getValue());
        file.setFileSize(song.length);
        file.setMusicName("Singer - Other Song");
        assertEquals(FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED, download(file, new AtomicLong()).getState());
        // Read back by getFileKey(), and the extension must come out as mp3 although none was set.
        assertEquals("mp3", FileManager.getInstance().getFileByKey(file.getFileKey()).getExtName());
    }

    /** Adds the file for the download holder and waits for its end, keeping the largest progress seen. */
    private static KGDownloadingInfo download(KGFile file, final AtomicLong progressed) throws InterruptedException {
        // Callbacks can arrive on another thread, so the end state is passed through an
        // AtomicReference and released by the latch.
        final AtomicReference<KGDownloadingInfo> finished = new AtomicReference<KGDownloadingInfo>();
        final CountDownLatch done = new CountDownLatch(1);
        int download = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode();
        FileManager manager = FileManager.getInstance();
        manager.registerDownloadListener(download, new DownloadCallback.Stub() {
            @Override
            public void onProgressChanged(long jobID, KGDownloadingInfo info) {
                // Keeps the largest size seen, so a later, smaller report does not lower it.
                progressed.set(Math.max(progressed.get(), info.getDownloadSize()));
            }

            @Override
            public void onStateChanged(long jobID, KGDownloadingInfo info, int error) {
                // Only the two end states release the latch; other states are ignored.
                if (info.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED
                        || info.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                    finished.set(info);
                    done.countDown();
                }
            }
        }, true);
        // A null result fails at once, instead of waiting out the latch.
        assertNotNull(manager.addDownload(file, new FileHolder(download,
                FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getLabel()), true));
        // Waits up to 30 s; on timeout the assertion fails before finished is read.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return finished.get();
    }
}
