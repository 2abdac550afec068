package com.zaltatro.common.msgcenter.entity;

import android.os.IInterface;

/**
 * A listener of one message tag, registered with the common service and kept by MsgManager.
 */
public interface MsgCallback extends IInterface {
}
