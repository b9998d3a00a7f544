/*
 * Callbacks that BaseActivity fires after its own resume, pause, stop and destroy steps.
 */
package com.dalterex.app.ui.activity.abs;

public interface ILifecycleListener {
    void onResume(BaseActivity baseActivity);

    void onPause(BaseActivity baseActivity);

    void onStop(BaseActivity baseActivity);

    void onDestroy(BaseActivity baseActivity);

}
