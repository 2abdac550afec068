/*
 * Builds a compound download button by inflating a shared layout into this RelativeLayout and
 * keeping typed references to its progress bar, state button and loading image for subclasses.
 * Both constructors run the same setup.
 */
package com.zaltatro.common.skinpro.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.widget.SkinWidget;

public abstract class AbsSkinDownloadButton extends RelativeLayout implements SkinWidget {

    protected SkinDownloadProgressBar progressBar;
    protected SkinStateButton stateButton;
    protected ImageView loadingImage;

    public AbsSkinDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AbsSkinDownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with attachToRoot true puts the layout's children inside this view, which is
        // why the following findViewById calls find them; each cast fails if the layout gives
        // those ids other view types.
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.skin_download_button_layout, this, true);
        setBackgroundResource(AppResources.DrawableIds.kg_skin_preview_download_btn_selector);
        progressBar = (SkinDownloadProgressBar) findViewById(AppResources.IdRes.skin_download_progress_bar);
        stateButton = (SkinStateButton) findViewById(AppResources.IdRes.skin_state_button);
        loadingImage = (ImageView) findViewById(AppResources.IdRes.skin_loading);
    }
}
