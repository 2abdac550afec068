/*
 * Holds the server block of a response. The parser fills time and sid, while serverState and
 * simCache keep their defaults of 0 and null unless code in the package sets them.
 */
package com.zaltatro.common.business.subscription.model;

public class ServerInfo
{
    long time;
    String sid;

    public long getTime()
    {
        return this.time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public String getSid()
    {
        return this.sid;
    }

    public void setSid(String sid)
    {
        this.sid = sid;
    }


    int serverState;
    String simCache;

    public int getServerState()
    {
        return serverState;
    }

    public String getSimCache()
    {
        return simCache;
    }
}
