package com.zaltatro.common.sharev2.callback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * What KGShareMainActivity hands on to the share executor it hosts.
 */
public interface ShareActivityCallback {

	void onCreate(Bundle savedInstanceState);

	void onPostCreate(Bundle savedInstanceState);

	void onNewIntent(Intent intent);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onRestart();

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onConfigurationChanged(Configuration newConfig);

	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onCreateOptionsMenu(Menu menu);

	boolean onOptionsItemSelected(MenuItem item);

	/** True keeps the activity open when it is asked to finish. */
	boolean shouldBlockFinish();
}
