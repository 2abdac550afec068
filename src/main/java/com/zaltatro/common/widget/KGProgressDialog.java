/*
 * Shows a loading dialog with a spinning icon and a text line. The constructor inflates the custom
 * body and sets up an endless rotation animator for the icon. show() swaps the body into the
 * dialog and starts the animation; dismiss() stops it. show() does nothing when the owning
 * Activity is finishing.
 */
package com.zaltatro.common.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.AppResources;

/**
 * KuGou Dialog , include Animation of progressbar
 */
public class KGProgressDialog extends ProgressDialog {

    private ImageView mLoadingIcon;

    private TextView mLoadingDescription;

    /**
     * Kept so the body can be inflated and text resources resolved, and so show() can check
     * whether an Activity is finishing.
     */
    private Context mContext;
    
    private ObjectAnimator mObjectAnimator;
    
    /**
     * Inflated once in initView and reused each time the dialog is shown.
     */
    View bodyView;
    
    public KGProgressDialog(Context context) {

        // Uses the app's progress-dialog theme unless a theme id is passed to the other
        // constructor.
        super(context, AppResources.StyleRes.KGProgressDialogTheme);
        this.mContext = context;
        initView();
    }

    public KGProgressDialog(Context context, int themResId) {
        super(context, themResId);
        this.mContext = context;
        initView();
    }

    /**
     * Called by both constructors, so the setLoadingText methods may be used before the first
     * show().
     */
    public void initView() {
        bodyView = LayoutInflater.from(mContext).inflate(
        		AppResources.LayoutRes.comm_progress_dialog, null);
        mLoadingIcon = (ImageView) bodyView
                .findViewById(AppResources.IdRes.comm_progress_loading);
        mLoadingDescription = (TextView) bodyView
                .findViewById(AppResources.IdRes.comm_progress_description);
        // Turns the icon one full circle per second, without end. The linear interpolator keeps
        // the speed steady across the repeats.
        mObjectAnimator = ObjectAnimator.ofFloat(mLoadingIcon, "rotation", new float[]{0f,360f});
        mObjectAnimator.setDuration(1000);
        mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mObjectAnimator.setStartDelay(0l);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
    }

    public void setLoadingText(int textId) {
        mLoadingDescription.setText(mContext.getText(textId));
    }
    
    public void setLoadingText(String text){
        mLoadingDescription.setText(text);
    }

    @Override
    public void show() {
    	// Showing a dialog for an Activity that is finishing is skipped. In that case the animator
    	// is not started either.
    	if(mContext instanceof Activity ){
    		Activity activity = (Activity) mContext;
    		if(activity.isFinishing()){
    			return ;
    		}
    	}
        super.show();
         // Set after super.show(), so this body takes the place of the layout the base progress
         // dialog creates when it is first shown.
         setContentView(bodyView);
         mObjectAnimator.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
         // The rotation is cancelled after the window closes, so it does not keep running while
         // the dialog is hidden.
         mObjectAnimator.cancel();
    }
}
