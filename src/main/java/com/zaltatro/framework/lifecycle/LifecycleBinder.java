package com.zaltatro.framework.lifecycle;

import rx.Observable;
import rx.functions.Func1;

/**
 * Binds streams to a stream of lifecycle events.
 */
public class LifecycleBinder {

	private LifecycleBinder() {
	}

	/**
	 * The bound stream ends when lifecycle emits event.
	 */
	public static <T, R> LifecycleTransformer<T> bindUntilEvent(Observable<R> lifecycle, final R event) {
		return new LifecycleTransformer<T>(lifecycle.filter(new Func1<R, Boolean>() {
			@Override
			public Boolean call(R current) {
				return current.equals(event);
			}
		}));
	}
}
