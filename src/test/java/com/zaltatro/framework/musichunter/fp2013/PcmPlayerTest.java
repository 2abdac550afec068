/*
 * Checks PcmPlayer against one second of silent raw audio written to the cache directory. Playing
 * it to the end reports the path through onStopped, stopping it releases its AudioTrack, and
 * isSameFile compares paths by value. The shared Listener writes into the test's fields: onStarted
 * pulls the player's track field by reflection, and onStopped queues the path.
 */
package com.zaltatro.framework.musichunter.fp2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The history's player of kept recordings (raw pcm files). */
@RunWith(RobolectricTestRunner.class)
public class PcmPlayerTest {

	/**
	 * Has room for four entries; offer returns false when the queue is full instead of blocking
	 * the playback thread.
	 */
	private final BlockingQueue<String> stopped = new ArrayBlockingQueue<String>(4);
	/**
	 * A one-element array, so that onStarted can hand the track out to the test method.
	 */
	private final AudioTrack[] started = new AudioTrack[1];
	private PcmPlayer player;

	@Test
	public void theListenerIsToldWhichFileStoppedWhenItPlaysToItsEnd() throws Exception {
		String path = recording();
		player = new PcmPlayer(new Listener());
		player.play(path, 640, 8000);
		// poll waits up to ten seconds and returns null on timeout, which then fails the
		// comparison.
		assertEquals(path, stopped.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void aStoppedPlaybackReleasesItsAudioTrack() throws Exception {
		player = new PcmPlayer(new Listener());
		player.play(recording(), 640, 8000);
		player.stop();
		// An AudioTrack reports STATE_UNINITIALIZED once it has been released.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, started[0].getState());
	}

	@Test
	public void anEqualPathBuiltSeparatelyIsTheSameFile() throws Exception {
		final String path = recording();
		final boolean[] same = new boolean[1];
		player = new PcmPlayer(new Listener() {
			@Override
			public void onStarted() {
				// new String gives an equal but distinct instance, so this passes only if paths
				// are compared by content rather than by reference.
				same[0] = player.isSameFile(new String(path));
			}
		});
		player.play(path, 640, 8000);
		// same[0] is read as soon as play returns, so onStarted must already have run by then.
		assertTrue(same[0]);
	}

	/** One second of 8000 Hz 16-bit mono. */
	private static String recording() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record.pcm");
		FileOutputStream out = new FileOutputStream(file);
		// 16000 zero bytes: 8000 samples at two bytes each.
		out.write(new byte[16000]);
		out.close();
		assertTrue(file.length() > 0);
		return file.getAbsolutePath();
	}

	private class Listener implements PcmPlayer.PlayerListener {
		@Override
		public void onStarted() {
			started[0] = ReflectionHelpers.getField(player, "track");
		}

		@Override
		public void onError(String errmsg) {
		}

		@Override
		public void onStopped(String pcmpath) {
			// A null path is stored as a marker because the queue throws on a null element.
			stopped.offer(pcmpath == null ? "(null)" : pcmpath);
		}
	}
}
