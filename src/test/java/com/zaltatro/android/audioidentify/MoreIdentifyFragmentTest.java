/*
 * Identifies a catalogue song on the main screen, follows the more-results link and checks the
 * other match in the more-results list. A row's menu must then hand that match to the music app.
 * One pcmSource serves every recorder, so each recorder plays the song from its own start.
 */
package com.zaltatro.android.audioidentify;

import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.closeScreens;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.idleFor;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.installMusicApp;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.pcmSource;
import static com.zaltatro.android.audioidentify.IdentifyScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.shiqu.AudioIdentifyMainActivity;
import com.zaltatro.shiqu.AudioIdentifyMoreActivity;
import com.zaltatro.shiqu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.identify.IdentifyCatalogue;

/**
 * The "more results" link of the main screen opens the other matches; a row's menu hands the
 * chosen song on to the music app.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreIdentifyFragmentTest {

	private static final int SPEED = 4;

	private ActivityController<AudioIdentifyMainActivity> main;
	private ActivityController<AudioIdentifyMoreActivity> more;

	@After
	public void tearDown() {
		// The more-results screen is destroyed before the main screen it was opened from.
		closeScreens(true, more, main);
	}

	@Test
	public void moreResultsListTheOtherMatchAndItsMenuPlaysItNext() throws Exception {
		// the music app the menu's actions go to
		installMusicApp();
		StubServer.get();
		// setSource gives every recorder the same source object, unlike a per-recorder provider;
		// pcmSource paces reads at 16000 bytes per second divided by 4.
		ShadowAudioRecord.setSource(pcmSource(IdentifyCatalogue.get().songs().get(0).songPcm()));
		main = Robolectric.buildActivity(AudioIdentifyMainActivity.class).setup();
		final Activity screen = main.get();
		// 2500 / 4 + 300 = 925 ms of listening before start is tapped.
		idleFor(2500 / SPEED + 300);
		screen.findViewById(R.id.btn_start_identify).performClick();
		final View link = screen.findViewById(R.id.see_more_identify);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return link.getVisibility() == View.VISIBLE;
			}
		});
		// The started intent is passed to the more-results activity below, so it receives the
		// extras that the main screen set.
		link.performClick();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(AudioIdentifyMoreActivity.class.getName(), opened.getComponent().getClassName());

		more = Robolectric.buildActivity(AudioIdentifyMoreActivity.class, opened).setup();
		final ListView list = (ListView) more.get().findViewById(R.id.more_identify_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one other match is expected besides the result shown on the main screen.
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		shadowOf(list).populateItems();
		SongItem row = (SongItem) list.getChildAt(0).findViewById(R.id.song_item);
		assertEquals("晴天小路 (电影原声版)", row.getSongNameView().getText().toString());

		row.getToggleMenuBtn().performClick();
		shadowOf(list).populateItems();
		GridView menu = (GridView) list.getChildAt(0).findViewById(R.id.audio_list_menu_gridview);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// The row menu must offer five items, and position 0 is clicked next.
		assertEquals(5, menu.getAdapter().getCount());
		// the first item: play it next
		menu.performItemClick(null, 0, 0);
		Intent handedOn = shadowOf(more.get()).getNextStartedActivity();
		assertEquals("com.zaltatro.android.action.invoke_for_shiqu_app", handedOn.getAction());
		assertEquals(7, handedOn.getIntExtra("dataType", -1));
		// The handed-on data must contain the hash of catalogue song 1, the other match, not of
		// the song that was played.
		assertTrue(handedOn.getStringExtra("shiqu_data").contains(IdentifyCatalogue.get().songs().get(1).hash));
	}
}
