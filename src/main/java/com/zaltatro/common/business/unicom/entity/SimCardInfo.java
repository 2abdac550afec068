/*
 * Holds SIM details for up to two slots: an imsi and a data state string for each, plus a
 * doubleSim flag. All values go through plain accessors with no checks, and the second-slot values
 * and doubleSim stay null and false until set.
 */
package com.zaltatro.common.business.unicom.entity;

public class SimCardInfo {

    private String imsi = null;

    private String secondImsi;

    private String dataState;

    private String secondDataState;

    private boolean doubleSim = false;

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getSecondImsi() {
        return secondImsi;
    }

    public void setSecondImsi(String imsi) {
        this.secondImsi = imsi;
    }

    public String getDataState() {
        return dataState;
    }

    public void setDataState(String dataState) {
        this.dataState = dataState;
    }

    public String getSecondDataState() {
        return secondDataState;
    }

    public void setSecondDataState(String dataState) {
        this.secondDataState = dataState;
    }

    public boolean isDoubleSim() {
        return doubleSim;
    }

    public void setDoubleSim(boolean doubleSim) {
        this.doubleSim = doubleSim;
    }

}
