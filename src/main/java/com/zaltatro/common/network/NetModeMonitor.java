/*
 * Process-wide observable holding an online or offline mode: setOffline maps true to mode 1 and
 * false to mode 0. Observers are notified only when the mode actually changes, and they receive a
 * NetModeEvent with notify type 2 and the new mode as data. isOnline is true only for mode 0,
 * which is also the field's starting value.
 */
package com.zaltatro.common.network;

import java.util.Observable;

public class NetModeMonitor extends Observable {
    private static NetModeMonitor instance;
    private int netMode;
    public static String fallbackIp = "10.0.0.172";

    private NetModeMonitor() {
    }

    /**
     * Lazily creates the single instance; the method is synchronized so concurrent first calls
     * still create one object.
     */
    public synchronized static NetModeMonitor getInstance() {
        if (instance == null) {
            instance = new NetModeMonitor();
        }

        return instance;
    }

    public boolean isOnline() {
        return netMode == 0;
    }

    private void setNetMode(int mode) {
        if (mode != netMode) {
            netMode = mode;
            // setChanged must come before notifyObservers, otherwise Observable delivers nothing.
            setChanged();
            NetModeEvent stateObject = new NetModeEvent();
            stateObject.setNotifyType(2);
            stateObject.setData(mode);
            notifyObservers(stateObject);
        }
    }

    public void setOffline(boolean flag) {
        setNetMode(flag ? 1 : 0);
    }

    public class NetModeEvent {
        private int notifyType;
        private Object data;

        public int getNotifyType() {
            return notifyType;
        }


        public void setNotifyType(int notifyType) {
            this.notifyType = notifyType;
        }


        public Object getData() {
            return data;
        }


        public void setData(Object data) {
            this.data = data;
        }
    }
}
