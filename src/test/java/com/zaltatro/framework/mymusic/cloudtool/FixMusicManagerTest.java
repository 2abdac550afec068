/*
 * Writes a small file into the app's files directory and inserts a file row for it with no hash.
 * It links a LocalMusic to that row and hands it, with a newly inserted playlist, to
 * FixMusicManager. The test computes the expected hash itself with computeFileHash and then waits
 * until the row read back from FileDao holds that hash, because the hashing happens off the test
 * thread.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.waitFor;

import android.content.ContentUris;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.database.KGPlayListDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * A local song without a hash, handed to the manager for a playlist, has its file hashed on the
 * manager's worker and the hash stored on its file row.
 */
@RunWith(RobolectricTestRunner.class)
public class FixMusicManagerTest {

    @Test
    public void aLocalSongAddedToAPlaylistGetsItsFileHashed() throws Exception {
        File song = new File(KGCommonApplication.getAppContext().getFilesDir(), "Singer - Song.mp3");
        FileOutputStream out = new FileOutputStream(song);
        out.write("some audio".getBytes("UTF-8"));
        out.close();
        KGFile file = new KGFile();
        file.setFilePath(song.getPath());
        // Only the path is set, so the row starts without a hash.
        final long fileId = FileDao.insert(file);
        LocalMusic music = new LocalMusic();
        music.setFileId(fileId);
        ArrayList<LocalMusic> musics = new ArrayList<LocalMusic>();
        musics.add(music);
        Playlist playlist = new Playlist();
        playlist.setName("Favourites");
        // The playlist id comes from the URI that the insert returns, narrowed to int.
        playlist.setPlaylistId((int) ContentUris.parseId(KGPlayListDao.insertPlaylist(playlist)));

        FixMusicManager.getInstance().addMusicsToJob(musics, playlist, false, false);

        final String hash = FixMusicManager.computeFileHash(song);
        // The row is read again on every poll, so a hash written later by the worker is seen.
        waitFor(() -> hash.equals(FileDao.getById(fileId).getFileHash()));
    }
}
