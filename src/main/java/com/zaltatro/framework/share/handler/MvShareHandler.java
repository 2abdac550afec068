/*
 * Handles MV sharing on the regular share page with the same lazy MvShareHelper delegation as the
 * landscape handler, built on BaseShareController. Dismissing the dialog posts a string event on
 * the default EventBus. Back press cancels the result and finishes with a bottom push-out
 * animation.
 */
package com.zaltatro.framework.share.handler;

import android.app.Activity;
import android.content.DialogInterface;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
import com.zaltatro.shiqu.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 分享MV
 */
public class MvShareHandler<T extends MV> extends BaseShareController<MV> {

	public MvShareHandler(MV shareData) {
		this(shareData, null);
	}

	public MvShareHandler(MV shareData, HashMap<String, Object> paramsMap) {
		super(shareData, paramsMap);
	}
	
	private MvShareHelper helper;

	@Override
    public void setActivity(KGShareMainActivity activity) {
	    super.setActivity(activity);
	    // prepare creates the reporter used by onShareStart, so setActivity must come before the
	    // first share click.
	    initHelper();
    }

	/**
	 * Lazily built with the activity current at the first call and never rebuilt afterwards.
	 */
	MvShareHelper getHelper() {
		if (helper == null) {
			helper = new MvShareHelper(getShareManager(), shareData, activity);
		}
		return helper;
	}
	
	private void initHelper () {
		getHelper().prepare();
	}

	@Override
	public boolean onShareStart(ShareItem item) {
		getHelper().handleItemClick(item);
		return super.onShareStart(item);
	}

	@Override
	protected boolean shareToWeixin(boolean isFriend) {
		return getHelper().shareToWeChat(isFriend);
	}

	@Override
	public boolean shareToWeibo(ShareItem item) {
		return getHelper().shareToSina(item);
	}

	@Override
	public boolean shareToQq(ShareItem item) {
		return getHelper().shareToQQ(item);
	}

	@Override
	public boolean shareToQzone(ShareItem item) {
		return getHelper().shareToQzone(item);
	}

	@Override
	public boolean shareToOther(ShareItem item) {
		return getHelper().shareToOther(item);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Posted as a plain string, so subscribers must match this exact spelling; it is sent
		// before super.onDismiss runs.
		EventBus.getDefault().post("mv_share_dilaog_finish");
		super.onDismiss(dialog);
	}
	
	@Override
	public boolean onBackPressed() {
		super.onBackPressed();
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
		// Uses the comm_widget_push_bottom_out resource as the exit animation, unlike the
		// landscape handler, which uses none.
		activity.overridePendingTransition(0, R.anim.comm_widget_push_bottom_out);
		return true;
	}
}
