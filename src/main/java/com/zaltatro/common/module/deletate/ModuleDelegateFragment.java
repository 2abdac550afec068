/*
 * Fragment that keeps its optional title bar and swipe delegates in step with its lifecycle.
 * Resume goes to the title bar, visibility hints go to the swipe delegate, and view destruction
 * goes to both.
 */
package com.zaltatro.common.module.deletate;

import android.content.Intent;

public abstract class ModuleDelegateFragment extends ModuleAbsBaseFragment {
	private  TitleBarDelegate titleBarDelegate;
	private ModuleSwipeDelegate swipeDelegate;
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(titleBarDelegate !=null){
			titleBarDelegate.notifyDestroy();
		}
		// Resetting the swipe delegate clears its listeners and fragments when the view goes away,
		// so no listener outlives the view.
		if(swipeDelegate!=null){
			swipeDelegate.reset();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(swipeDelegate!=null){
			swipeDelegate.setUserVisible(isVisibleToUser);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(titleBarDelegate!=null){
			titleBarDelegate.notifyResume();
		}
	}
}
