/*
 * Checks KGRecyclerView's rows and item clicks through a three-item adapter backed by a mutable
 * list. The show method sets a linear layout manager with no item animator and lays the list out
 * at 300 by 600. After that, changes to the adapter appear at the next layout call. One test moves
 * an item, and the other reads a row's stable id through the click listener.
 */
package com.zaltatro.common.widget.recyclerview;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KGRecyclerViewTest {

	/**
	 * The adapter reads this list directly, so a test must change it and send the matching notify
	 * call together.
	 */
	private final List<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c"));
	private final Rows rows = new Rows();
	/**
	 * JUnit makes a new test instance for each test method, so every test starts with a fresh list
	 * view.
	 */
	private final KGRecyclerView list = new KGRecyclerView(RuntimeEnvironment.getApplication());

	@Test
	public void aMoveInTheAdapterReordersTheShownRows() {
		show();
		// Moving "a" from index 0 to index 2 leaves b, c, a.
		items.add(2, items.remove(0));
		// The notification gives the same from and to indices as the list change above.
		rows.notifyItemMoved(0, 2);
		layout();
		assertEquals("b", ((TextView) list.getChildAt(0)).getText());
		assertEquals("a", ((TextView) list.getChildAt(2)).getText());
	}

	@Test
	public void aClickedRowReportsTheAdaptersStableId() {
		rows.setHasStableIds(true);
		show();
		final long[] clicked = new long[1];
		list.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
			@Override
			public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
				clicked[0] = id;
			}
		});
		// The child at index 1 is the "b" row.
		list.getChildAt(1).performClick();
		// The id is the first character of "b", stored as a long, so it equals 'b' (98).
		assertEquals('b', clicked[0]);
	}

	private void show() {
		// With no item animator, the move appears at the next layout instead of through an
		// animation.
		list.setItemAnimator(null);
		list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
		list.setAdapter(rows);
		layout();
	}

	private void layout() {
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 600);
	}

	private class Rows extends KGRecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			TextView row = new TextView(parent.getContext());
			// Rows 50 px high leave all three within the 600 px list.
			row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
			return new RecyclerView.ViewHolder(row) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((TextView) holder.itemView).setText(items.get(position));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			// Ids come from the first character, so they stay unique only while the items start
			// with different characters.
			return items.get(position).charAt(0);
		}
	}
}
