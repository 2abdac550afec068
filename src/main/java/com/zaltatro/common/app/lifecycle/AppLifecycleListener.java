package com.zaltatro.common.app.lifecycle;

import android.app.Application;

/**
 * __Description:应用生命周期监听器__
 */
public interface AppLifecycleListener {

    void onEvent(Object app);

    /**
     * App Init
     *
     * @param app
     */
    void onAppInit(Application app);

    /**
     * App Create
     *
     * @param app
     */
    void onAppCreate(Application app);

}
