package com.zaltatro.framework.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;

import com.zaltatro.android.audioidentify.view.IdentifyResultLyricView;
import com.zaltatro.android.lyric.widget.KGDeskLyricView;
import com.zaltatro.framework.lyric.data.language.LanguageType;
import com.zaltatro.framework.lyric3.cell.LyricRowCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Timed lyrics from a lyric file to the views: LyricLock reads the file and drives the registered
 * views (the identify result card's view and the desktop lyric, both on the lyric3 renderer),
 * whose current row follows the time.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricLockTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void lyricFileDrivesTheCurrentRowOfTheViews() throws Exception {
		File lrc = tmp.newFile("林一 - 晴天小路.lrc");
		Files.write(lrc.toPath(), ("[ti:晴天小路]\n[00:00.00]清晨的光落在小路上\n[00:05.00]你走过我身旁\n"
				+ "[00:10.00]风把故事吹得很长\n[00:15.00]我们都不再慌张\n").getBytes(StandardCharsets.UTF_8));
		LyricLock lock = LyricLock.getInstance();
		LyricParseResult result = lock.loadLyric(lrc.getPath());
		assertFalse(result.failed);
		assertEquals(4, result.lyricData.getWords().length);
		// one word per character, sharing the row's time
		assertEquals(9, result.lyricData.getWords()[0].length);

		IdentifyResultLyricView view = new IdentifyResultLyricView(RuntimeEnvironment.getApplication(), null);
		view.setMaxRows(3);
		view.setAutoGrow(true);
		view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, 1000, view.getMeasuredHeight());
		// the desktop lyric of the lyric widgets
		KGDeskLyricView desk = new KGDeskLyricView(RuntimeEnvironment.getApplication());
		desk.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		desk.layout(0, 0, 1000, 300);
		lock.setLyricData(result.lyricData);
		lock.addLyricView(view);
		lock.addLyricView(desk);
		try {
			lock.setCurrentTime(11500);
			lock.refresh();
			assertEquals(2, view.getCurrentIndex());
			assertEquals(2, desk.getCurrentIndex());
			lock.syncTime(100);
			assertEquals(0, view.getCurrentIndex());
			assertEquals(0, desk.getCurrentIndex());
			// the view grew to its three rows, not the space offered
			assertTrue(view.getMeasuredHeight() < 2000);
			view.draw(new Canvas(Bitmap.createBitmap(1000, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
			desk.draw(new Canvas(Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888)));
		} finally {
			lock.removeLyricView(desk);
			lock.removeLyricView(view);
		}
	}

	/**
	 * A line of one-character words wider than its cell wraps into rows, none lost; here each
	 * character measures one unit and the cell is 5.75 units wide.
	 */
	@Test
	public void longLineOfOneCharacterWordsWrapsIntoAllItsRows() {
		String line = "清晨的光落在小路上你走过我身旁";
		int n = line.length();
		String[] words = new String[n];
		long[] begins = new long[n];
		long[] delays = new long[n];
		for (int i = 0; i < n; i++) {
			words[i] = line.substring(i, i + 1);
			begins[i] = i * 300;
			delays[i] = 300;
		}
		LyricRowCell cell = new LyricRowCell(words, null, null, n * 300, 0, n * 300, begins, delays,
				new TextPaint(Paint.ANTI_ALIAS_FLAG), LanguageType.Origin);
		cell.wrapEnabled = true;
		cell.applyLayout(0, 0, 0, 5.75f, 5.75f, 5.75f);
		assertEquals(3, cell.getRowCount());
	}

	@Test
	public void unreadableLyricFileFails() throws Exception {
		File empty = tmp.newFile("empty.lrc");
		assertTrue(LyricLock.getInstance().loadLyric(empty.getPath()).failed);
		assertTrue(LyricLock.getInstance().loadLyric(new File(tmp.getRoot(), "missing.lrc").getPath()).failed);
	}
}
