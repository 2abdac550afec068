/*
 * Wraps Intent extra access so that any exception, such as one from a null intent, is printed and
 * replaced by a fallback. Int reads fall back to the given default, string reads to null, and a
 * failed put is ignored.
 */
package com.zaltatro.common.utils;

import android.content.Intent;

public class IntentUtils {
	public static int getIntExtra(Intent intent, String name, int defaultValue)
	  {
	    int value = defaultValue ;
	    try
	    {
	      value = intent.getIntExtra(name, defaultValue);
	    }
	    catch (Exception e)
	    {	    	
	    	e.printStackTrace();
	    }
	    return value;
	  }
	
	  public static String getStringExtra(Intent intent, String name)
	  {
	    String value = null;
	    try
	    {
	      value = intent.getStringExtra(name);
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    return value;
	  }
	  
	  public static void putStringExtra(Intent intent, String name, String value)
	  {
	    try
	    {
	      intent.putExtra(name, value);
	      return;
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
}
