package com.zaltatro.common.app.lifecycle;

import android.content.Context;

/**
 * Lifecycle hook of a loaded module, called once its classes are loaded.
 */
public interface IApplicationLifecycle {

    void onAppCreate(Context context);
}
