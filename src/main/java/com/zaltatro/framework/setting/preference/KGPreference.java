/*
 * Settings row that binds the common widget layout and adjusts it for specific preference keys.
 * Each constructor sets the widget layout. On every bind, onBindView hides or shows the widget
 * frame, positions the sub_summary view, and colours the summary and sub_summary text from the
 * skin or makes it transparent. It also shows or hides the icon beside the title. showIcon,
 * hideIcon and setSubSummary store state that onBindView reads; only the icon methods call
 * notifyChanged.
 */
package com.zaltatro.framework.setting.preference;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.shiqu.R;

/***
 *
 *对应preference_widget_common的preference共同属性
 */
public class KGPreference extends Preference {

    private String mSubSummary = "";
    private boolean isIconShow = false;
    private int mIconId;
    /**
     * Kept for the resource lookups in onBindView, which compare the key against string resources
     * on every bind.
     */
    private Context mContext;
    public KGPreference(Context context) {
        super(context);
        mContext = context;
        setWidgetLayoutResource(R.layout.preference_widget_common);
    }

    public KGPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWidgetLayoutResource(R.layout.preference_widget_common);
    }

    public KGPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setWidgetLayoutResource(R.layout.preference_widget_common);
    }


    @SuppressWarnings("deprecation")
	@Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // getKey() is dereferenced first, so the key must be non-null. For these three keys the
        // widget frame is hidden and sub_summary is pinned to the right edge instead.
        if(getKey().equals(mContext.getResources().getString(R.string.st_check_update_key))
        || getKey().equals(mContext.getResources().getString(R.string.st_give_kugou_good_comment_key))
        || getKey().equals(mContext.getResources().getString(R.string.st_clear_chat_record_key)))	{

            // The width is the intrinsic width of the frame's first child's background drawable,
            // so the widget layout must give the frame such a child. With a 30px background and a
            // 12px dimen, the right margin becomes 12 + 30/3 = 22px.
            int width = ((LinearLayout)view.findViewById(android.R.id.widget_frame)).getChildAt(0).getBackground().getIntrinsicWidth();
            view.findViewById(android.R.id.widget_frame).setVisibility(View.GONE);

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.findViewById(R.id.sub_summary).getLayoutParams();
            param.setMargins(0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.preference_childitem_marginright)+ width/3, 0);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            view.findViewById(R.id.sub_summary).setLayoutParams(param);
        } else {
            view.findViewById(android.R.id.widget_frame).setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.findViewById(R.id.sub_summary).getLayoutParams();
            if(getKey().equals(mContext.getResources().getString(R.string.st_clear_cache_file_key))
            || getKey().equals(mContext.getResources().getString(R.string.st_auto_hello_kugou_key)))	{
                // Raw pixels, not dp.
                param.setMargins(0, 0, 20, 0);
            } else {
                param.setMargins(0, 0, 0, 0);
            }
            // Passing 0 removes the right-alignment rule, and the margin is also set on every
            // path, so nothing from an earlier bind of the same view remains.
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            view.findViewById(R.id.sub_summary).setLayoutParams(param);
        }
        // Only the DOWNLOADED_FOLDER key gets a visible summary; every other summary is drawn in
        // the transparent colour, so it still takes up space.
        TextView summary = ((TextView) view.findViewById(android.R.id.summary));
        if(summary != null) {
            if(getKey().equals("DOWNLOADED_FOLDER")) {
                summary.setTextColor(SkinManager.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            } else {
                summary.setTextColor(mContext.getResources().getColor(R.color.transparent));
            }
        }
        TextView sub_summary = ((TextView) view.findViewById(R.id.sub_summary));
        if(sub_summary != null) {
            // An empty sub-summary does not clear text set by an earlier bind; it only makes it
            // transparent.
            if(!TextUtils.isEmpty(mSubSummary)) {
                sub_summary.setText(mSubSummary);
                sub_summary.setTextColor(SkinManager.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            } else {
                sub_summary.setTextColor(mContext.getResources().getColor(R.color.transparent));
            }
        }

        // There is no null check here, so the bound layout must contain next_to_text_icon.
        ImageView icon = (ImageView)view.findViewById(R.id.next_to_text_icon);
        if(isIconShow) {
            icon.setImageResource(mIconId);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

	

    /**
     * 显示文字旁的图标
     * @param id
     */
    public void showIcon(int id) {
        mIconId = id;
        isIconShow = true;
        // notifyChanged asks the host to rebind, so onBindView applies the new icon.
        notifyChanged();
    }

    public void hideIcon() {
        isIconShow = false;
        notifyChanged();
    }

    /**
     * 设置sub_summary的文本
     * @param subsummary
     */
    public void setSubSummary(String subsummary) {
        // No notifyChanged here, so the text appears only on the next bind of this preference.
        mSubSummary = subsummary;
    }
}
