/*
 * Activity that wraps every launch and finish in shared open and close animations. It forwards
 * skin changes and resumes to its title bar delegate, which is optional, so each forward checks it
 * for null.
 */
package com.zaltatro.common.module.deletate;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.AppResources;

public class ModuleDelegateActivity extends ModuleAbsBaseActivity {
	private TitleBarDelegate titleBarDelegate;
	
	@Override
	protected void onSkinColorChanged() {
		super.onSkinColorChanged();
		if(titleBarDelegate !=null){
			titleBarDelegate.applySkinColor();
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		
		boolean isdialogActivity=false;
		try {
			// Creates the target's package context with code included and security checks ignored,
			// then loads the target class. Any exception, including the NullPointerException from
			// an intent without a component, is printed and the launch still proceeds.
			Context other = createPackageContext( intent.getComponent().getPackageName(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			other.getClassLoader().loadClass(intent.getComponent().getClassName());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// overridePendingTransition must follow super.startActivity, because it applies to the
		// transition that was just requested.
		if (!isdialogActivity)
			getActivity().overridePendingTransition(AppResources.AnimRes.comm_activity_open_enter, AppResources.AnimRes.comm_activity_open_exit);
		
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		boolean isdialogActivity=false;
		try {
			Context other = createPackageContext( intent.getComponent().getPackageName(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			other.getClassLoader().loadClass(intent.getComponent().getClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// Same ordering as startActivity: the animation override applies to the launch requested
		// just above.
		if (!isdialogActivity)
			getActivity().overridePendingTransition(AppResources.AnimRes.comm_activity_open_enter, AppResources.AnimRes.comm_activity_open_exit);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(titleBarDelegate!=null){
			titleBarDelegate.notifyResume();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called right after finish so the closing transition uses the shared close animations.
		overridePendingTransition(AppResources.AnimRes.comm_activity_close_enter, AppResources.AnimRes.comm_activity_close_exit);
	}
	
}
