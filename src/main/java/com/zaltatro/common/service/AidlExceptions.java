/*
 * Turns a caught exception into one that can leave an AIDL call. A RemoteException is rethrown
 * unchanged, and any other exception becomes a NullPointerException whose message carries the full
 * stack trace.
 */
package com.zaltatro.common.service;

import android.os.RemoteException;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AidlExceptions
{
  public static void throwIfAidlError(Exception e)
    throws RemoteException
  {
    // A null argument means there was no error, so the method returns normally.
    if (e != null)
    {
      if ((e instanceof RemoteException))
        throw ((RemoteException)e);
      String log = stackTraceToString(e);
      throw new NullPointerException("AIDL EXCEPTION\n" + log);
    }
  }

  private static String stackTraceToString(Exception e)
  {
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    e.printStackTrace(printWriter);
    return stringWriter.toString();
  }
}
