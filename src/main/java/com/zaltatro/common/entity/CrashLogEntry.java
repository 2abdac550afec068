package com.zaltatro.common.entity;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.preferences.PreferenceStore2;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.utils.AppInfoUtils;

public class CrashLogEntry {
  /**
   * Stays 0 until checkVersionUpgrade finds a saved version code lower than the current one.
   */
  public static int oldVersion = 0;
  
  /** The row id in the crash log table, -1 before it is saved. */
  public int id = -1;
  
  public ErrorInfo errorInfo = null;
  
  public int type;
  
  public int numTry;
  
  public int sendStatus;
  
  public CrashLogEntry(ErrorInfo logInfo) {
    this.errorInfo = logInfo;
  }
  
  public CrashLogEntry() {
    this.errorInfo = new ErrorInfo();
  }
  
  public String toString() {
    return String.valueOf(this.errorInfo) + " crashType=" + this.type + " numTrySend=" + this.numTry + " statusSend=" + this.sendStatus;
  }
  
  // Bit 0x20 of the send status marks the entry as sent.
  public boolean isStatusSent() {
    return ((this.sendStatus & 0x20) > 0);
  }
  
  public static String formatLogInfo(ErrorInfo logInfo) {
    String logContent = "value2:" + logInfo.getValue2() + "; time:" + logInfo.getTime() + logInfo.getExceptionInfo() + logInfo.getLogSendLog() + "; classname: " + logInfo.getClassName();
    return logContent;
  }
  
  /**
   * Saves the current version code whenever it is above 1. If a lower non-zero code was saved
   * before, it is kept in oldVersion and reported. Example: saved 100, current 105 leaves
   * oldVersion 100 and saved 105. Returns the current code.
   */
  public static int checkVersionUpgrade() {
    int ver = AppInfoUtils.getVersionCode(KGCommonApplication.getAppContext());
    if (ver > 1) {
      int oldVer = PreferenceStore2.getSavedVersionCode(0);
      if (oldVer > 0 && oldVer < ver) {
        oldVersion = oldVer;
        CommonServiceUtil.reportVersionCode(oldVersion);
      } 
      PreferenceStore2.setSavedVersionCode(ver);
    } 
    return ver;
  }
  
  /**
   * Uses the cached oldVersion when set. Otherwise it returns the saved code only if it is below
   * the current one, else 0. After checkVersionUpgrade has saved the current code, this fallback
   * returns 0.
   */
  public static int getOldVersion() {
    int oldVer = 0;
    if (oldVersion > 0) {
      oldVer = oldVersion;
    } else {
      oldVer = PreferenceStore2.getSavedVersionCode(0);
      if (oldVer > 0) {
        int ver = AppInfoUtils.getVersionCode(KGCommonApplication.getAppContext());
        if (ver > oldVer)
          return oldVer; 
      } 
      oldVer = 0;
    } 
    return oldVer;
  }

  /** The crash's report text, as formatLogInfo writes it. */
  public static String buildContent(ErrorInfo logInfo) {
    return formatLogInfo(logInfo);
  }

  /** The version the app ran as before this upgrade, 0 when it wasn't upgraded. */
  public static int getLogVersion() {
    return getOldVersion();
  }

  /** True on the first start after an upgrade. */
  public boolean isAppUpgradeFirstStart() {
    return getOldVersion() > 0;
  }
}
