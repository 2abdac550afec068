/*
 * Hosts the "more identify" fragment in a swipe-back activity. It forwards the "audio_bundle"
 * extra as arguments, adds the fragment into main_layout, and toggles its user-visible hint on
 * resume and pause.
 */
package com.zaltatro.shiqu;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.audioidentify.MoreIdentifyFragment;
import com.zaltatro.common.utils.DebugLog;

public class AudioIdentifyMoreActivity extends KGSwipeBackActivity {
	private MoreIdentifyFragment moreFragment;

	/**
	 * Only delegates. The platform's version of this overload calls the one-argument onCreate, so
	 * setup still happens there.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiqu_container_activity);
		moreFragment = new MoreIdentifyFragment();
		// A missing extra leaves the fragment with no arguments.
		Bundle args = getIntent().getBundleExtra("audio_bundle");
		if (args != null) {
			moreFragment.setArguments(args);
		}
		moreFragment.markHostedByActivity();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.main_layout, moreFragment, null);
		try {
			// The commit tolerates state already being saved. Executing pending transactions
			// attaches the fragment now, and any failure is only logged.
			fragmentTransaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		} catch (Exception e) {
			DebugLog.logThrowable(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// moreFragment is assigned in onCreate before onResume can run.
		moreFragment.setUserVisibleHint(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		moreFragment.setUserVisibleHint(false);
	}
}
