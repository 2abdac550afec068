/*
 * Models one message-center message, carries it between components as a Parcel and builds it from
 * server JSON. buildFromJson drops entries by platform and by module switches, fills fields from
 * the top level and from the nested message object, and rewrites the fans placeholder tag through
 * makeChatTag. It then sets the showType bitmask through determineShowType, which consults
 * MsgFilter, and the canShow methods read that bitmask back. writeToParcel and CREATOR must list
 * fields in the same order, because the parcel carries no field names.
 */
package com.zaltatro.common.msgcenter.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.common.msgcenter.MsgFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgEntity extends com.zaltatro.common.model.KeyedItem implements Parcelable, Comparable<MsgEntity> {

    /**
     * Compared against the JSON "md" value in buildFromJson; each module is gated by its own
     * global boolean switch.
     */
    private static final String MD_KTV = "sing";
    private static final String MD_LISTEN = "listen";
    private static final String MD_KAN = "watch";
    private static final String MD_GAME = "play";

    /**
     * Bits of showType: a set bit hides the message from that channel, and each canShow method
     * tests one bit.
     */
    public static final int SHOW_TYPE_MASK_NO_MSG_CENTER = 0x1;//消息中心不显示
    public static final int SHOW_TYPE_MASK_NO_NOTIFY = 0x2;//不通知
    public static final int SHOW_TYPE_MASK_NO_MSG_CENTER_READ = 0x4;//消息中心已读不显示

    /**
     * readEntity reads fields in exactly the order writeToParcel writes them; adding a field to
     * one side but not the other shifts every later read. Booleans travel as ints, 1 or 0.
     */
    public static final Creator<MsgEntity> CREATOR = new Creator() {

        public MsgEntity readEntity(Parcel source) {
            MsgEntity msg = new MsgEntity();
            msg.uid = source.readInt();
            msg.tag = source.readString();
            msg.msgid = source.readLong();
            msg.message = source.readString();
            msg.msgtype = source.readInt();
            msg.addtime = source.readLong();
            msg.myuid = source.readInt();
            msg.isLast = source.readInt() == 1;
            msg.unreadCount = source.readInt();
            msg.type = source.readInt();
            msg.sendState = source.readInt();

            msg.isDelete = source.readInt() != 0;
            msg.isMsgDone = source.readInt() != 0;
            msg.showType = source.readInt();
            msg.mark = source.readInt();
            msg.mode = source.readInt();
            msg.groupId = source.readInt();
            msg.pushtype = source.readInt();

            return msg;
        }

        public MsgEntity[] newEntityArray(int size) {
            return new MsgEntity[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return readEntity(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return newEntityArray(i);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the format that CREATOR.readEntity expects, field for field.
        dest.writeInt(uid);
        dest.writeString(tag);
        dest.writeLong(msgid);
        dest.writeString(message);
        dest.writeInt(msgtype);
        dest.writeLong(addtime);
        dest.writeInt(myuid);
        dest.writeInt(isLast ? 1 : 0);
        dest.writeInt(unreadCount);
        dest.writeInt(type);
        dest.writeInt(sendState);

        dest.writeInt(isDelete ? 1 : 0);
        dest.writeInt(isMsgDone ? 1 : 0);
        dest.writeInt(showType);
        dest.writeInt(mark);
        dest.writeInt(mode);
        dest.writeInt(groupId);
        dest.writeInt(pushtype);
    }

    public static final int MSG_TYPE_SYSTEM_OFFLINE = -1;
    public static final int MSG_TYPE_SYSTEM_LOG_INOUT = -2; // 系统通知：出入群
    public static final int MSG_TYPE_SYSTEM_UNREAD_BREAK_CON = -3; // 系统通知：消息断层
    public static final int MSG_TYPE_KAIBO_PUSH = -4;//开播push
    public static final int MSG_TYPE_KAN_FOLLOW_ANCHORS_ONLINE_NUM = -5;//看 关注直播在线人数

    public static final int TYPE_NORMAL = 0;//普通消息
    public static final int TYPE_YUNYIN = 1;//运营消息
    public static final int TYPE_OPERATE = 2;//操作消息，消息中心不显示也不通知
    public static final int TYPE_YUNYIN_USR_SPEC = 3;//用户定制运营消息
    public static final int TYPE_SHOW_ONLY = 4;//仅作展示消息
    public static final int TYPE_FX_FOLLOW = 5;
    public static final int TYPE_MYSELF_READ = 6;//消息标识已读
    public static final int TYPE_ALREADY_READ = 7;//已读消息
    public static final int SEND_STATE_NULL = 0;
    public static final int SEND_STATE_PRE = 1;
    public static final int SEND_STATE_DONE = 2;
    public static final int SEND_STATE_FAIL = 3;
    public static final String KEY_IS_ORIGINAL = "isOriginal";
    public static final String KEY_SER_PATH = "url";
    public static final String KEY_LOC_PATH = "locPath";
    public static final String KEY_ORIGINAL_SZIE = "originalSize";
    public static final int MSG_TYPE_ARTIST_PC_ONLINE_NOTICE = 302;
    public static final int MSG_TYPE_ARTIST_MOBILE_ONLINE_NOTICE = 306;
    public int uid;
    public String tag;
    public long msgid;
    public String message;
    public int msgtype;
    public long addtime;// 消息的添加时间
    public int myuid;// 我的id
    public boolean isLast;// 该消息是否是某个用户的最后一条消息
    /**
     * Private, so it is reachable only through toUnreadPair and fromUnreadPair.
     */
    private int unreadCount; // 未读数
    public long lastmsgid;
    /**
     * Stays -1 when the JSON message object has no "pushtype".
     */
    public int pushtype = -1;
    public int type = TYPE_NORMAL;
    public int sendState = SEND_STATE_NULL;
    public boolean isDelete = false;
    public boolean isMsgDone = false;
    /**
     * Bitmask of SHOW_TYPE_MASK values; 0 means shown in the message center and notified.
     */
    public int showType = 0x0;
    public int mark;
    public int mode;
    public int groupId;

    //运营类消息
    public boolean isTypeYunyinKind(){
        return type == TYPE_YUNYIN || type == TYPE_YUNYIN_USR_SPEC;
    }

    /**
     * Sets the count on the given entity itself and returns that same instance, so the caller's
     * object is changed.
     */
    public static MsgEntity fromUnreadPair(MsgEntity msg, int unreadCount) {
        msg.unreadCount = unreadCount;
        return msg;
    }

    public boolean isVisitorMsg() {
        // mark comes from the JSON "mark" key and is 0 when absent, so only an explicit 1 counts.
        return mark == 1;
    }

    public Pair<MsgEntity, Integer> toUnreadPair() {
        return new Pair<MsgEntity, Integer>(this, unreadCount);
    }

    public boolean canShowMsgCenter() {
        // Example: showType 0x3 gives false here and from canShowNotify, but canShowMsgCenterRead
        // still returns true because bit 0x4 is clear.
        return (showType & SHOW_TYPE_MASK_NO_MSG_CENTER) == 0;
    }

    public boolean canShowNotify() {
        return (showType & SHOW_TYPE_MASK_NO_NOTIFY) == 0;
    }

    public boolean canShowMsgCenterRead() {
        return (showType & SHOW_TYPE_MASK_NO_MSG_CENTER_READ) == 0;
    }

    /**
     * Builds the showType mask from the message type and from MsgFilter checks on the tag, message
     * type and both user ids. A null tag skips the filter checks, leaving 0 unless the type is
     * operate.
     */
    private static int determineShowType(String tag, int msgType, int type, String msgContent, int myid, int uid) {
        int showType = 0;
        // Operate messages get 0x1 | 0x2 = 0x3 and bypass MsgFilter entirely.
        if (type == TYPE_OPERATE) {
            showType = SHOW_TYPE_MASK_NO_MSG_CENTER | SHOW_TYPE_MASK_NO_NOTIFY;
        } else if (tag != null) {
            // Reduces a compound tag to its prefix plus colon, so "chat:4_9" is checked as
            // "chat:". The reassignment only affects this local copy, not the entity.
            if (tag.contains(":"))
                tag = tag.split(":")[0] + ":";
            if (!MsgFilter.canShowMsg(tag, msgType, type, myid, uid))
                showType |= SHOW_TYPE_MASK_NO_MSG_CENTER;
            // The notify bit is set if either canNotifyMsg or isMsgTypeVisible rejects the
            // message; setting it twice has no extra effect.
            if (!MsgFilter.canNotifyMsg(tag, msgType, type, myid, uid))
                showType |= SHOW_TYPE_MASK_NO_NOTIFY;
            if(!MsgFilter.isMsgTypeVisible(msgType, type, myid, uid))
                showType |= SHOW_TYPE_MASK_NO_NOTIFY;
            
        }
        
        // For message types 106 and 152 the content is parsed as JSON. If its "userid" differs
        // from the current user, the mask built above is replaced rather than combined. A parse
        // failure or a missing "userid" leaves the mask as it was.
        if(msgType == 106 || msgType == 152){
            try {
                JSONObject msgobj = new JSONObject(msgContent);
                int userid = msgobj.getInt("userid");
                if (userid != myid) {
                    showType = TYPE_ALREADY_READ;//如不是我操作的，则展示定为已读
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return showType;
    }

    /**
     * Returns null when a platform other than "android" is named, when the module's switch is off,
     * or when MsgFilter.isSpecialTag rejects the tag. Throws JSONException when the "message"
     * object is missing, and Long.valueOf throws NumberFormatException for a non-numeric msgid.
     */
    public static MsgEntity buildFromJson(JSONObject jsonObject, int userid, boolean isLast) throws JSONException {

        String platform = jsonObject.optString("platform");
        // An absent or empty platform passes this check.
        if (!TextUtils.isEmpty(platform) && !platform.equals("android")) {
            // 当配置平台时,且不是平台为android直接返回null
            return null;
        } else {
            String md = jsonObject.optString("md");
            // 根据push 配置的模块.屏蔽PUSH
            if (!TextUtils.isEmpty(md)) {
                // Each named module needs its global switch set to true; an unrecognised md value
                // is not blocked here.
                if (MD_KAN.equals(md)
                        && !GlobalVariableManager.getInstance().getBoolean(20001, false)) {
                    return null;
                }
                if (MD_GAME.equals(md)
                        && !GlobalVariableManager.getInstance().getBoolean(40001, false)) {
                    return null;
                }
                if (MD_KTV.equals(md)
                        && !GlobalVariableManager.getInstance().getBoolean(30001, false)) {
                    return null;
                }
            }
        }
        MsgEntity msg_entity = new MsgEntity();
        msg_entity.isLast = isLast;
        msg_entity.mark = jsonObject.optInt("mark", 0);
        msg_entity.addtime = jsonObject.optInt("addtime");
        msg_entity.tag = jsonObject.optString("tag");
        msg_entity.uid = jsonObject.optInt("uid");

        msg_entity.type = jsonObject.optInt("type");
        // Ids arrive as strings and default to "0" when absent.
        msg_entity.msgid = Long.valueOf(jsonObject.optString("msgid", "0"));
        msg_entity.lastmsgid = Long.valueOf(jsonObject.optString("lastmsgid", "0"));
        JSONObject message = jsonObject.getJSONObject("message");
        // The nested object is kept whole as text, and msgtype, mode, groupid and pushtype are
        // read from it rather than from the top level.
        msg_entity.message = message.toString();
        msg_entity.msgtype = message.optInt("msgtype");
        msg_entity.mode = message.optInt("mode");
        msg_entity.groupId = message.optInt("groupid", 0);
        msg_entity.pushtype= message.optInt("pushtype",-1);

        // Only TYPE_YUNYIN clears myuid; TYPE_YUNYIN_USR_SPEC keeps the current user id.
        if (msg_entity.type != TYPE_YUNYIN) {// 运营消息的myuid置0
            msg_entity.myuid = userid;
        } else {
            msg_entity.myuid = 0;
        }
        // 粉丝聊天的占位tag换成聊天tag
        if ("___CHAT:FANS___".equals(msg_entity.tag)) {
            // Relies on uid having been read above; a fans message ends up under the same
            // conversation tag as a direct chat between these two users.
            msg_entity.tag = makeChatTag(userid, msg_entity.uid);
        }
        // showType is computed only for accepted entries; all other tags yield null.
        if (MsgFilter.isSpecialTag(msg_entity.tag)) {// 判断下tag是不是 特殊的tag
            msg_entity.showType=determineShowType(msg_entity.tag, msg_entity.msgtype, msg_entity.type, msg_entity.message, userid, msg_entity.uid);
            return msg_entity;
        }

        return null;
    }

    /**
     * Returns null for a null or empty tag. The entity has msgid 0 and only the no-notify bit, so
     * it can appear in the message center without raising a notification.
     */
    public static MsgEntity buildEmptyMsg(String tag, int userid, long addTime, int msgType, int sourceUserId, String message) {
        if (TextUtils.isEmpty(tag))
            return null;

        MsgEntity msg_entity = new MsgEntity();
        msg_entity.addtime = addTime;
        msg_entity.tag = tag;
        msg_entity.msgid = 0;
        msg_entity.message = message;
        msg_entity.msgtype = msgType;
        msg_entity.myuid = userid;
        msg_entity.uid = sourceUserId;
        msg_entity.showType = SHOW_TYPE_MASK_NO_NOTIFY;

        return msg_entity;
    }

    /**
     * 公会tag
     */
    public static String makeGfmTag(int groupid) {
        // Example: group 12 gives "gfm:12".
        return "gfm:" + groupid;
    }

    public static String makeChatTag(int userId, int userId2) {
        // Puts the smaller id first so both users derive the same tag: (9, 4) and (4, 9) both give
        // "chat:4_9".
        return userId > userId2 ? "chat:" + userId2 + "_" + userId : "chat:"+ userId + "_" + userId2 ;
    }

    @Override
    public String toString() {
        return "MsgEntity{" + "uid=" + uid + ", tag='" + tag + '\'' + ", msgid=" + msgid + ", message='"
                + message + '\'' + ", msgtype=" + msgtype + ", myuid=" + myuid + ", isLast=" + isLast
                + ", type=" + type + ", sendState=" + sendState + ", isDelete=" + isDelete + ", unreadCount="
                + unreadCount + ", isMsgDone=" + isMsgDone + ", showType=" + showType + ", mark=" + mark
                + ", addtime=" + addtime + '}';
    }

    @Override
    public int compareTo(MsgEntity another) {
        // Orders by msgid ascending and returns -1, 0 or 1.
        return Long.signum(this.msgid - another.msgid);
    }

    @Override
    public String getKey() {
        // Returns the key field inherited from KeyedItem; none of the builders here set it.
        return key;
    }
}
