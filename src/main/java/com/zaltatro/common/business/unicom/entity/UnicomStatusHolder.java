/*
 * Wraps a single int status in a public mutable field.
 */
package com.zaltatro.common.business.unicom.entity;

public class UnicomStatusHolder {
    public int status;

    public UnicomStatusHolder(int status) {
        this.status = status;
    }

}
