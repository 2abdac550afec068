/*
 * Serves 50,000 known bytes from the stub server under the song's hash and binds the background
 * service. It then registers a listener for DownloadHelper's holder type and queues one KGSong
 * that has only a hash. The main looper is idled while the test waits for a final state, and the
 * stored file must match the served bytes byte for byte.
 */
package com.zaltatro.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.filemanager.DownloadCallback;
import com.zaltatro.common.filemanager.FileManager;
import com.zaltatro.common.filemanager.entity.FileDownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.service.TestServices;
import com.zaltatro.framework.service.KugouBackgroundService;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import stubserver.data.DataHandlers;

/**
 * A song the screens hand to DownloadHelper (a hash, no url) goes through the background service
 * to the file manager, which asks the song url server for the hash and downloads the file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Test
    public void aSongHandedToTheDownloadHelperIsFetchedByItsHash() throws Exception {
        // The bytes repeat every 241 positions instead of being constant, so a file of zeros or a
        // misplaced block fails the final comparison.
        byte[] song = new byte[50000];
        for (int i = 0; i < song.length; i++) {
            song[i] = (byte) (i % 241);
        }
        String hash = "0123456789abcdef0123456789abcdef";
        // The stub looks the file up by hash plus extension, so the hash and "mp3" given to the
        // song below must match this key.
        DataHandlers.put(hash + ".mp3", song);
        // The stub server is only obtained here; the returned instance is not used.
        StubServer.get();
        TestServices.register(KugouBackgroundService.class);
        BackgroundServiceUtil.bindToService(RuntimeEnvironment.getApplication());
        // Idling runs the main-thread callbacks of the bind, so the service is connected before
        // anything is queued.
        shadowOf(Looper.getMainLooper()).idle();

        final AtomicReference<KGDownloadingInfo> finished = new AtomicReference<KGDownloadingInfo>();
        final CountDownLatch done = new CountDownLatch(1);
        // Only jobs of DownloadHelper's holder type are reported to this listener.
        FileManager.getInstance().registerDownloadListener(DownloadHelper.downloadFileHolder.getHolderType(),
                new DownloadCallback.Stub() {
                    @Override
                    public void onProgressChanged(long jobID, KGDownloadingInfo info) {
                    }

                    @Override
                    public void onStateChanged(long jobID, KGDownloadingInfo info, int error) {
                        // Failure counts down too, so a failed download ends the wait at once and
                        // fails on the state assertion instead of the timeout.
                        if (info.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED
                                || info.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_FAILED) {
                            finished.set(info);
                            done.countDown();
                        }
                    }
                }, true);

        KGSong kgSong = new KGSong("test");
        kgSong.setDisplayName("Singer - Song");
        kgSong.setHashValue(hash);
        kgSong.setSize(song.length);
        kgSong.setExtName("mp3");
        // The returned count must be 1, meaning the one song was queued; high quality is asked for
        // although the song carries only its standard hash.
        assertEquals(1, DownloadHelper.getInstance().addSongsDownload(new KGSong[] {kgSong}, SongQuality.QUALITY_HIGH, false));

        // The test waits at most 300 rounds of 100 ms, about 30 seconds, idling the main looper
        // between rounds so work posted to the main thread can move on.
        for (int i = 0; i < 300 && !done.await(100, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getCount() == 0);
        assertEquals(FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED, finished.get().getState());
        // The finished info gives the file id, and the file manager maps that id to where the
        // bytes were stored.
        KGFile stored = FileManager.getInstance().getFileById(finished.get().getFileId());
        assertArrayEquals(song, Files.readAllBytes(new File(stored.getFilePath()).toPath()));
    }
}
