package com.zaltatro.framework.avatar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.app.player.cover.CoverStyle;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubserver.StubServer;
import stubserver.identify.IdentifyCatalogue;
import stubserver.services.AvatarHandlers;

@RunWith(RobolectricTestRunner.class)
public class SingerAvatarTest {

    /** The identify screen's singer avatar: searched by the song's hash, downloaded, found locally. */
    @Test
    public void identifiedSongsSingerAvatarIsDownloadedIntoStorage() throws Exception {
        StubServer.get();
        IdentifyCatalogue.Song song = IdentifyCatalogue.get().songs().get(2);

        List<AvatarPathEntity> found = new OnlineAvatarRequest().requestByHash(song.hash, song.singer + " - " + song.title);
        AvatarPathEntity entity = found.get(0);
        int authorId = AvatarHandlers.authorIdOf(song.singer);
        assertEquals(authorId, entity.getAuthorId());
        new FullAvatarDownloadTask(new AvatarDownloadInfo(entity.getAuthorId(), entity.getAuthorName(),
                entity.getUrlList().get(0)), null).run();

        List<String> local = LocalAuthorFinder.listLocalAuthorAvatars(authorId);
        assertEquals(1, local.size());
        assertArrayEquals(AvatarHandlers.portrait(authorId), Files.readAllBytes(Paths.get(local.get(0))));
    }

    /** The album-cover screen: a cover already saved for the song's album is shown without a request. */
    @Test
    public void albumCoverOnDiskNeedsNoRequest() throws Exception {
        File cover = new File(AlbumFileHelper.buildAlbumPath("Album", 42));
        cover.getParentFile().mkdirs();
        Files.write(cover.toPath(), new byte[] {1});
        AvatarQueryEntity query = new AvatarQueryEntity();
        query.setAlbumId(42);
        query.setAlbumName("Album");
        query.setAvatarType(CoverStyle.CoverType.Album);
        AvatarTaskEntity task = new AvatarTaskEntity();
        task.setQueryEntity(query);

        AvatarRequestManager.TaskContainer container = AvatarRequestManager.getInstance().new TaskContainer(task);
        AvatarLoadDispatcher.loadLocal(container);
        assertFalse(AvatarRequestChecker.isUpdateNeeded(container));
    }
}
