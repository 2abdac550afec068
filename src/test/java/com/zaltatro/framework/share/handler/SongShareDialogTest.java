/*
 * Exercises song sharing through real screens. The microphone is fed a catalogue song's PCM, the
 * identify screen recognizes it, and its share button leads through CounterSignActivity to the
 * KGShareMainActivity panel, where an item is tapped by its label. WeChat requests are read from
 * the static WXAPIFactory.sent list, which is cleared before each test. Other started intents come
 * from IdentifyScreenDriver's started-activity queue. tearDown closes the screen and reinstalls
 * the avatar handlers, because one test replaces them on the shared stub server.
 */
package com.zaltatro.framework.share.handler;

import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.clearStarted;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.closeScreens;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.feedMicrophone;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.identify;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.idle;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.nextStarted;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.tap;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.share.countersign.CounterSignActivity;
import com.zaltatro.android.wxapi.WXEntryActivity;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.service.KGCommonService;
import com.zaltatro.common.service.TestServices;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
import com.zaltatro.framework.common.utils.AvatarImageLoader;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.shiqu.AudioIdentifyMainActivity;
import com.zaltatro.shiqu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import stubserver.identify.IdentifyCatalogue;
import stubserver.network.CsccHandler;
import stubserver.network.NetworkHandlers;
import stubserver.services.AvatarHandlers;
import stubserver.share.ShareHandlers;

/**
 * Sharing an identified song, as a user does: identify it on the main screen, tap the result
 * card's share button, pick a platform on the share panel.
 */
@RunWith(RobolectricTestRunner.class)
public class SongShareDialogTest {

	/**
	 * The first catalogue song; its title, singer and hash are what the assertions compare
	 * against.
	 */
	private IdentifyCatalogue.Song song;
	private ActivityController<AudioIdentifyMainActivity> screen;
	/**
	 * Static because openSharePanel is static and sets it; the avatar test reads its work looper.
	 */
	private static KGShareMainActivity panel;

	@Before
	public void setUp() {
		StubServer.get();
		song = IdentifyCatalogue.get().songs().get(0);
		synchronized (WXAPIFactory.sent) {
			WXAPIFactory.sent.clear();
		}
	}

	@After
	public void tearDown() {
		closeScreens(false, screen);
		AvatarHandlers.install(StubServer.get()); // a test may hold the avatars
	}

	@Test
	public void weChatFriendGetsTheSongsTitleSingerAndLinkAndTheAppToastsTheResult() throws Exception {
		ConfigManager.getInstance().put(ConfigKeys.APM_SAMPLE_PERCENT, "100"); // this run's APM is sampled
		TestServices.register(KGCommonService.class); // statistics travel through the common service
		openSharePanelOfIdentifiedSong();
		tapItem("微信好友");

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (WXAPIFactory.sent) {
					return !WXAPIFactory.sent.isEmpty();
				}
			}
		});
		// Read outside the lock only after waitFor has seen the list non-empty; the first entry is
		// this share's request.
		SendMessageToWX.Req message = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, message.scene);
		assertTrue(message.message.title, message.message.title.contains(song.title));
		assertTrue(message.message.title, message.message.title.contains(song.singer));
		String link = ((WXMusicObject) message.message.mediaObject).musicUrl;
		// The link must be a short link the stub share server issued: its part before '#' must be
		// one of the values ShareHandlers recorded.
		assertTrue(link, link.startsWith(ShareHandlers.SHORT_LINK_BASE));
		assertTrue(ShareHandlers.links.values().contains(link.substring(0, link.indexOf('#'))));

		// The share's answer arrives as a started WXEntryActivity intent; running that activity
		// makes the app show its result toast.
		Intent answer = nextStarted(WXEntryActivity.class.getSimpleName());
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// the share's APM record (type 12, a single song) reaches the encrypted statistics stand-in
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (CsccHandler.Record r : NetworkHandlers.CSCC.getRecords()) {
					if (r.configId == 10 && r.json.contains("\"type\":\"12\"")) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void otherPlatformOpensTheChooserWithTheSongsText() throws Exception {
		openSharePanelOfIdentifiedSong();
		tapItem("其他平台");

		// The other-platform item starts a chooser whose EXTRA_INTENT is a plain ACTION_SEND
		// carrying the song's text.
		Intent chooser = nextStarted(Intent.ACTION_CHOOSER);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(song.title));
	}

	@Test
	public void aSongTheLinkServerWontShortenIsNotSentAndTheUserIsTold() throws Exception {
		// This song is built by hand rather than identified, so the link server has no short link
		// for it.
		KGSong unknown = new KGSong("听歌识曲");
		unknown.setDisplayName("无名 - 未收录的歌");
		unknown.setArtistName("无名");
		unknown.setTrackName("未收录的歌");
		unknown.setHashValue("00000000000000000000000000000000");
		unknown.setDuration(200000);
		// The main screen is only a context to share from; it is kept in the field so tearDown
		// closes it.
		screen = Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
		clearStarted();
		ShareUtils.share(screen.get(), ShareSong.fromKGSong(unknown));
		openSharePanel();
		tapItem("微信好友");

		final String cannot = RuntimeEnvironment.getApplication().getString(R.string.share_song_cannot_share);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cannot.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The refusal toast was shown and no WeChat request was recorded.
		assertTrue(WXAPIFactory.sent.isEmpty());
	}

	@Test
	public void aShareTappedWhileTheSingersAvatarLoadsIsSentOnceWithTheAvatar() throws Exception {
		// Holds the small-avatar response until the share panel is open, so the avatar is still
		// loading while the flow starts.
		final CountDownLatch avatarHeld = new CountDownLatch(1);
		// Replaces the small-avatar handler with one that blocks on the latch, then serves
		// AvatarHandlers' portrait for the singer's author id.
		StubServer.get().register(AvatarHandlers.SMALL_PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					avatarHeld.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				int id = AvatarHandlers.authorIdOf(song.singer);
				NetworkHandlers.answer(exchange, 200, "image/jpeg", AvatarHandlers.portrait(id));
			}
		});
		final String fileName = song.singer + " - " + song.title;
		// An avatar already on disk would be found at once, and the wait this test needs would not
		// happen.
		String kept = AvatarImageLoader.findAvatarPath(song.hash, fileName);
		if (kept != null) {
			new File(kept).delete(); // an earlier test's share saved it
		}
		openSharePanelOfIdentifiedSong();
		avatarHeld.countDown();
		// One 40 s deadline covers both polling loops below.
		long end = System.currentTimeMillis() + 40000;
		// the avatar is saved and its callback waits on the main looper, which only this thread runs
		while (AvatarImageLoader.findAvatarPath(song.hash, fileName) == null || shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("no avatar", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		tapItem("微信好友");
		Looper work = panel.getWorkLooper();
		// A TIMED_WAITING state on the panel's work thread shows the tap is in a timed wait for
		// the avatar, whose callback cannot run until this thread idles the main looper.
		while (work.getThread().getState() != Thread.State.TIMED_WAITING) {
			assertTrue("the tap did not wait", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		idle(); // the avatar arrives while the tap waits for it
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (WXAPIFactory.sent) {
					return !WXAPIFactory.sent.isEmpty();
				}
			}
		});
		shadowOf(work).idle(); // the tap and any replay of it are done
		// Exactly one request: the tap and the avatar's arrival must not both send.
		assertEquals(1, WXAPIFactory.sent.size());
		// the thumbnail is the singer's avatar, one solid colour, not the default avatar
		BufferedImage avatar = ImageIO.read(new ByteArrayInputStream(AvatarHandlers.portrait(AvatarHandlers.authorIdOf(song.singer))));
		BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(((SendMessageToWX.Req) WXAPIFactory.sent.get(0)).message.thumbData));
		// The portrait is one colour, so its corner pixel stands for all of it. The thumbnail's
		// centre is compared to stay clear of edges that scaling may blur.
		assertEquals(avatar.getRGB(0, 0), thumb.getRGB(thumb.getWidth() / 2, thumb.getHeight() / 2));
	}

	/** Identifies the first catalogue song and taps share: the share panel over KGShareMainActivity. */
	private void openSharePanelOfIdentifiedSong() throws Exception {
		// The microphone is fed before the screen is built and identification runs.
		feedMicrophone(song.songPcm());
		screen = Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
		identify(screen.get(), 1000);
		// Clears earlier started intents so nextStarted finds the share page this click starts.
		clearStarted();
		screen.get().findViewById(R.id.btn_share).performClick();
		openSharePanel();
	}

	/** The share page the share tap started (CounterSignActivity) and the panel it opens. */
	private static void openSharePanel() throws Exception {
		idle();
		// The share click starts CounterSignActivity; running it starts KGShareMainActivity, whose
		// setup shows the dialog that tapItem uses.
		Intent sign = nextStarted(CounterSignActivity.class.getSimpleName());
		Robolectric.buildActivity(CounterSignActivity.class, sign).setup();
		idle();
		Intent share = nextStarted(KGShareMainActivity.class.getSimpleName());
		panel = Robolectric.buildActivity(KGShareMainActivity.class, share).setup().get();
		idle();
	}

	private static void tapItem(String label) {
		// Taps the item with this label in the most recently shown dialog, which is the share
		// panel's.
		tap(ShadowDialog.getLatestDialog(), label);
	}
}
