/*
 * Checks avatar lookup, download, local finding, equality and rotation against StubServer's
 * AvatarHandlers and files on disk. The first test searches a catalogue song's singer by hash,
 * downloads the first URL found, and compares the stored file with the handler's portrait. Others
 * write album covers and singer photos into the storage paths and check what the request manager
 * and FullAvatarManager see. The rest check AvatarQueryEntity and AvatarTaskEntity equality
 * through equals and hash sets.
 */
package com.zaltatro.framework.avatar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.app.player.cover.CoverStyle;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.framework.avatar.cache.FullAvatarManager;
import com.zaltatro.framework.avatar.download.model.AvatarTaskInfo;
import com.zaltatro.framework.avatar.download.model.AvatarDownloadInfo;
import com.zaltatro.framework.avatar.download.task2.FullAvatarDownloadTask;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarQueryEntity;
import com.zaltatro.framework.avatar.entity.AvatarTaskEntity;
import com.zaltatro.framework.avatar.finder.AlbumFileHelper;
import com.zaltatro.framework.avatar.finder.LocalAuthorFinder;
import com.zaltatro.framework.avatar.request.OnlineAvatarRequest;
import com.zaltatro.framework.avatar.task.AvatarRequestChecker;
import com.zaltatro.framework.avatar.task.AvatarRequestManager;
import com.zaltatro.framework.avatar.task.loader.AvatarLoadDispatcher;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;
import stubserver.identify.IdentifyCatalogue;
import stubserver.services.AvatarHandlers;

@RunWith(RobolectricTestRunner.class)
public class SingerAvatarTest {

    /** The identify screen's singer avatar: searched by the song's hash, downloaded, found locally. */
    @Test
    public void identifiedSongsSingerAvatarIsDownloadedIntoStorage() throws Exception {
        StubServer.get();
        // The third song in the identify catalogue is the one searched for.
        IdentifyCatalogue.Song song = IdentifyCatalogue.get().songs().get(2);

        // The name passed with the hash is written as "singer - title".
        List<AvatarPathEntity> found = new OnlineAvatarRequest().requestByHash(song.hash, song.singer + " - " + song.title);
        AvatarPathEntity entity = found.get(0);
        int authorId = AvatarHandlers.authorIdOf(song.singer);
        assertEquals(authorId, entity.getAuthorId());
        // run() is called straight away, so the download ends before the local lookup below.
        new FullAvatarDownloadTask(new AvatarDownloadInfo(entity.getAuthorId(), entity.getAuthorName(),
                entity.getUrlList().get(0)), null).run();

        List<String> local = LocalAuthorFinder.listLocalAuthorAvatars(authorId);
        assertEquals(1, local.size());
        // The stored file must match the handler's portrait byte for byte.
        assertArrayEquals(AvatarHandlers.portrait(authorId), Files.readAllBytes(Paths.get(local.get(0))));
    }

    /** The album-cover screen: a cover already saved for the song's album is shown without a request. */
    @Test
    public void albumCoverOnDiskNeedsNoRequest() throws Exception {
        // The cover is written at the path AlbumFileHelper builds from the name "Album" and the id
        // 42. The query below uses the same name and id.
        File cover = new File(AlbumFileHelper.buildAlbumPath("Album", 42));
        cover.getParentFile().mkdirs();
        Files.write(cover.toPath(), new byte[] {1});
        AvatarQueryEntity query = new AvatarQueryEntity();
        query.setAlbumId(42);
        query.setAlbumName("Album");
        query.setAvatarType(CoverStyle.CoverType.Album);
        AvatarTaskEntity task = new AvatarTaskEntity();
        task.setQueryEntity(query);

        // TaskContainer is an inner class, so it is created through the manager's instance.
        AvatarRequestManager.TaskContainer container = AvatarRequestManager.getInstance().new TaskContainer(task);
        // The local load runs first, so the checker sees the cover already found on disk.
        AvatarLoadDispatcher.loadLocal(container);
        assertFalse(AvatarRequestChecker.isUpdateNeeded(container));
    }

    /** A lookup with no song hash (the reset one) is not taken for a repeat of no lookup at all. */
    @Test
    public void lookupWithoutHashIsNoRepeatOfNone() {
        // A query with no hash set, compared with null, must not be taken as equal.
        assertFalse(new AvatarQueryEntity().equals(null));
    }

    /** Two lookups of one song's cover, named by different file names, are one lookup in a hash set. */
    @Test
    public void repeatedLookupUnderAnotherFileNameIsOneInAHashSet() {
        Set<AvatarQueryEntity> queries = new HashSet<>();
        // The two queries differ only in file name and share the hash and the type.
        for (String fileName : new String[] {"Singer - Song.mp3", "Song.mp3"}) {
            AvatarQueryEntity query = new AvatarQueryEntity();
            query.setHash("0123456789abcdef0123456789abcdef");
            query.setAvatarType(CoverStyle.CoverType.FullScreen);
            query.setFileName(fileName);
            queries.add(query);
        }
        assertEquals(1, queries.size());
    }

    /** Two tasks for the same lookup, one with its results found, are one task in a hash set. */
    @Test
    public void taskWithItsResultsIsOneWithTheSameTaskInAHashSet() {
        AvatarQueryEntity query = new AvatarQueryEntity();
        query.setHash("0123456789abcdef0123456789abcdef");
        query.setAvatarType(CoverStyle.CoverType.FullScreen);
        Set<AvatarTaskEntity> tasks = new HashSet<>();
        // Both tasks share one query object. Only the second pass adds a path, so the tasks differ
        // only in their result list.
        for (int found = 0; found < 2; found++) {
            AvatarTaskEntity task = new AvatarTaskEntity();
            task.setNeedNotify(true);
            task.setQueryEntity(query);
            List<AvatarPathEntity> paths = new ArrayList<>();
            if (found > 0) {
                paths.add(new AvatarPathEntity());
            }
            task.setAvatarPathEntityList(paths);
            tasks.add(task);
        }
        assertEquals(1, tasks.size());
    }

    /** Full-screen photos: a singer switched in while the song's singer has none joins the rotation, and all others stay. */
    @Test
    public void singerSwitchedInKeepsEverySingerInTheRotation() throws Exception {
        List<AvatarPathEntity> singers = new ArrayList<>();
        // Each author id gets its own folder under the full-screen singer directory, with one
        // photo in it.
        for (int authorId : new int[] {2, 1, 3, 4}) {
            File photo = new File(AvatarPathUtil.buildAvatarPathByAuthor(StoragePaths.KugouFsSingerResDir, authorId), "photo.jpg");
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), new byte[] {1});
            AvatarPathEntity singer = new AvatarPathEntity();
            singer.setAuthorId(authorId);
            singers.add(singer);
        }
        AvatarTaskInfo task = new AvatarTaskInfo();
        task.setAvatarType(CoverStyle.CoverType.FullScreen);
        // subList(0, 3) starts the rotation with authors 2, 1 and 3. Author 4 can join only
        // through the switch below.
        task.setPathEntities(singers.subList(0, 3));
        FullAvatarManager.getInstance().init(task);

        // The switch passes 9, which has no photo folder here, and 4, which has one and is not in
        // the starting list.
        FullAvatarManager.getInstance().switchSong(9, 4, "");
        Set<String> shown = new HashSet<>();
        // Four reads must give four different folders, so each call moves to another singer and
        // all four are in use.
        for (int i = 0; i < 4; i++) {
            shown.add(new File(FullAvatarManager.getInstance().getAvatarPathNow()).getParent());
        }
        assertEquals(4, shown.size());
    }
}
