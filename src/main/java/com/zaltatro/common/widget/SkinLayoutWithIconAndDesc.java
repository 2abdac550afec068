/*
 * A pressable linear layout that shows a label with an icon drawn above it, with the label colour
 * and icon looked up through SkinManager using key strings read from XML attributes. init reads
 * the attributes and addViews builds either a plain label or an inflated icon-with-badge layout,
 * depending on ly_hasRedDot. updateSkin later re-reads label visibility from a skin switch chosen
 * by ly_type, then re-applies colour, text and icon. Only the (Context, AttributeSet) constructor
 * runs init, so the child views and keys are built only on that path.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.base.KGTextView;
import com.zaltatro.common.skinpro.color.SkinKeys;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.AppInfoUtils;

public class SkinLayoutWithIconAndDesc extends KGPressedInnerLinearLayout implements SkinWidget {

    private static final String TAG = "SkinLayoutWithIconAndDesc";
    /**
     * Values of the ly_type attribute that pick which skin switch controls the label in
     * getLabelVisible; any other type, including the default 0, keeps the ly_showLabel value.
     */
    private static final int SWITCH_LOCAL = 1;
    private static final int SWITCH_NET = 2;
    /**
     * String resource id of the label, or -1 when the attribute is absent.
     */
    private int labelId;
    private int labelSize;
    private int skinDrawableId;
    /**
     * Key string for the icon, passed to SkinManager.getDrawable together with skinDrawableId.
     */
    private String skDbDesc;
    /**
     * Key string for the label colour; stays null when ly_skinLabelColorDesc is not set, and
     * updateSkin then leaves the colour alone.
     */
    private String skLbCrDesc;
    private int skinLabelColor;
    /**
     * Colour resource used directly, without SkinManager, when no colour key is given.
     */
    private int unSkinLabelColor;
    private TextView tv;
    private Context context;
    private Drawable drawable;
    private int margin;
    private boolean isShowLabel;
    private boolean hasRedDot;
    private ImageView redDotIv;
    private TextView redDotTv;
    private View redDotV;
    private View iconWithRedDotVg;
    /**
     * Tracks whether redDotV is currently shown; setRedDotVisible and setRedDotCount keep it in
     * step with the view.
     */
    private boolean isShowRedDot;
    private int type;

    public SkinLayoutWithIconAndDesc(Context context) {
        super(context);
    }

    public SkinLayoutWithIconAndDesc(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SkinLayoutWithIconAndDesc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * All attributes are read into fields before addViews runs, because the view builders depend
     * on them; the TypedArray is recycled only after that. The two description ids stay local
     * because only their resolved strings are kept.
     */
    private void init(Context context, AttributeSet attrs) {
        DebugLog.logInfo(TAG, "init");
        this.context = context;
        final TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.LyWithIconAndLabel);
        labelId = ta.getResourceId(AppResources.Styleable.LyWithIconAndLabel_ly_label, -1);
        // getDimension yields pixels; the builders convert this to sp with pxToSp, since
        // TextView.setTextSize takes sp.
        labelSize = (int) ta.getDimension(AppResources.Styleable.LyWithIconAndLabel_ly_labelSize, 0);
        skinLabelColor = ta.getResourceId(AppResources.Styleable.LyWithIconAndLabel_ly_skinLabelColor, -1);
        unSkinLabelColor = ta.getResourceId(AppResources.Styleable.LyWithIconAndLabel_ly_unSkinLabelColor, -1);
        skinDrawableId = ta.getResourceId(AppResources.Styleable.LyWithIconAndLabel_ly_skinIcon, -1);
        isShowLabel = ta.getBoolean(AppResources.Styleable.LyWithIconAndLabel_ly_showLabel, true);
        int labelColorDesc = ta.getResourceId(AppResources.Styleable.LyWithIconAndLabel_ly_skinLabelColorDesc, -1);
        int drawableDesc = ta.getResourceId(AppResources.Styleable.LyWithIconAndLabel_ly_skinIconDesc, -1);
        margin = (int) ta.getDimension(AppResources.Styleable.LyWithIconAndLabel_ly_margin, 0);
        hasRedDot = ta.getBoolean(AppResources.Styleable.LyWithIconAndLabel_ly_hasRedDot, false);
        type = ta.getInteger(AppResources.Styleable.LyWithIconAndLabel_ly_type, 0);
        addViews(labelColorDesc, drawableDesc);
        ta.recycle();
    }

    private void addViews(int labelColorDesc, int drawableDesc) {
        this.setGravity(Gravity.CENTER);

        this.setClickable(true);
        skDbDesc = context.getResources().getString(drawableDesc);
        // The colour key is resolved only when the attribute exists, so a null skLbCrDesc later
        // marks an unskinned label.
        if (labelColorDesc != -1) {
            skLbCrDesc = context.getResources().getString(labelColorDesc);
        } else {
            skLbCrDesc = null;
        }
        // The red-dot fields (redDotV, redDotTv, redDotIv) are filled only on the first branch,
        // which the badge setters rely on.
        if (hasRedDot) {
            addViewsWithRedDot(labelColorDesc);
        } else {
            addViewsWithoutRedDot(labelColorDesc);
        }

    }

    /**
     * Builds the plain variant: one single-line, end-ellipsized label whose icon is its top
     * compound drawable.
     */
    private void addViewsWithoutRedDot(int labelColorDesc) {
        tv = new ComNoScrollTextView(context);
        final LayoutParams tlp = new LinearLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tv.setTextSize(AppInfoUtils.pxToSp(context, labelSize));
        // Example: with ly_skinLabelColorDesc set, the colour comes from SkinManager using the key
        // and skinLabelColor; without it, unSkinLabelColor is read straight from resources.
        if (labelColorDesc != -1) {
            tv.setTextColor(SkinManager.getInstance().getColorStateList(skLbCrDesc, skinLabelColor));
        } else {
            tv.setTextColor(context.getResources().getColorStateList(unSkinLabelColor));
        }
        tv.setGravity(Gravity.CENTER);
        tv.setIncludeFontPadding(false);
        tv.setClickable(true);
        // A hidden label gets empty text, but the icon above it stays visible.
        tv.setText(isShowLabel ? getResources().getString(labelId) : "");
        tv.setCompoundDrawablePadding(margin);
        tv.setLayoutParams(tlp);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);

        drawable = SkinManager.getInstance().getDrawable(skDbDesc, skinDrawableId);
        // setCompoundDrawables uses the drawable's current bounds, so they must be set first or
        // the icon is drawn with zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, drawable, null, null);
        this.addView(tv);
    }

    /**
     * Builds the badge variant from an inflated layout; no icon is attached here, only updateSkin
     * sets the top drawable on this label.
     */
    private void addViewsWithRedDot(int labelColorDesc) {
        iconWithRedDotVg = LayoutInflater.from(context).inflate(AppResources.LayoutRes.kg_icon_with_reddot_layout, null);
        tv = (KGTextView) iconWithRedDotVg.findViewById(AppResources.IdRes.kg_icon_ibtn);
        tv.setTextSize(AppInfoUtils.pxToSp(context, labelSize));
        if (labelColorDesc != -1) {
            tv.setTextColor(SkinManager.getInstance().getColorStateList(skLbCrDesc, skinLabelColor));
        } else {
            tv.setTextColor(context.getResources().getColorStateList(unSkinLabelColor));
        }
        tv.setGravity(Gravity.CENTER);
        tv.setIncludeFontPadding(false);
        tv.setClickable(true);
        tv.setText(isShowLabel ? getResources().getString(labelId) : "");
        tv.setCompoundDrawablePadding(margin);
        redDotV = iconWithRedDotVg.findViewById(AppResources.IdRes.kg_reddot_i);
        redDotTv = (TextView) iconWithRedDotVg.findViewById(AppResources.IdRes.comm_count_tv);
        // The badge count size comes from the textSmallSize dimension in pixels, converted to sp.
        redDotTv.setTextSize(AppInfoUtils.pxToSp(context, context.getResources().getDimensionPixelSize(AppResources.DimenIds.textSmallSize)));
        redDotIv = (ImageView) iconWithRedDotVg.findViewById(AppResources.IdRes.comm_red_dot_icon_iv);
        addView(iconWithRedDotVg);
    }

    public void setRedDotVisible(boolean isShow) {
        isShowRedDot = isShow;
        redDotV.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private boolean getRedDotVisiblity() {
        return isShowRedDot;
    }

    private void setIbtnMaxSize() {
        if (tv != null) {
            int maxSize = AppInfoUtils.pxToSp(context, 100);
            DebugLog.logInfo(TAG, "maxSize: " + maxSize);
        }
    }

    /**
     * Picks a badge background by digit count: 7 gives the single-number background and text "7",
     * 42 the two-number background and "42", and 150 the three-number background with the text
     * cleared. A count of zero or less hides the badge, and the whole call does nothing without
     * ly_hasRedDot.
     */
    public void setRedDotCount(int count) {
        if (hasRedDot) {
            if (count > 0) {
                String countStr;
                if (count >= 100) {
                    countStr = "99+";
                } else {
                    countStr = String.valueOf(count);
                }
                if (count >= 100) {//3位数
                    redDotIv.setBackgroundDrawable(getResources().getDrawable(AppResources.DrawableIds.msg_red_dot_three_number));
                    redDotTv.setText("");
                } else if (count >= 10) {//2位
                    redDotIv.setBackgroundDrawable(getResources().getDrawable(AppResources.DrawableIds.msg_red_dot_two_number));
                    redDotTv.setText(countStr);
                } else {
                    redDotIv.setBackgroundDrawable(getResources().getDrawable(AppResources.DrawableIds.msg_red_dot_single_number));
                    redDotTv.setText(countStr);
                }
                isShowRedDot = true;
                redDotV.setVisibility(View.VISIBLE);
            } else {
                isShowRedDot = false;
                redDotV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only stores the id; the icon changes on the next updateSkin.
     */
    public void setSkinDrawableId(int skinDrawableId) {
        this.skinDrawableId = skinDrawableId;
    }

    /**
     * Label visibility is refreshed first so the text set below matches the current switch. The
     * colour and icon are replaced only when SkinManager returns non-null, so a failed lookup
     * keeps the previous look.
     */
    @Override
    public void updateSkin() {
        DebugLog.logInfo(TAG, "updateSkin");
        getLabelVisible();
        if (tv != null) {
            if (!TextUtils.isEmpty(skLbCrDesc)) {
                ColorStateList csl = SkinManager.getInstance().getColorStateList(skLbCrDesc, skinLabelColor);
                if (csl != null) {
                    tv.setTextColor(csl);
                }
            }
            tv.setText(isShowLabel ? getResources().getText(labelId) : "");
        }

        if (tv != null) {
            drawable = SkinManager.getInstance().getDrawable(skDbDesc, skinDrawableId);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv.setCompoundDrawables(null, drawable, null, null);
            }
        }
    }

    /**
     * Updates isShowLabel as a side effect: type 1 reads switch A, type 2 reads switch B, and any
     * other type keeps the current value.
     */
    private boolean getLabelVisible() {
        DebugLog.logInfo(TAG, "type: " + type);
        switch (type) {
            case SWITCH_LOCAL:
                isShowLabel = SkinManager.getInstance().isSwitchOn(SkinKeys.A);
                break;
            case SWITCH_NET:
                isShowLabel = SkinManager.getInstance().isSwitchOn(SkinKeys.B);
                break;
        }

        return isShowLabel;
    }

    /**
     * Adds only a log line; pressed-state handling stays with the superclass.
     */
    @Override
    protected void drawableStateChanged() {
        DebugLog.logInfo(TAG, "drawableStateChanged");
        super.drawableStateChanged();
    }
}
