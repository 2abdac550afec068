package com.zaltatro.common.module.deletate;

/**
 * What a title bar hands on to its page: resume and destroy, the loading state, start and
 * release of its work, and a click on "follow".
 */
public interface TitleBarCallback {

    void onResume();

    void onDestroy();

    void onFollowClick();

    void setLoading(boolean loading);

    void start();

    void release();
}
