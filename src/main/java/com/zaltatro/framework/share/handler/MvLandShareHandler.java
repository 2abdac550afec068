/*
 * Handles MV sharing on the landscape share page and forwards every channel call to one
 * MvShareHelper. The helper is created lazily and prepared when setActivity runs, which must
 * happen before the first share click. Orientation changes show or hide the page view, and back
 * press closes the page with no transition animation.
 */
package com.zaltatro.framework.share.handler;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

/**
 * 分享MV
 */
public class MvLandShareHandler<T extends MV> extends BaseShareHandler<MV> {

	public MvLandShareHandler(MV shareData,
			HashMap<String, Object> paramsMap) {
		super(shareData, paramsMap);
	}

	/**
	 * Built on the first getHelper call with the activity current at that time and never rebuilt,
	 * so it keeps that activity reference afterwards.
	 */
	private MvShareHelper helper;

	@Override
	public void setActivity(KGShareMainActivity activity) {
		super.setActivity(activity);
		// prepare creates the helper's reporter, which handleItemClick in onShareStart uses, so
		// setActivity must be called before any share click.
		initHelper();
	}

	MvShareHelper getHelper() {
		if (helper == null) {
			helper = new MvShareHelper(getShareManager(), shareData, activity);
		}
		return helper;
	}

	private void initHelper() {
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
	public void onConfigurationChanged(Configuration newConfig) {
	    // Reads the orientation from the activity's current resources instead of from newConfig.
	    int currentOrientation = activity.getResources().getConfiguration().orientation;
	    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
	        // Landscape shows the view and portrait hides it; other orientation values leave it as
	        // it was, and a null view is skipped.
	        if(view!=null){
	            view.setVisibility(View.VISIBLE);
	        }
	        DebugLog.logInfo("onConfigurationChanged-KGPlatformSharePageMVLand", "横屏，可见");
	    } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
	    	if(view!=null){
	    	    view.setVisibility(View.GONE);
	    	}
	    	DebugLog.logInfo("onConfigurationChanged-KGPlatformSharePageMVLand", "竖屏，不可见");
	    }
	    DebugLog.logInfo("onConfigurationChanged-KGPlatformSharePageMVLand", "执行onConfigurationChanged方法");
	    super.onConfigurationChanged(newConfig);
	}
	@Override
	public boolean onBackPressed() {
		// Returning true marks the back press as handled; passing 0 and 0 to
		// overridePendingTransition turns off both transition animations.
		super.onBackPressed();
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
		activity.overridePendingTransition(0, 0);
		return true;
	}
}
