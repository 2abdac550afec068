/*
 * Full-screen prompt, built on AdaptiveDialog, that asks the user to install the music app. The
 * base class first inflates shiqu_dialog_content and sets up the window. The constructor then
 * looks up the views, pads the content, gives the banner and the bottom area rounded-corner bitmap
 * backgrounds, wires one shared click listener and sets the tip text. The install button opens a
 * web page with the view action and records a trace event. The close button and the background
 * area dismiss the dialog, and tapping outside it also cancels it.
 */
package com.zaltatro.shiqu.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.widget.KGScaleImageView;
import com.zaltatro.fanxing.util.ScreenUtil;
import com.zaltatro.framework.musicfees.RoundedBitmapDrawable;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;
import com.zaltatro.shiqu.R;

public class InstallPromptDialog extends AdaptiveDialog {
    protected KGScaleImageView adImageView;
    protected TextView tipText;
    protected ImageView installButton;
    private View bottomBg;
    private View background;
    private float cornerRadius = 0.0F;

    public InstallPromptDialog(Context context) {
        super(context, R.style.PopDialogTheme);

        setCanceledOnTouchOutside(true);
        // initCornerRadius must run before setupBackgrounds, which reads cornerRadius, and
        // bindViews must run before every step that uses the view fields.
        initCornerRadius();
        bindViews();
        applyPadding();
        setupBackgrounds();
        bindClickListeners();
        setTipText();
    }

    private void initCornerRadius() {
        this.cornerRadius = ScreenUtil.dp2px(getContext(), 15.0F);
    }

    private void bindViews() {
        adImageView = (KGScaleImageView) findViewById(R.id.shiqu_dialog_ad);
        tipText = ((TextView) findViewById(R.id.shiqu_dialog_tip));
        installButton = ((ImageView) findViewById(R.id.shiqu_dialog_install_btn));
        bottomBg = findViewById(R.id.shiqu_dialog_bottom_bg);
        background = findViewById(R.id.shiqu_dialog_bg);
    }

    private void applyPadding() {
        // The horizontal padding is the dialog8 margin minus 7dp. For example, a 40px margin on a
        // screen where 7dp is 14px gives 26px on each side.
        int horizontalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.dialog8_margin_horizontal) - ScreenUtil.dp2px(getContext(), 7.0F);
        findViewById(R.id.shiqu_dialog_content).setPadding(horizontalPadding, 0, horizontalPadding, 0);
    }

    private void setupBackgrounds() {
        Bitmap bitmap = null;

        try {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.skin_main_bg);

            // A missing or recycled bitmap leaves bitmap as it was, which is null at this first
            // step.
            if (bitmapDrawable != null) {
                if (bitmapDrawable.getBitmap() != null && !(bitmapDrawable.getBitmap().isRecycled()))
                    bitmap = bitmapDrawable.getBitmap();
            }

            RoundedBitmapDrawable arcBGBitmapDrawable = new RoundedBitmapDrawable(bitmap, cornerRadius);
            bottomBg.setBackgroundDrawable(arcBGBitmapDrawable);

            bitmapDrawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.shiqu_dialog_top);

            // If the top image cannot be used, bitmap still holds the main background bitmap, and
            // the banner then shows that image.
            if (bitmapDrawable != null) {
                if (bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled())
                    bitmap = bitmapDrawable.getBitmap();
            }

            RoundedBitmapDrawable arcAdBitmapDrawable = new RoundedBitmapDrawable(bitmap, cornerRadius);
            adImageView.setImageDrawable(arcAdBitmapDrawable);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindClickListeners() {
        adImageView.setOnClickListener(clickListener);
        installButton.setOnClickListener(clickListener);
        background.setOnClickListener(clickListener);
        findViewById(R.id.shiqu_dialog_close).setOnClickListener(clickListener);
    }

    private void setTipText() {
        tipText.setText(R.string.shiqu_install_dialog_msg);
    }

    @Override
    protected void setupWindow(Context context) {
        // Called from the AdaptiveDialog constructor. The base step may first change the window
        // type; then the decor padding is removed and the window is stretched to fill the screen
        // in both directions.
        super.setupWindow(context);
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.shiqu_dialog_content;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.shiqu_dialog_ad:
                    onAdClicked();
                    break;
                case R.id.shiqu_dialog_install_btn:
                    openInstallPage();
                    break;
                // The background and the close button share the dismiss path, which also clears
                // the showing flag and removes the pre-draw listener.
                case R.id.shiqu_dialog_bg:
                case R.id.shiqu_dialog_close:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * 广告点击事件
     */
    private void onAdClicked() {

    }

    private void openInstallPage() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://www.musicapp.example/");
        intent.setData(content_url);
        getContext().startActivity(intent);
        // The trace is recorded only after startActivity returns. If no app handles the view
        // intent, startActivity throws and no trace is sent.
        BackgroundServiceUtil.trace(new SourceTask(getContext(), EasyTraceEvents.SHIQU_INSTALL_CLICK));
    }
}
