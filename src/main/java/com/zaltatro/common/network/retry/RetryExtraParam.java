package com.zaltatro.common.network.retry;

/**
 * What a retried request carries about itself: the URL it was asked for and the URL it visited.
 */
public abstract class RetryExtraParam {
    public String url;
    public String visitUrl;
}
