/*
 * Cover types for the display screen, each with a position and a display name. position is not the
 * ordinal, because Album is declared second but has position 0.
 */
package com.zaltatro.android.app.player.cover;

/**
 * 展示界面封面类型
 * CoverStyle
 */
public class CoverStyle {

    public CoverStyle() {

    }

    /**
     * 展示界面封面类型<br>
     */
    public enum CoverType {
        FullScreen(1, "歌手写真"), Album(0, "专辑封面"), None(2, "皮肤底图");

        CoverType(int position, String typeName) {
            this.position = position;
            this.typeName = typeName;
        }

        public int position;
        private String typeName;

        public String toString() {
            return typeName;
        }
    }
    
    /**
     * Indexes by declaration order, so 0 gives FullScreen, not Album; values outside 0 to 2 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static CoverType fromOrdinal(int ordinal){
        return CoverType.values()[ordinal];
    }
    
}
