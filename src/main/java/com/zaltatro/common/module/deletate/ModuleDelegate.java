/*
 * Shared base for helpers bound to either a ModuleDelegateActivity or a ModuleDelegateFragment.
 * setUserVisible does nothing here.
 */
package com.zaltatro.common.module.deletate;

import android.app.Activity;

public abstract class ModuleDelegate {
	protected ModuleDelegateActivity activity;
	protected ModuleDelegateFragment fragment;

	public Activity resolveActivity(){
		// Prefers the fragment's host when the fragment is attached, otherwise the activity, which
		// may itself be null.
		return this.fragment != null&&this.fragment.getHostActivity() !=null ? this.fragment.getHostActivity() : (this.activity !=null ? this.activity : null);
	}
	public void setUserVisible(boolean visible){
	}
}
