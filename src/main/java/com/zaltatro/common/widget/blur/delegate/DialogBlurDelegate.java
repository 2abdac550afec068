/*
 * Links a dialog's blurring view to the view it should blur through the default EventBus.
 * onDialogShow registers this object, keeps the target weakly and posts a type 2 request whose
 * callback must supply the view to blur. That callback stores it and posts a type 3 request whose
 * callback must supply an overlay color, then configures and invalidates the target. While
 * registered, onEvent redraws the target on type 1 and changes its overlay color on type 4, and
 * onDialogDismiss unregisters, ending those updates.
 */
package com.zaltatro.common.widget.blur.delegate;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.blur.BlurringLinearLayout;
import com.zaltatro.common.widget.blur.BlurringRelativeLayout;
import com.zaltatro.common.widget.blur.BlurringView;
import com.zaltatro.common.widget.blur.event.BlurDialogEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class DialogBlurDelegate {

    /**
     * Both views are held weakly so this delegate alone does not keep them alive; get may return
     * null once they are collected.
     */
    private WeakReference<View> blurredViewRef;
    private WeakReference<View> targetViewRef;

    public void onDialogShow(final View target) {
        DebugLog.logDebug("blur_dev8", "blur onDialogShow");
        // Any exception from registering is printed and swallowed, so the requests below are still
        // posted.
        try {
            Context ctxt = KGCommonApplication.getAppContext();
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        targetViewRef = new WeakReference<View>(target);

        // Type 2 asks a subscriber for the view to blur; the callback asserts it receives exactly
        // one argument and that it is a View.
        EventBus.getDefault().post(new BlurDialogEvent((short) 2, new BlurDialogEvent.BlurCallBack() {

            @Override
            public void onResult(Object... obj) {
                Assertions.assertNotNull(obj);
                Assertions.assertEquals(obj.length, 1);
                Assertions.assertTrue(obj[0] instanceof View);
                View blurredView = (View) obj[0];
                handleBlurredViewInvalidate(blurredView);
            }
        }));
    }

    private void handleBlurredViewInvalidate(View blurredView) {
        blurredViewRef = new WeakReference<View>(blurredView);

        // The target is read once and captured; if it has been collected it is null, matches no
        // branch below and reaches Assertions.fail.
        final View targetView = targetViewRef.get();
        EventBus.getDefault().post(new BlurDialogEvent((short) 3, new BlurDialogEvent.BlurCallBack() {

            @Override
            public void onResult(Object... obj) {
                Assertions.assertNotNull(obj);
                Assertions.assertEquals(obj.length, 1);
                // The single argument is unboxed, so it must be an Integer; a null or another type
                // throws here.
                int color = (Integer) obj[0];

                if (targetView instanceof BlurringView) {
                    BlurringView blurringView = (BlurringView) targetView;
                    blurringView.setBlurredView(blurredViewRef.get());
                    blurringView.setOverlayColor(color);
                    // invalidate schedules a redraw so the new source and color take effect.
                    blurringView.invalidate();
                } else if (targetView instanceof BlurringRelativeLayout) {
                    BlurringRelativeLayout blurringView = (BlurringRelativeLayout) targetView;
                    blurringView.setBlurredView(blurredViewRef.get());
                    blurringView.setOverlayColor(color);
                    blurringView.invalidate();
                } else if (targetView instanceof BlurringLinearLayout) {
                    BlurringLinearLayout blurringView = (BlurringLinearLayout) targetView;
                    blurringView.setBlurredView(blurredViewRef.get());
                    blurringView.setOverlayColor(color);
                    blurringView.invalidate();
                } else {
                    Assertions.fail();
                }
            }
        }));
    }

    public void onDialogDismiss() {
        DebugLog.logDebug("blur_dev8", "blur onDialogDismiss");
        // After this onEvent receives nothing more; the weak references are left as they are.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus for each BlurDialogEvent posted while registered, including the type 2
     * and 3 requests this class posts itself, which match no case and are ignored.
     */
    public void onEvent(BlurDialogEvent event) {
        switch (event.eventType) {
            // update the blurring dialog
            case 1:
                DebugLog.logDebug("blur_dev8", "blur update blurring dialog");
                // Skipped when the target has been collected.
                View targetView2Update = targetViewRef.get();
                if (targetView2Update != null) {
                    targetView2Update.invalidate();
                }
                break;

            // set the overlay color
            case 4:
                // event.obj must hold an Integer color; the branches below mirror those in
                // handleBlurredViewInvalidate but leave the blurred view unchanged.
                int overlayColor = (Integer) event.obj;
                View targetView4SetBg = targetViewRef.get();
                if (targetView4SetBg != null) {
                    if (targetView4SetBg instanceof BlurringView) {
                        BlurringView blurringView = (BlurringView) targetView4SetBg;
                        blurringView.setOverlayColor(overlayColor);
                        blurringView.invalidate();
                    } else if (targetView4SetBg instanceof BlurringRelativeLayout) {
                        BlurringRelativeLayout blurringView = (BlurringRelativeLayout) targetView4SetBg;
                        blurringView.setOverlayColor(overlayColor);
                        blurringView.invalidate();
                    } else if (targetView4SetBg instanceof BlurringLinearLayout) {
                        BlurringLinearLayout blurringView = (BlurringLinearLayout) targetView4SetBg;
                        blurringView.setOverlayColor(overlayColor);
                        blurringView.invalidate();
                    } else {
                        Assertions.fail();
                    }
                }
                break;
        }
    }
}
