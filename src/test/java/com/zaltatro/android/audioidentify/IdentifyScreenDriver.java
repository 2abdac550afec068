package com.zaltatro.android.audioidentify;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.framework.database.HunterRecordDao;
import com.zaltatro.shiqu.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

/** What the identify and share tests do on the main screen, its share panels and the microphone. */
public final class IdentifyScreenDriver {

	private IdentifyScreenDriver() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the main looper until the condition holds, for 40 s at most, with the looper's clock kept
	 * at the pace of real time, which the microphone and the servers keep: a screen's own timeouts
	 * then fall as they would on a phone, however loaded the machine is.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		long last = System.currentTimeMillis();
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
			last = now;
		}
	}

	/**
	 * Destroys the screens that are open, in this order, then (with idle) lets the broadcasts they
	 * sent on their way out reach their receivers now, not in the next test, and takes the
	 * microphone's source away.
	 */
	public static void closeScreens(boolean idle, ActivityController<?>... screens) {
		for (ActivityController<?> screen : screens) {
			if (screen != null) {
				screen.pause().stop().destroy();
			}
		}
		if (idle) {
			idle();
		}
		ShadowAudioRecord.clearSource();
	}

	/** The database helper outlives a test's application, so rows of earlier tests are still there. */
	public static void clearHistory() {
		for (RecognizeRecord record : HunterRecordDao.getMusicRecords()) {
			HunterRecordDao.deleteById(record.getRid());
		}
		HunterRecordDao.deleteAllRecords();
	}

	/** The music app that the identified songs are handed on to. */
	public static void installMusicApp() {
		PackageInfo app = new PackageInfo();
		app.packageName = "com.zaltatro.android";
		app.versionCode = 8800;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}

	/** Lets the screen listen for a while, taps start and waits for a result's title. */
	public static TextView identify(Activity screen, long listenMillis) throws Exception {
		idleFor(listenMillis);
		screen.findViewById(R.id.btn_start_identify).performClick();
		final TextView title = (TextView) screen.findViewById(R.id.txt_audio_song);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().length() > 0;
			}
		});
		return title;
	}

	public static View findText(View view, String text) {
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

	/** Clicks the clickable view that holds the label in the dialog. */
	public static void tap(Dialog dialog, String label) {
		assertNotNull(dialog);
		View item = findText(dialog.getWindow().getDecorView(), label);
		assertNotNull(label, item);
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		item.performClick();
	}

	public static void clearStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** The next started activity whose component or action names {@code what}, waiting for it. */
	public static Intent nextStarted(final String what) throws Exception {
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

	/**
	 * Each recorder hears the pcm from its start (then silence), four times faster than real time:
	 * a main screen left open elsewhere in the run records as well and must not take half of it.
	 */
	public static void feedMicrophone(final byte[] pcm) {
		final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources =
				Collections.synchronizedMap(new WeakHashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>());
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			@Override
			public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
				ShadowAudioRecord.AudioRecordSource source = sources.get(record);
				if (source == null) {
					source = pcmSource(pcm);
					sources.put(record, source);
				}
				return source;
			}
		});
	}

	/** The pcm (then silence), four times faster than real time. */
	public static ShadowAudioRecord.AudioRecordSource pcmSource(final byte[] pcm) {
		return new ShadowAudioRecord.AudioRecordSource() {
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
		};
	}
}
