package com.zaltatro.android.common.delegate;

import com.zaltatro.framework.lifecycle.android.FragmentEvent;

/**
 * Fragment form of RxLifecycleDelegate. Each callback hands the matching FragmentEvent to
 * lifecycleSubject.
 */
public class FragmentLifecycleDelegate extends BaseDelegate {

	private rx.g.a<FragmentEvent> lifecycleSubject;

	protected FragmentLifecycleDelegate() {
		super((DelegateActivity) null);
	}

	@Override
	public void onInit() {
	}

	/**
	 * lifecycleSubject must be set before any of these callbacks run.
	 */
	public void onAttach() {
		this.lifecycleSubject.b(FragmentEvent.ATTACH);
	}

	public void onCreate() {
		this.lifecycleSubject.b(FragmentEvent.CREATE);
	}

	public void onCreateView() {
		this.lifecycleSubject.b(FragmentEvent.CREATE_VIEW);
	}

	public void onStart() {
		this.lifecycleSubject.b(FragmentEvent.START);
	}

	public void onResume() {
		this.lifecycleSubject.b(FragmentEvent.RESUME);
	}

	public void onPause() {
		this.lifecycleSubject.b(FragmentEvent.PAUSE);
	}

	public void onStop() {
		this.lifecycleSubject.b(FragmentEvent.STOP);
	}

	public void onDestroyView() {
		this.lifecycleSubject.b(FragmentEvent.DESTROY_VIEW);
	}

	public void onDestroy() {
		this.lifecycleSubject.b(FragmentEvent.DESTROY);
	}

	public void onDetach() {
		this.lifecycleSubject.b(FragmentEvent.DETACH);
	}
}
