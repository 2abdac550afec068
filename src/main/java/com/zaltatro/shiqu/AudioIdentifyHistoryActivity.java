/*
 * Hosts the audio identify history fragment in a swipe-back activity. onCreate builds the
 * fragment, forwards the "audio_bundle" extra as its arguments and adds it into main_layout.
 * Resume and pause then toggle the fragment's user-visible hint so it knows whether it is on
 * screen.
 */
package com.zaltatro.shiqu;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.audioidentify.AudioIdentifyHistoryFragment;
import com.zaltatro.common.utils.DebugLog;

public class AudioIdentifyHistoryActivity extends KGSwipeBackActivity {

	AudioIdentifyHistoryFragment historyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiqu_container_activity);
		historyFragment = new AudioIdentifyHistoryFragment();
		// Without the extra, the fragment gets no arguments at all rather than an empty bundle.
		Bundle args = getIntent().getBundleExtra("audio_bundle");
		if (args != null) {
			historyFragment.setArguments(args);
		}
		historyFragment.markHostedByActivity();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.main_layout, historyFragment, null);
		try {
			// commitAllowingStateLoss avoids the exception for a commit after state is saved.
			// executePendingTransactions attaches the fragment right away. A failure is only
			// logged and leaves the container empty.
			fragmentTransaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		} catch (Exception e) {
			DebugLog.logThrowable(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// historyFragment is assigned in onCreate, which always runs before onResume, so it is set
		// by now.
		historyFragment.setUserVisibleHint(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		historyFragment.setUserVisibleHint(false);
	}
}
