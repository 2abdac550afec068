/*
 * Base activity that, when created, stores itself and the application context, sets the hardware
 * volume keys to adjust the music stream while it is in front, and reads the default toast gravity
 * and offsets from a toast it builds but never shows. Subclasses must let onCreate run before
 * reading activityContext or appContext. hideSoftInput closes the keyboard of whichever view has
 * focus, and getActivity returns the instance itself so shared code can treat it as its own host.
 */
package com.zaltatro.common.module.deletate;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zaltatro.common.base.AbsFrameworkActivity;

public abstract class ModuleAbsBaseActivity extends AbsFrameworkActivity 
{
	private static final String className = ModuleAbsBaseActivity.class.getName();
	
	/**
	 * Activity级别的Context
	 */
	protected Context activityContext;
	/**
	 * 应用級Context
	 */
	protected Context appContext;

	private int toastGravity;
	private int toastXOffset;
	private int toastYOffset;
	
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		return super.onKeyDown(keyCode,event);
	}
	
	public void hideSoftInput()
	{
		// Does nothing when no view has focus, because the window token comes from the focused
		// view; HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on screen.
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if( getCurrentFocus() !=null && inputMgr !=null  )
			inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void loadToastMetrics()
	{
		// The toast exists only to read the platform's default placement; nothing calls show on
		// it.
		Toast temp = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        this.toastGravity = temp.getGravity();
        this.toastXOffset = temp.getXOffset();
        this.toastYOffset = temp.getYOffset();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activityContext = this;
		appContext = getApplicationContext();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		loadToastMetrics();
        
	}

	
    @Override
	protected void onStart() 
	{
		super.onStart();

	}
    
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	


	
	@Override
	protected void onStop() 
	{

		super.onStop();
		
		// Any exception from the task query is caught and dropped, so it cannot escape onStop.
		try{
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.getRunningTasks(1);
		}catch(Exception e)
		{}

	}


	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

	}
	
	@Override
	public Activity getActivity() {
		return this;
	}
	
}
