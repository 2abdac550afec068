/*
 * Produces a shuffled sequence of item indexes from a history list, a cursor into it and a pool of
 * undrawn indexes. nextIndex replays history ahead of the cursor; once it reaches the end, it
 * draws from the pool, which refills with 0 to count-1 whenever it empties. The history is trimmed
 * so it never reaches count times windowSize entries.
 */
package com.zaltatro.common.player.control;

import java.util.ArrayList;
import java.util.List;

/**
 * 随机播放顺序生成器
 *
 */
public class ShuffleOrder {
	protected static final String TAG = ShuffleOrder.class.getSimpleName();
	public static int INVALID_INDEX = -1;
	private final ArrayList<Integer> playedIndexes = new ArrayList<Integer>(0);
	private List<Integer> remainingIndexes = new ArrayList<Integer>();
	/**
	 * The number of items; while it is 0 or less, nextIndex returns -1.
	 */
	private int count = INVALID_INDEX;
	private final int windowSize = 3;
	/**
	 * Position in the history of the last index returned; it starts at -1, so the first call draws
	 * a new index.
	 */
	private int cursor = INVALID_INDEX;

	private List<Integer> createIndexList(int count) {
		List<Integer> integerList = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			integerList.add(i);
		}
		return integerList;
	}

	/**
	 * An out-of-range position returns item index 0 (the literal 0, not the first history entry),
	 * or -1 if the history is empty.
	 */
	public int getIndexAt(int windowIndex) {
		if (windowIndex < 0 || windowIndex >= playedIndexes.size()) {
			return playedIndexes.size() > 0 ? 0 : INVALID_INDEX;
		}
		return playedIndexes.get(windowIndex);
	}

	public int nextIndex() {
		return advance(true);
	}

	private int advance(boolean markNext) {
		if (count <= 0) {
			return INVALID_INDEX;
		}
		// The cursor is behind the end of the history, so the next stored entry is returned;
		// markNext false would only peek.
		if (cursor < playedIndexes.size() - 1) {
			int result = cursor + 1;
			if (markNext) {
				cursor = result;
			}
			return getIndexAt(result);
		}
		if (remainingIndexes.size() == 0) {
			remainingIndexes.addAll(createIndexList(count));
		}
		Integer nextIndex = pickRandomIndex(remainingIndexes);
		remainingIndexes.remove(nextIndex);
		// Avoids an immediate repeat: after a refill to {0,1,2} with 1 played last, drawing 1
		// leaves {0,2}; a replacement such as 2 is drawn, and 1 goes back, giving {0,1}.
		if (remainingIndexes.size() >= 1 && playedIndexes.size() > 0 && nextIndex.equals(playedIndexes.get(playedIndexes.size() - 1))) {
			// swap the last and next entries in the shuffle order.
			Integer tempIndex = pickRandomIndex(remainingIndexes);
			remainingIndexes.remove(tempIndex);
			remainingIndexes.add(nextIndex);
			nextIndex = tempIndex;
		}
		playedIndexes.add(nextIndex);

		// With count 3 the history reaches 9 entries, drops its first 3 and moves the cursor back
		// by 3 to keep pointing at the same entry.
		if (playedIndexes.size() >= count * windowSize) {
			// keep the playedIndexes list's size bounded.
			List<Integer> temp = new ArrayList<Integer>();
			temp.addAll(playedIndexes.subList(count, playedIndexes.size()));
			playedIndexes.clear();
			playedIndexes.addAll(temp);
			cursor -= count;
		}
		// The history now extends past the cursor, so the recursive call takes the replay branch.
		return advance(markNext);
	}

	private int pickRandomIndex(List<Integer> indices) {
		if (indices.size() == 0) {
			return INVALID_INDEX;
		}
		int randValue = indices.size();
		// With 4 candidates and a random value of 0.37, 0.37 × 100 × 4 = 148, and 148 % 4 = 0
		// picks the first entry.
		int index = (int) (Math.random() * 100 * randValue) % randValue;
		return indices.get(index);
	}

}
