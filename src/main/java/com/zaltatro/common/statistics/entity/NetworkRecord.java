/*
 * Mutable record of one network request's statistics: type, timing, server, result and error
 * values with their accessors. It only holds data and checks nothing; its sole normalization is in
 * getError().
 */
package com.zaltatro.common.statistics.entity;

public class NetworkRecord
{
  /**
   * Fields have package access, so code in this package can read and write them without the
   * accessors. netStatus, ip and domain have getters only.
   */
  int type;
  int state;
  int para;
  int fileSize;
  String serverIp;
  int serverId;
  String method;
  /**
   * delay and time are long and the other numbers int; every numeric field starts at 0 and every
   * string at null.
   */
  long delay;
  int netStatus;
  int condition;
  long time;
  int resultState;
  String error;
  String ip;
  String domain;
  String domainStates;
  int info;

  public int getType()
  {
    return this.type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public int getState()
  {
    return this.state;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public int getPara()
  {
    return this.para;
  }

  public void setPara(int para)
  {
    this.para = para;
  }

  public int getFileSize()
  {
    return this.fileSize;
  }

  public void setFileSize(int fs)
  {
    this.fileSize = fs;
  }

  public String getServerIp()
  {
    return this.serverIp;
  }

  public void setServerIp(String serIP)
  {
    this.serverIp = serIP;
  }

  public int getServerId()
  {
    return this.serverId;
  }

  public void setServerId(int serID)
  {
    this.serverId = serID;
  }

  public String getMethod()
  {
    return this.method;
  }

  public void setMethod(String getMethod)
  {
    this.method = getMethod;
  }

  public long getDelay()
  {
    return this.delay;
  }

  public void setDelay(long delay)
  {
    this.delay = delay;
  }

  public int getNetStatus()
  {
    return this.netStatus;
  }

  public String getIp() {
    return this.ip;
  }

  public String getDomain() {
    return this.domain;
  }

  public String getDomainStates()
  {
    return this.domainStates;
  }

  public void setDomainStates(String domainStates)
  {
    this.domainStates = domainStates;
  }

  public int getCondition()
  {
    return this.condition;
  }

  public void setCondition(int Condition)
  {
    this.condition = Condition;
  }

  public long getTime()
  {
    return this.time;
  }

  public void setTime(long time)
  {
    this.time = time;
  }

  public int getResultState()
  {
    return this.resultState;
  }

  public void setResultState(int state)
  {
    this.resultState = state;
  }

  public String getError()
  {
    // Unlike FileRecord's string getters, only null is replaced; an empty string is returned as it
    // is. The "" replacement is stored in the field.
    if (this.error == null) {
      this.error = "";
    }
    return this.error;
  }

  public void setError(String error)
  {
    this.error = error;
  }

  public void setInfo(int info) {
    this.info = info;
  }

  public int getInfo() {
    return this.info;
  }
}
