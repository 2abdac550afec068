/*
 * Parcelable carrier for a notification's type, title, content, url and extra text. The fields are
 * package-private and have no accessors, so only code in this package, such as CREATOR, reads or
 * sets them.
 */
package com.zaltatro.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class KGNotificationInfo implements Parcelable {
  int type;
  
  String title;
  
  String content;
  
  String url;
  
  String extra;
  
  public int describeContents() {
    return 0;
  }
  
  /**
   * Fields are written in the same order createFromParcel reads them back; the two must change
   * together.
   */
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.type);
    dest.writeString(this.title);
    dest.writeString(this.content);
    dest.writeString(this.url);
    dest.writeString(this.extra);
  }
  
  public static final Parcelable.Creator<KGNotificationInfo> CREATOR = new Parcelable.Creator<KGNotificationInfo>() {
      public KGNotificationInfo createFromParcel(Parcel source) {
        KGNotificationInfo notificationInfo = new KGNotificationInfo();
        notificationInfo.type = source.readInt();
        notificationInfo.title = source.readString();
        notificationInfo.content = source.readString();
        notificationInfo.url = source.readString();
        notificationInfo.extra = source.readString();
        return notificationInfo;
      }
      
      public KGNotificationInfo[] newArray(int size) {
        return new KGNotificationInfo[size];
      }
    };
}
