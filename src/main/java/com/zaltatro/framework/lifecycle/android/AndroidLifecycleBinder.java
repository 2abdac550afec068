package com.zaltatro.framework.lifecycle.android;

import com.zaltatro.framework.lifecycle.LifecycleTransformer;

import rx.Observable;
import rx.functions.Func1;

/**
 * Binds streams to an activity's lifecycle.
 */
public class AndroidLifecycleBinder {

	private AndroidLifecycleBinder() {
	}

	/**
	 * The bound stream ends at the event that closes the activity's latest event (created ->
	 * destroyed, started -> stopped, resumed -> paused, paused -> stopped, stopped -> destroyed). It
	 * fails when the activity is already destroyed.
	 */
	public static <T> LifecycleTransformer<T> bindActivity(final Observable<ActivityEvent> lifecycle) {
		return new LifecycleTransformer<T>(lifecycle.take(1).flatMap(
				new Func1<ActivityEvent, Observable<ActivityEvent>>() {
					@Override
					public Observable<ActivityEvent> call(ActivityEvent current) {
						final ActivityEvent closing = closingEvent(current);
						if (closing == null) {
							return Observable.error(new IllegalStateException(
									"Cannot bind to the activity's lifecycle after it is destroyed"));
						}
						return lifecycle.skip(1).filter(new Func1<ActivityEvent, Boolean>() {
							@Override
							public Boolean call(ActivityEvent event) {
								return event == closing;
							}
						});
					}
				}));
	}

	private static ActivityEvent closingEvent(ActivityEvent event) {
		switch (event) {
		case CREATE:
			return ActivityEvent.DESTROY;
		case START:
			return ActivityEvent.STOP;
		case RESUME:
			return ActivityEvent.PAUSE;
		case PAUSE:
			return ActivityEvent.STOP;
		case STOP:
			return ActivityEvent.DESTROY;
		default:
			return null;
		}
	}
}
