/*
 * Keeps one listener attached to the ViewTreeObserver of one view while that view is attached to a
 * window. observe stores the view and listener and adds the listener at once if the view is
 * already attached, or unconditionally before KitKat. It then hooks an attach-state listener that
 * adds the listener on every attach and removes it on every detach. The isRegistered flag makes
 * add and remove idempotent, so overlapping triggers never add twice. destroy unhooks everything
 * and clears the fields so observe can accept a new view, and add and remove both pick the
 * observer method by testing the listener against the same ordered list of interfaces.
 */
package com.zaltatro.common.widget;

import android.os.Build;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnDrawListener;
import android.view.ViewTreeObserver.OnGlobalFocusChangeListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.view.ViewTreeObserver.OnTouchModeChangeListener;
import android.view.ViewTreeObserver.OnWindowAttachListener;
import android.view.ViewTreeObserver.OnWindowFocusChangeListener;

/**
 * tags: view treeObserver register, treeObserver listener, treeObserver manager
 * 
 * 用来只在view的treeObserver中增加一个相应的listener的function.(ViewTreeObserver的net listeners也可以相应添加)<br/>
 * 允许重复调用
 *
 */
public class ViewTreeObserverRegister {

    /**
     * True only between a successful addListener and the next removeListener, so repeated
     * callbacks do nothing: attach, attach, detach adds once and removes once.
     */
    private boolean isRegistered = false;
    //only expect one register
    private OnAttachStateChangeListener onAttachStateChangeListener;
    /**
     * Typed Object because it may be any of several unrelated ViewTreeObserver listener
     * interfaces; its interface is resolved with instanceof on every add and remove.
     */
    private Object registeredListener;
    private View registeredView;

    /**
     * Observe listener to view and add it to view' treeObserver.
     * 
     * @param view must not null
     * @see #destroy() 
     */
    public boolean observe(View view, Object listener) {
        // Only one view per instance: a second observe returns false and keeps the first pair
        // until destroy clears registeredView.
        if (registeredView != null || view == null) {
            return false;
        }
        registeredView = view;
        registeredListener = listener;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // isAttachedToWindow exists from KitKat on; a detached view gets its listener later
            // from onViewAttachedToWindow instead.
            if (view.isAttachedToWindow()) {
                addListener(view.getViewTreeObserver());
            }
        } else {
            // Before KitKat the listener is added immediately; when the view later attaches,
            // isRegistered is already true, so the attach callback adds nothing.
            addListener(view.getViewTreeObserver());
        }

        onAttachStateChangeListener = new OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                // Uses the observer the view reports at attach time, just as removal uses the one
                // it reports at detach time.
                addListener(v.getViewTreeObserver());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                removeListener(v.getViewTreeObserver());
            }
        };
        view.addOnAttachStateChangeListener(onAttachStateChangeListener);
        return true;
    }

    /** must be called when destroy this object manually, such as {@code onDestroy} in Activity */
    public void destroy(){
        if(registeredView != null) {
            // Unhooked first so the view no longer drives add and remove once this object is torn
            // down.
            registeredView.removeOnAttachStateChangeListener(onAttachStateChangeListener);
            // Does nothing if the view is detached, since the detach callback already removed the
            // listener and cleared isRegistered.
            removeListener(registeredView.getViewTreeObserver());
            registeredView = null;
            registeredListener = null;
            onAttachStateChangeListener = null;
        }
    }

    private void addListener(ViewTreeObserver observer) {
        if (!isRegistered) {
            // The first matching interface wins, so a listener implementing several is added under
            // only one of them; removeListener tests in the same order so it removes what was
            // added.
            if (registeredListener instanceof OnGlobalFocusChangeListener) {
                observer.addOnGlobalFocusChangeListener((OnGlobalFocusChangeListener) registeredListener);
            } else if (registeredListener instanceof OnGlobalLayoutListener) {
                observer.addOnGlobalLayoutListener((OnGlobalLayoutListener) registeredListener);
            } else if (registeredListener instanceof OnPreDrawListener) {
                observer.addOnPreDrawListener((OnPreDrawListener) registeredListener);
            } else if (registeredListener instanceof OnTouchModeChangeListener) {
                observer.addOnTouchModeChangeListener((OnTouchModeChangeListener) registeredListener);
            } else if (registeredListener instanceof OnScrollChangedListener) {
                observer.addOnScrollChangedListener((OnScrollChangedListener) registeredListener);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (registeredListener instanceof OnWindowAttachListener) {
                    observer.addOnWindowAttachListener((OnWindowAttachListener) registeredListener);
                } else if (registeredListener instanceof OnWindowFocusChangeListener) {
                    observer.addOnWindowFocusChangeListener((OnWindowFocusChangeListener) registeredListener);
                } else if (registeredListener instanceof OnDrawListener) {
                    observer.addOnDrawListener((OnDrawListener) registeredListener);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (registeredListener instanceof OnDrawListener) {
                    observer.addOnDrawListener((OnDrawListener) registeredListener);
                }
            } else {
                // Below API 16 a listener of none of the first five types raises a
                // RuntimeException, leaving isRegistered false.
                throw new RuntimeException("Should only observe ViewTreeObserver listeners!");
            }
            isRegistered = true;
        }
    }

    private void removeListener(ViewTreeObserver observer) {
        if (isRegistered) {
            if (registeredListener instanceof OnGlobalFocusChangeListener) {
                observer.removeOnGlobalFocusChangeListener((OnGlobalFocusChangeListener) registeredListener);
            } else if (registeredListener instanceof OnGlobalLayoutListener) {
                // Below API 16 the observer offers only removeGlobalOnLayoutListener;
                // removeOnGlobalLayoutListener exists from API 16 on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                    observer.removeGlobalOnLayoutListener((OnGlobalLayoutListener) registeredListener);
                }else {
                    observer.removeOnGlobalLayoutListener((OnGlobalLayoutListener) registeredListener);
                }
            } else if (registeredListener instanceof OnPreDrawListener) {
                observer.removeOnPreDrawListener((OnPreDrawListener) registeredListener);
            } else if (registeredListener instanceof OnTouchModeChangeListener) {
                observer.removeOnTouchModeChangeListener((OnTouchModeChangeListener) registeredListener);
            } else if (registeredListener instanceof OnScrollChangedListener) {
                observer.removeOnScrollChangedListener((OnScrollChangedListener) registeredListener);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (registeredListener instanceof OnWindowAttachListener) {
                    observer.removeOnWindowAttachListener((OnWindowAttachListener) registeredListener);
                } else if (registeredListener instanceof OnWindowFocusChangeListener) {
                    observer.removeOnWindowFocusChangeListener((OnWindowFocusChangeListener) registeredListener);
                } else if (registeredListener instanceof OnDrawListener) {
                    observer.removeOnDrawListener((OnDrawListener) registeredListener);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (registeredListener instanceof OnDrawListener) {
                    observer.removeOnDrawListener((OnDrawListener) registeredListener);
                }
            } else {
                throw new RuntimeException("Should only observe ViewTreeObserver listeners!");
            }
            isRegistered = false;
        }
    }
}
