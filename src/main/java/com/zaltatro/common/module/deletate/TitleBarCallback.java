package com.zaltatro.common.module.deletate;

/**
 * Events of a title bar that its page forwards: resume, destroy and a click on "follow".
 */
public interface TitleBarCallback {

    void onResume();

    void onDestroy();

    void onFollowClick();
}
