/*
 * Timer that records cancellation. cancel() sets a flag readable through isCancel, cancels the
 * timer and purges cancelled tasks from its queue.
 */
package com.dalterex.libs.comnutils.utils;

import java.util.Timer;

public class VTimer extends Timer {

    private boolean isCancel = false;

    public VTimer(String name) {
        super(name);
    }

    @Override
    public void cancel() {
        isCancel = true;
        super.cancel();
        super.purge();
    }

    public boolean isCancel() {
        return isCancel;
    }

}
