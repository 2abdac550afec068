package com.zaltatro.android.common.entity;

/**
 * The parameters of a download that the background service is asked to queue. The service-side
 * download queue reads nothing from it in this build.
 */
public class ParamsWrapper {
}
