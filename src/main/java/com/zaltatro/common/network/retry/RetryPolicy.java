package com.zaltatro.common.network.retry;

/**
 * Whether a request that failed in transport is sent again.
 */
public interface RetryPolicy {

    /** attempt counts from 0 (the first failure). */
    boolean shouldRetry(int attempt, Exception e);
}
