package com.zaltatro.framework.share.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaltatro.android.share.countersign.CounterSignActivity;
import com.zaltatro.android.wxapi.WXEntryActivity;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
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
		Activity panel = openSharePanelOfIdentifiedSong();
		tapItem("微信好友");

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (WXAPIFactory.sent) {
					return !WXAPIFactory.sent.isEmpty();
				}
			}
		});
		BaseReq req = WXAPIFactory.sent.get(0);
		SendMessageToWX.Req message = (SendMessageToWX.Req) req;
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

	/** Identifies the first catalogue song and taps share: the share panel over KGShareMainActivity. */
	private Activity openSharePanelOfIdentifiedSong() throws Exception {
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
		idle();

		Intent sign = nextStarted(CounterSignActivity.class.getSimpleName());
		Robolectric.buildActivity(CounterSignActivity.class, sign).setup();
		idle();
		Intent share = nextStarted(KGShareMainActivity.class.getSimpleName());
		Activity panel = Robolectric.buildActivity(KGShareMainActivity.class, share).setup().get();
		idle();
		return panel;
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

	/** The microphone plays the pcm (then silence) four times faster than real time. */
	private static void feedMicrophone(final byte[] pcm) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int position;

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
		});
	}
}
