package com.zaltatro.common.network.retry;


import java.io.IOException;

/**
 * The default retry policy: a transport failure (not an answer that failed its check) is tried
 * once more.
 */
public class RetryPolicyFactory {

    private static final RetryPolicy DEFAULT = new RetryPolicy() {
        @Override
        public boolean shouldRetry(int attempt, Exception e) {
            return attempt < 1 && e instanceof IOException;
        }
    };

    public static RetryPolicy getDefault() {
        return DEFAULT;
    }
}
