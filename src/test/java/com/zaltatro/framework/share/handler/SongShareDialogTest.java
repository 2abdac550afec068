package com.zaltatro.framework.share.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.share.countersign.CounterSignActivity;
import com.zaltatro.android.wxapi.WXEntryActivity;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.identify.IdentifyCatalogue;
import stubserver.share.ShareHandlers;

/**
 * Sharing an identified song, as a user does: identify it on the main screen, tap the result
 * card's share button, pick a platform on the share panel.
 */
@RunWith(RobolectricTestRunner.class)
public class SongShareDialogTest {

	private IdentifyCatalogue.Song song;
	private ActivityController<AudioIdentifyMainActivity> screen;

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
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void weChatFriendGetsTheSongsTitleSingerAndLinkAndTheAppToastsTheResult() throws Exception {
		openSharePanelOfIdentifiedSong();
		tapItem("微信好友");

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (WXAPIFactory.sent) {
					return !WXAPIFactory.sent.isEmpty();
				}
			}
		});
		SendMessageToWX.Req message = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, message.scene);
		assertTrue(message.message.title, message.message.title.contains(song.title));
		assertTrue(message.message.title, message.message.title.contains(song.singer));
		String link = ((WXMusicObject) message.message.mediaObject).musicUrl;
		assertTrue(link, link.startsWith(ShareHandlers.SHORT_LINK_BASE));
		assertTrue(ShareHandlers.links.values().contains(link.substring(0, link.indexOf('#'))));

		Intent answer = nextStarted(WXEntryActivity.class.getSimpleName());
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherPlatformOpensTheChooserWithTheSongsText() throws Exception {
		openSharePanelOfIdentifiedSong();
		tapItem("其他平台");

		Intent chooser = nextStarted(Intent.ACTION_CHOOSER);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(song.title));
	}

	@Test
	public void aSongTheLinkServerWontShortenIsNotSentAndTheUserIsTold() throws Exception {
		KGSong unknown = new KGSong("听歌识曲");
		unknown.setDisplayName("无名 - 未收录的歌");
		unknown.setArtistName("无名");
		unknown.setTrackName("未收录的歌");
		unknown.setHashValue("00000000000000000000000000000000");
		unknown.setDuration(200000);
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
		assertTrue(WXAPIFactory.sent.isEmpty());
	}

	/** Identifies the first catalogue song and taps share: the share panel over KGShareMainActivity. */
	private void openSharePanelOfIdentifiedSong() throws Exception {
		feedMicrophone(song.songPcm());
		screen = Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
		idleFor(1000);
		screen.get().findViewById(R.id.btn_start_identify).performClick();
		final TextView title = (TextView) screen.get().findViewById(R.id.txt_audio_song);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().length() > 0;
			}
		});
		clearStarted();
		screen.get().findViewById(R.id.btn_share).performClick();
		openSharePanel();
	}

	/** The share page the share tap started (CounterSignActivity) and the panel it opens. */
	private static void openSharePanel() throws Exception {
		idle();
		Intent sign = nextStarted(CounterSignActivity.class.getSimpleName());
		Robolectric.buildActivity(CounterSignActivity.class, sign).setup();
		idle();
		Intent share = nextStarted(KGShareMainActivity.class.getSimpleName());
		Robolectric.buildActivity(KGShareMainActivity.class, share).setup();
		idle();
	}

	private static void tapItem(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		View item = findText(dialog.getWindow().getDecorView(), label);
		assertNotNull(label, item);
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		item.performClick();
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void clearStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** The next started activity whose component or action names {@code what}, waiting for it. */
	private static Intent nextStarted(final String what) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next;
				while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					String name = next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
					if (name != null && name.endsWith(what)) {
						found[0] = next;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
			Thread.sleep(20);
		}
	}

	/**
	 * Each recorder hears the pcm from its start (then silence), four times faster than real time:
	 * a main screen left open elsewhere in the run records as well and must not take half of it.
	 */
	private static void feedMicrophone(final byte[] pcm) {
		final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources =
				Collections.synchronizedMap(new WeakHashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>());
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			@Override
			public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
				ShadowAudioRecord.AudioRecordSource source = sources.get(record);
				if (source == null) {
					source = new PcmSource(pcm);
					sources.put(record, source);
				}
				return source;
			}
		});
	}

	private static class PcmSource implements ShadowAudioRecord.AudioRecordSource {
		private final byte[] pcm;
		private int position;

		PcmSource(byte[] pcm) {
			this.pcm = pcm;
		}

		@Override
		public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
			try {
				Thread.sleep(1000L * sizeInBytes / 16000 / 4);
			} catch (InterruptedException e) {
				return 0;
			}
			for (int i = 0; i < sizeInBytes; i++) {
				audioData[offsetInBytes + i] = position < pcm.length ? pcm[position++] : 0;
			}
			return sizeInBytes;
		}
	}
}
