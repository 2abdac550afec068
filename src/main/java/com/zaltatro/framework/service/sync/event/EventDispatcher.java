/*
 * Lazily created singleton that delivers short event codes to listeners kept per code in a map.
 * dispatch looks up the list for a code and calls each non-null listener while holding the map's
 * lock, so a listener that blocks delays other dispatches.
 */
package com.zaltatro.framework.service.sync.event;

import android.os.Bundle;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.Assertions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventDispatcher {

	public interface EventListener {
		public void onEvent(final EventBundle event);
	}

	private static EventDispatcher instance;
	private final Map<Short, List<EventListener>> listeners;

	/**
	 * Creation asserts the application is in the foreground, so the first getInstance call has to
	 * happen then.
	 */
	private EventDispatcher(){
		Assertions.assertTrue(KGCommonApplication.isForeground());
		listeners= new HashMap<Short, List<EventListener>>(3);
	}

	public static EventDispatcher getInstance(){
		if(instance ==null) {
			synchronized(EventDispatcher.class){
				if(instance ==null) {
					instance= new EventDispatcher();
				}
			}
		}
		return instance;
	}

	/**
	 * 向所有注册了该event的listener发出event事件；
	 *
	 * @param event-事件
	 * @param bundle-事件所携带的数据包
	 */
	public void dispatch(final short event, final Bundle bundle){
		synchronized(listeners) {
			// A code with no list does nothing; each non-null listener gets its own EventBundle,
			// all wrapping the same Bundle object.
			if(listeners.get(event) != null) {
				for (final EventListener cb : listeners.get(event)) {
					if (cb != null) cb.onEvent(new EventBundle(bundle));
				}
			}
		}
	}
}
