/*
 * Start event that copies timing from an existing token and adds isFirst, force and startType. It
 * reverses the base follow rule and gates the start on the connection state and the retry mode's
 * persist flag.
 */
package com.zaltatro.common.push.connection.event;

import com.zaltatro.common.push.connection.BasePushConnection;
import com.zaltatro.common.push.connection.CloseEvent;
import com.zaltatro.common.push.connection.ConnectParamsEvent;
import com.zaltatro.common.push.connection.ConnectionState2;
import com.zaltatro.common.push.connection.WaitingState;
import com.zaltatro.common.utils.DebugLog;

public class StartEvent extends EventTimeToken {
    public final boolean isFirst;
    public final boolean force;
    public final int startType;

    public StartEvent(boolean isFirst, int startType, boolean force, EventTimeToken tokenTime) {
        super(tokenTime);
        this.isFirst = isFirst;
        this.force=force;
        this.startType=startType;
    }

    @Override
    public boolean canFollow(EventTimeToken prevToken, ConnectionState2 state, BasePushConnection mode) {
        // The reverse of the base rule: a same-type predecessor always allows following, a
        // different type allows it only once this event is handled, and a null predecessor never
        // does.
        boolean succ=false;
        if (prevToken != null) {
            if (this.type == prevToken.type) {
                succ = true;
            } else {
                succ = isHandled();
            }

            DebugLog.logInfoAll("EventTimeToken" + this.type, "Event("+type+") follow Event(" + prevToken.type + "), succ=" + succ);
        }

        return succ;
    }

    @Override
    public boolean canStart(ConnectionState2 state, BasePushConnection retryMode) {
        boolean canStart=true;
        // A first start is always allowed; a forced one is blocked only in a CloseEvent or
        // ConnectParamsEvent state.
        if(!isFirst) {
            if (force) {
                if (state instanceof CloseEvent || state instanceof ConnectParamsEvent) {
                    canStart = false;
                    DebugLog.logInfoAll("EventTimeToken" + this.type, "start canceled for " + state.getType());
                }
            } else {
                // An unforced start needs a WaitingState, and is blocked there when the retry mode
                // is not persistent and the state asks to connect; any other state blocks it.
                if (state instanceof WaitingState) {
                    WaitingState waitingState = (WaitingState) state;
                    if (!retryMode.isPersist() && waitingState.isConnect()) {//非持续重连
                        canStart = false;
                        DebugLog.logInfoAll("EventTimeToken" + this.type, "start canceled for 3 : persis=" + retryMode.isPersist() + ", isConnect=" + waitingState.isConnect());
                    }

                } else {
                    canStart = false;
                    DebugLog.logInfoAll("EventTimeToken", "start canceled for state("+state.getType()+")");
                }
            }
        }

        return canStart;
    }

    @Override
    public String toString() {
        return "StartEvent{" +
                "isFirst=" + isFirst +
                ", force=" + force +
                "} " + super.toString();
    }
}
