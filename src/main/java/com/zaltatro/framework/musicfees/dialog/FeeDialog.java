/*
 * Fee callback for dialogs, holding a list of fee resources that starts empty. The key listener
 * returns false, leaving every key event unhandled, and bindActivity and onComplete do nothing.
 */
package com.zaltatro.framework.musicfees.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.musicfees.FeesCallback;
import com.zaltatro.common.musicfees.task.FeeResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 收费弹窗回调
 */
public class FeeDialog implements FeesCallback {
	private static final String logTag = FeeDialog.class.getSimpleName();

	private List<FeeResource<?>> fees;// 收费资源
	
	/**
	 * Returning false means the event is not consumed, so the dialog's default key handling, such
	 * as back, still runs.
	 */
	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return false;
		}
	};

	public FeeDialog() {
		fees = new ArrayList<FeeResource<?>>();
	}

	public void bindActivity(AbsFrameworkActivity absBaseActivity) {
	}

	@Override
	public void onComplete() {
	}

}
