/*
 * Base fragment that requires its host to be an AbsFrameworkActivity and, on attach, caches that
 * host, the application context and the default toast placement. The root view from onViewCreated
 * is kept so getView can still return it after the framework's own reference is gone.
 * onDestroyView dismisses the progress dialog and stops the worker thread that subclasses may
 * create. getHostActivity returns null until onAttach has run.
 */
package com.zaltatro.common.module.deletate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DebugLog;

public abstract class ModuleAbsBaseFragment extends AbsFrameworkFragment 
{
	private static final String className = ModuleAbsBaseFragment.class.getName();
	
	private AbsFrameworkActivity hostActivity;
	private Context appContext;
	private View rootView;	
	private int toastGravity;
	private int toastXOffset;
	private int toastYOffset;

	protected ProgressDialog progressDialog;
	protected HandlerThread workerThread ;
	
	private boolean isReady = false;
	
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// A host of any other type is rethrown as a ClassCastException whose message names the
			// activity, so the mismatch fails at attach time rather than on first use.
			hostActivity = (AbsFrameworkActivity)activity;
			loadToastMetrics(hostActivity);
			this.appContext = hostActivity.getApplicationContext();
		}catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must be AbsBaseActivity");
		}
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// A clickable root consumes touches on its empty areas, so they do not pass through to
		// views beneath the fragment.
		view.setClickable(true);
		rootView=view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.dismissProgressDialog();
		// The thread is quit and the field cleared, so a subclass must create a new worker when
		// the view is rebuilt.
		if(workerThread !=null)
		{
			workerThread.quit();
			workerThread =null;
		}
		DebugLog.logDebug("TEST", getClass().getName() + ":onDestroyView");		
	}
	
	
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public View getView() {
		// Falls back to the view saved in onViewCreated whenever the framework reports null, for
		// example after onDestroyView.
		return (super.getView() != null)?super.getView():rootView;
	}

	
	// getActivity() and getResources() are final in the support Fragment; once attached they
	// return the host activity and its resources.


	public AbsFrameworkActivity getHostActivity() {
		return hostActivity;
	}


	private void loadToastMetrics(Activity activity)
	{
		Toast temp = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        this.toastGravity = temp.getGravity();
        this.toastXOffset = temp.getXOffset();
        this.toastYOffset = temp.getYOffset();
	}
	
	
	
	
	public void dismissProgressDialog(){
		
		// Only a showing dialog is dismissed, and any exception thrown by dismiss is swallowed.
		if (progressDialog != null && progressDialog.isShowing()) {
              try {
               	progressDialog.dismiss();
              } catch (Exception e) {
              }
		}
	}
	
}
