/*
 * Pairs each skin colour with the name SkinManager looks up in a loaded skin package and the app
 * colour id it falls back to. A new constant needs both a name and a color resource in the app.
 */
package com.zaltatro.common.skinpro.color;

import com.zaltatro.common.AppResources;

/**
 * The colours a skin defines. Each is looked up by its resource name in the skin package; the
 * app's colour of the same name is the default skin's value.
 */
public enum SkinColorType {
    COMMON_WIDGET("skin_common_widget", AppResources.ColorIds.skin_common_widget),
    HEADLINE_TEXT("skin_headline_text", AppResources.ColorIds.skin_headline_text),
    PRIMARY_TEXT("skin_primary_text", AppResources.ColorIds.skin_primary_text),
    SECONDARY_TEXT("skin_secondary_text", AppResources.ColorIds.skin_secondary_text),
    HEADLINE_PRESSED_TEXT("skin_headline_pressed_text", AppResources.ColorIds.skin_headline_pressed_text),
    PRIMARY_DISABLE_TEXT("skin_primary_disable_text", AppResources.ColorIds.skin_primary_disable_text),
    BASIC_WIDGET("skin_basic_widget", AppResources.ColorIds.skin_basic_widget),
    TAB("skin_tab", AppResources.ColorIds.skin_tab),
    LINE("skin_line", AppResources.ColorIds.skin_line),
    BOLD_LINE("skin_bold_line", AppResources.ColorIds.skin_bold_line),
    TITLE("skin_title", AppResources.ColorIds.skin_title),
    /**
     * The resource name spells playing_bar, unlike the constant, so lookups must use getResName
     * and not the constant's name.
     */
    PLAYINGBAR_PROGRESS("skin_playing_bar_progress", AppResources.ColorIds.skin_playing_bar_progress),
    /**
     * The default id here comes straight from the app's R class rather than AppResources.ColorIds.
     * It must still name a color resource, because SkinManager passes it to Resources.getColor.
     */
    DIALOG("skin_dialog", com.zaltatro.shiqu.R.color.skin_dialog);

    private final String resName;
    private final int defaultColorId;

    SkinColorType(String resName, int defaultColorId) {
        this.resName = resName;
        this.defaultColorId = defaultColorId;
    }

    /**
     * Passed to Resources.getIdentifier with type color in SkinManager.getColor and
     * getColorStateList.
     */
    public String getResName() {
        return resName;
    }

    /**
     * Used when no skin is loaded or the skin has no entry for resName.
     */
    public int getDefaultColorId() {
        return defaultColorId;
    }
}
