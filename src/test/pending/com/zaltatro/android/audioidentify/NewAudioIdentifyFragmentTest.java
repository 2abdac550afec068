package com.zaltatro.android.audioidentify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.audioidentify.view.IdentifyResultLyricView;
import com.zaltatro.framework.database.HunterRecordDao;
import com.zaltatro.shiqu.AudioIdentifyMainActivity;
import com.zaltatro.shiqu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Random;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.identify.IdentifyCatalogue;

/**
 * Identifying by recording on the main screen, as a user does: the screen listens from entry, the
 * start button sends what the microphone hears to the recognition server, and the result card, its
 * lyrics, the more-results link and the history rows follow; audio the catalogue lacks gives the
 * fail state.
 */
@RunWith(RobolectricTestRunner.class)
public class NewAudioIdentifyFragmentTest {

	/** Audio is fed this many times faster than real time. */
	private static final int SPEED = 4;

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void catalogueSongGivesItsResultCardLyricsAndHistoryRow() throws Exception {
		StubServer.get();
		final IdentifyCatalogue.Song song = IdentifyCatalogue.get().songs().get(0);
		feedMicrophone(song.songPcm());
		final Activity screen = Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup().get();
		idleFor(2500 / SPEED + 300);
		screen.findViewById(R.id.btn_start_identify).performClick();

		final TextView title = (TextView) screen.findViewById(R.id.txt_audio_song);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().length() > 0;
			}
		});
		assertEquals(song.title, title.getText().toString());
		assertEquals(song.singer, ((TextView) screen.findViewById(R.id.txt_audio_singer)).getText().toString());
		// the soundtrack release of the same recording is the other match
		assertEquals("更多结果(1)", ((TextView) screen.findViewById(R.id.see_more_identify)).getText().toString());

		final IdentifyResultLyricView lyrics = (IdentifyResultLyricView) screen.findViewById(R.id.audio_identify_lyric);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lyrics.getVisibility() == View.VISIBLE && lyrics.getLyricData() != null;
			}
		});
		assertEquals(8, lyrics.getLyricData().getWords().length);

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return HunterRecordDao.getMusicRecords().size() == 1;
			}
		});
		assertEquals(song.hash, HunterRecordDao.getMusicRecords().get(0).getMusic().getHashValue());
	}

	@Test
	public void soundTheCatalogueLacksGivesTheFailState() throws Exception {
		StubServer.get();
		byte[] noise = new byte[16000 * 25];
		Random random = new Random(5);
		for (int i = 0; i < noise.length; i += 2) {
			int v = (int) (random.nextGaussian() * 3000);
			noise[i] = (byte) v;
			noise[i + 1] = (byte) (v >> 8);
		}
		feedMicrophone(noise);
		Activity screen = Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup().get();
		idleFor(2500 / SPEED + 300);
		screen.findViewById(R.id.btn_start_identify).performClick();

		final ImageView dialog = (ImageView) screen.findViewById(R.id.iv_identify_dialog);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialog.getVisibility() == View.VISIBLE && dialog.getDrawable() != null
						&& shadowOf(dialog.getDrawable()).getCreatedFromResId() == R.drawable.kg_audio_identify_fail_dialog;
			}
		});
		assertEquals(0, ((TextView) screen.findViewById(R.id.txt_audio_song)).getText().length());
	}

	private static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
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

	/** The microphone plays 8 kHz pcm (then silence) at SPEED times its real rate. */
	private static void feedMicrophone(final byte[] pcm) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int position;

			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(1000L * sizeInBytes / 16000 / SPEED);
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
