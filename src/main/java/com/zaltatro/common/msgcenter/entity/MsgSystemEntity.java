/*
 * UI-ready message type that adds no members of its own.
 */
package com.zaltatro.common.msgcenter.entity;

import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;

public class MsgSystemEntity extends MsgEntityBaseForUI {
}
