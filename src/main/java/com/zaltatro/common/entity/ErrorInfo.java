/*
 * Mutable holder for one crash report: class name, time, exception text, three free value strings,
 * a native-crash flag with its name, a log of send attempts and a row id. Text is built up through
 * the append methods and read back through the getters and toString.
 */
package com.zaltatro.common.entity;

public class ErrorInfo {
  private String className;
  
  /**
   * Starts as "" rather than null, so appendExceptionInfo on a fresh object gives just the
   * appended text instead of "null" followed by it.
   */
  private String exceptionInfo = "";
  
  private String time;
  
  private String value1 = "";
  
  private String value2 = "";
  
  private String value3 = "";
  
  private boolean isNdk;
  
  private String ndkName;
  
  private String logSendLog = "";
  
  /**
   * Starts at -1; public and set directly, with no accessor.
   */
  public long logId = -1L;
  
  public String getClassName() {
    return this.className;
  }
  
  public void setClassName(String className) {
    this.className = className;
  }
  
  public String getExceptionInfo() {
    return this.exceptionInfo;
  }
  
  public void setExceptionInfo(String exceptionInfo) {
    this.exceptionInfo = exceptionInfo;
  }
  
  public void appendExceptionInfo(String appendStr) {
    this.exceptionInfo += appendStr;
  }
  
  public String getTime() {
    return this.time;
  }
  
  public void setTime(String time) {
    this.time = time;
  }
  
  public String getValue1() {
    return this.value1;
  }
  
  public void setValue1(String value1) {
    this.value1 = value1;
  }
  
  public String getValue2() {
    return this.value2;
  }
  
  public void setValue2(String value2) {
    this.value2 = value2;
  }
  
  public String getValue3() {
    return this.value3;
  }
  
  public void setValue3(String value3) {
    this.value3 = value3;
  }
  
  public boolean isNdk() {
    return this.isNdk;
  }
  
  public void setNdk(boolean isNdk) {
    this.isNdk = isNdk;
  }
  
  public String getNdkName() {
    return this.ndkName;
  }
  
  public void setNdkName(String ndkName) {
    this.ndkName = ndkName;
  }
  
  public String getLogSendLog() {
    return this.logSendLog;
  }
  
  /**
   * There is no setter for this field; it only grows by concatenation, e.g. appending "a" and then
   * "b" to the initial "" gives "ab".
   */
  public void appendLogSendLog(String msg) {
    this.logSendLog += msg;
  }
  
  public String toString() {
    return "errorInfo: className=" + this.className + " time=" + this.time + " isNdk=" + this.isNdk + " value1=" + this.value1 + " value2=" + this.value2 + " value3=" + this.value3 + " ndkName=" + this.ndkName + " logSendLog=" + this.logSendLog + " exceptionInfo=" + this.exceptionInfo;
  }
}
