/*
 * Builds a centered Toast from a custom layout that shows a text line and an optional icon. Both
 * factories return a plain Toast. The text-resource factory resolves its string and delegates to
 * the CharSequence one, which inflates the layout, fills the views and keeps the result in sToast.
 */
package com.zaltatro.common.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.AppResources;

/**
 * 自定义Toast,包含了一个提示图标和一句简单的提示说明
 *
 */
public class CustomIconToast extends Toast {
    /**
     * Holds the most recently built toast; each factory call replaces it.
     */
    private static Toast sToast;

    protected CustomIconToast() {
        super(null);
    }

    /**
     * 生成一个带有文本串和图片的icontoast，imageResId小于0时不显示图片
     */
    public static Toast makeIconToast(Context context, int imageResId, CharSequence toastDescription, int duration) {
        sToast = new Toast(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(AppResources.LayoutRes.common_custom_icon_toast_layout, null);

        TextView toastDescriptionTextView = (TextView) layout.findViewById(AppResources.IdRes.comm_progress_description);
        toastDescriptionTextView.setText(toastDescription);
        ImageView toastImage = (ImageView) layout.findViewById(AppResources.IdRes.comm_progress_loading);
        // Only negative ids hide the icon; 0 and positive ids go to setImageResource.
        if (imageResId < 0) {
            toastImage.setVisibility(View.GONE);
        } else {
            toastImage.setImageResource(imageResId);
        }
        sToast.setView(layout);
        sToast.setDuration(duration);
        // Centered with zero offsets, whatever gravity the system default uses.
        sToast.setGravity(Gravity.CENTER, 0, 0);
        return sToast;
    }

    /**
     * 生成一个带有文本和图片的icontoast
     */
    public static Toast makeIconToast(Context context, int imageResId, int strResID, int duration) {
        // Resolves the string resource with the given context, then builds the same toast as the
        // CharSequence version.
        return makeIconToast(context, imageResId, context.getString(strResID), duration);
    }

}
