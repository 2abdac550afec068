/*
 * Maps the integer quality codes 0 to 4 to enum constants and back, with UNKNOWN for any other
 * code, and gives each known level a display string.
 */
package com.zaltatro.common.entity;

public enum AudioQuality {
  UNKNOWN(-1),
  LE(0),
  SD(1),
  HD(2),
  SQ(3),
  RQ(4);
  
  private int typeCode;
  
  AudioQuality(int type) {
    this.typeCode = type;
  }
  
  public int getTypeCode() {
    return this.typeCode;
  }
  
  /**
   * Only 0 to 4 are matched; -1 and every other int, negative or large, fall through to UNKNOWN.
   */
  public static AudioQuality fromTypeCode(int type) {
    switch (type) {
      case 0:
        return LE;
      case 1:
        return SD;
      case 2:
        return HD;
      case 3:
        return SQ;
      case 4:
        return RQ;
    } 
    return UNKNOWN;
  }
  
  /**
   * UNKNOWN has no case, so it returns null.
   */
  public String getDisplayName() {
    String result = null;
    switch (this) {
      case LE:
        result = "流畅";
        break;
      case SD:
        result = "标清";
        break;
      case HD:
        result = "高清";
        break;
      case SQ:
        result = "超清";
        break;
      case RQ:
        result = "蓝光";
        break;
    } 
    return result;
  }

  public int getValue() {
    return this.typeCode;
  }
}
