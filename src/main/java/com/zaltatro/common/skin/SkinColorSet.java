/*
 * Holds, for each of two skins, a fixed bundle of 50 Android resource references for text colors,
 * header backgrounds and button or icon images. They are set once through one long positional
 * constructor and read through the getters at the bottom. TEXT_COLOR_LOW passes the base resource
 * names, and TEXT_COLOR_HIGH mostly the same names with a _1 suffix or a playmode_1 infix, so
 * switching constants swaps nearly every asset at once. No field is reassigned after construction,
 * and SkinColorHelper reads the minimum text color from one of these constants.
 */
package com.zaltatro.common.skin;

import com.zaltatro.common.AppResources;

/**
 * Resource ids of the text colors and images used by each skin.
 */
public enum SkinColorSet {
    /**
     * Arguments are matched by position only. A swap among the int arguments still compiles but
     * puts values into the wrong fields; only the String in sixth place is checked by type.
     */
    TEXT_COLOR_LOW(
            // 最深字体色
            AppResources.ColorIds.max_text_color,
            // 适中字体色
            AppResources.ColorIds.middle_text_color,
            // 浅色字体色
            AppResources.ColorIds.min_text_color,
            // 此处用于本地搜索时搜索到的条目高亮显示
            AppResources.ColorIds.local_search_highlight,
            //播放条上字的颜色
            AppResources.ColorIds.color_bar_text_color,
            "#66DADADA",
            AppResources.ColorIds.tab_text_color,
            AppResources.ColorIds.common_netsong_list_header_bar_bg,
            AppResources.ColorIds.common_netsong_list_header_bg,
            AppResources.DrawableIds.header_view_bar_image_bg,
            AppResources.DrawableIds.tab_image_bg,
            // 现在在播/播放列表播放暂停按钮
            AppResources.DrawableIds.skin_image_local_main_play_btn,
            // 现在在播下一曲按钮
            AppResources.DrawableIds.skin_image_btn_channel_next,
            // 建议歌曲随机播放模式图标
            AppResources.DrawableIds.playback_playmode_random_button,
            // 建议歌曲全部重复播放模式图标
            AppResources.DrawableIds.playback_playmode_repeat_all_button,
            // 建议歌曲单曲重复播放模式图标
            AppResources.DrawableIds.playback_playmode_repeat_single_button,
            // 建议歌曲顺序播放模式图标
            AppResources.DrawableIds.playback_playmode_sequence_button,
            // fm频道播放暂停按钮
            AppResources.DrawableIds.btn_is_playing_channel,
            AppResources.DrawableIds.skin_image_btn_back_up,
            AppResources.DrawableIds.audio_list_item_menu_bg,
            AppResources.DrawableIds.audio_list_item_leftmenu_pos,
            AppResources.DrawableIds.ic_local_playlist,
            AppResources.DrawableIds.ic_cloud_playlist,
            AppResources.DrawableIds.queue_list_item_playing,
            AppResources.DrawableIds.queue_list_item_pause,
            AppResources.DrawableIds.btn_down_loading,
            AppResources.DrawableIds.btn_down_stop,
            AppResources.DrawableIds.btn_down_waitting,
            AppResources.DrawableIds.audio_list_item_rightmenu_addto,
            AppResources.DrawableIds.audio_list_item_rightmenu_delete,
            AppResources.DrawableIds.audio_list_item_rightmenu_down,
            AppResources.DrawableIds.audio_list_item_rightmenu_info,
            AppResources.DrawableIds.audio_list_item_rightmenu_play,
            AppResources.DrawableIds.audio_list_item_rightmenu_playlater,
            AppResources.DrawableIds.audio_list_item_rightmenu_rename,
            AppResources.DrawableIds.audio_list_item_rightmenu_sendto,
            AppResources.DrawableIds.audio_list_item_rightmenu_share,
            AppResources.DrawableIds.skin_iamge_ic_local_folder,
            AppResources.DrawableIds.tab_main, 
            // 右边菜单的背景
            AppResources.DrawableIds.audio_list_item_rightmenu_bg,
            // 右边菜单字体颜色
            AppResources.ColorIds.bg_rightmenu_color,
            // 新的发现界面，频道分类背景图
            AppResources.DrawableIds.ic_channel_class_item,
            //播放界面 加入列表 背景
            AppResources.DrawableIds.skin_image_btn_playback_addto,
            //播放界面  下载 背景
            AppResources.DrawableIds.skin_image_btn_playback_download,
            //播放界面  删除 背景
            AppResources.DrawableIds.skin_image_btn_playback_delete,
            //播放界面  分享 背景
            AppResources.DrawableIds.skin_image_btn_playback_share,
            //播放界面 收藏  背景
            AppResources.DrawableIds.skin_image_btn_playback_favorite,
            //全部收藏 背景
            AppResources.DrawableIds.skin_image_ic_list_common_bar_header_all_favorite,
            //全部播放 背景
            AppResources.DrawableIds.skin_image_ic_list_common_bar_header_allplay,
            //歌曲图标
            AppResources.DrawableIds.skin_iamge_ic_local_music
            ), 
    /**
     * Mirrors TEXT_COLOR_LOW argument for argument. The search highlight color and the nine
     * right-menu item icons (addto through share) are the same unsuffixed resources in both
     * constants, so they do not change between skins, while the right-menu background and its text
     * color do.
     */
    TEXT_COLOR_HIGH(
            // 最深字体色
            AppResources.ColorIds.max_text_color_1,
            // 适中字体色
            AppResources.ColorIds.middle_text_color_1,
            // 浅色字体色
            AppResources.ColorIds.min_text_color_1,
            // 此处用于本地搜索时搜索到的条目高亮显示
            AppResources.ColorIds.local_search_highlight,
            // 播放条上字的颜色
            AppResources.ColorIds.color_bar_text_color_1,
            "#33FFFFFF",
            AppResources.ColorIds.tab_text_color_1,
            
            // 非播放界面列表头部背景色
            AppResources.ColorIds.common_netsong_list_header_bar_bg_1,
            AppResources.ColorIds.common_netsong_list_header_bg_1,
            AppResources.DrawableIds.header_view_bar_image_bg_1,
            AppResources.DrawableIds.tab_image_bg_1,
            // 现在在播/播放列表播放暂停按钮
            AppResources.DrawableIds.skin_image_local_main_play_btn_1,
            // 现在在播下一曲按钮
            AppResources.DrawableIds.skin_image_btn_channel_next_1,
            // 建议歌曲随机播放模式图标
            AppResources.DrawableIds.playback_playmode_1_random_button,
            // 建议歌曲全部重复播放模式图标
            AppResources.DrawableIds.playback_playmode_1_repeat_all_button,
            // 建议歌曲单曲重复播放模式图标
            AppResources.DrawableIds.playback_playmode_1_repeat_single_button,
            // 建议歌曲顺序播放模式图标
            AppResources.DrawableIds.playback_playmode_1_sequence_button,
            // fm频道播放暂停按钮
            AppResources.DrawableIds.btn_is_playing_channel_1,
            AppResources.DrawableIds.skin_image_btn_back_up_1,
            AppResources.DrawableIds.audio_list_item_menu_bg_1,
            AppResources.DrawableIds.audio_list_item_leftmenu_pos_1,
            AppResources.DrawableIds.ic_local_playlist_1,
            AppResources.DrawableIds.ic_cloud_playlist_1,
            AppResources.DrawableIds.queue_list_item_playing_1,
            AppResources.DrawableIds.queue_list_item_pause_1,
            AppResources.DrawableIds.btn_down_loading_1,
            AppResources.DrawableIds.btn_down_stop_1,
            AppResources.DrawableIds.btn_down_waitting_1,
            AppResources.DrawableIds.audio_list_item_rightmenu_addto,
            AppResources.DrawableIds.audio_list_item_rightmenu_delete,
            AppResources.DrawableIds.audio_list_item_rightmenu_down,
            AppResources.DrawableIds.audio_list_item_rightmenu_info,
            AppResources.DrawableIds.audio_list_item_rightmenu_play,
            AppResources.DrawableIds.audio_list_item_rightmenu_playlater,
            AppResources.DrawableIds.audio_list_item_rightmenu_rename,
            AppResources.DrawableIds.audio_list_item_rightmenu_sendto,
            AppResources.DrawableIds.audio_list_item_rightmenu_share,
            AppResources.DrawableIds.skin_iamge_ic_local_folder_1,
            AppResources.DrawableIds.tab_main_1, 
            // 右边菜单的背景
            AppResources.DrawableIds.audio_list_item_rightmenu_bg_1,
            // 右边菜单字体颜色
            AppResources.ColorIds.bg_rightmenu_color_1, 
            // 新的发现界面，频道分类背景图
            AppResources.DrawableIds.ic_channel_class_item_1, 
            //播放界面 加入列表 背景
            AppResources.DrawableIds.skin_image_btn_playback_addto_1,
            //播放界面  下载 背景
            AppResources.DrawableIds.skin_image_btn_playback_download_1,
            //播放界面  删除 背景
            AppResources.DrawableIds.skin_image_btn_playback_delete_1,
            //播放界面  分享 背景
            AppResources.DrawableIds.skin_image_btn_playback_share_1,
            //播放界面 收藏  背景
            AppResources.DrawableIds.skin_image_btn_playback_favorite_1,
            //全部收藏 背景
            AppResources.DrawableIds.skin_image_ic_list_common_bar_header_all_favorite_1,
            //全部播放 背景
            AppResources.DrawableIds.skin_image_ic_list_common_bar_header_allplay_1,
            //歌曲图标
            AppResources.DrawableIds.skin_iamge_ic_local_music_1
    ), 
    /**
     * The lone semicolon ends the constant list; a new skin goes before it and must supply all 50
     * arguments in the constructor's order.
     */
    ;

    /**
     * 最深字体色
     */
    private int maxTextColor;
    
    /**
     * 适中字体色
     */
    private int midTextColor;
    
    /**
     * 浅字色
     */
    private int minTextColor;
    /**
     * 搜索时符合搜索条件的关键字
     */
    private int matchTextColor;
    
    /**
     * ColorIds id: color_bar_text_color in TEXT_COLOR_LOW, color_bar_text_color_1 in
     * TEXT_COLOR_HIGH.
     */
    private int barTextColor;
    
    /**
     * The only field that is not a resource id: a literal color string ("#66DADADA" or
     * "#33FFFFFF"), so the getResources lookup used for the int fields does not apply to it.
     */
    private String subBarTextColor;
    
    /**
     * ColorIds id from tab_text_color or its _1 variant.
     */
    private int secondTabTextColor;
    
    /**
     * This field and netsongListHeaderBg hold ColorIds ids, while netsongListHeaderImageBg and
     * tabImageBg below hold DrawableIds ids, so the two pairs need different resource lookups.
     */
    private int netsongListHeaderBarBg;
    
    private int netsongListHeaderBg;
    
    private int netsongListHeaderImageBg;
    
    private int tabImageBg;
    
    /**
     * This field and the ones through playmodeChannelBtn hold DrawableIds ids of playback control
     * images. In TEXT_COLOR_HIGH the play-mode ids use a playmode_1_ infix rather than a trailing
     * _1.
     */
    private int listItemPlayBtn;
    
    private int listItemNextBtn;
    
    private int playmodeRandomBtn;
    
    private int playmodeRepeatAllBtn;
    
    private int playmodeRepeatSingleBtn;
    
    private int playmodeSequenceBtn;

    /**
     * Image for the channel play and pause button, from btn_is_playing_channel or its _1 variant,
     * placed with the play-mode icons in the argument list.
     */
    private int playmodeChannelBtn;
    
    /**
     * DrawableIds id from skin_image_btn_back_up or its _1 variant.
     */
    private int backupBtn;
    
    /**
     * Filled from audio_list_item_menu_bg or its _1 variant and returned by getListItemMenuBg.
     */
    private int listItemMenuBg;
    
    /**
     * Icon id from audio_list_item_leftmenu_pos or its _1 variant. The left menu has only this one
     * image here, while the right menu has nine icons plus a background and a text color.
     */
    private int listItemLeftMenuIcon;
    
    /** 本地列表图标 */
    private int localPlaylistIcon;
    
    /** 云列表图标*/
    private int cloudPlaylistIcon;
    
    /**
     * This field and audioListItemPauseBtn hold the playing and paused images for a queue row,
     * from queue_list_item_playing and queue_list_item_pause.
     */
    private int audioListItemPlayBtn;
    
    private int audioListItemPauseBtn;
    
    /**
     * The three download-state images here each take a DrawableIds id, with a _1 variant in
     * TEXT_COLOR_HIGH.
     */
    private int downLoadingBtn;
    
    private int downStopBtn;
    
    private int downWaitingBtn;
    
    //右边菜单项 菜单项目icon资源ID
    private int menuAddToBtn;
    
    /**
     * Like menuAddToBtn, this field and the seven after it receive the same unsuffixed resource in
     * both constants, so these icons look identical in both skins.
     */
    private int menuDeleteBtn;
    
    private int menuDownBtn;
    
    private int menuInfoBtn;
    
    private int menuPlayBtn;
    
    private int menuPlayLaterBtn;
    
    private int menuRenameBtn;
    
    private int menuSendToBtn;
    
    private int menuShareBtn;
    
    /**
     * DrawableIds id of the local folder icon; unlike the menu icons above, it changes with the
     * skin.
     */
    private int folderIcon;
    
    /**
     * DrawableIds id from tab_main or tab_main_1; it is separate from tabImageBg, which comes from
     * tab_image_bg.
     */
    private int tabBg;
    /**
     * 右边菜单项的背景
     */
    private int listItemRightMenuBg;
    
    /** 右边菜单字体颜色 */
    private int listItemRightMenuBgColor;
    
    /**
     * DrawableIds id from ic_channel_class_item or its _1 variant.
     */
    private int classImage;
    
    //播放界面  加入列表 背景
    private int btnPlaybackAddto;
    //播放界面  删除 背景
    private int btnPlaybackDelete;
    //播放界面  下载 背景
    private int btnPlaybackDownload;
    //播放界面  分享 背景
    private int btnPlaybackShare;
    //播放界面  收藏 背景
    private int btnPlaybackFavorite;
    //全部收藏 背景
    private int allFavorite;
    //全部播放 背景
    private int allPlay;
    //歌曲图标
    private int musicIcon;
    
    /**
     * Parameter order is the contract for both constants above.
     */
    SkinColorSet(
            int maxTextColor,
            int midTextColor,
            int minTextColor,
            int matchTextColor,
            int barTextColor,
            String subBarTextColor,
            int secondTabTextColor,
            
            int netsongListHeaderBarBg,
            int netsongListHeaderBg,
            int netsongListHeaderImageBg,
            int tabImageBg,
            
            int listItemPlayBtn,
            int listItemNextBtn,
            int playmodeRandomBtn,
            int playmodeRepeatAllBtn,
            int playmodeRepeatSingleBtn,
            int playmodeSequenceBtn,
            int playmodeChannelBtn,
            
            int backupBtn,
            
            int listItemMenuBg,
            int listItemLeftMenuIcon,
            int localPlaylistIcon,
            int cloudPlaylistIcon,
            int audioListItemPlayBtn,
            int audioListItemPauseBtn,
            int downLoadingBtn,
            int downStopBtn,
            int downWaitingBtn,
            
            int menuAddToBtn,
            int menuDeleteBtn,
            int menuDownBtn,
            int menuInfoBtn,
            int menuPlayBtn,
            int menuPlayLaterBtn,
            int menuRenameBtn,
            int menuSendToBtn,
            int menuShareBtn,
            int folderIcon,
            int tabBg,
            int listItemRightMenuBg,
            int listItemRightMenuBgColor,
            int classImage, 
            int btnPlaybackAddto, 
            int btnPlaybackDownload,
            int btnPlaybackDelete, 
            int btnPlaybackShare,
            int btnPlaybackFavorite,
            int allFavorite,
            int allPlay,
            int musicIcon
            ) {
        // Each field is assigned by name, so the order of these lines does not matter. What binds
        // is the parameter order: btnPlaybackDownload comes before btnPlaybackDelete even though
        // the fields and assignments list delete first, and both constants pass download before
        // delete to match.
        this.maxTextColor = maxTextColor;
        this.midTextColor = midTextColor;
        this.minTextColor = minTextColor;
        this.matchTextColor = matchTextColor;
        this.barTextColor = barTextColor;
        this.subBarTextColor = subBarTextColor;
        this.secondTabTextColor = secondTabTextColor;
        
        this.netsongListHeaderBarBg = netsongListHeaderBarBg;
        this.netsongListHeaderBg = netsongListHeaderBg;
        this.netsongListHeaderImageBg = netsongListHeaderImageBg;
        this.tabImageBg = tabImageBg;
        
        this.listItemPlayBtn = listItemPlayBtn;
        this.listItemNextBtn = listItemNextBtn;
        this.playmodeRandomBtn = playmodeRandomBtn;
        this.playmodeRepeatAllBtn = playmodeRepeatAllBtn;
        this.playmodeRepeatSingleBtn = playmodeRepeatSingleBtn;
        this.playmodeSequenceBtn = playmodeSequenceBtn;
        this.playmodeChannelBtn = playmodeChannelBtn;
        
        this.backupBtn = backupBtn;
        
        this.listItemMenuBg = listItemMenuBg;
        this.listItemLeftMenuIcon = listItemLeftMenuIcon;
        this.localPlaylistIcon = localPlaylistIcon;
        this.cloudPlaylistIcon = cloudPlaylistIcon;
        this.audioListItemPlayBtn = audioListItemPlayBtn;
        this.audioListItemPauseBtn = audioListItemPauseBtn;
        this.downLoadingBtn = downLoadingBtn;
        this.downStopBtn = downStopBtn;
        this.downWaitingBtn = downWaitingBtn;
        
        this.menuAddToBtn = menuAddToBtn;
        this.menuDeleteBtn = menuDeleteBtn;
        this.menuDownBtn = menuDownBtn;
        this.menuInfoBtn = menuInfoBtn;
        this.menuPlayBtn = menuPlayBtn;
        this.menuPlayLaterBtn = menuPlayLaterBtn;
        this.menuRenameBtn = menuRenameBtn;
        this.menuSendToBtn = menuSendToBtn;
        this.menuShareBtn = menuShareBtn;
        this.folderIcon = folderIcon;
        this.tabBg = tabBg;
        this.listItemRightMenuBg = listItemRightMenuBg;
        this.listItemRightMenuBgColor = listItemRightMenuBgColor;
        this.classImage = classImage;
        
        // The five playback button ids arrive as addto, download, delete, share, favorite.
        // Swapping the download and delete arguments in a constant would still compile and
        // exchange the two images.
        this.btnPlaybackAddto= btnPlaybackAddto;
        this.btnPlaybackDelete = btnPlaybackDelete;
        this.btnPlaybackDownload = btnPlaybackDownload;
        this.btnPlaybackShare = btnPlaybackShare;
        this.btnPlaybackFavorite = btnPlaybackFavorite;
        this.allFavorite = allFavorite;
        this.allPlay = allPlay;
        this.musicIcon = musicIcon;
    }


    /**
     * Returns a ColorIds id, not a color value; callers resolve it, as
     * SkinColorHelper.getCurrentColor does with getResources().getColor.
     */
    public int getMinTextColor() {
        return minTextColor;
    }


    /**
     * Returns the DrawableIds resource id of the background of a list row's open menu.
     */
    public int getListItemMenuBg() {
        return listItemMenuBg;
    }

    /**
     * Returns a ColorIds id, bg_rightmenu_color or its _1 variant, so resolve it as a color, not a
     * drawable.
     */
    public int getListItemRightMenuBgColor() {
        return listItemRightMenuBgColor;
    }

}
