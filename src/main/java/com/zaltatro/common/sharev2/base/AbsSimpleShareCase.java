package com.zaltatro.common.sharev2.base;

import com.zaltatro.common.dialog8.BottomDialog;

/**
 * A share whose panel of platforms fills the host activity itself instead of a dialog.
 */
public abstract class AbsSimpleShareCase extends AbsShareCase {

	@Override
	protected BottomDialog createDialog() {
		return null;
	}

	@Override
	protected void onDialogCreated() {
		view = createPanel();
		activity.setContentView(view);
	}
}
