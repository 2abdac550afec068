/*
 * Builds one song row in code: a thin playing indicator, a left box holding the play icon and a
 * hidden checkbox, and a right area with the title and singer lines, small status icons, an MV
 * button, a menu button and a drag handle. bindMusic fills the texts and icons from a KGMusic,
 * then calls setCurIsPlaying, which picks and stores the skin color types for both texts.
 * updateSkin reads those stored types back, so text colors follow a skin change only after a bind
 * or setCanUseNetService has set them. Callers show or hide inner views through the getters.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.android.common.song.SongTypeUtil;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.effect.ColorUtils;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.skinpro.widget.SkinWidget;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.shiqu.R;

public class SongItem extends LinearLayout implements SkinWidget {
    private SongItemImageView playIcon;// 播放图标
    private LinearLayout infoLayout;// 信息layout
    private TextView songNameView;// 歌曲标题
    private TextView singerNameView;// 歌手名
    private ImageView localIconView;// 本地标志图片
    private ImageView mvIconView;// MV标志
    private ImageView tagIconView;// 标签图片
    private SongItemImageView mvIcon;// 播放MV图标
    private ImageView indicator; // 指示器
    private ImageView musicfeesChargeView;
    private RelativeLayout dragView; // 拖动栏
    private SkinBasicTransIconBtn dragIconBtn;// 拖动处按钮
    private SkinCustomCheckbox checkBox;
    private SongItemImageView toggleMenuBtn;
    /**
     * Skin color types last chosen for the title and singer texts; they stay null until
     * setCurIsPlaying or setCanUseNetService runs, and updateSkin skips any text whose type is
     * null.
     */
    private SkinColorType songNameColor;
    private SkinColorType singerNameColor;
    private Context context;
    private boolean editMode = false; // 编辑模式

    private int audioSelectedPos = 0;// 选中位置
    private int extraFlag = 0;
    private KGFile downloadMrgFile = null;

    /**
     * Delegates with null attributes, so every child view comes from initViews.
     */
    public SongItem(Context context) {
        this(context, null);
    }

    public SongItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Wall-clock milliseconds around initViews; the log below reports how long building the
        // row took.
        long time = System.currentTimeMillis();

        initViews(context);

        DebugLog.logInfo("SongItem", "create SongItem dynamic" + (System.currentTimeMillis() - time));
    }

    private void initViews(Context context) {
        // Read once for the indicator's first color; updateSkin fetches it again from the skin
        // manager instead of reusing this value.
        int ccColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        // The row's direct children, left to right, are the indicator, the 43 dp left box and the
        // center area; the center area comes last with MATCH_PARENT width, so it gets whatever
        // width the first two leave.
        this.setOrientation(LinearLayout.HORIZONTAL);
        // 初始化 indicator
        indicator = new ImageView(context);
        indicator.setBackgroundColor(ccColor);
        LayoutParams linearLayoutParams = new LayoutParams(AppInfoUtils.dipToPx(context, 4.0f),
                AppInfoUtils.dipToPx(context, 48.0f));
        // Centered vertically, so in a row as tall as the 55 dp left box the 48 dp strip leaves
        // 3.5 dp above and below.
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(indicator, linearLayoutParams);

        // 播放图标 layout
        RelativeLayout leftIconContainer = new RelativeLayout(context);
        LayoutParams leftIconContainerParams = new LayoutParams(AppInfoUtils.dipToPx(context, 43.0f),
                AppInfoUtils.dipToPx(context, 55.0f));
        addView(leftIconContainer, leftIconContainerParams);

        // 播放图标
        playIcon = new SongItemImageView(context);
        playIcon.setBackgroundColor(0);
        playIcon.setClickable(true);
        // Kept non-focusable because SongItemImageView uses its pressed tint whenever
        // isFocused() is true, so a focused icon would look pressed.
        playIcon.setFocusable(false);
        playIcon.setFocusableInTouchMode(false);
        // CENTER draws the image unscaled in the middle of the 42 dp wide, full-height box; 42 dp
        // inside the 43 dp container leaves half a dp on each side.
        playIcon.setScaleType(ImageView.ScaleType.CENTER);
        playIcon.setImageResource(R.drawable.skin_demo_basic_icon_selector);
        RelativeLayout.LayoutParams playIconParams = new RelativeLayout.LayoutParams(
                AppInfoUtils.dipToPx(context, 42.0f), ViewGroup.LayoutParams.MATCH_PARENT);
        playIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        leftIconContainer.addView(playIcon, playIconParams);

        // checkBox Layout
        RelativeLayout checkBoxLayout = new RelativeLayout(context);
        // Hidden by default and sharing the left box with the play icon; its 15 dp width plus the
        // 14 dp and 13 dp margins adds up to 42 dp, the play icon's width. Nothing here shows it,
        // so callers reach its parent through getCheckBox().
        checkBoxLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams checkBoxLayoutParams = new RelativeLayout.LayoutParams(
                AppInfoUtils.dipToPx(context, 15.0f), AppInfoUtils.dipToPx(context, 55.0f));
        checkBoxLayoutParams.setMargins(AppInfoUtils.dipToPx(context, 14.0f), 0,
                AppInfoUtils.dipToPx(context, 13.0f), 0);
        leftIconContainer.addView(checkBoxLayout, checkBoxLayoutParams);
        // checkBox
        checkBox = new SkinCustomCheckbox(context);
        checkBox.setId(R.id.checkBox);
        // Clicks and focus are turned off on the box itself, leaving its checked state to code
        // that reaches it through getCheckBox().
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBoxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        checkBoxLayout.addView(checkBox, checkBoxParams);

        // 中间布局
        RelativeLayout centerLayout = new RelativeLayout(context);
        LayoutParams centerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(centerLayout, centerLayoutParams);
        // info layout， 歌手和歌曲名字
        infoLayout = new LinearLayout(context);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        // Fixed at 55 dp tall and stretched up to the left edge of the menu button.
        // alignWithParent makes RelativeLayout use the parent's right edge when that button is
        // GONE, so the texts widen into its space.
        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppInfoUtils.dipToPx(context, 55.0f));
        infoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        infoLayoutParams.alignWithParent = true;
        infoLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_toggle_menu);
        centerLayout.addView(infoLayout, infoLayoutParams);

        RelativeLayout songNameLayout = new RelativeLayout(context);
        songNameLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams songNameLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLayout.addView(songNameLayout, songNameLayoutParams);

        // 歌曲标题
        songNameView = new TextView(context);
        songNameView.setId(R.id.song_name);
        // One line ending in an ellipsis, so a long title is cut at its end instead of wrapping.
        songNameView.setSingleLine(true);
        songNameView.setEllipsize(TextUtils.TruncateAt.END);
        songNameView.setPadding(0, 0, AppInfoUtils.dipToPx(context, 20.0f), 0); // 右边空出收费、MV图标的空间
        // getDimension already returns pixels scaled for the screen, so the size is set in PX.
        // Setting it as SP would scale it twice: at font scale 1, a 16 sp dimen on a density-2
        // screen would become 64 px instead of 32.
        songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.kg_primary_text_size));
        songNameView.setGravity(Gravity.CENTER_VERTICAL);
        songNameView.setCompoundDrawablePadding(AppInfoUtils.dipToPx(context, 5.0f));

        RelativeLayout.LayoutParams songNameParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT lets the title shrink to its text, so the icons tied to its right edge
        // follow a short title instead of sitting at the far right.
        songNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        songNameLayout.addView(songNameView, songNameParams);

        // 歌名后的收费和MV图片
        LinearLayout tagIconLayout = new LinearLayout(context);
        tagIconLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams tagIconLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The icons' right edge is tied to the title's right edge, which places them over the
        // title's 20 dp right padding rather than over its text.
        tagIconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.song_name);
        songNameLayout.addView(tagIconLayout, tagIconLayoutParams);

        // 收费
        musicfeesChargeView = new ImageView(context);
        musicfeesChargeView.setVisibility(View.GONE);
        musicfeesChargeView.setImageResource(R.drawable.charge_icon);
        linearLayoutParams = new LayoutParams(AppInfoUtils.dipToPx(context, 24.5f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        tagIconLayout.addView(musicfeesChargeView, linearLayoutParams);
        // MV
        mvIconView = new ImageView(context);
        // bindMusic always sets this view to GONE, so a caller that wants it shown must do so
        // after each bind.
        mvIconView.setVisibility(View.GONE);
        mvIconView.setImageResource(R.drawable.kg_audio_list_mv_tag);
        LayoutParams mvIconViewParams = new LayoutParams(
                AppInfoUtils.dipToPx(context, 20.5f), ViewGroup.LayoutParams.WRAP_CONTENT);
        mvIconViewParams.setMargins(AppInfoUtils.dipToPx(context, 4.0f), 0, 0, 0);
        mvIconViewParams.gravity = Gravity.CENTER_VERTICAL;
        tagIconLayout.addView(mvIconView, mvIconViewParams);

        LinearLayout singerLayout = new LinearLayout(context);
        // Second text line holding the local icon, the tag icon and the singer name side by side;
        // the two icons are GONE by default and take no width until shown.
        singerLayout.setOrientation(LinearLayout.HORIZONTAL);
        singerLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams singerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLayout.addView(singerLayout, singerLayoutParams);
        // 歌手本地icon
        localIconView = new ImageView(context);
        localIconView.setVisibility(View.GONE);
        // Set as a background, so the drawable is stretched to fill the fixed 12 dp by 12 dp box.
        localIconView.setBackgroundResource(R.drawable.kg_ico_download_success);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                AppInfoUtils.dipToPx(context, 12.0f), AppInfoUtils.dipToPx(context, 12.0f));
        layoutParams.setMargins(0, 0, AppInfoUtils.dipToPx(context, 5.0f), 0);
        singerLayout.addView(localIconView, layoutParams);

        // 标签图标
        tagIconView = new ImageView(context);
        tagIconView.setVisibility(View.GONE);
        tagIconView.setImageResource(R.drawable.kg_ic_search_third_share);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, AppInfoUtils.dipToPx(context, 5.0f), 0);
        singerLayout.addView(tagIconView, layoutParams);

        // 歌手名字
        singerNameView = new TextView(context);
        singerNameView.setId(R.id.singer_name);
        singerNameView.setSingleLine(true);
        singerNameView.setEllipsize(TextUtils.TruncateAt.END);
        singerNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.kg_secondary_text_size));
        singerNameView.setGravity(Gravity.CENTER_VERTICAL);
        singerNameView.setCompoundDrawablePadding(AppInfoUtils.dipToPx(context, 5.0f));
        LinearLayout.LayoutParams singerNameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        singerLayout.addView(singerNameView, singerNameParams);

        // 播放MV图标
        mvIcon = new SongItemImageView(context);
        mvIcon.setId(R.id.audio_item_mv_icon);
        // Hidden by default and left alone by bindMusic; callers show it through getMvIcon().
        mvIcon.setVisibility(View.GONE);
        mvIcon.setImageResource(R.drawable.kg_mv_item_list_play_icon);
        // The 18 dp left padding puts space between the text area and the image; with CENTER, the
        // image is drawn unscaled in the space that remains.
        mvIcon.setPadding(AppInfoUtils.dipToPx(context, 18.0f), 0, 0, 0);
        mvIcon.setScaleType(ImageView.ScaleType.CENTER);
        mvIcon.setBackgroundColor(0);
        RelativeLayout.LayoutParams mvIconParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, AppInfoUtils.dipToPx(context, 55.0f));
        // Like the info layout, it sits left of the menu button, or against the parent's right
        // edge when that button is GONE. Because LEFT_OF fixes its horizontal place,
        // CENTER_IN_PARENT only centers it vertically.
        mvIconParams.alignWithParent = true;
        mvIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mvIconParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_toggle_menu);
        centerLayout.addView(mvIcon, mvIconParams);

        // 操作菜单按钮
        toggleMenuBtn = new SongItemImageView(context);
        // This id is the anchor for the LEFT_OF rules of both the info layout and the MV icon.
        toggleMenuBtn.setId(R.id.btn_toggle_menu);
        toggleMenuBtn.setBackgroundColor(0);
        toggleMenuBtn.setClickable(true);
        toggleMenuBtn.setScaleType(ImageView.ScaleType.CENTER);
        toggleMenuBtn.setFocusable(false);
        toggleMenuBtn.setFocusableInTouchMode(false);
        // 18 dp of padding on each side makes the button 36 dp wider than its more-menu image.
        toggleMenuBtn.setPadding(AppInfoUtils.dipToPx(context, 18.0f), 0, AppInfoUtils.dipToPx(context, 18.0f), 0);
        toggleMenuBtn.setImageResource(R.drawable.kg_item_ic_btn_more_menu);
        RelativeLayout.LayoutParams toggleMenuBtnParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, AppInfoUtils.dipToPx(context, 55.0f));
        toggleMenuBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        toggleMenuBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerLayout.addView(toggleMenuBtn, toggleMenuBtnParams);

        // 拖动layout
        dragView = new RelativeLayout(context);
        dragView.setId(R.id.drag_handle);
        dragView.setPadding(AppInfoUtils.dipToPx(context, 18.0f), 0, AppInfoUtils.dipToPx(context, 18.0f), 0);
        // Starts INVISIBLE, and no view anchors to it. It is pinned to the same right edge as the
        // menu button with the same 18 dp side padding, so once shown through getDragView() it
        // appears where that button is.
        dragView.setVisibility(View.INVISIBLE);
        dragView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams dragViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, AppInfoUtils.dipToPx(context, 55.0f));
        dragViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        centerLayout.addView(dragView, dragViewParams);

        // 拖动图片
        dragIconBtn = new SkinBasicTransIconBtn(context);
        dragIconBtn.setBackgroundColor(0);
        dragIconBtn.setImageResource(R.drawable.drag_list_item_image);
        RelativeLayout.LayoutParams dragIconBtnParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dragView.addView(dragIconBtn, dragIconBtnParams);
    }

    public SkinCustomCheckbox getCheckBox() {
        return checkBox;
    }

    public ImageView getInsetPlayIcon() {
        return playIcon;
    }

    public SongItemImageView getToggleMenuBtn() {
        return this.toggleMenuBtn;
    }

    public SongItemImageView getMvIcon() {
        return mvIcon;
    }

    public ImageView getLocalIconView() {
        return localIconView;
    }

    public ImageView getMvIconView() {
        return mvIconView;
    }

    public View getTagIconView() {
        return tagIconView;
    }

    public View getDragView() {
        return this.dragView;
    }

    public TextView getSongNameView() {
        return songNameView;
    }

    public TextView getSingerNameView() {
        return singerNameView;
    }

    public ImageView getMusicfeesChargeView() {
        return musicfeesChargeView;
    }

    public ImageView getIndicator() {
        return indicator;
    }

    /**
     * Playing rows show the indicator and use HEADLINE_TEXT for both lines; other rows hide it and
     * use PRIMARY_TEXT for the title and SECONDARY_TEXT for the singer. The chosen types are
     * stored so that updateSkin can apply them again.
     */
    public void setCurIsPlaying(boolean isPlaying) {
        if (isPlaying) {
            indicator.setVisibility(View.VISIBLE);
            songNameColor = SkinColorType.HEADLINE_TEXT;
            singerNameColor = SkinColorType.HEADLINE_TEXT;
            songNameView.setTextColor(SkinManager.getInstance().getColor(songNameColor));
            singerNameView.setTextColor(SkinManager.getInstance().getColor(singerNameColor));
        } else {
            // INVISIBLE rather than GONE keeps the 4 dp strip's width, so the texts do not shift
            // sideways when playback moves to another row.
            indicator.setVisibility(View.INVISIBLE);
            songNameColor = SkinColorType.PRIMARY_TEXT;
            singerNameColor = SkinColorType.SECONDARY_TEXT;
            songNameView.setTextColor(SkinManager.getInstance().getColor(songNameColor));
            singerNameView.setTextColor(SkinManager.getInstance().getColor(singerNameColor));
        }
    }

    /**
     * Stores PRIMARY_TEXT and SECONDARY_TEXT as the color types, replacing any set by
     * setCurIsPlaying. It reads the local icon's visibility, so it must run after bindMusic for
     * the same song.
     */
    public void setCanUseNetService(boolean isCanUseNetService) {
        songNameColor = SkinColorType.PRIMARY_TEXT;
        singerNameColor = SkinColorType.SECONDARY_TEXT;
        // 不能使用网络服务并且非本地歌，使用不可用颜色
        if (!isCanUseNetService && getLocalIconView().getVisibility() != View.VISIBLE) {
            // The dimmed colors come from ColorUtils.withAlpha with 0.3F, and each view's own
            // alpha is reset to 1 so that no earlier view alpha dims the text further. A later
            // updateSkin applies the stored types without this factor.
            songNameView.setTextColor(ColorUtils.withAlpha(SkinManager.getInstance().getColor(songNameColor), 0.3F));
            singerNameView.setTextColor(ColorUtils.withAlpha(SkinManager.getInstance().getColor(singerNameColor), 0.3F));
            getSongNameView().setAlpha(1.0f);
            getSingerNameView().setAlpha(1.0f);
        }
    }

    public void setEditMode(boolean isEditMode) {
        this.editMode = isEditMode;
    }

    public void setAudioSelectedPos(int audioSelectedPos) {
        this.audioSelectedPos = audioSelectedPos;
    }

    public void setDownloadMrgParam(KGFile data) {
        this.downloadMrgFile = data;
    }

    /**
     * record must be non-null, and its music is bound exactly as bindMusic would bind it, with the
     * same non-null requirement.
     */
    public void bindRecord(RecognizeRecord record, int position) {
        bindMusic(record.getMusic(), position);
    }

    /**
     * Example: title "Song" with a song type "Live" that SongTypeUtil.hasSongType accepts, and
     * remark "Cover", shows "Song - Live" over "Singer - Cover"; with an empty remark the second
     * line is just the singer. A null name becomes the text "null" through string concatenation.
     * kgMusic must be non-null.
     */
    public void bindMusic(KGMusic kgMusic, int position) {
        String songType = "";
        if (SongTypeUtil.hasSongType(kgMusic.getSongType())) {
            songType = " - " + kgMusic.getSongType();
        }

        String remark;
        if (TextUtils.isEmpty(kgMusic.getRemark())) {
            remark = "";
        } else {
            remark = " - " + kgMusic.getRemark();
        }

        getSongNameView().setText(kgMusic.getSongName() + songType);
        getSingerNameView().setText(kgMusic.getSingerName() + remark);
        // Each bind sets the local icon, MV tag and menu button visibility again, so a reused row
        // does not keep the previous song's state.
        if (ScanUtil.isMusicLocalOrCached(kgMusic)) {
            getLocalIconView().setVisibility(View.VISIBLE);
        } else {
            getLocalIconView().setVisibility(View.GONE);
        }

        getMvIconView().setVisibility(View.GONE);
        getToggleMenuBtn().setVisibility(View.VISIBLE);
        setCurIsPlaying(PlaybackServiceUtil.comparePlaySongAndInputSong(kgMusic));// 判断是否是当前播放song
    }

    @Override
    public void updateSkin() {
        if (checkBox != null) {
            checkBox.updateSkin();
        }

        if (indicator != null) {
            indicator.setBackgroundColor(SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        }

        if (playIcon != null) {
            playIcon.updateSkin();
        }

        if (toggleMenuBtn != null) {
            toggleMenuBtn.updateSkin();
        }

        if (dragIconBtn != null) {
            dragIconBtn.updateSkin();
        }

        if (songNameView != null && songNameColor != null) {
            songNameView.setTextColor(SkinManager.getInstance().getColor(songNameColor));
        }

        if (singerNameView != null && singerNameColor != null) {
            singerNameView.setTextColor(SkinManager.getInstance().getColor(singerNameColor));
        }
    }
}
