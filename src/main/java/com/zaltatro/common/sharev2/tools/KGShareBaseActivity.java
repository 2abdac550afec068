/*
 * Base share activity adding a delayed finish, a record of when the progress dialog was last
 * dismissed, and a toast posted to the UI thread; BaseShareExecutor reads isDismissedRecently to
 * gate the Weibo share.
 */
package com.zaltatro.common.sharev2.tools;

import android.os.Handler;
import android.widget.Toast;

import com.zaltatro.common.base.AbsFrameworkActivity;

/**
 * 分享处理
 */
public class KGShareBaseActivity extends AbsFrameworkActivity {
	private long dismissTime = 0;
	
	public void finishDelayed(){
		// 延时关闭
		new Handler(){
			public void handleMessage(android.os.Message msg) {
				// Calls AbsFrameworkActivity.finish directly after 300 ms, so
				// KGShareMainActivity's finish override and its shouldBlockFinish veto are
				// bypassed.
				KGShareBaseActivity.super.finish();
			}
		}.sendEmptyMessageDelayed(0, 300);
	}
	
	@Override
	public void dismissProgressDialog() {
		super.dismissProgressDialog();
		// Stamped after the dismissal so isDismissedRecently measures from it.
		dismissTime = System.currentTimeMillis();
	}
	
	/**
	 * 判断最刚刚是否取消了progress
	 */
	public boolean isDismissedRecently(){
		long time = System.currentTimeMillis();
		// True within 1000 ms inclusive; with dismissTime still 0 this is false for any current
		// clock.
		return time - dismissTime <= 1000;
	}
	

	public void showToast(final CharSequence text, final int duration) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(KGShareBaseActivity.this, text, duration).show();
			}
		});
	}
	
}
