package com.zaltatro.common.widget.blur.event;

/**
 * EventBus event between a blurred dialog and the screen under it. Types: 1 redraw the blur,
 * 2 ask for the view to blur (answered through the callback with that View), 3 ask for the
 * overlay colour (answered with an Integer), 4 set the overlay colour (obj is the Integer).
 */
public class BlurDialogEvent {

    public interface BlurCallBack {
        void onResult(Object... obj);
    }

    public final short eventType;

    /**
     * The BlurCallBack of a request, or the value an event carries.
     */
    public final Object obj;

    public BlurDialogEvent(short eventType, Object obj) {
        this.eventType = eventType;
        this.obj = obj;
    }
}
