package com.dalterex.app.ui.utils;

/**
 * UI-side WeakHandler: adds destroy(), which drops the owner and every pending message and
 * callback.
 */
public class WeakHandler<T> extends com.dalterex.libs.utils.WeakHandler<T> {

    public WeakHandler(T owner) {
        super(owner);
    }

    public void destroy() {
        clearOwner();
        removeCallbacksAndMessages(null);
    }
}
