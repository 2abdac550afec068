/*
 * Drives WeChat's get-message flow under Robolectric. The first test stores a playlist with two
 * catalogue songs through the DAOs and content resolver. It then opens WXEntryActivity with a
 * transaction extra, taps the playlist row and builds the started WXAudioListActivity from the
 * captured intent. After tapping a song, it waits for a response in WXAPIFactory.answered and maps
 * its music URL back through ShareHandlers.links. The second test hands a show-message request
 * straight to onReq and checks that the playlist list stays on screen. tapRow is the shared click
 * helper.
 */
package com.zaltatro.android.wxapi;

import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.closeScreens;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.findText;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.idle;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.nextStarted;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.PlaylistSongUris;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.identify.IdentifyCatalogue;
import stubserver.share.ShareHandlers;

/**
 * WeChat asks the app for a song: WXEntryActivity lists the playlists, a playlist opens its songs,
 * and a song tap answers WeChat's request with that song.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/**
	 * Held as fields so tearDown can close whatever screens a test opened; songs stays null in the
	 * second test, which never opens the song list.
	 */
	private ActivityController<?> entry;
	private ActivityController<?> songs;

	@After
	public void tearDown() {
		// The song list is closed before the entry screen, the reverse of the order they were
		// opened in.
		closeScreens(true, songs, entry);
	}

	@Test
	public void aSongPickedFromAPlaylistAnswersWeChatsRequest() throws Exception {
		// Called before any data is stored; its return value is discarded here.
		StubServer.get();
		Playlist playlist = new Playlist();
		playlist.setType(1);
		playlist.setName("路上听");
		long playlistId = ContentUris.parseId(KGPlayListDao.insertPlaylist(playlist));
		IdentifyCatalogue.Song picked = null;
		// Catalogue songs 2 and 3 are stored, with i also passed to the playlist link; after the
		// loop picked is song 3, the one tapped later.
		for (int i = 2; i <= 3; i++) {
			picked = IdentifyCatalogue.get().songs().get(i);
			// The same "singer - title" string is the display name, the file name and the row text
			// tapRow searches for.
			String name = picked.singer + " - " + picked.title;
			long songId = KGMusicDao.insertFromScan(name, picked.title, "", picked.singer, 200000,
					"/sdcard/Music/" + name + ".mp3", 3000000);
			KGCommonApplication.getAppContext().getContentResolver().insert(PlaylistSongUris.playlistSongOpenUri,
					PlaylistSongDao.buildPlaylistSongValues(playlistId, songId, i, 1));
		}

		// The transaction "get1" must come back unchanged in the response, as checked below.
		Intent request = new Intent(KGCommonApplication.getAppContext(), WXEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_TRANSACTION, "get1");
		entry = Robolectric.buildActivity(WXEntryActivity.class, request).setup();
		tapRow((Activity) entry.get(), android.R.id.list, "路上听");

		// Robolectric does not launch the next activity, so the started intent is captured and the
		// screen is built from it by hand.
		Intent open = nextStarted(WXAudioListActivity.class.getSimpleName());
		// The id extra is read as an int, defaulting to -1 when absent, and widened for comparison
		// with the long playlist id.
		assertEquals(playlistId, open.getIntExtra("id", -1));
		songs = Robolectric.buildActivity(WXAudioListActivity.class, open).setup();
		tapRow((Activity) songs.get(), com.zaltatro.shiqu.R.id.weixin_audio_list, picked.singer + " - " + picked.title);

		// The answer may be added from another thread, so the list is polled under its own monitor
		// until it is non-empty.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (WXAPIFactory.answered) {
					return !WXAPIFactory.answered.isEmpty();
				}
			}
		});
		// Only the first answer is checked.
		GetMessageFromWX.Resp answer = (GetMessageFromWX.Resp) WXAPIFactory.answered.get(0);
		assertEquals("get1", answer.transaction);
		String link = ((WXMusicObject) answer.message.mediaObject).musicUrl;
		// musicUrl must contain '#'; the part before it is the short link that ShareHandlers
		// handed out.
		String shortLink = link.substring(0, link.indexOf('#'));
		String longUrl = null;
		// links maps long URLs to short links, so the loop searches by value; if several match,
		// the last one wins.
		for (java.util.Map.Entry<String, String> e : ShareHandlers.links.entrySet()) {
			if (e.getValue().equals(shortLink)) {
				longUrl = e.getKey();
			}
		}
		assertNotNull(link, longUrl);
		// The recovered long URL must carry the hash of the tapped song, catalogue song 3.
		assertTrue(longUrl, longUrl.contains("hash=" + picked.hash));
	}

	@Test
	public void aWebPageShownFromWeChatOpensThePlaylists() throws Exception {
		StubServer.get();
		Playlist playlist = new Playlist();
		playlist.setType(1);
		playlist.setName("网页歌单");
		KGPlayListDao.insertPlaylist(playlist);
		// Built without a transaction extra, unlike the first test.
		entry = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent(KGCommonApplication.getAppContext(), WXEntryActivity.class)).setup();

		// The stand-in's handleIntent makes no show-message request, so it is handed to onReq as the SDK does.
		ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
		show.message = new WXMediaMessage();
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = "https://www.example.com/song";
		show.message.mediaObject = page;
		((WXEntryActivity) entry.get()).onReq(show);
		// Runs the main-looper work queued by onReq before the screen is checked.
		idle();

		Activity screen = (Activity) entry.get();
		// The show-message request must leave the screen open with the stored playlist listed.
		assertFalse(screen.isFinishing());
		assertNotNull(findText(screen.findViewById(android.R.id.list), "网页歌单"));
	}

	/**
	 * Finds the row containing text in the list with listId, failing with text as the message if
	 * none matches, and clicks it at its own position with id 0.
	 */
	private static void tapRow(Activity screen, int listId, String text) {
		ListView list = (ListView) screen.findViewById(listId);
		View row = findText(list, text);
		assertNotNull(text, row);
		list.performItemClick(row, list.getPositionForView(row), 0);
	}
}
