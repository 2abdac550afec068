/*
 * Holds a list of items with a current index, an int play mode and a ShuffleOrder. moveNext
 * advances the index according to the mode and clears the insert-play flag on the item it lands
 * on. getCurrentItem returns null whenever the index is invalid or out of range.
 */
package com.zaltatro.common.player.control;

import java.util.ArrayList;

/**
 * 播放队列容器
 *
 */
public class PlayQueue<T> {
	
	private int currentIndex;
	public static int INVALID_INDEX = -1;
	private ArrayList<T> items;
	private int playMode;
	private ShuffleOrder shuffler;
	
	public int getCurrentIndex(){
		return currentIndex;
	}
	
	/**
	 * Only PlayItem instances can be playable; anything else, null included, counts as unplayable,
	 * which in mode 3 sends the move to the shuffler.
	 */
	private boolean isPlayable(T data){
		if (data != null && data instanceof PlayItem) {
			PlayItem item = (PlayItem) data;
			return item.isPlayable();
		}
		return false;
	}
	
	public void markInsertPlay(T data,boolean isInsert){
		if(data instanceof PlayItem){
			((PlayItem)data).setInsertPlay(isInsert);
		}
	}
	
	public T getCurrentItem() {
		T t = null;
		try {
			// Any exception from the lookup is swallowed, so the caller gets null.
			if (items != null && items.size() > 0 && currentIndex != INVALID_INDEX && currentIndex < items.size()) {
				t = items.get(currentIndex);
			}
		} catch (Exception ex) {
			
		}
		return t;
	}

	/**
	 * Modes 1 and 2 step forward and wrap, so with 3 items index 2 becomes 0; mode 2 with markAuto
	 * set keeps the index, and moveNext always passes true. Mode 3 takes the next slot only if
	 * that item is playable and otherwise asks the shuffler. A null or empty list returns -1
	 * without changing the index.
	 */
	private int moveIndex(boolean markAuto) {
		int result = INVALID_INDEX;
		if (items != null && items.size() > 0) {
			switch (playMode) {
			case 1:
			case 2:
				// 模式2在自动切换时保持当前曲目
				if (!(playMode == 2 && markAuto)) {
					if (currentIndex < items.size() - 1) {
						currentIndex+=1;
					} else {
						currentIndex = 0;
					}
				}
				break;
			case 3:
				if (currentIndex < items.size() - 1 && isPlayable(items.get(currentIndex + 1))) {
					currentIndex+=1;
				} else {
					currentIndex = shuffler.nextIndex();
				}
				break;
			}
			// The shuffler can return -1, so the index is range-checked before it is used.
			if(currentIndex>=0 && currentIndex <items.size()){
				markInsertPlay(items.get(currentIndex), false);
			}
			result = currentIndex;
		}
		return result;
	}

	public synchronized int moveNext() {
		return moveIndex(true);
	}
		

    /**
     * 可播放对象的接口
     * 
     *
     */
    public interface PlayItem {
        void setInsertPlay(boolean insert);

        boolean isPlayable();
    }
	
}
