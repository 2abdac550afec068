package com.zaltatro.framework.lifecycle;

import rx.Observable;

/**
 * Ends a stream when the lifecycle stream it was bound to emits its end: the source completes
 * then (or fails, when the end fails).
 */
public class LifecycleTransformer<T> implements Observable.Transformer<T, T> {

	private final Observable<?> end;

	public LifecycleTransformer(Observable<?> end) {
		this.end = end;
	}

	@Override
	public Observable<T> call(Observable<T> source) {
		return source.takeUntil(end);
	}
}
