/*
 * Adds a UI selection flag and a sort time, initially -1, to message entities.
 */
package com.zaltatro.common.msgcenter.commonui.bean;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

public class MsgEntityBaseForUI extends MsgEntity {

    private boolean selected = false;
    private long sortTime = -1;
}
