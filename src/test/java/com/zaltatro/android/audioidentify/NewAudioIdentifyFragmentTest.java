package com.zaltatro.android.audioidentify;

import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.clearHistory;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.closeScreens;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.findText;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.identify;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.idleFor;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.audioidentify.view.IdentifyResultLyricView;
import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.framework.database.HunterRecordDao;
import com.zaltatro.shiqu.AudioIdentifyMainActivity;
import com.zaltatro.shiqu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.Random;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.identify.IdentifyCatalogue;

/**
 * Identifying on the main screen as a user does: the screen listens from entry, the start button
 * sends what the microphone hears to the recognition server, and the result card, its lyrics, the
 * more-results link and the history rows follow; audio the catalogue lacks gives the fail state,
 * so does the 20 s timeout, a second tap stops, the humming tab identifies a hummed tune, and with
 * no network the recording is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class NewAudioIdentifyFragmentTest {

	/** Audio is fed this many times faster than real time. */
	private static final int SPEED = 4;

	private ActivityController<AudioIdentifyMainActivity> controller;

	@Before
	public void setUp() {
		clearHistory();
	}

	@After
	public void tearDown() {
		closeScreens(true, controller);
	}

	@Test
	public void catalogueSongGivesItsResultCardLyricsAndHistoryRows() throws Exception {
		final IdentifyCatalogue.Song song = IdentifyCatalogue.get().songs().get(0);
		feedMicrophone(8000, song.songPcm());
		Activity screen = startScreen();
		TextView title = identify(screen, 2500 / SPEED + 300);
		assertEquals(song.title, title.getText().toString());
		assertEquals(song.singer, ((TextView) screen.findViewById(R.id.txt_audio_singer)).getText().toString());
		// the soundtrack release of the same recording is the other match
		assertEquals("更多结果(1)", ((TextView) screen.findViewById(R.id.see_more_identify)).getText().toString());

		final View card = screen.findViewById(R.id.layout_audio_result);
		final IdentifyResultLyricView lyrics = (IdentifyResultLyricView) screen.findViewById(R.id.audio_identify_lyric);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return card.getVisibility() == View.VISIBLE && lyrics.getVisibility() == View.VISIBLE
						&& lyrics.getLyricData() != null && lyrics.getCurrentIndex() > 0;
			}
		});
		assertEquals(8, lyrics.getLyricData().getWords().length);
		// five lyric rows leave the card's buttons inside it
		for (int id : new int[] { R.id.btn_playback, R.id.btn_add, R.id.img_favorite, R.id.btn_audio_download,
				R.id.btn_share, R.id.btn_singer }) {
			assertTrue(screen.findViewById(id).getGlobalVisibleRect(new android.graphics.Rect()));
		}
		// the singer's avatar replaces the default picture
		final ImageView singer = (ImageView) screen.findViewById(R.id.id_singer_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return singer.getDrawable() != null
						&& shadowOf(singer.getDrawable()).getCreatedFromResId() != R.drawable.kg_identify_album_default_img;
			}
		});

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return HunterRecordDao.getMusicRecords().size() == 1 && HunterRecordDao.getRecords().size() == 1;
			}
		});
		assertEquals(song.hash, HunterRecordDao.getMusicRecords().get(0).getMusic().getHashValue());
		// the recording is kept as a successful one
		assertEquals(2, HunterRecordDao.getRecords().get(0).getResultType());
	}

	@Test
	public void soundTheCatalogueLacksGivesTheFailState() throws Exception {
		feedMicrophone(8000, noise());
		Activity screen = startScreen();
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
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return HunterRecordDao.getRecords().size() == 1;
			}
		});
		assertEquals(0, HunterRecordDao.getRecords().get(0).getResultType());
		assertEquals(0, HunterRecordDao.getMusicRecords().size());
	}

	@Test
	public void recognitionGivesUpAfterTwentySecondsWithTheCounterRunning() throws Exception {
		// the microphone is so slow that the recording could not end before the timeout
		feedMicrophone(8000, IdentifyCatalogue.get().songs().get(4).songPcm(), 0.25);
		Activity screen = startScreen();
		screen.findViewById(R.id.btn_start_identify).performClick();
		long started = android.os.SystemClock.uptimeMillis();

		final TextView counter = (TextView) screen.findViewById(R.id.txt_identifying_time);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return seconds(counter) >= 5;
			}
		});
		final ImageView dialog = (ImageView) screen.findViewById(R.id.iv_identify_dialog);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialog.getVisibility() == View.VISIBLE && dialog.getDrawable() != null
						&& shadowOf(dialog.getDrawable()).getCreatedFromResId() == R.drawable.kg_audio_identify_fail_dialog;
			}
		});
		long elapsed = android.os.SystemClock.uptimeMillis() - started;
		assertTrue("failed after " + elapsed + " ms", elapsed >= 20000 && elapsed < 23000);
	}

	@Test
	public void tappingAgainStopsTheRecognitionAndKeepsTheRecording() throws Exception {
		feedMicrophone(8000, noise(), 1);
		Activity screen = startScreen();
		idleFor(2300);
		View button = screen.findViewById(R.id.btn_start_identify);
		button.performClick();
		final TextView counter = (TextView) screen.findViewById(R.id.txt_identifying_time);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return seconds(counter) >= 1;
			}
		});
		// a recording shorter than two seconds is not kept
		idleFor(2500);
		button.performClick();

		final ImageView dialog = (ImageView) screen.findViewById(R.id.iv_identify_dialog);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialog.getVisibility() == View.VISIBLE && dialog.getDrawable() != null
						&& shadowOf(dialog.getDrawable()).getCreatedFromResId() == R.drawable.kg_audio_identify_dialog
						&& HunterRecordDao.getRecords().size() == 1;
			}
		});
		assertEquals(View.INVISIBLE, counter.getVisibility());
		// kept as a cancelled one
		assertEquals(0, HunterRecordDao.getRecords().get(0).getResultType());
	}

	@Test
	public void hummedTuneOnTheHummingTabIsIdentified() throws Exception {
		IdentifyCatalogue.Song song = IdentifyCatalogue.get().songs().get(2);
		// hummed three semitones higher than the song
		feedMicrophone(16000, song.humPcm(3, 14));
		Activity screen = startScreen();
		screen.findViewById(R.id.tv_tab2).performClick();
		TextView title = identify(screen, 0);
		assertEquals(song.title, title.getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return HunterRecordDao.getRecords().size() == 1;
			}
		});
		// the recording is labelled as a humming one
		assertEquals(1, HunterRecordDao.getRecords().get(0).getRecordType());
	}

	@Test
	public void withoutNetworkTheRecordingIsKeptAndTheDialogSaysSo() throws Exception {
		feedMicrophone(8000, IdentifyCatalogue.get().songs().get(1).songPcm());
		Activity screen = startScreen();
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		idleFor(2500 / SPEED + 300);
		screen.findViewById(R.id.btn_start_identify).performClick();

		final String message = screen.getString(R.string.audio_identify_no_network);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), message) != null;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return HunterRecordDao.getRecords().size() == 1;
			}
		});
		// kept as an unknown one, to identify again later
		RecognizeRecord record = HunterRecordDao.getRecords().get(0);
		assertEquals(1, record.getResultType());
		assertTrue(new java.io.File(record.getSavePath()).length() > 0);
	}

	/** 25 s of 8 kHz noise. */
	private static byte[] noise() {
		byte[] noise = new byte[16000 * 25];
		Random random = new Random(5);
		for (int i = 0; i < noise.length; i += 2) {
			int v = (int) (random.nextGaussian() * 3000);
			noise[i] = (byte) v;
			noise[i + 1] = (byte) (v >> 8);
		}
		return noise;
	}

	private Activity startScreen() {
		StubServer.get();
		controller = Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
		return controller.get();
	}

	/**
	 * The microphone plays pcm (then silence) to a recorder at sampleRate, at speed times the real
	 * rate; a recorder at another rate hears silence.
	 */
	private static void feedMicrophone(int sampleRate, byte[] pcm) {
		feedMicrophone(sampleRate, pcm, SPEED);
	}

	private static void feedMicrophone(final int sampleRate, final byte[] pcm, final double speed) {
		final ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
			int position;

			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep((long) (1000L * sizeInBytes / (2 * sampleRate) / speed));
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < sizeInBytes; i++) {
					audioData[offsetInBytes + i] = position < pcm.length ? pcm[position++] : 0;
				}
				return sizeInBytes;
			}
		};
		final ShadowAudioRecord.AudioRecordSource silence = new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(1000L * sizeInBytes / 16000 / SPEED);
				} catch (InterruptedException e) {
					return 0;
				}
				java.util.Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
				return sizeInBytes;
			}
		};
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			@Override
			public ShadowAudioRecord.AudioRecordSource get(android.media.AudioRecord record) {
				return record.getSampleRate() == sampleRate ? source : silence;
			}
		});
	}

	/** The counter's whole seconds ("3秒"), -1 before it counts: it counts real time on ticks of the
	 * looper's clock, so a loaded machine may skip a value. */
	private static int seconds(TextView counter) {
		String text = counter.getText().toString();
		return text.matches("\\d+秒") ? Integer.parseInt(text.substring(0, text.length() - 1)) : -1;
	}
}
