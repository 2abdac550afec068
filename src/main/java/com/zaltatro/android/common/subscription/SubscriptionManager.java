package com.zaltatro.android.common.subscription;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds a presenter's running subscriptions so they can all be cancelled when its view goes.
 */
public class SubscriptionManager {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public static SubscriptionManager create() {
        return new SubscriptionManager();
    }

    public void add(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void unsubscribeAll() {
        subscriptions.clear();
    }
}
