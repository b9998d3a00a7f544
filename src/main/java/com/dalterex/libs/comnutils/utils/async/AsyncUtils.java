package com.dalterex.libs.comnutils.utils.async;

import com.dalterex.libs.comnutils.utils.callback.VoidAction;

public class AsyncUtils {

    /**
     * Runs background on a worker thread, then onMainAfter on the main thread once background has
     * returned. If background throws, the error is logged and onMainAfter is not run.
     */
    public static void execute(final VoidAction background, final VoidAction onMainAfter) {
        new VTask<Object, Object>("AsyncUtils") {
            @Override
            protected Object doBackground(Object o) {
                if (background != null) {
                    background.invoke();
                }
                return null;
            }

            @Override
            protected void doPost(Object o) {
                if (onMainAfter != null) {
                    onMainAfter.invoke();
                }
            }
        }.start();
    }
}
