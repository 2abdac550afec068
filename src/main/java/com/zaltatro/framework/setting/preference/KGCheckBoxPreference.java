/*
 * Shows a settings row whose on/off switch is a KGSlideMenuSkinLayout instead of the stock
 * checkbox, with the switch state read from and written to PlayerPrefs or GeneralSetting according
 * to the preference key. Each bind in onBindView hides the stock checkbox, loads the stored value
 * into the switch and installs a click handler that flips the stored value, updates the switch
 * and, for some keys, notifies other parts of the app. The show/hide and listener setters change
 * fields and call notifyChanged, so their effect appears on the next bind. The two callback
 * interfaces let the hosting screen react to clicks, or fully own the state of the listen-ranking
 * switch.
 */
package com.zaltatro.framework.setting.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.common.msgcenter.sync.RefreshRequest;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.shiqu.R;

import de.greenrobot.event.EventBus;

public class KGCheckBoxPreference extends CheckBoxPreference {

    /**
     * Used only to resolve the transparent colour that hides an empty sub-summary.
     */
    private Context mContext;
    /**
     * Called with the new value after the NOTIFICATION_KEY and filter_time switches are toggled
     * and stored; may be null.
     */
    private OnCheckChangedCallback mOnCheckChangedCallback;
    /**
     * Owns the LISTENRANKING_KEY switch: getSwitchState supplies its value at bind time and
     * onCheckChangeClick handles its clicks; while this is null, that switch is neither
     * initialised nor handled on click.
     */
    private OnCheckChangeByRemoteCallback mOnCheckChangeByRemoteCallback;
    /**
     * Read in onBindView; when true the sub-summary view is made visible.
     */
    private boolean isShowSubSummary = false;
    /**
     * Empty means the sub-summary text is drawn transparent instead of shown, so it stays hidden
     * until setSubSummary is called and the row rebinds.
     */
    private String mSubSummary = "";
    /**
     * Applied to the red dot on each bind, and cleared when the AUTO_ROTATE_ICON switch is
     * clicked.
     */
    private boolean isShowRedPoint = false;
    /**
     * The most recently bound switch layout, returned by getSkinLayout; null before the first bind
     * or if the bound layout has no sub_checkbox.
     */
    private KGSlideMenuSkinLayout checkbox;

    public KGCheckBoxPreference(Context context) {
        super(context);
        mContext = context;
        // All three constructors make this call, so the row gets the same widget layout, with its
        // sub_checkbox, whether it is built from code or inflated from XML.
        setWidgetLayoutResource(R.layout.preference_widget_checkbox);
    }

    public KGCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWidgetLayoutResource(R.layout.preference_widget_checkbox);
    }

    public KGCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setWidgetLayoutResource(R.layout.preference_widget_checkbox);
    }

    public void setOnCheckChangedCallback(OnCheckChangedCallback callback) {
        mOnCheckChangedCallback = callback;
    }

    /**
     * Set this before the row is bound, because onBindView reads the LISTENRANKING_KEY state only
     * when this callback is present.
     */
    public void setOnCheckChangeByRemoteCallback(
            OnCheckChangeByRemoteCallback callback) {
        mOnCheckChangeByRemoteCallback = callback;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The inherited layout may still contain the platform checkbox; it is hidden so only the
        // skinned switch shows.
        View checkboxView = view.findViewById(android.R.id.checkbox);
        if (checkboxView != null && checkboxView instanceof Checkable) {
            checkboxView.setVisibility(View.GONE);
        }

        // Held in a final local for the click listener and also stored in the field for
        // getSkinLayout.
        final KGSlideMenuSkinLayout sub_checkbox = checkbox = (KGSlideMenuSkinLayout) view
                .findViewById(R.id.sub_checkbox);
        if (sub_checkbox != null) {
            sub_checkbox.setSpecialPagePaletteEnable(true);
            sub_checkbox.setVisibility(View.VISIBLE);
            // The stored value is the source of truth: the switch is set from the store on every
            // bind, not from this preference's own checked state. A key not listed here leaves the
            // switch as the layout inflated it.
            if (this.getKey().equals("AUTO_DOWNLOAD_SONG")) {
                sub_checkbox.setChecked(PlayerPrefs.getInstance().isAutoDownloadSong());
            } else if (this.getKey().equals("AUTO_DOWNLOAD_AVATAR")) {
                sub_checkbox.setChecked(PlayerPrefs.getInstance().isAutoDownloadAvatar());
            } else if (this.getKey().equals("AUTO_ROTATE_ICON")) {
                sub_checkbox.setChecked(PlayerPrefs.getInstance().isAutoRotateIcon());
            } else if (this.getKey().equals("AUTO HELLO KUGOU_KEY")) {
                sub_checkbox.setChecked(PlayerPrefs.getInstance().isAutoHelloKugou());
            } else if (this.getKey().equals("ALLOW_HEADSET")) {
                sub_checkbox.setChecked(PlayerPrefs.getInstance().isHeadsetAllowed());
            } else if (this.getKey().equals("NOTIFICATION_KEY")) {
                sub_checkbox.setChecked(PlayerPrefs.getInstance().isNotificationEnabled());
            } else if (this.getKey().equals("SOUND_KEY")) {
                sub_checkbox.setChecked(PlayerPrefs.getInstance().isSoundEnabled());
            } else if (this.getKey().equals("VIBRATION_KEY")) {
                sub_checkbox.setChecked(PlayerPrefs.getInstance().isVibrationEnabled());
            } else if (this.getKey().equals("REDTIPS_KEY")) {
                sub_checkbox.setChecked(PlayerPrefs.getInstance().isRedTipsEnabled());
            } else if (this.getKey().equals("STRANGE_KEY")) {
                sub_checkbox.setChecked(PlayerPrefs.getInstance().isStrangeEnabled());
            } else if (this.getKey().equals("FXFOLLOW_KEY")) {
                sub_checkbox.setChecked(PlayerPrefs.getInstance().isFxFollowEnabled());
            } else if (this.getKey().equals("SPECIAL_KEY")) {
                sub_checkbox.setChecked(PlayerPrefs.getInstance().isSpecialEnabled());
            } else if (this.getKey().equals("filter_time")) {
                sub_checkbox.setChecked(GeneralSetting.getInstance().isFilterTime());
            } else if (this.getKey().equals("LISTENRANKING_KEY")
                    && mOnCheckChangeByRemoteCallback != null) {
                sub_checkbox.setChecked(mOnCheckChangeByRemoteCallback.getSwitchState());
            }
            // Called after setChecked here, and again at the end of every click whether or not a
            // branch matched.
            sub_checkbox.refresh();

            sub_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each branch computes r by negating the stored value, not the switch's
                    // displayed state. For example, a stored true gives r false, so the switch is
                    // unchecked and false is saved.
                    boolean r = false;
                    if (KGCheckBoxPreference.this.getKey().equals("AUTO_DOWNLOAD_SONG")) {
                        r = !PlayerPrefs.getInstance().isAutoDownloadSong();
                        sub_checkbox.setChecked(r);
                        PlayerPrefs.getInstance().setAutoDownloadSong(r);
                    } else if (KGCheckBoxPreference.this.getKey().equals("AUTO_DOWNLOAD_AVATAR")) {
                        r = !PlayerPrefs.getInstance().isAutoDownloadAvatar();
                        sub_checkbox.setChecked(r);
                        PlayerPrefs.getInstance().setAutoDownloadAvatar(r);
                    } else if (KGCheckBoxPreference.this.getKey().equals("AUTO_ROTATE_ICON")) {
                        r = !PlayerPrefs.getInstance().isAutoRotateIcon();
                        sub_checkbox.setChecked(r);
                        PlayerPrefs.getInstance().setAutoRotateIcon(r);
                        // hideRedPoint clears the flag and calls notifyChanged, so the dot
                        // disappears on the resulting rebind.
                        if (isShowRedPoint) {
                            hideRedPoint();
                        }
                    } else if (KGCheckBoxPreference.this.getKey().equals("AUTO HELLO KUGOU_KEY")) {
                        r = !PlayerPrefs.getInstance().isAutoHelloKugou();
                        sub_checkbox.setChecked(r);
                        PlayerPrefs.getInstance().setAutoHelloKugou(r);
                    } else if (KGCheckBoxPreference.this.getKey().equals("ALLOW_HEADSET")) {
                        r = !PlayerPrefs.getInstance().isHeadsetAllowed();
                        sub_checkbox.setChecked(r);
                        PlayerPrefs.getInstance().setHeadsetAllowed(r);
                    } else if (KGCheckBoxPreference.this.getKey().equals("NOTIFICATION_KEY")) {
                        r = !PlayerPrefs.getInstance().isNotificationEnabled();
                        sub_checkbox.setChecked(r);
                        // NotificationHelper is updated before the value is persisted, and the
                        // callback runs last, after the new value has been saved.
                        NotificationHelper.getInstance().setEnabled(r);
                        PlayerPrefs.getInstance().setNotificationEnabled(r);
                        if (mOnCheckChangedCallback != null) {
                            mOnCheckChangedCallback.onCheckChangedClick(r);
                        }
                    } else if (KGCheckBoxPreference.this.getKey().equals("SOUND_KEY")) {
                        r = !PlayerPrefs.getInstance().isSoundEnabled();
                        sub_checkbox.setChecked(r);
                        NotificationHelper.getInstance().setUriEnabled(r, null);
                        PlayerPrefs.getInstance().setSoundEnabled(r);
                    } else if (KGCheckBoxPreference.this.getKey().equals("VIBRATION_KEY")) {
                        r = !PlayerPrefs.getInstance().isVibrationEnabled();
                        sub_checkbox.setChecked(r);
                        NotificationHelper.getInstance().setSoundEnabled(r);
                        PlayerPrefs.getInstance().setVibrationEnabled(r);
                    } else if (KGCheckBoxPreference.this.getKey().equals("REDTIPS_KEY")) {
                        r = !PlayerPrefs.getInstance().isRedTipsEnabled();
                        sub_checkbox.setChecked(r);
                        PlayerPrefs.getInstance().setRedTipsEnabled(r);
                        // Posts a RefreshRequest carrying the new value on the default EventBus.
                        EventBus.getDefault().post(new RefreshRequest(r));
                    } else if (KGCheckBoxPreference.this.getKey().equals("STRANGE_KEY")) {
                        r = !PlayerPrefs.getInstance().isStrangeEnabled();
                        sub_checkbox.setChecked(r);
                        PlayerPrefs.getInstance().setStrangeEnabled(r);
                        // Unlike the red-tips branch, this posts RefreshRequest(true) whatever the
                        // new value is.
                        EventBus.getDefault().post(new RefreshRequest(true));
                    } else if (KGCheckBoxPreference.this.getKey().equals("FXFOLLOW_KEY")) {
                        r = !PlayerPrefs.getInstance().isFxFollowEnabled();
                        sub_checkbox.setChecked(r);
                        PlayerPrefs.getInstance().setFxFollowEnabled(r);
                    } else if (KGCheckBoxPreference.this.getKey().equals("SPECIAL_KEY")) {
                        r = !PlayerPrefs.getInstance().isSpecialEnabled();
                        sub_checkbox.setChecked(r);
                        PlayerPrefs.getInstance().setSpecialEnabled(r);
                    } else if (KGCheckBoxPreference.this.getKey().equals("filter_time")) {
                        r = !GeneralSetting.getInstance().isFilterTime();
                        sub_checkbox.setChecked(r);
                        GeneralSetting.getInstance().setFilterTime(r);
                        if (mOnCheckChangedCallback != null) {
                            mOnCheckChangedCallback.onCheckChangedClick(r);
                        }
                    } else if (KGCheckBoxPreference.this.getKey().equals("LISTENRANKING_KEY")
                            && mOnCheckChangeByRemoteCallback != null) {
                        // Nothing is stored for this key here; the callback receives the layout
                        // and must set its state and any backing value itself, after which refresh
                        // still runs below.
                        mOnCheckChangeByRemoteCallback.onCheckChangeClick(sub_checkbox);
                    }
                    sub_checkbox.refresh();
                }
            });

        }

        // The click listener is attached on every bind, so a listener passed to
        // setSumSummaryClickListener takes effect at the next bind.
        TextView sub_summary = (TextView) view.findViewById(R.id.next_to_text_txt);
        if (sub_summary != null) {
            sub_summary.setOnClickListener(onClickListener);
        }

        if (sub_summary != null) {
            if (!mSubSummary.equals("")) {
                sub_summary.setText(mSubSummary);
                // The view's tag, keyed by its own id, holds the original text colours saved while
                // the text was hidden. Restoring the colours and clearing the tag undoes the
                // transparent colour.
                Object savedColors = sub_summary.getTag(R.id.next_to_text_txt);
                if (savedColors instanceof ColorStateList) {
                    sub_summary.setTextColor((ColorStateList) savedColors);
                    sub_summary.setTag(R.id.next_to_text_txt, null);
                }
            } else {
                // Colours are saved only when no tag is set yet, so repeated binds with empty text
                // keep the first, non-transparent colours instead of overwriting them with
                // transparent ones.
                if (sub_summary.getTag(R.id.next_to_text_txt) == null) {
                    sub_summary.setTag(R.id.next_to_text_txt, sub_summary.getTextColors());
                }
                // Transparent text keeps the view's space in the layout while showing nothing.
                sub_summary.setTextColor(mContext.getResources().getColor(R.color.transparent));
            }
        }

        if (isShowSubSummary && sub_summary != null) {
            sub_summary.setVisibility(View.VISIBLE);

        }

        ImageView redPointView = (ImageView) view.findViewById(R.id.iv_red_point_icon_image);
        if (redPointView != null) {
            if (isShowRedPoint) {
                if (redPointView.getVisibility() == View.GONE) {
                    redPointView.setVisibility(View.VISIBLE);
                }
            } else {
                if (redPointView.getVisibility() == View.VISIBLE) {
                    redPointView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Takes effect only on the next bind, because this setter does not call notifyChanged, unlike
     * the show/hide methods.
     */
    public void setSubSummary(String string) {
        mSubSummary = string;
    }

    /**
     * notifyChanged asks the hosting list to rebind this row, which is where isShowRedPoint is
     * applied.
     */
    public void showRedPoint() {
        isShowRedPoint = true;
        notifyChanged();
    }

    public void hideRedPoint() {
        isShowRedPoint = false;
        notifyChanged();
    }

    public void showSubSummary() {
        isShowSubSummary = true;
        notifyChanged();
    }

    public void hideSubSummary() {
        isShowSubSummary = false;
        notifyChanged();
    }

    private View.OnClickListener onClickListener;

    /**
     * Applied in onBindView to the sub-summary text view; notifyChanged triggers that rebind right
     * away.
     */
    public void setSumSummaryClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        notifyChanged();
    }

    /**
     * Called from the click handler only for NOTIFICATION_KEY and filter_time, with the value that
     * was just saved.
     */
    public static abstract interface OnCheckChangedCallback {
        public abstract void onCheckChangedClick(boolean isChecked);
    }

    public static abstract interface OnCheckChangeByRemoteCallback {

        /**
         * 点击Button回调
         * 
         * @param skinLayout
         */
        public abstract void onCheckChangeClick(
                KGSlideMenuSkinLayout skinLayout);

        /**
         * 获取开关状态
         */
        public abstract boolean getSwitchState();
    }

    /**
     * @return the checkbox
     */
    public KGSlideMenuSkinLayout getSkinLayout() {
        return checkbox;
    }

}
