/*
 * Wraps a message list and an ERR code and sends both through a Parcel, writing the list first and
 * then the code.
 */
package com.zaltatro.common.msgcenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MsgListEntity implements Parcelable {
    public List<MsgEntity> msgs;
    public static int ERR_NONE = 0;
    public static int ERR_TIMEOUT = 1;
    public static int ERR_SERVER = 2;
    public static int ERR_PARSE = 3;
    public int errCode = ERR_NONE;

    public MsgListEntity(List<MsgEntity> list, int errCode) {
        this.msgs = list;
        this.errCode = errCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readEntity reads in this same order; swapping the two writes would make it misread the
        // list.
        dest.writeTypedList(msgs);
        dest.writeInt(errCode);
    }

    public static final Creator<MsgListEntity> CREATOR = new Creator() {

        public MsgListEntity readEntity(Parcel source) {
            // Reading always fills a fresh ArrayList, so an unparcelled entity has a non-null list
            // even when it is empty.
            List<MsgEntity> list = new ArrayList<MsgEntity>();
            source.readTypedList(list,MsgEntity.CREATOR);

            int errCode = source.readInt();
            return new MsgListEntity(list, errCode);
        }

        public MsgListEntity[] newEntityArray(int size) {
            return new MsgListEntity[size];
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
    public String toString() {
        return "MsgListEntity{"
                + (msgs != null ? "list.size=" + msgs.size() + (msgs.size() > 0 ? "list[0]=" + msgs.get(0) : "") : "null")
                + "errCode=" + errCode + '}';
    }
}
