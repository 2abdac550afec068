/*
 * Gives the common code constant names for the app's generated R resource IDs, grouped by resource
 * kind in static nested holder classes. Each field is read from the R field of the same name, so
 * each name gives the same ID as that R field. An ID is then resolved through the usual Resources,
 * Context or LayoutInflater calls. Some kinds have more than one holder, and a few IDs can be
 * reached under two holders. ShareProgressDialog, for instance, takes its message from
 * StringIds.loading_tips.
 */
package com.zaltatro.common;

import com.zaltatro.shiqu.R;

/**
 * The resources that the common code names, by kind: each field is the R value of the same name.
 */
public final class AppResources {

    /**
     * The constructor is private, so the class is never instantiated; it only groups the nested
     * holders. Being final, it also cannot be subclassed.
     */
    private AppResources() {
    }

    /** animations */
    public static final class anim {
        /**
         * An animation ID names XML under res/anim. AnimationUtils.loadAnimation turns one into an
         * Animation, and Activity.overridePendingTransition takes two: first the incoming
         * activity's, then the outgoing one's.
         */
        public static final int comm_activity_exit_swipe = R.anim.comm_activity_exit_swipe;
        public static final int comm_activity_open_swipe = R.anim.comm_activity_open_swipe;
    }

    /** animations */
    public static final class AnimRes {
        /**
         * AnimRes holds the same kind as anim but repeats none of its names, so code must name the
         * holder that has the ID it wants. Moving a field from one holder to another breaks every
         * caller that uses the old name.
         */
        public static final int comm_activity_close_enter = R.anim.comm_activity_close_enter;
        public static final int comm_activity_close_exit = R.anim.comm_activity_close_exit;
        public static final int comm_activity_open_enter = R.anim.comm_activity_open_enter;
        public static final int comm_activity_open_exit = R.anim.comm_activity_open_exit;
    }

    /** booleans */
    public static final class BoolIds {
        /**
         * A boolean ID is read with Resources.getBoolean. The value can differ by resource
         * qualifier, such as screen size or locale, while the ID stays the same.
         */
        public static final int skin_deep_flag = R.bool.skin_deep_flag;
        public static final int skin_is_custom = R.bool.skin_is_custom;
    }

    /** colours */
    public static final class ColorIds {
        /**
         * A colour ID is not a colour. Pass it to Resources.getColor to get the ARGB int, or to
         * getColorStateList when the resource is a selector. Passing the ID itself where a colour
         * is expected paints with the ID's bits.
         */
        public static final int bg_rightmenu_color = R.color.bg_rightmenu_color;
        /**
         * Each name with a _1 suffix is an R entry of its own, separate from the unsuffixed name,
         * so the two can resolve to different values.
         */
        public static final int bg_rightmenu_color_1 = R.color.bg_rightmenu_color_1;
        public static final int color_bar_text_color = R.color.color_bar_text_color;
        public static final int color_bar_text_color_1 = R.color.color_bar_text_color_1;
        public static final int common_netsong_list_header_bar_bg = R.color.common_netsong_list_header_bar_bg;
        public static final int common_netsong_list_header_bar_bg_1 = R.color.common_netsong_list_header_bar_bg_1;
        public static final int common_netsong_list_header_bg = R.color.common_netsong_list_header_bg;
        public static final int common_netsong_list_header_bg_1 = R.color.common_netsong_list_header_bg_1;
        public static final int dialog8_body_message = R.color.dialog8_body_message;
        public static final int local_search_highlight = R.color.local_search_highlight;
        public static final int max_text_color = R.color.max_text_color;
        public static final int max_text_color_1 = R.color.max_text_color_1;
        public static final int middle_text_color = R.color.middle_text_color;
        public static final int middle_text_color_1 = R.color.middle_text_color_1;
        public static final int min_text_color = R.color.min_text_color;
        public static final int min_text_color_1 = R.color.min_text_color_1;
        public static final int skin_basic_widget = R.color.skin_basic_widget;
        public static final int skin_bold_line = R.color.skin_bold_line;
        public static final int skin_common_widget = R.color.skin_common_widget;
        public static final int skin_headline_pressed_text = R.color.skin_headline_pressed_text;
        public static final int skin_headline_text = R.color.skin_headline_text;
        public static final int skin_line = R.color.skin_line;
        public static final int skin_list_selected = R.color.skin_list_selected;
        public static final int skin_playing_bar_progress = R.color.skin_playing_bar_progress;
        public static final int skin_primary_disable_text = R.color.skin_primary_disable_text;
        public static final int skin_primary_text = R.color.skin_primary_text;
        public static final int skin_secondary_text = R.color.skin_secondary_text;
        public static final int skin_tab = R.color.skin_tab;
        public static final int skin_title = R.color.skin_title;
        public static final int tab_text_color = R.color.tab_text_color;
        public static final int tab_text_color_1 = R.color.tab_text_color_1;
        public static final int theme_skin_color_0_default = R.color.theme_skin_color_0_default;
        public static final int theme_skin_color_8_default = R.color.theme_skin_color_8_default;
        public static final int transparent = R.color.transparent;
        public static final int white = R.color.white;
        public static final int white_80alpha = R.color.white_80alpha;
    }

    /** dimensions */
    public static final class dimen {
        /**
         * A dimension resolves through Resources. getDimension gives a float in pixels,
         * getDimensionPixelSize rounds it to a whole pixel size and getDimensionPixelOffset
         * truncates it. For example, 8dp on a screen of density 2.0 comes back as 16.
         */
        public static final int dialog8_background_radius = R.dimen.dialog8_background_radius;
    }

    /** dimensions */
    public static final class DimenIds {
        /**
         * DimenIds is a third holder of dimensions, and none of its names repeats one in dimen or
         * DimenRes.
         */
        public static final int kg_navigation_net_entry_height = R.dimen.kg_navigation_net_entry_height;
        public static final int kg_navigation_net_entry_item_height = R.dimen.kg_navigation_net_entry_item_height;
        public static final int kg_playing_bar_height = R.dimen.kg_playing_bar_height;
        public static final int radio_dialog_radius = R.dimen.radio_dialog_radius;
        /**
         * When a dimension is used as a text size, getDimension has already converted it to
         * pixels. TextView.setTextSize must then get TypedValue.COMPLEX_UNIT_PX with it, because
         * the one-argument form treats the number as sp and would scale it a second time.
         */
        public static final int textSmallSize = R.dimen.textSmallSize;
        public static final int title_menu_item_height = R.dimen.title_menu_item_height;
        public static final int title_menu_item_paddingleft = R.dimen.title_menu_item_paddingleft;
        public static final int title_menu_width = R.dimen.title_menu_width;
        public static final int tools_item_height = R.dimen.tools_item_height;
    }

    /** dimensions */
    public static final class DimenRes {
        /**
         * This reads the same R field as dimen.dialog8_background_radius, so the two names give
         * one ID and resolve to the same size.
         */
        public static final int dialog8_background_radius = R.dimen.dialog8_background_radius;
        public static final int dialog8_margin_horizontal = R.dimen.dialog8_margin_horizontal;
        public static final int kg_playing_bar_thumb_default_padding = R.dimen.kg_playing_bar_thumb_default_padding;
        public static final int kg_primary_text_size = R.dimen.kg_primary_text_size;
        public static final int navigation_header_icon_size = R.dimen.navigation_header_icon_size;
    }

    /** drawables */
    public static final class DrawableIds {
        /**
         * A drawable ID goes to Resources.getDrawable, ImageView.setImageResource or
         * View.setBackgroundResource. If the drawable is a selector, its image follows the view's
         * pressed, checked or enabled state.
         */
        public static final int audio_list_item_leftmenu_pos = R.drawable.audio_list_item_leftmenu_pos;
        public static final int audio_list_item_leftmenu_pos_1 = R.drawable.audio_list_item_leftmenu_pos_1;
        public static final int audio_list_item_menu_bg = R.drawable.audio_list_item_menu_bg;
        public static final int audio_list_item_menu_bg_1 = R.drawable.audio_list_item_menu_bg_1;
        public static final int audio_list_item_rightmenu_addto = R.drawable.audio_list_item_rightmenu_addto;
        public static final int audio_list_item_rightmenu_bg = R.drawable.audio_list_item_rightmenu_bg;
        public static final int audio_list_item_rightmenu_bg_1 = R.drawable.audio_list_item_rightmenu_bg_1;
        public static final int audio_list_item_rightmenu_delete = R.drawable.audio_list_item_rightmenu_delete;
        public static final int audio_list_item_rightmenu_down = R.drawable.audio_list_item_rightmenu_down;
        public static final int audio_list_item_rightmenu_info = R.drawable.audio_list_item_rightmenu_info;
        public static final int audio_list_item_rightmenu_play = R.drawable.audio_list_item_rightmenu_play;
        public static final int audio_list_item_rightmenu_playlater = R.drawable.audio_list_item_rightmenu_playlater;
        public static final int audio_list_item_rightmenu_rename = R.drawable.audio_list_item_rightmenu_rename;
        public static final int audio_list_item_rightmenu_sendto = R.drawable.audio_list_item_rightmenu_sendto;
        public static final int audio_list_item_rightmenu_share = R.drawable.audio_list_item_rightmenu_share;
        public static final int btn_down_loading = R.drawable.btn_down_loading;
        public static final int btn_down_loading_1 = R.drawable.btn_down_loading_1;
        public static final int btn_down_stop = R.drawable.btn_down_stop;
        public static final int btn_down_stop_1 = R.drawable.btn_down_stop_1;
        public static final int btn_down_waitting = R.drawable.btn_down_waitting;
        public static final int btn_down_waitting_1 = R.drawable.btn_down_waitting_1;
        public static final int btn_is_playing_channel = R.drawable.btn_is_playing_channel;
        public static final int btn_is_playing_channel_1 = R.drawable.btn_is_playing_channel_1;
        public static final int comm_flow_dialog_bg = R.drawable.comm_flow_dialog_bg;
        public static final int comm_share_logo_friend_selector = R.drawable.comm_share_logo_friend_selector;
        public static final int comm_share_logo_other_selector = R.drawable.comm_share_logo_other_selector;
        public static final int comm_share_logo_qq_selector = R.drawable.comm_share_logo_qq_selector;
        public static final int comm_share_logo_qzone_selector = R.drawable.comm_share_logo_qzone_selector;
        public static final int comm_share_logo_weibo_selector = R.drawable.comm_share_logo_weibo_selector;
        public static final int comm_share_logo_weixin_selector = R.drawable.comm_share_logo_weixin_selector;
        /**
         * Drawables loaded from one ID share their constant state, so a tint or alpha change on
         * one can show on the others. Call mutate first to change one copy alone.
         */
        public static final int common_loading = R.drawable.common_loading;
        public static final int common_loading_deep = R.drawable.common_loading_deep;
        public static final int common_pulldown_anim_dary = R.drawable.common_pulldown_anim_dary;
        public static final int common_pulldown_anim_light = R.drawable.common_pulldown_anim_light;
        public static final int common_toast_succeed = R.drawable.common_toast_succeed;
        public static final int discovery_palyer_btn_background = R.drawable.discovery_palyer_btn_background;
        public static final int header_view_bar_image_bg = R.drawable.header_view_bar_image_bg;
        public static final int header_view_bar_image_bg_1 = R.drawable.header_view_bar_image_bg_1;
        public static final int ic_channel_class_item = R.drawable.ic_channel_class_item;
        public static final int ic_channel_class_item_1 = R.drawable.ic_channel_class_item_1;
        public static final int ic_cloud_playlist = R.drawable.ic_cloud_playlist;
        public static final int ic_cloud_playlist_1 = R.drawable.ic_cloud_playlist_1;
        public static final int ic_local_playlist = R.drawable.ic_local_playlist;
        public static final int ic_local_playlist_1 = R.drawable.ic_local_playlist_1;
        public static final int kg_btn_check_off_default = R.drawable.kg_btn_check_off_default;
        public static final int kg_btn_check_on_default = R.drawable.kg_btn_check_on_default;
        public static final int kg_ic_error_tips_bg = R.drawable.kg_ic_error_tips_bg;
        public static final int kg_not_vip = R.drawable.kg_not_vip;
        public static final int kg_other_userinfo_man = R.drawable.kg_other_userinfo_man;
        public static final int kg_other_userinfo_woman = R.drawable.kg_other_userinfo_woman;
        public static final int kg_skin_preview_download_btn_selector = R.drawable.kg_skin_preview_download_btn_selector;
        public static final int kg_svip = R.drawable.kg_svip;
        public static final int kg_user_info_music = R.drawable.kg_user_info_music;
        public static final int kg_user_info_not_music = R.drawable.kg_user_info_not_music;
        public static final int kg_user_info_smusic = R.drawable.kg_user_info_smusic;
        public static final int kg_vip = R.drawable.kg_vip;
        public static final int kg_vip_music = R.drawable.kg_vip_music;
        public static final int kg_vip_smusic = R.drawable.kg_vip_smusic;
        public static final int list_selector_default = R.drawable.list_selector_default;
        public static final int list_selector_pressed = R.drawable.list_selector_pressed;
        public static final int local_folder_list_item_pressed = R.drawable.local_folder_list_item_pressed;
        public static final int msg_red_dot_single_number = R.drawable.msg_red_dot_single_number;
        public static final int msg_red_dot_three_number = R.drawable.msg_red_dot_three_number;
        public static final int msg_red_dot_two_number = R.drawable.msg_red_dot_two_number;
        public static final int playback_playmode_1_random_button = R.drawable.playback_playmode_1_random_button;
        public static final int playback_playmode_1_repeat_all_button = R.drawable.playback_playmode_1_repeat_all_button;
        public static final int playback_playmode_1_repeat_single_button = R.drawable.playback_playmode_1_repeat_single_button;
        public static final int playback_playmode_1_sequence_button = R.drawable.playback_playmode_1_sequence_button;
        public static final int playback_playmode_random_button = R.drawable.playback_playmode_random_button;
        public static final int playback_playmode_repeat_all_button = R.drawable.playback_playmode_repeat_all_button;
        public static final int playback_playmode_repeat_single_button = R.drawable.playback_playmode_repeat_single_button;
        public static final int playback_playmode_sequence_button = R.drawable.playback_playmode_sequence_button;
        public static final int queue_list_item_pause = R.drawable.queue_list_item_pause;
        public static final int queue_list_item_pause_1 = R.drawable.queue_list_item_pause_1;
        public static final int queue_list_item_playing = R.drawable.queue_list_item_playing;
        public static final int queue_list_item_playing_1 = R.drawable.queue_list_item_playing_1;
        public static final int reg_hide_password = R.drawable.reg_hide_password;
        public static final int reg_show_password = R.drawable.reg_show_password;
        public static final int skin_iamge_ic_local_folder = R.drawable.skin_iamge_ic_local_folder;
        public static final int skin_iamge_ic_local_folder_1 = R.drawable.skin_iamge_ic_local_folder_1;
        public static final int skin_iamge_ic_local_music = R.drawable.skin_iamge_ic_local_music;
        public static final int skin_iamge_ic_local_music_1 = R.drawable.skin_iamge_ic_local_music_1;
        public static final int skin_image_btn_back_up = R.drawable.skin_image_btn_back_up;
        public static final int skin_image_btn_back_up_1 = R.drawable.skin_image_btn_back_up_1;
        public static final int skin_image_btn_channel_next = R.drawable.skin_image_btn_channel_next;
        public static final int skin_image_btn_channel_next_1 = R.drawable.skin_image_btn_channel_next_1;
        public static final int skin_image_btn_playback_addto = R.drawable.skin_image_btn_playback_addto;
        public static final int skin_image_btn_playback_addto_1 = R.drawable.skin_image_btn_playback_addto_1;
        public static final int skin_image_btn_playback_delete = R.drawable.skin_image_btn_playback_delete;
        public static final int skin_image_btn_playback_delete_1 = R.drawable.skin_image_btn_playback_delete_1;
        public static final int skin_image_btn_playback_download = R.drawable.skin_image_btn_playback_download;
        public static final int skin_image_btn_playback_download_1 = R.drawable.skin_image_btn_playback_download_1;
        public static final int skin_image_btn_playback_favorite = R.drawable.skin_image_btn_playback_favorite;
        public static final int skin_image_btn_playback_favorite_1 = R.drawable.skin_image_btn_playback_favorite_1;
        public static final int skin_image_btn_playback_share = R.drawable.skin_image_btn_playback_share;
        public static final int skin_image_btn_playback_share_1 = R.drawable.skin_image_btn_playback_share_1;
        public static final int skin_image_ic_list_common_bar_header_all_favorite = R.drawable.skin_image_ic_list_common_bar_header_all_favorite;
        public static final int skin_image_ic_list_common_bar_header_all_favorite_1 = R.drawable.skin_image_ic_list_common_bar_header_all_favorite_1;
        public static final int skin_image_ic_list_common_bar_header_allplay = R.drawable.skin_image_ic_list_common_bar_header_allplay;
        public static final int skin_image_ic_list_common_bar_header_allplay_1 = R.drawable.skin_image_ic_list_common_bar_header_allplay_1;
        public static final int skin_image_local_main_play_btn = R.drawable.skin_image_local_main_play_btn;
        public static final int skin_image_local_main_play_btn_1 = R.drawable.skin_image_local_main_play_btn_1;
        public static final int skin_img_navigation_logout_default = R.drawable.skin_img_navigation_logout_default;
        public static final int skin_main_bg = R.drawable.skin_main_bg;
        public static final int stat_notify_musicplayer = R.drawable.stat_notify_musicplayer;
        public static final int stat_notify_musicplayer_for5 = R.drawable.stat_notify_musicplayer_for5;
        public static final int tab_image_bg = R.drawable.tab_image_bg;
        public static final int tab_image_bg_1 = R.drawable.tab_image_bg_1;
        public static final int tab_main = R.drawable.tab_main;
        public static final int tab_main_1 = R.drawable.tab_main_1;
    }

    /** view ids */
    public static final class IdRes {
        /**
         * A view ID is only a key. findViewById on a layout's root returns the first view in that
         * tree with the ID, or null when no view has it, and the same ID may appear in several
         * layouts.
         */
        public static final int backgroungLayer = R.id.backgroungLayer;
        public static final int bodyArea = R.id.bodyArea;
        public static final int bodyContainer = R.id.bodyContainer;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_container = R.id.btn_container;
        public static final int btn_ok = R.id.btn_ok;
        public static final int button = R.id.button;
        public static final int buttonArea = R.id.buttonArea;
        public static final int center_view = R.id.center_view;
        public static final int comm_count_tv = R.id.comm_count_tv;
        public static final int comm_flow_dialog_ad = R.id.comm_flow_dialog_ad;
        public static final int comm_flow_dialog_allpage = R.id.comm_flow_dialog_allpage;
        public static final int comm_flow_dialog_bg = R.id.comm_flow_dialog_bg;
        public static final int comm_flow_dialog_btn_bottom = R.id.comm_flow_dialog_btn_bottom;
        public static final int comm_flow_dialog_btn_top = R.id.comm_flow_dialog_btn_top;
        public static final int comm_flow_dialog_buttom0 = R.id.comm_flow_dialog_buttom0;
        public static final int comm_flow_dialog_buttom1 = R.id.comm_flow_dialog_buttom1;
        public static final int comm_flow_dialog_close = R.id.comm_flow_dialog_close;
        public static final int comm_flow_dialog_tip = R.id.comm_flow_dialog_tip;
        public static final int comm_progress_description = R.id.comm_progress_description;
        public static final int comm_progress_loading = R.id.comm_progress_loading;
        public static final int comm_red_dot_icon_iv = R.id.comm_red_dot_icon_iv;
        public static final int comm_share_title_bar_btn_back = R.id.comm_share_title_bar_btn_back;
        public static final int comm_share_title_bar_btn_go = R.id.comm_share_title_bar_btn_go;
        /**
         * View.setTag(key, value) needs a key that is an application resource ID, which every
         * field here is; any other int key throws IllegalArgumentException.
         */
        public static final int comm_skin_view_tag = R.id.comm_skin_view_tag;
        public static final int common_dialog_btn_cancel = R.id.common_dialog_btn_cancel;
        public static final int common_dialog_btn_ok = R.id.common_dialog_btn_ok;
        public static final int common_dialog_title_close = R.id.common_dialog_title_close;
        public static final int common_title_bar_btn_back = R.id.common_title_bar_btn_back;
        public static final int common_title_bar_btn_custom = R.id.common_title_bar_btn_custom;
        public static final int common_title_bar_btn_edit = R.id.common_title_bar_btn_edit;
        public static final int common_title_bar_btn_menu = R.id.common_title_bar_btn_menu;
        public static final int common_title_bar_btn_mv = R.id.common_title_bar_btn_mv;
        public static final int common_title_bar_btn_ok = R.id.common_title_bar_btn_ok;
        public static final int common_title_bar_btn_search = R.id.common_title_bar_btn_search;
        public static final int common_title_bar_btn_share = R.id.common_title_bar_btn_share;
        public static final int common_title_bar_follow_layout = R.id.common_title_bar_follow_layout;
        public static final int common_title_bar_txt_btn_custom = R.id.common_title_bar_txt_btn_custom;
        /**
         * This is the app's own ID named content, a different ID from the framework's
         * android.R.id.content.
         */
        public static final int content = R.id.content;
        public static final int contentLayer = R.id.contentLayer;
        public static final int glide_tag_id = R.id.glide_tag_id;
        public static final int horizontalDivider = R.id.horizontalDivider;
        public static final int img_head = R.id.img_head;
        public static final int img_loading = R.id.img_loading;
        public static final int img_vip = R.id.img_vip;
        public static final int indicator = R.id.indicator;
        public static final int input_arrow_img = R.id.input_arrow_img;
        public static final int input_clean_img = R.id.input_clean_img;
        public static final int input_container = R.id.input_container;
        public static final int input_edt = R.id.input_edt;
        public static final int input_left_ic = R.id.input_left_ic;
        public static final int input_left_text = R.id.input_left_text;
        public static final int input_right_text = R.id.input_right_text;
        public static final int input_show_psd = R.id.input_show_psd;
        public static final int input_tip_img = R.id.input_tip_img;
        public static final int kg_bottom_dialog_divider = R.id.kg_bottom_dialog_divider;
        public static final int kg_bottom_divider = R.id.kg_bottom_divider;
        public static final int kg_btn_ok_divider = R.id.kg_btn_ok_divider;
        public static final int kg_btn_top_divider = R.id.kg_btn_top_divider;
        public static final int kg_icon_ibtn = R.id.kg_icon_ibtn;
        public static final int kg_input_edt_linear = R.id.kg_input_edt_linear;
        public static final int kg_input_error_text = R.id.kg_input_error_text;
        public static final int kg_navigation_net_entry_yueku_container = R.id.kg_navigation_net_entry_yueku_container;
        public static final int kg_reddot_i = R.id.kg_reddot_i;
        public static final int kg_tab = R.id.kg_tab;
        public static final int listview = R.id.listview;
        public static final int ll_pop_dialog = R.id.ll_pop_dialog;
        public static final int menu_item_text = R.id.menu_item_text;
        public static final int negativeBtn = R.id.negativeBtn;
        public static final int optionArea = R.id.optionArea;
        public static final int optionHint = R.id.optionHint;
        public static final int playmode_repeat_all = R.id.playmode_repeat_all;
        public static final int playmode_repeat_random = R.id.playmode_repeat_random;
        public static final int playmode_repeat_single = R.id.playmode_repeat_single;
        public static final int positiveBtn = R.id.positiveBtn;
        public static final int root_view = R.id.root_view;
        public static final int sending_toast_id = R.id.sending_toast_id;
        public static final int share_img_button = R.id.share_img_button;
        public static final int share_img_id = R.id.share_img_id;
        public static final int share_text = R.id.share_text;
        public static final int share_text_content = R.id.share_text_content;
        public static final int share_text_number = R.id.share_text_number;
        public static final int share_title_bar_container = R.id.share_title_bar_container;
        public static final int share_title_bar_id = R.id.share_title_bar_id;
        public static final int simple_fragment = R.id.simple_fragment;
        public static final int skin_download_progress_bar = R.id.skin_download_progress_bar;
        public static final int skin_loading = R.id.skin_loading;
        public static final int skin_state_button = R.id.skin_state_button;
        public static final int tab_title = R.id.tab_title;
        public static final int tab_title_bg = R.id.tab_title_bg;
        public static final int tab_title_skin_red = R.id.tab_title_skin_red;
        public static final int text = R.id.text;
        public static final int title = R.id.title;
        public static final int titleArea = R.id.titleArea;
        public static final int titleAreaDivider = R.id.titleAreaDivider;
        public static final int title_layout = R.id.title_layout;
        public static final int title_view = R.id.title_view;
        public static final int top_ting_layout = R.id.top_ting_layout;
        public static final int verticalDivider = R.id.verticalDivider;
    }

    /** layouts */
    public static final class LayoutRes {
        /**
         * A layout ID is inflated with LayoutInflater.inflate(id, parent, false), as
         * WXShareFragment does with its own list layout; the parent then only supplies layout
         * params. Passing true instead adds the view to the parent and returns the parent.
         */
        public static final int action_dividing_item = R.layout.action_dividing_item;
        public static final int action_item = R.layout.action_item;
        public static final int base_bottom_dialog_layout = R.layout.base_bottom_dialog_layout;
        public static final int base_dialog_layout = R.layout.base_dialog_layout;
        public static final int base_pop_dialog_layout = R.layout.base_pop_dialog_layout;
        public static final int bottom_dialog_body_cell = R.layout.bottom_dialog_body_cell;
        public static final int comm_dialog_layout = R.layout.comm_dialog_layout;
        public static final int comm_dialog_share_activity = R.layout.comm_dialog_share_activity;
        public static final int comm_flow_dialog_layout = R.layout.comm_flow_dialog_layout;
        public static final int comm_mv_share_item_layout = R.layout.comm_mv_share_item_layout;
        public static final int comm_progress_dialog = R.layout.comm_progress_dialog;
        public static final int comm_share_item_layout = R.layout.comm_share_item_layout;
        public static final int comm_widget_dialog = R.layout.comm_widget_dialog;
        public static final int comm_wx_entry_layout = R.layout.comm_wx_entry_layout;
        public static final int common_custom_icon_toast_layout = R.layout.common_custom_icon_toast_layout;
        public static final int common_wx_pay_layout = R.layout.common_wx_pay_layout;
        public static final int dialog_option_row_bottom = R.layout.dialog_option_row_bottom;
        public static final int dialog_option_row_pop = R.layout.dialog_option_row_pop;
        public static final int kg_icon_with_reddot_layout = R.layout.kg_icon_with_reddot_layout;
        public static final int kg_input_edittext = R.layout.kg_input_edittext;
        public static final int kg_input_edittext_error = R.layout.kg_input_edittext_error;
        public static final int kg_tab_scroll_view_item = R.layout.kg_tab_scroll_view_item;
        public static final int kg_title_tab_item = R.layout.kg_title_tab_item;
        public static final int kg_user_avatar = R.layout.kg_user_avatar;
        public static final int skin_demo_activity = R.layout.skin_demo_activity;
        public static final int skin_demo_listview_item = R.layout.skin_demo_listview_item;
        public static final int skin_download_button_layout = R.layout.skin_download_button_layout;
        public static final int title_menu_dialog = R.layout.title_menu_dialog;
    }

    /** raw files */
    public static final class raw {
        /**
         * Resources.openRawResource opens a raw ID as an InputStream over the file's bytes,
         * unprocessed, and the caller must close it.
         */
        public static final int ack_default = R.raw.ack_default;
        public static final int cscc_config = R.raw.cscc_config;
        public static final int singers = R.raw.singers;
    }

    /** strings */
    public static final class string {
        /**
         * string and StringIds both hold kg_navigation_my_fav from the same R field, so the two
         * names give one ID.
         */
        public static final int kg_navigation_my_fav = R.string.kg_navigation_my_fav;
    }

    /** strings */
    public static final class StringIds {
        /**
         * Context.getString gives the text for the current locale. getString(id, args) fills
         * format specifiers such as %s or %d from args. ShareProgressDialog reads loading_tips
         * from this holder.
         */
        public static final int comm_no_network = R.string.comm_no_network;
        public static final int info_play_dlan_device_lost = R.string.info_play_dlan_device_lost;
        public static final int kg_common_loaddex_fail_error = R.string.kg_common_loaddex_fail_error;
        public static final int kg_common_loaddex_fail_nospace = R.string.kg_common_loaddex_fail_nospace;
        public static final int kg_my_cloud_playlist_default_list = R.string.kg_my_cloud_playlist_default_list;
        public static final int kg_navigation_my_fav = R.string.kg_navigation_my_fav;
        public static final int loading_tips = R.string.loading_tips;
        public static final int menu_recent = R.string.menu_recent;
        public static final int miui_lockscreen_channel = R.string.miui_lockscreen_channel;
        public static final int mp3_high_quality = R.string.mp3_high_quality;
        public static final int mp3_highest_quality = R.string.mp3_highest_quality;
        public static final int mp3_low_quality = R.string.mp3_low_quality;
        public static final int mv_cache_mv = R.string.mv_cache_mv;
        public static final int mv_match = R.string.mv_match;
        public static final int navigation_cloud_playlist = R.string.navigation_cloud_playlist;
        public static final int navigation_local_music = R.string.navigation_local_music;
        public static final int navigation_local_playlist = R.string.navigation_local_playlist;
        public static final int navigation_my_fav = R.string.navigation_my_fav;
        public static final int netlisten_playlist_name = R.string.netlisten_playlist_name;
        public static final int share_failure = R.string.share_failure;
        public static final int share_success = R.string.share_success;
        public static final int show_2g_3g_tips = R.string.show_2g_3g_tips;
        public static final int skin_online_bg_color_string_key = R.string.skin_online_bg_color_string_key;
        public static final int st_color_index_key = R.string.st_color_index_key;
        public static final int title_download_media = R.string.title_download_media;
        public static final int unicom_auth_des = R.string.unicom_auth_des;
    }

    /** strings */
    public static final class StringRes {
        /**
         * This single string ID is read with getString like those in StringIds, and its name
         * appears in no other string holder.
         */
        public static final int skin_version = R.string.skin_version;
    }

    /** styles */
    public static final class Style {
        /**
         * A style ID goes where a style or theme is accepted, such as the theme argument of a
         * Dialog constructor or Context.setTheme. PopMenu is here and also in StyleRes, from the
         * same R field.
         */
        public static final int DialogShowStyle = R.style.DialogShowStyle;
        public static final int PopMenu = R.style.PopMenu;
    }

    /** styleables */
    public static final class Styleable {
        /**
         * Each int[] is an attribute-ID array for obtainStyledAttributes, and each int next to it
         * is a position in that array. For example,
         * a.getDimension(CommonFitImageView_common_fit_width, 0) on the returned TypedArray reads
         * that attribute, or 0 when the XML leaves it unset. The TypedArray must be recycled
         * afterwards.
         */
        public static final int[] CommonFitImageView = R.styleable.CommonFitImageView;
        public static final int CommonFitImageView_common_fit_count = R.styleable.CommonFitImageView_common_fit_count;
        public static final int CommonFitImageView_common_fit_height = R.styleable.CommonFitImageView_common_fit_height;
        public static final int CommonFitImageView_common_fit_padding = R.styleable.CommonFitImageView_common_fit_padding;
        public static final int CommonFitImageView_common_fit_width = R.styleable.CommonFitImageView_common_fit_width;
        /**
         * The int[] fields are the same array objects as R's, not copies, so a change to an
         * element shows through both names. When an attribute is absent,
         * getInt(FixScaleRelativeLayout_scale_width, 0) returns its default of 0.
         */
        public static final int[] FixScaleRelativeLayout = R.styleable.FixScaleRelativeLayout;
        public static final int FixScaleRelativeLayout_scale_height = R.styleable.FixScaleRelativeLayout_scale_height;
        public static final int FixScaleRelativeLayout_scale_width = R.styleable.FixScaleRelativeLayout_scale_width;
        /**
         * getResourceId(FrameAnimationView_animationSrc, 0) returns the referenced resource's ID,
         * or 0 when the attribute is unset. 0 is never a valid resource ID.
         */
        public static final int[] FrameAnimationView = R.styleable.FrameAnimationView;
        public static final int FrameAnimationView_animationSrc = R.styleable.FrameAnimationView_animationSrc;
        public static final int[] InputEditText = R.styleable.InputEditText;
        /**
         * The android_ prefix marks an attribute from the framework namespace:
         * InputEditText_android_hint is the index of android:hint as written in XML. Names without
         * the prefix, such as InputEditText_left_text, index the app's own attributes.
         */
        public static final int InputEditText_android_background = R.styleable.InputEditText_android_background;
        public static final int InputEditText_android_hint = R.styleable.InputEditText_android_hint;
        public static final int InputEditText_android_maxLength = R.styleable.InputEditText_android_maxLength;
        public static final int InputEditText_android_password = R.styleable.InputEditText_android_password;
        public static final int InputEditText_android_text = R.styleable.InputEditText_android_text;
        public static final int InputEditText_android_textColor = R.styleable.InputEditText_android_textColor;
        public static final int InputEditText_android_textColorHint = R.styleable.InputEditText_android_textColorHint;
        public static final int InputEditText_android_textSize = R.styleable.InputEditText_android_textSize;
        public static final int InputEditText_input_layout = R.styleable.InputEditText_input_layout;
        public static final int InputEditText_isShowArrowIcon = R.styleable.InputEditText_isShowArrowIcon;
        public static final int InputEditText_isShowClearIcon = R.styleable.InputEditText_isShowClearIcon;
        public static final int InputEditText_isShowLeftIcon = R.styleable.InputEditText_isShowLeftIcon;
        public static final int InputEditText_isShowLeftText = R.styleable.InputEditText_isShowLeftText;
        public static final int InputEditText_isShowRightText = R.styleable.InputEditText_isShowRightText;
        public static final int InputEditText_isShowTipIcon = R.styleable.InputEditText_isShowTipIcon;
        public static final int InputEditText_left_icon = R.styleable.InputEditText_left_icon;
        public static final int InputEditText_left_text = R.styleable.InputEditText_left_text;
        public static final int InputEditText_right_text = R.styleable.InputEditText_right_text;
        public static final int[] KGCommonLoadingView = R.styleable.KGCommonLoadingView;
        public static final int KGCommonLoadingView_is_force_use_deep_skin = R.styleable.KGCommonLoadingView_is_force_use_deep_skin;
        public static final int KGCommonLoadingView_is_manual_setting_anim = R.styleable.KGCommonLoadingView_is_manual_setting_anim;
        public static final int[] KGScaleImageView = R.styleable.KGScaleImageView;
        public static final int KGScaleImageView_fit_scale = R.styleable.KGScaleImageView_fit_scale;
        public static final int[] LimitHeightRL_Layout = R.styleable.LimitHeightRL_Layout;
        public static final int LimitHeightRL_Layout_layout_RL_MaxHeight = R.styleable.LimitHeightRL_Layout_layout_RL_MaxHeight;
        public static final int LimitHeightRL_Layout_layout_RL_MinHeight = R.styleable.LimitHeightRL_Layout_layout_RL_MinHeight;
        public static final int[] LyWithIconAndLabel = R.styleable.LyWithIconAndLabel;
        public static final int LyWithIconAndLabel_ly_hasRedDot = R.styleable.LyWithIconAndLabel_ly_hasRedDot;
        public static final int LyWithIconAndLabel_ly_label = R.styleable.LyWithIconAndLabel_ly_label;
        public static final int LyWithIconAndLabel_ly_labelSize = R.styleable.LyWithIconAndLabel_ly_labelSize;
        public static final int LyWithIconAndLabel_ly_margin = R.styleable.LyWithIconAndLabel_ly_margin;
        public static final int LyWithIconAndLabel_ly_showLabel = R.styleable.LyWithIconAndLabel_ly_showLabel;
        public static final int LyWithIconAndLabel_ly_skinIcon = R.styleable.LyWithIconAndLabel_ly_skinIcon;
        public static final int LyWithIconAndLabel_ly_skinIconDesc = R.styleable.LyWithIconAndLabel_ly_skinIconDesc;
        public static final int LyWithIconAndLabel_ly_skinLabelColor = R.styleable.LyWithIconAndLabel_ly_skinLabelColor;
        public static final int LyWithIconAndLabel_ly_skinLabelColorDesc = R.styleable.LyWithIconAndLabel_ly_skinLabelColorDesc;
        public static final int LyWithIconAndLabel_ly_type = R.styleable.LyWithIconAndLabel_ly_type;
        public static final int LyWithIconAndLabel_ly_unSkinLabelColor = R.styleable.LyWithIconAndLabel_ly_unSkinLabelColor;
        public static final int[] MainTopLayout = R.styleable.MainTopLayout;
        public static final int MainTopLayout_mtl_itemMargin = R.styleable.MainTopLayout_mtl_itemMargin;
        public static final int MainTopLayout_mtl_left = R.styleable.MainTopLayout_mtl_left;
        public static final int MainTopLayout_mtl_leftWidth = R.styleable.MainTopLayout_mtl_leftWidth;
        public static final int MainTopLayout_mtl_paddingLeft = R.styleable.MainTopLayout_mtl_paddingLeft;
        public static final int MainTopLayout_mtl_paddingRight = R.styleable.MainTopLayout_mtl_paddingRight;
        public static final int MainTopLayout_mtl_right = R.styleable.MainTopLayout_mtl_right;
        public static final int MainTopLayout_mtl_rightWidth = R.styleable.MainTopLayout_mtl_rightWidth;
        /**
         * An index is only valid with its own array. Passing MenuCard_mc_touchMode to a TypedArray
         * made from PlayerCard reads whatever attribute sits at that position there.
         */
        public static final int[] MenuCard = R.styleable.MenuCard;
        public static final int MenuCard_mc_menuIndicatorDrawable = R.styleable.MenuCard_mc_menuIndicatorDrawable;
        public static final int MenuCard_mc_menuIndicatorShadowSize = R.styleable.MenuCard_mc_menuIndicatorShadowSize;
        public static final int MenuCard_mc_menuIndicatorSize = R.styleable.MenuCard_mc_menuIndicatorSize;
        public static final int MenuCard_mc_menuOffset = R.styleable.MenuCard_mc_menuOffset;
        public static final int MenuCard_mc_shadowDrawable = R.styleable.MenuCard_mc_shadowDrawable;
        public static final int MenuCard_mc_slidingMode = R.styleable.MenuCard_mc_slidingMode;
        public static final int MenuCard_mc_touchMode = R.styleable.MenuCard_mc_touchMode;
        public static final int MenuCard_mc_viewAdditionalContent = R.styleable.MenuCard_mc_viewAdditionalContent;
        public static final int MenuCard_mc_viewContent = R.styleable.MenuCard_mc_viewContent;
        public static final int MenuCard_mc_viewLeftMenu = R.styleable.MenuCard_mc_viewLeftMenu;
        public static final int MenuCard_mc_viewRightMenu = R.styleable.MenuCard_mc_viewRightMenu;
        public static final int[] PlayerCard = R.styleable.PlayerCard;
        public static final int PlayerCard_pc_shadowDrawable = R.styleable.PlayerCard_pc_shadowDrawable;
        public static final int PlayerCard_pc_slidingMode = R.styleable.PlayerCard_pc_slidingMode;
        public static final int PlayerCard_pc_touchMode = R.styleable.PlayerCard_pc_touchMode;
        public static final int PlayerCard_pc_viewContent = R.styleable.PlayerCard_pc_viewContent;
        public static final int[] SkinBasicTransIconBtn = R.styleable.SkinBasicTransIconBtn;
        public static final int SkinBasicTransIconBtn_filter_color = R.styleable.SkinBasicTransIconBtn_filter_color;
        public static final int SkinBasicTransIconBtn_is_press_trans = R.styleable.SkinBasicTransIconBtn_is_press_trans;
        public static final int[] SkinCommonWhiteText = R.styleable.SkinCommonWhiteText;
        public static final int SkinCommonWhiteText_is_can_press = R.styleable.SkinCommonWhiteText_is_can_press;
        public static final int[] SkinCustomizeIconText = R.styleable.SkinCustomizeIconText;
        public static final int SkinCustomizeIconText_customize_color = R.styleable.SkinCustomizeIconText_customize_color;
        public static final int[] SkinImageButton = R.styleable.SkinImageButton;
        public static final int SkinImageButton_alphaFactor = R.styleable.SkinImageButton_alphaFactor;
        public static final int SkinImageButton_alphaFactorPressed = R.styleable.SkinImageButton_alphaFactorPressed;
        public static final int SkinImageButton_normalColor = R.styleable.SkinImageButton_normalColor;
        public static final int SkinImageButton_normalStr = R.styleable.SkinImageButton_normalStr;
        public static final int[] SkinMainFramLyout = R.styleable.SkinMainFramLyout;
        public static final int SkinMainFramLyout_cutup_height = R.styleable.SkinMainFramLyout_cutup_height;
        public static final int SkinMainFramLyout_cutup_width = R.styleable.SkinMainFramLyout_cutup_width;
        public static final int[] SkinPressColorTextview = R.styleable.SkinPressColorTextview;
        public static final int SkinPressColorTextview_text_need_sroke = R.styleable.SkinPressColorTextview_text_need_sroke;
        public static final int SkinPressColorTextview_text_press_color = R.styleable.SkinPressColorTextview_text_press_color;
        public static final int[] SkinView = R.styleable.SkinView;
        public static final int SkinView_skin_color = R.styleable.SkinView_skin_color;
        /**
         * getString(SkinView_skin_color_str) returns null when the attribute is unset, not an
         * empty string.
         */
        public static final int SkinView_skin_color_str = R.styleable.SkinView_skin_color_str;
    }

    /** styleables */
    public static final class StyleableRes {
        /**
         * HeaderAvatar is read the same way as the arrays in Styleable, and the array and its
         * indices must be used together.
         */
        public static final int[] HeaderAvatar = R.styleable.HeaderAvatar;
        public static final int HeaderAvatar_hasBorder = R.styleable.HeaderAvatar_hasBorder;
        public static final int HeaderAvatar_heaaderSrc = R.styleable.HeaderAvatar_heaaderSrc;
        public static final int HeaderAvatar_isPrivilege = R.styleable.HeaderAvatar_isPrivilege;
        public static final int HeaderAvatar_isRoundImage = R.styleable.HeaderAvatar_isRoundImage;
        public static final int HeaderAvatar_vip_type = R.styleable.HeaderAvatar_vip_type;
    }

    /** styles */
    public static final class StyleIds {
        /**
         * This single style ID is applied the same way as those in Style and StyleRes.
         */
        public static final int TitleMenuAnimation = R.style.TitleMenuAnimation;
    }

    /** styles */
    public static final class StyleRes {
        /**
         * A style passed as a theme, for example to a Dialog constructor, applies that theme's
         * window and widget attributes to the dialog. PopMenu here is the same ID as
         * Style.PopMenu.
         */
        public static final int BottomDialogTheme = R.style.BottomDialogTheme;
        public static final int KGProgressDialogTheme = R.style.KGProgressDialogTheme;
        public static final int PopDialogTheme = R.style.PopDialogTheme;
        public static final int PopMenu = R.style.PopMenu;
    }
}
