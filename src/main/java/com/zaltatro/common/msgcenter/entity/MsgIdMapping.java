/*
 * Holds pairs of an old and a new message id; toString renders a pair as "old-new", for example
 * "5-12".
 */
package com.zaltatro.common.msgcenter.entity;

public class MsgIdMapping {

    public static class Change {
        public long oldMsgId;
        public long newMsgId;

        public Change(long oldMsgId, long newMsgId) {
            this.oldMsgId = oldMsgId;
            this.newMsgId = newMsgId;
        }

        @Override
        public String toString() {
            return oldMsgId + "-" + newMsgId;
        }
    }
}
