/*
 * Describes a queued state-machine event by its type, send time and delay, and decides whether it
 * may follow the previous event and start in the current connection state. It round-trips through
 * a Bundle. Equality and hashing use only type, sendTime and delay, so firstTime and the handled
 * flag do not affect matching.
 */
package com.zaltatro.common.push.connection.event;

import android.os.Bundle;
import android.os.SystemClock;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.push.PushManager2;
import com.zaltatro.common.push.connection.BasePushConnection;
import com.zaltatro.common.push.connection.ConnectParamsEvent;
import com.zaltatro.common.push.connection.ConnectionState2;
import com.zaltatro.common.push.connection.WaitingState;
import com.zaltatro.common.utils.DebugLog;

/**
 * 事件时间令牌，定义事件类型，时间, 状态处理情况
 */
public class EventTimeToken {
    /**事件类型*/
    public final int type;
    /**是否处理*/
    private boolean handled;
    /**发送时间*/
    public long sendTime;
    /**延时*/
    public final long delay;
    /**第一次出现的时间*/
    public long firstTime;
    /**哈希码*/
    private int cachedHash;

    /**
     * @param type 客制化的状态类型
     */
    public EventTimeToken(int type, long delay) {
        this.type = type;
        this.delay = delay;
    }

    /**
     * @param type 客制化的状态类型
     */
    public EventTimeToken(int type, long delay, long firstTime) {
        this(type,delay);
        this.firstTime=firstTime;
    }

    /**
     * Copies type, sendTime and delay; firstTime and handled start at their defaults, so the first
     * setSendTime call fills firstTime.
     */
    public EventTimeToken(EventTimeToken tokenTime) {
        this.type = tokenTime.type;
        this.sendTime = tokenTime.sendTime;
        this.delay = tokenTime.delay;
    }

    /**
     * 从Bundle还原
     *@param bundle
     */
    public EventTimeToken(Bundle bundle) {
        // Missing keys fall back to type -1, the current elapsed time, delay 0 and firstTime 0;
        // handled is not stored and starts false.
        this.type = bundle.getInt("type",-1);
        this.sendTime = bundle.getLong("send_time", SystemClock.elapsedRealtime());
        this.delay = bundle.getLong("delay", 0);
        this.firstTime = bundle.getLong("first_time", 0);
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
        // firstTime is set only once: sending at 1000 and then at 5000 leaves firstTime 1000 and
        // sendTime 5000.
        if (firstTime == 0) {
            this.firstTime = this.sendTime;
        }
    }

    public void setHandled(boolean isHandle) {
        this.handled = isHandle;
    }

    public boolean isHandled() {
        return handled;
    }

    /**
     * 状态机判断是否可以跟随前一个状态
     *  @param prevToken 前一个状态
     * @param state     当前状态
     */
    public boolean canFollow(EventTimeToken prevToken, ConnectionState2 state, BasePushConnection mode) {
        boolean succ;
        // A repeat of the same type may follow only once this event is marked handled, and a
        // different type always may; prevToken must be non-null.
        if (this.type == prevToken.type) {
            succ = isHandled();
        } else {
            succ = true;
        }

        DebugLog.logInfoAll("EventTimeToken" + this.type, "Event(" + this.type + ") follow Event(" + prevToken.type + "), succ=" + succ);
        return succ;

    }

    /**
     * socket 做自己的检查验证，看看是否可以启动
     *
     * @param state     当前状态机状态
     * @param retryMode 重试模式
     * @return 是否可以启动
     */
    public boolean canStart(ConnectionState2 state, BasePushConnection retryMode) {
        boolean succ = false;
        // Type 0 starts only in a ConnectParamsEvent state, and type 4 only in a WaitingState
        // whose connect flag is set; every other type returns false.
        switch (type) {
            case 0:
                if (state instanceof ConnectParamsEvent) {
                    succ = true;
                }
                break;
            case 4:
                if (state instanceof WaitingState) {
                    WaitingState waittingState = (WaitingState) state;
                    if (waittingState.isConnect()) {
                        succ = true;
                    }
                } else {
                    DebugLog.logInfoAll("EventTimeToken", "when connect in invlid state(" + state.getType() + ")");
                    // Outside a WaitingState, and unless the state type is already 4, type 4 asks
                    // PushManager2 to start(4, true, 0) and still returns false.
                    if (state.getType() != 4)
                        PushManager2.getInstance(KGCommonApplication.getAppContext()).start(4, true, 0);
                }
                break;
            default:
                break;
        }
        return succ;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventTimeToken that = (EventTimeToken) o;

        if (type != that.type) return false;
        if (sendTime != that.sendTime) return false;
        return delay == that.delay;

    }

    @Override
    public int hashCode() {
        int result = cachedHash;
        if (result == 0) {
            // Combines the same three fields that equals compares, so equal tokens hash alike.
            result = type;
            result = 31 * result + Long.valueOf(sendTime).hashCode();
            result = 31 * result + Long.valueOf(delay).hashCode();
        }

        return result;
    }

    public String toString(){
        return "EventTimeToken{type=" + type + ", sendTime=" + sendTime +
                ", delay=" + delay + ", firstTime=" + firstTime + "}";
    }
    public Bundle toBundle(){
        Bundle bundle = new Bundle();
        bundle.putLong("send_time",this.sendTime);
        bundle.putLong("first_time",this.firstTime);
        bundle.putLong("delay",this.delay);
        bundle.putInt("type",this.type);
        return bundle;
    }
}
