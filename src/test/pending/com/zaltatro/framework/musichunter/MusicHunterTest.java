package com.zaltatro.framework.musichunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.android.common.entity.KGSong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stubserver.StubServer;
import stubserver.identify.IdentifyCatalogue;

/**
 * Recognition as the identify screen drives it: the microphone (Robolectric's AudioRecord) is fed
 * PCM, MusicHunter records, fingerprints and posts the slices to the recognition server, and the
 * listener gets the songs it answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicHunterTest {

	/** Audio is fed this many times faster than real time. */
	private static final int SPEED = 4;

	private final Listener listener = new Listener();
	private MusicHunter hunter;

	@Before
	public void setUp() {
		StubServer.get();
	}

	@After
	public void tearDown() {
		if (hunter != null) {
			hunter.release();
		}
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordedCatalogueSongIsIdentifiedWithItsOtherRelease() throws Exception {
		IdentifyCatalogue.Song song = IdentifyCatalogue.get().songs().get(0);
		feedMicrophone(song.songPcm(), 16000);
		hunter = new MusicHunter(listener);
		// as the screen does: listen on entry, then send what was heard when the user taps start
		hunter.setNetworkEnabled(true);
		hunter.setAutoRecordEnabled(true);
		hunter.startAutoRecord(0);
		Thread.sleep(2500 / SPEED + 300);
		hunter.start(0);
		hunter.startRecognize();
		waitForFinish();

		assertTrue(listener.network);
		List<KGSong> songs = listener.result.getSongPage().getSongs();
		assertEquals(2, songs.size());
		assertEquals(song.singer + " - " + song.title, songs.get(0).getDisplayName());
		assertEquals(song.hash, songs.get(0).getHashValue());
		assertEquals("晴天小路 (电影原声版)", songs.get(1).getTrackName());
		assertNotNull(listener.savePath);
	}

	@Test
	public void soundTheCatalogueLacksGivesNoResult() throws Exception {
		byte[] noise = new byte[16000 * 20];
		Random random = new Random(3);
		for (int i = 0; i < noise.length; i += 2) {
			int v = (int) (random.nextGaussian() * 3000);
			noise[i] = (byte) v;
			noise[i + 1] = (byte) (v >> 8);
		}
		feedMicrophone(noise, 16000);
		hunter = new MusicHunter(listener);
		hunter.setNetworkEnabled(true);
		hunter.setAutoRecordEnabled(true);
		hunter.startAutoRecord(0);
		Thread.sleep(2500 / SPEED + 300);
		hunter.start(0);
		hunter.startRecognize();
		waitForFinish();

		assertTrue(listener.network);
		assertNull(listener.result);
	}

	@Test
	public void hummedTuneIsIdentified() throws Exception {
		IdentifyCatalogue.Song song = IdentifyCatalogue.get().songs().get(2);
		// hummed three semitones higher than the song
		feedMicrophone(song.humPcm(3, 14), 32000);
		hunter = new MusicHunter(listener);
		hunter.setNetworkEnabled(true);
		hunter.start(1);
		waitForFinish();

		assertEquals(1, listener.recordType);
		List<KGSong> songs = listener.result.getSongPage().getSongs();
		assertEquals(song.title, songs.get(0).getTrackName());
	}

	private void waitForFinish() throws InterruptedException {
		long end = System.currentTimeMillis() + 40000;
		while (!listener.finished && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("recognition did not finish", listener.finished);
	}

	/** The microphone plays pcm (then silence) at SPEED times its real rate. */
	private static void feedMicrophone(final byte[] pcm, final int bytesPerSecond) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int position;

			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(1000L * sizeInBytes / bytesPerSecond / SPEED);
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

	private static class Listener implements OnMusicHunterListener {
		volatile boolean finished;
		boolean network;
		MusicHunterResult result;
		String savePath;
		int recordType = -1;
		final List<String> calls = new ArrayList<String>();

		@Override
		public void onFinish(boolean network, MusicHunterResult result, long offset, String savePath, int time,
				int recordType) {
			this.network = network;
			this.result = result;
			this.savePath = savePath;
			this.recordType = recordType;
			finished = true;
		}

		@Override
		public void onInitFail() {
			calls.add("initFail");
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onVolume(double volume) {
		}

		@Override
		public void onCancel(String savePath, int recordType) {
		}

		@Override
		public void onStop(int fngerCount) {
		}

		@Override
		public void onDisconnectServer() {
			calls.add("disconnect");
		}

		@Override
		public void onNotConnect() {
			calls.add("notConnect");
		}

		@Override
		public void onNoStorage() {
		}

		@Override
		public void onRecognizeOnline() {
		}

		@Override
		public void onCantRecord() {
		}

		@Override
		public void onRequestStart() {
		}

		@Override
		public void onNetworkTimeout() {
		}
	}
}
