/*
 * Drives the identify screens end to end under Robolectric and checks the history screen that
 * their results fill. A static PCM stream with its sample rate and read position stands in for the
 * microphone, and tests switch it between identifications with hear. Each test identifies on the
 * main screen and then opens history through openHistory, or fills the database directly. It then
 * finds the songs and recordings tabs' lists through tab and waits on their row counts. Row views
 * only exist after populateItems, so every helper that reads or clicks a row calls it first.
 */
package com.zaltatro.android.audioidentify;

import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.clearHistory;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.closeScreens;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.idleFor;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.installMusicApp;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.audioidentify.adapter.HistoryAdapter;
import com.zaltatro.android.audioidentify.history.AudioIdentifyHistoryMusicFragment;
import com.zaltatro.android.audioidentify.history.AudioIdentifyHistoryRecordFragment;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.framework.database.HunterRecordDao;
import com.zaltatro.framework.database.HunterRecordDaoTest;
import com.zaltatro.shiqu.AudioIdentifyHistoryActivity;
import com.zaltatro.shiqu.AudioIdentifyMainActivity;
import com.zaltatro.shiqu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.identify.IdentifyCatalogue;

/**
 * The identify history: what the main screen identified is listed on the songs tab and its
 * recordings on the recordings tab, rows are deleted one at a time or all at once, and a kept
 * recording is identified again on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioIdentifyHistoryFragmentTest {

	/**
	 * Audio is served four times faster than real time, so 2500 / SPEED + 300 gives 625 + 300 =
	 * 925 ms of listening before start is tapped.
	 */
	private static final int SPEED = 4;

	/** What the microphone plays: one pcm at the recorder's rate, silence at another rate. */
	private static volatile byte[] heard;
	/**
	 * Both fields are volatile because the recorder's thread reads them while the test thread
	 * resets them through hear.
	 */
	private static volatile int heardRate;
	/**
	 * The read position is static and shared, so every recorder at the heard rate reads on from
	 * one point in the stream.
	 */
	private static volatile int position;

	/**
	 * Both controllers stay null until a test builds them; closeScreens skips nulls, so tearDown
	 * works for tests that never open one of the screens.
	 */
	private ActivityController<AudioIdentifyMainActivity> main;
	private ActivityController<AudioIdentifyHistoryActivity> history;

	@Before
	public void setUp() {
		clearHistory();
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			@Override
			public ShadowAudioRecord.AudioRecordSource get(final android.media.AudioRecord record) {
				return new ShadowAudioRecord.AudioRecordSource() {
					@Override
					public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
						try {
							// Reads are paced at two bytes per sample: 3200 bytes at 8000 Hz take
							// 1000 * 3200 / 16000 = 200 ms, divided by 4 gives 50 ms.
							Thread.sleep(1000L * size / (2 * record.getSampleRate()) / SPEED);
						} catch (InterruptedException e) {
							// An interrupted read reports zero bytes rather than throwing into the
							// recorder.
							return 0;
						}
						// A recorder at any other rate gets a null stream and hears zeros.
						byte[] pcm = record.getSampleRate() == heardRate ? heard : null;
						for (int i = 0; i < size; i++) {
							// Past the end of the stream, zeros are written, so the recorder keeps
							// reading silence.
							audioData[offset + i] = pcm != null && position < pcm.length ? pcm[position++] : 0;
						}
						return size;
					}
				};
			}
		});
		StubServer.get();
	}

	@After
	public void tearDown() {
		// Destroys history before main, idles so their outgoing broadcasts land now, and removes
		// the microphone source.
		closeScreens(true, history, main);
	}

	@Test
	public void twoIdentificationsAreListedOnBothTabsAndDeleted() throws Exception {
		// the music app that plays what the history lists
		installMusicApp();
		IdentifyCatalogue.Song first = IdentifyCatalogue.get().songs().get(0);
		IdentifyCatalogue.Song second = IdentifyCatalogue.get().songs().get(3);
		hear(8000, first.songPcm());
		main = Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
		final Activity screen = main.get();
		idleFor(2500 / SPEED + 300);
		screen.findViewById(R.id.btn_start_identify).performClick();
		waitForTitle(screen, first.title);
		final View restart = screen.findViewById(R.id.btn_restart);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return restart.getVisibility() == View.VISIBLE;
			}
		});
		// Resetting the position makes the second song play from its start, not from where the
		// first song stopped.
		hear(8000, second.songPcm());
		idleFor(2500 / SPEED + 300);
		restart.performClick();
		waitForTitle(screen, second.title);

		history = openHistory(screen);
		final ListView songs = tab(AudioIdentifyHistoryMusicFragment.class).getListView();
		// waitForRows runs the looper while polling, which lets the adapter's loading finish.
		waitForRows(songs, 2);
		// newest first
		assertEquals(second.title, songName(songs, 0));
		assertEquals(first.title, songName(songs, 1));

		final ListView recordings = tab(AudioIdentifyHistoryRecordFragment.class).getListView();
		waitForRows(recordings, 2);
		shadowOf(recordings).populateItems();
		TextView label = (TextView) recordings.getChildAt(0).findViewById(R.id.title);
		TextView day = (TextView) recordings.getChildAt(0).findViewById(R.id.time);
		// The newest recording row is expected to show the success chip text followed by "2".
		assertEquals(screen.getString(R.string.audio_identify_success_chip) + "2", label.getText().toString());
		// The message names the time text if the check fails.
		assertTrue(day.getText().toString(), day.getText().toString().startsWith("今天 "));
		// Recordings made on the song tab end with this suffix; humming ones end with "（哼唱识别）", as
		// the last test checks.
		assertTrue(day.getText().toString().endsWith("（听歌识曲）"));

		// tapping a song plays the list from it in the music app
		songs.performItemClick(songs.getChildAt(1), 1, 1);
		// Row 1 is the older song, so the intent's position must be 1 and its data must hold the
		// first song's hash.
		Intent play = shadowOf(history.get()).getNextStartedActivity();
		assertEquals(5, play.getIntExtra("dataType", -1));
		assertEquals(1, play.getIntExtra("position", -1));
		assertTrue(play.getStringExtra("shiqu_data").contains(first.hash));
		// tapping a recording plays it
		recordings.performItemClick(recordings.getChildAt(0), 0, 0);
		// Rows are populated again so the state icon is read from the row view as it is after the
		// tap.
		shadowOf(recordings).populateItems();
		ImageView state = (ImageView) recordings.getChildAt(0).findViewById(R.id.img_history_state);
		assertEquals(R.drawable.bg_audio_history_pause, shadowOf(state.getDrawable()).getCreatedFromResId());

		// a song's row menu: delete, confirmed
		openRowMenu(songs, 0, R.id.song_item).performItemClick(null, 5, 5);
		confirm();
		waitForRows(songs, 1);
		assertEquals(first.title, songName(songs, 0));

		// a recording's row menu: delete, confirmed
		openRowMenu(recordings, 1, R.id.btn_toggle_menu).performItemClick(null, 1, 1);
		confirm();
		waitForRows(recordings, 1);

		// the recordings tab's title menu: delete all, confirmed
		ViewGroup tabs = (ViewGroup) history.get().findViewById(R.id.tab_view);
		// Selecting the second tab makes the title bar menu act on recordings.
		tabs.getChildAt(1).performClick();
		idleFor(100);
		history.get().findViewById(R.id.common_title_bar_btn_menu).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The boolean result is ignored; if the item is missing, nothing is clicked and
		// waitForRows below times out.
		clickMenuItem(menu.getContentView(), R.id.audio_identify_delete_records);
		confirm();
		waitForRows(recordings, 0);
		// Deleting all recordings leaves the remaining identified song in the database.
		assertEquals(1, HunterRecordDao.getMusicRecords().size());
	}

	@Test
	public void aDeletedSongLeavesTheShownListsAsTheyAreUntilTheMainThreadRuns() throws Exception {
		// The second row has the later timestamp, so it is listed first and is the one deleted
		// below.
		HunterRecordDao.insertRecord(HunterRecordDaoTest.identified("Singer - First song", "aaaa1111", "2026-12-16 05:00:00"));
		HunterRecordDao.insertRecord(HunterRecordDaoTest.identified("Singer - Second song", "bbbb2222", "2026-12-16 06:00:00"));
		history = Robolectric.buildActivity(AudioIdentifyHistoryActivity.class).setup();
		ListView songs = tab(AudioIdentifyHistoryMusicFragment.class).getListView();
		waitForRows(songs, 2);
		// The list carries a footer, so its adapter is a HeaderViewListAdapter; the test keeps the
		// wrapped adapter to read its data directly.
		HistoryAdapter shown = (HistoryAdapter) ((HeaderViewListAdapter) songs.getAdapter()).getWrappedAdapter();

		openRowMenu(songs, 0, R.id.song_item).performItemClick(null, 5, 5);
		// Unlike confirm, this press does not idle, so nothing posted to the main looper runs yet.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
		// the row leaves the database on the io thread; the main thread does not run meanwhile
		long end = System.currentTimeMillis() + 10000;
		// Polls the database with plain sleeps for up to 10 s; the looper is never idled in this
		// loop.
		while (HunterRecordDao.getMusicRecords().size() != 1) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// Extra time for any late background work; the adapter must still hold both songs because
		// its update waits for the main thread.
		Thread.sleep(200);
		assertEquals(2, shown.getMusics().size());

		// Running the looper here delivers the update, leaving only the earlier row, aaaa1111.
		waitForRows(songs, 1);
		assertEquals(1, shown.getMusics().size());
		assertEquals("aaaa1111", shown.getMusics().get(0).getHashValue());
	}

	@Test
	public void keptHummingIsIdentifiedAgainFromTheRecordingsTab() throws Exception {
		IdentifyCatalogue.Song song = IdentifyCatalogue.get().songs().get(2);
		// The humming tab's recorder runs at 16000 Hz, so only a recorder at that rate hears the
		// hum.
		hear(16000, song.humPcm(3, 14));
		main = Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
		Activity screen = main.get();
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved so it can be restored once the recording has been kept.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		screen.findViewById(R.id.tv_tab2).performClick();
		idleFor(1000);
		screen.findViewById(R.id.btn_start_identify).performClick();
		// with no network the humming is kept, unidentified
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// Waits for both the dialog and the single stored row, since they may appear in
				// either order.
				return dialog != null && dialog.isShowing() && HunterRecordDao.getRecords().size() == 1;
			}
		});
		ShadowDialog.getLatestDialog().dismiss();
		// Result type 1 marks the recording as kept but unidentified.
		assertEquals(1, HunterRecordDao.getRecords().get(0).getResultType());
		shadowOf(cm).setActiveNetworkInfo(network);
		// back on the song tab, as the user may be when identifying again
		screen.findViewById(R.id.tv_tab1).performClick();
		idleFor(300);

		history = openHistory(screen);
		ListView recordings = tab(AudioIdentifyHistoryRecordFragment.class).getListView();
		waitForRows(recordings, 1);
		shadowOf(recordings).populateItems();
		assertTrue(((TextView) recordings.getChildAt(0).findViewById(R.id.time)).getText().toString()
				.endsWith("（哼唱识别）"));
		// Position 0 of a recording's menu sends it back to the main screen to be identified again
		// and finishes history.
		openRowMenu(recordings, 0, R.id.btn_toggle_menu).performItemClick(null, 0, 0);
		assertTrue(history.get().isFinishing());
		// the main screen gets the request before it comes back to the front
		idleFor(100);
		// History is destroyed here and the field cleared so tearDown does not destroy it a second
		// time.
		history.pause().stop().destroy();
		history = null;
		main.resume();

		waitForTitle(screen, song.title);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The same row's result type turns to 2 once the new identification succeeds.
				return HunterRecordDao.getRecords().get(0).getResultType() == 2;
			}
		});
	}

	/** The history screen opens over the main screen, which pauses. */
	private ActivityController<AudioIdentifyHistoryActivity> openHistory(Activity screen) throws Exception {
		screen.findViewById(R.id.shiqu_title_bar_btn_history).performClick();
		// The started intent is reused below, so the history screen gets whatever extras the main
		// screen put in it.
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(AudioIdentifyHistoryActivity.class.getName(), opened.getComponent().getClassName());
		// Pausing main mirrors the real stack, where history covers it.
		main.pause();
		idleFor(300);
		return Robolectric.buildActivity(AudioIdentifyHistoryActivity.class, opened).setup();
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T tab(Class<T> type) {
		// The tabs are child fragments of top-level fragments; null hosts and null child lists are
		// skipped, and a missing tab fails the test.
		for (Fragment host : ((FragmentActivity) history.get()).getSupportFragmentManager().getFragments()) {
			if (host != null && host.getChildFragmentManager().getFragments() != null) {
				for (Fragment f : host.getChildFragmentManager().getFragments()) {
					if (type.isInstance(f)) {
						return (T) f;
					}
				}
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	private static String songName(ListView list, int row) {
		shadowOf(list).populateItems();
		// SongItem exposes its name view, which is read after the row views are populated.
		return ((SongItem) list.getChildAt(row).findViewById(R.id.song_item)).getSongNameView().getText().toString();
	}

	/** Opens a row's menu with its toggle button and gives the menu's grid. */
	private static GridView openRowMenu(ListView list, int row, int itemId) {
		shadowOf(list).populateItems();
		View item = list.getChildAt(row).findViewById(itemId);
		// Song rows wrap the toggle inside a SongItem; on recording rows the given view is itself
		// the toggle.
		View toggle = item instanceof SongItem ? ((SongItem) item).getToggleMenuBtn() : item;
		toggle.performClick();
		// Toggling changes the row, so the rows are populated again before the grid is looked up.
		shadowOf(list).populateItems();
		GridView grid = (GridView) list.getChildAt(row).findViewById(R.id.audio_list_menu_gridview);
		assertEquals(View.VISIBLE, grid.getVisibility());
		return grid;
	}

	private static void confirm() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.positiveBtn).performClick();
		// Idles briefly so the work posted by the confirm button starts before the caller waits.
		idleFor(100);
	}

	private static boolean clickMenuItem(View view, int itemId) {
		// Popup menu entries carry their MenuItem as the view tag; the search is depth first and
		// stops at the first match.
		if (view.getTag() instanceof MenuItem && ((MenuItem) view.getTag()).getItemId() == itemId) {
			view.performClick();
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickMenuItem(((ViewGroup) view).getChildAt(i), itemId)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void hear(int rate, byte[] pcm) {
		heard = pcm;
		heardRate = rate;
		position = 0;
	}

	private static void waitForTitle(Activity screen, final String title) throws Exception {
		final TextView view = (TextView) screen.findViewById(R.id.txt_audio_song);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return title.equals(view.getText().toString());
			}
		});
	}

	private static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Footer views are subtracted so the count covers data rows only; a null adapter
				// counts as not ready.
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == count;
			}
		});
	}
}
