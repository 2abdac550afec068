/*
 * Parcelable bundle of a user's profile fields passed between Android components. writeToParcel
 * and the private Parcel constructor move the fields in one fixed order, CREATOR rebuilds
 * instances from a parcel, and newEmptyInstance gives a filled-in default. Both constructors are
 * private, so these are the only ways to get an instance. isVip checks the vip field against the
 * declared level constants.
 */
package com.zaltatro.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FxUserInfoEntity implements Parcelable {
  /**
   * Values expected in the vip field; isVip treats the last two as VIP.
   */
  public static final int VIP_COMMON_USER = 0;
  public static final int VIP_COMMON_VIP = 1;
  public static final int VIP_PLATINUM = 2;
  
  public long userId;
  
  public long kugouId;
  
  public String userName;
  
  public String nickName;
  
  public String userLogo;
  
  public String userLogoM6;
  
  public int sex;
  
  public double coin;
  
  public String constellation;
  
  public long roomId;
  
  public String liveTimes;
  
  public int starLevel;
  
  public int richLevel;
  
  public int followCount;
  
  public int fansCount;
  
  public int messageCount;
  
  public String location;
  
  public int status;
  
  public int vip;
  
  public int starCard;
  
  public int isLook;
  
  public int isGift;
  
  public int describeContents() {
    return 0;
  }
  
  /**
   * The write order here must match the read order in the Parcel constructor field for field,
   * since a parcel carries no names; adding or moving a field means changing both.
   */
  public void writeToParcel(Parcel out, int flags) {
    out.writeLong(this.userId);
    out.writeLong(this.kugouId);
    out.writeString(this.userName);
    out.writeString(this.nickName);
    out.writeString(this.userLogo);
    out.writeString(this.userLogoM6);
    out.writeInt(this.sex);
    // coin is the only double, so it needs writeDouble and readDouble at the same position on both
    // sides.
    out.writeDouble(this.coin);
    out.writeString(this.constellation);
    out.writeLong(this.roomId);
    out.writeString(this.liveTimes);
    out.writeInt(this.starLevel);
    out.writeInt(this.richLevel);
    out.writeInt(this.followCount);
    out.writeInt(this.fansCount);
    out.writeInt(this.messageCount);
    out.writeString(this.location);
    out.writeInt(this.status);
    out.writeInt(this.vip);
    out.writeInt(this.starCard);
    out.writeInt(this.isLook);
    out.writeInt(this.isGift);
  }
  
  /**
   * Reached only through CREATOR.createFromParcel; reads the fields back in the exact order
   * writeToParcel wrote them.
   */
  private FxUserInfoEntity(Parcel in) {
    this.userId = in.readLong();
    this.kugouId = in.readLong();
    this.userName = in.readString();
    this.nickName = in.readString();
    this.userLogo = in.readString();
    this.userLogoM6 = in.readString();
    this.sex = in.readInt();
    this.coin = in.readDouble();
    this.constellation = in.readString();
    this.roomId = in.readLong();
    this.liveTimes = in.readString();
    this.starLevel = in.readInt();
    this.richLevel = in.readInt();
    this.followCount = in.readInt();
    this.fansCount = in.readInt();
    this.messageCount = in.readInt();
    this.location = in.readString();
    this.status = in.readInt();
    this.vip = in.readInt();
    this.starCard = in.readInt();
    this.isLook = in.readInt();
    this.isGift = in.readInt();
  }
  
  private FxUserInfoEntity() {}
  
  public static final Parcelable.Creator<FxUserInfoEntity> CREATOR = new Parcelable.Creator<FxUserInfoEntity>() {
      public FxUserInfoEntity createFromParcel(Parcel in) {
        return new FxUserInfoEntity(in);
      }
      
      public FxUserInfoEntity[] newArray(int size) {
        return new FxUserInfoEntity[size];
      }
    };
  
  /**
   * Every string is set to "" and every number to 0, so no field is null, except isGift, which
   * starts at 1.
   */
  public static FxUserInfoEntity newEmptyInstance() {
    FxUserInfoEntity entity = new FxUserInfoEntity();
    entity.userId = 0L;
    entity.kugouId = 0L;
    entity.userName = "";
    entity.nickName = "";
    entity.userLogo = "";
    entity.userLogoM6 = "";
    entity.sex = 0;
    entity.coin = 0.0D;
    entity.constellation = "";
    entity.roomId = 0L;
    entity.liveTimes = "";
    entity.starLevel = 0;
    entity.richLevel = 0;
    entity.followCount = 0;
    entity.fansCount = 0;
    entity.messageCount = 0;
    entity.location = "";
    entity.status = 0;
    entity.vip = 0;
    entity.starCard = 0;
    entity.isLook = 0;
    entity.isGift = 1;
    return entity;
  }
  
  /**
   * True for 1 (VIP_COMMON_VIP) and 2 (VIP_PLATINUM); 0 and any other value count as not VIP.
   */
  public boolean isVip() {
    return (this.vip == 1 || this.vip == 2);
  }
}
