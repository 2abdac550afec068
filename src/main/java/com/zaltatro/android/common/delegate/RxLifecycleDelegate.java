package com.zaltatro.android.common.delegate;

import com.zaltatro.framework.lifecycle.LifecycleBinder;
import com.zaltatro.framework.lifecycle.LifecycleTransformer;
import com.zaltatro.framework.lifecycle.android.ActivityEvent;
import com.zaltatro.framework.lifecycle.android.AndroidLifecycleBinder;

import rx.Observable;

/**
 * Keeps a subject of activity events so streams can be bound to the host's lifecycle.
 */
public class RxLifecycleDelegate extends BaseDelegate {

	/**
	 * Created with the object, so it exists before onInit.
	 */
	private rx.subjects.BehaviorSubject<ActivityEvent> subject = rx.subjects.BehaviorSubject.create();

	public RxLifecycleDelegate(DelegateActivity host) {
		super(host);
	}

	public void onInit() {
	}

	/**
	 * Returns an Observable that emits the lifecycle events of the Host
	 *
	 * @return an Observable that emits the lifecycle events of the Host
	 */
	public final Observable<ActivityEvent> lifecycleEvents() {
		return subject.asObservable();
	}

	/**
	 * @param event
	 *            the target event
	 * @param <T>
	 *            the source type
	 * @return a LifecycleTransformer that bind the lifecycle
	 */
	public final <T> LifecycleTransformer<T> bindUntil(final ActivityEvent event) {
		// Binds a stream until the given event reaches subject.
		return LifecycleBinder.bindUntilEvent(subject, event);
	}

	/**
	 * @param <T>
	 *            the source type
	 * @return a LifecycleTransformer that bind the lifecycle
	 */
	public final <T> LifecycleTransformer<T> bindLifecycle() {
		return AndroidLifecycleBinder.bindActivity(subject);
	}

	/**
	 * Each of these hands the matching ActivityEvent to subject. The host must call them from its
	 * own callbacks, in lifecycle order.
	 */
	protected void onCreate() {
		subject.onNext(ActivityEvent.CREATE);
	}

	protected void onStart() {
		subject.onNext(ActivityEvent.START);
	}

	protected void onResume() {
		subject.onNext(ActivityEvent.RESUME);
	}

	protected void onPause() {
		subject.onNext(ActivityEvent.PAUSE);
	}

	protected void onStop() {
		subject.onNext(ActivityEvent.STOP);
	}

	protected void onDestroy() {
		subject.onNext(ActivityEvent.DESTROY);
	}
}
