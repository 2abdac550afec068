package com.zaltatro.common.utils;

import android.content.Intent;

public class IntentUtils {
	/**
	 * Any exception while reading, such as from a null intent, yields defaultValue.
	 */
	public static int getIntExtra(Intent paramIntent, String paramString, int defaultValue)
	  {
	    int i = defaultValue ;
	    try
	    {
	      i = paramIntent.getIntExtra(paramString, defaultValue);
	    }
	    catch (Exception localException)
	    {	    	
	    	localException.printStackTrace();
	    }
	    return i;
	  }
	
	  /**
	   * Returns null when the extra is absent or reading throws.
	   */
	  public static String getStringExtra(Intent paramIntent, String paramString)
	  {
	    Object localObject1 = null;
	    try
	    {
	      String str = paramIntent.getStringExtra(paramString);
	      localObject1 = str;
	    }
	    catch (Exception localException)
	    {
	      localException.printStackTrace();
	    }
	    return (String)localObject1;
	  }
	  
	  /**
	   * Failures are logged and swallowed, which leaves the intent unchanged.
	   */
	  public static void putStringExtra(Intent paramIntent, String paramString1, String paramString2)
	  {
	    try
	    {
	      paramIntent.putExtra(paramString1, paramString2);
	      return;
	    }
	    catch (Exception localException)
	    {
	      localException.printStackTrace();
	    }
	  }
}
