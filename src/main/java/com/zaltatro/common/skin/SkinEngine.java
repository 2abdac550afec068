/*
 * Installs a SkinLayoutFactory on a host through the SkinListener callbacks and registers a
 * SkinChangedReceiver. A skin-changed broadcast then makes the factory refresh its views and
 * notifies the host. The host is reached only through WeakSkinListener, so once it is collected
 * each callback does nothing. init must run before notifySkinChanged and unregisterReceiver, since
 * both use objects that init creates.
 */
package com.zaltatro.common.skin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.zaltatro.common.skinpro.engine.SkinLayoutFactory;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Installs the skin layout factory and listens for skin change broadcasts.
 */
public class SkinEngine {

    public interface SkinListener{
        void onChangedSkinNotifer();
        Activity getActivity();
        void unregistSkinReceiver(BroadcastReceiver receiver);
        void registSkinReceiver(BroadcastReceiver receiver,IntentFilter filter);
        void setFactory(LayoutInflater.Factory factory);
    }
    
    public static class WeakSkinListener implements SkinListener{

        /**
         * Held weakly, so the engine, its receiver and its factory do not keep the wrapped
         * listener reachable; get() returns null after collection.
         */
        private Reference<SkinListener> listenerRef;
        
        public WeakSkinListener(SkinListener listener) {
            listenerRef = new WeakReference<SkinListener>(listener);
        }

        private SkinListener listener() {
            return listenerRef != null ? listenerRef.get() : null;
        }
        
        public void onChangedSkinNotifer() {
            SkinListener l = listener();
            if(l != null){
                l.onChangedSkinNotifer();
            }
        }

        public Activity getActivity() {
            SkinListener l = listener();
            // Returns null when the listener is gone, which init checks before reading resources.
            return l != null ? l.getActivity() : null;
        }

        public void unregistSkinReceiver(BroadcastReceiver receiver) {
            SkinListener l = listener();
            if(l != null){
                l.unregistSkinReceiver(receiver);
            }
        }

        public void registSkinReceiver(BroadcastReceiver receiver,
                IntentFilter filter) {
            SkinListener l = listener();
            if(l != null){
                l.registSkinReceiver(receiver, filter);
            }
        }

        public void setFactory(LayoutInflater.Factory factory) {
            SkinListener l = listener();
            if(l != null){
                l.setFactory(factory);
            }
        }
        
    }
    /**
     * Constructor.
     *
     * @param listener
     */
    public SkinEngine(WeakSkinListener listener) {
        this.listener = listener;
    }
    private WeakSkinListener listener;
    private Resources resources;
    private SkinLayoutFactory skinFactory;
    private SkinChangedReceiver skinReceiver;
    /**
     * Passes the receiver created by init; before init has run, it passes null.
     */
    public void unregisterReceiver(){
        if(listener != null){
            listener.unregistSkinReceiver(skinReceiver);
        }
    }
    public void init(boolean supportProcess){
        if(listener != null){
            if(listener.getActivity() != null){
                resources = listener.getActivity().getResources();
            }
            // The factory is installed before the receiver is registered, so a broadcast that
            // arrives right after registration finds skinFactory set.
            skinFactory = new SkinLayoutFactory();
            skinFactory.setSupportProcess(supportProcess);
            listener.setFactory(skinFactory);
            IntentFilter filter = new IntentFilter();
            filter.addAction("action.com.kugou.android.skin.changed");
            skinReceiver = new SkinChangedReceiver(this);
            listener.registSkinReceiver(skinReceiver, filter);
        }
    }
    
    public SkinLayoutFactory getSkinFactory(){
    	return skinFactory;
    }
    
    public void notifySkinChanged() {
        if(listener != null){
            // Needs init to have run, since skinFactory is created there; views are refreshed
            // before the host callback runs.
            skinFactory.refreshAllViews();
            listener.onChangedSkinNotifer();
        }
    }
}
