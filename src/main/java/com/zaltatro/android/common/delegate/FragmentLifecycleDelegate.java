/*
 * Turns fragment lifecycle callbacks into a stream: each on* method pushes the matching
 * FragmentEvent into a BehaviorSubject. The subject keeps the latest event, so a later subscriber
 * first sees the current stage. Callers must invoke the methods in the fragment's own order for
 * the stream to be meaningful.
 */
package com.zaltatro.android.common.delegate;

import com.zaltatro.framework.lifecycle.android.FragmentEvent;

public class FragmentLifecycleDelegate extends BaseDelegate {

	/**
	 * Starts empty, so subscribers receive nothing until the first event is pushed.
	 */
	private rx.subjects.BehaviorSubject<FragmentEvent> lifecycleSubject = rx.subjects.BehaviorSubject.create();

	protected FragmentLifecycleDelegate() {
		super((DelegateActivity) null);
	}

	@Override
	public void onInit() {
	}

	public void onAttach() {
		this.lifecycleSubject.onNext(FragmentEvent.ATTACH);
	}

	public void onCreate() {
		this.lifecycleSubject.onNext(FragmentEvent.CREATE);
	}

	public void onCreateView() {
		this.lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
	}

	public void onStart() {
		this.lifecycleSubject.onNext(FragmentEvent.START);
	}

	public void onResume() {
		this.lifecycleSubject.onNext(FragmentEvent.RESUME);
	}

	public void onPause() {
		this.lifecycleSubject.onNext(FragmentEvent.PAUSE);
	}

	public void onStop() {
		this.lifecycleSubject.onNext(FragmentEvent.STOP);
	}

	public void onDestroyView() {
		this.lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
	}

	public void onDestroy() {
		this.lifecycleSubject.onNext(FragmentEvent.DESTROY);
	}

	public void onDetach() {
		this.lifecycleSubject.onNext(FragmentEvent.DETACH);
	}
}
