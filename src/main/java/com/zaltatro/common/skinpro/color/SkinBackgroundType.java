package com.zaltatro.common.skinpro.color;

/**
 * The two full-screen skin backgrounds: the main page and the menu.
 */
public enum SkinBackgroundType {
    MAIN("skin_main_bg"),
    MENU("skin_menu_bg");

    private final String resName;

    SkinBackgroundType(String resName) {
        this.resName = resName;
    }

    /**
     * Drawable name of this background in a skin package and in the app's own resources.
     */
    public String getResName() {
        return resName;
    }
}
