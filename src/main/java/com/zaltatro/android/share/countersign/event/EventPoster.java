/*
 * Posts any object to the default EventBus from a newly created RxJava thread instead of the
 * calling one. The caller returns at once and does not wait for EventBus delivery.
 */
package com.zaltatro.android.share.countersign.event;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EventPoster {
    public static void postEvent(Object object) {
        // Each call subscribes on its own new thread, so events from two quick successive calls
        // are not guaranteed to reach EventBus in call order.
        Observable.just(object)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        EventBus.getDefault().post(o);
                    }
                });
    }
}
