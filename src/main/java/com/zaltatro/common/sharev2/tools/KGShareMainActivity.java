/*
 * Host activity that hands its lifecycle to a ShareExecutor taken from a static map.
 * ShareExecutor.launch registers the executor under a time-string key and passes that key as
 * "launch_time"; onCreate removes the entry, binds itself to the executor and forwards later
 * lifecycle, key, menu, configuration and result callbacks while one is set. If no executor is
 * found it logs and finishes. It also receives Sina Weibo share responses, passes them to the
 * executor, shows a toast by error code and finishes.
 */
package com.zaltatro.common.sharev2.tools;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.util.HashMap;

public class KGShareMainActivity extends KGShareBaseActivity implements IWeiboHandler.Response {
	
	private static final String TAG = KGShareMainActivity.class.getSimpleName();
	
	
	static {
		DebugLog.logDebug( TAG, "===============================" );
		String s = "2016-03-30".replace( "-0", "-" ).replace( "-", "." );
		DebugLog.logDebug( TAG, "Share " + s );
		DebugLog.logDebug( TAG, "===============================" );
	}
	
	protected static String registerExecutor( Object executor ) {
		// The key is the current time in ms as a string; two registrations in the same millisecond
		// share a key and the later replaces the earlier.
		String launchTime = String.valueOf( System.currentTimeMillis() );
		return putExecutor( launchTime, executor );
	}
	
	protected static String putExecutor( String key, Object executor ) {
		// Anything that is not a ShareExecutor fails here with ClassCastException.
		executors.put( key, (ShareExecutor)executor );
		return key;
	}
	
	/**
	 * Static, so entries live as long as the process; an entry stays until an onCreate removes it
	 * with the matching key.
	 */
	private static HashMap<String, ShareExecutor> executors = new HashMap<String, ShareExecutor>();
	
	private ShareExecutor executor;
	
	

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		Intent intent = getIntent();
		String launchTime = intent.getStringExtra( "launch_time" ), executorName = intent.getStringExtra( "executor_name" );
		// remove hands the executor to this activity alone; a second create with the same key, or
		// one after the process restarts, finds nothing.
		executor = executors.remove( launchTime );
		
		if ( executor == null ) {
			DebugLog.logError( TAG, "Executor lost! launchTime = " + launchTime
					+ ", executorName: " + executorName );
			super.onCreate( savedInstanceState );
			// super.onCreate runs before finish; the activity closes without any UI.
			finish();
		} else {
			DebugLog.logInfo( TAG, "found mShareExecutor: " + String.valueOf( executor.getClass() ) );
			// setActivity comes first so executor.onCreate can set orientation or window flags
			// before super.onCreate, and onPostCreate runs after super so it can set content or
			// show dialogs.
			executor.setActivity( this );
			executor.onCreate( savedInstanceState );
			super.onCreate( savedInstanceState );
			executor.onPostCreate( savedInstanceState );
		}
	}

	@Override
	protected void onNewIntent( Intent intent ) {
		// An intent goes either to the executor or to the default handling, never both.
		if ( executor == null  ) {
			super.onNewIntent(intent);
		} else {
			executor.onNewIntent(intent);
		}
	}

	@Override
	protected void onStart() {
		// For start, resume, pause, stop, restart and destroy the executor's hook runs before the
		// framework's.
		if (executor != null) {
			DebugLog.logDebug( executor.getClass().getSimpleName(), "onStart" );
			executor.onStart();
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		if (executor != null) {
			DebugLog.logDebug( executor.getClass().getSimpleName(), " onResume" );
			executor.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (executor != null) {
			DebugLog.logDebug( executor.getClass().getSimpleName(), " onPause" );
			executor.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (executor != null) {
			DebugLog.logDebug( executor.getClass().getSimpleName(), " onStop" );
			executor.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		if (executor != null) {
			DebugLog.logDebug( executor.getClass().getSimpleName(), " onRestart" );
			executor.onRestart();
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		if (executor != null) {
			DebugLog.logDebug( executor.getClass().getSimpleName(), " onDestroy" );
			executor.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Here the framework runs first, then the executor.
		super.onActivityResult( requestCode, resultCode, data );
		if (executor != null) {
			DebugLog.logDebug( executor.getClass().getSimpleName(), " onActivityResult" );
			executor.onActivityResult( requestCode, resultCode, data );
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		boolean k = false;
		if (executor != null) {
			k = executor.onKeyDown( keyCode, event );
		}
		// A true from the executor consumes the key; otherwise default handling applies.
		return k ? true : super.onKeyDown( keyCode, event );
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (executor != null) {
			DebugLog.logDebug( executor.getClass().getSimpleName(), " onConfigurationChanged" );
			executor.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void finish() {
		// The executor can veto finish through shouldBlockFinish; with no executor, finish always
		// proceeds.
		if (executor == null
				|| !executor.shouldBlockFinish()) {
			super.finish();
		}
	}

	public void finishAfter(long delay) {
		// Handler on the calling thread's looper; it goes through this finish, so the veto still
		// applies.
		new Handler().postDelayed( new Runnable() {
			
			public void run() {
				KGShareMainActivity.this.finish();
				
			}
		} , delay );
		
	}

	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		boolean res = super.onCreateOptionsMenu( menu );
		if ( executor != null ) {
			// The executor's result overrides the framework's, though super still runs.
			res = executor.onCreateOptionsMenu(menu);
		}
		return res;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean res = super.onOptionsItemSelected( item );
		if ( executor != null ) {
			res = executor.onOptionsItemSelected(item);
		}
		return res;
	}

	@Override
	public void onResponse( BaseResponse baseResp ) {
		// The executor sees the response before the toast and finish.
		dispatchResponse( baseResp );
		
		// Any other error code shows no toast but still finishes.
		switch ( baseResp.errCode ) {
			// 成功
			case 0: {
				ToastUtil.showSuccessToast(KGShareMainActivity.this, AppResources.StringIds.share_success);
				break;
			}
			// 取消
			case 1: {
				ToastUtil.showToast(KGShareMainActivity.this, "取消分享");
				break;
			}
			// 失败
			case 2: {
				ToastUtil.showToast(KGShareMainActivity.this, AppResources.StringIds.share_failure);
				DebugLog.logInfo( TAG, "Sina share Result:" + "errMsg=" + baseResp.errMsg);
				break;
			}
		}
		// Finishes whatever the outcome, subject to shouldBlockFinish.
		finish();
		
	}

	protected void dispatchResponse( BaseResponse baseResp ) {
		if ( executor != null ) {
			executor.onShareResponse( baseResp );
		}
		
	}
}
