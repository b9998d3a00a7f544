package com.dalterex.app.ui.activity.abs;

import android.os.Bundle;

import com.dalterex.app.ui.activity.player.AbsPlayerController;
import com.dalterex.app.ui.activity.player.IPlayerUiCallback;
import com.dalterex.libs.player.abs.AbsPlayerLib;

/**
 * Base of the screens that show a player driven by a controller of type T. The screen is the
 * controller's IPlayerUiCallback; start, pause and source-change reports are ignored unless a
 * subclass overrides them.
 * <p>
 * initPlayerLib is called once, after the subclass's onCreate has run (so its views exist). A
 * player it returns is kept in mPlayerLib and destroyed with the screen; a subclass that builds and
 * releases its player itself returns null.
 */
public abstract class AbsPlayerUiActivity<T extends AbsPlayerController> extends AbsActionbarActivity
        implements IPlayerUiCallback {

    /**
     * The player returned by initPlayerLib, or null.
     */
    protected AbsPlayerLib mPlayerLib;

    protected abstract AbsPlayerLib initPlayerLib();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mPlayerLib = initPlayerLib();
    }

    @Override
    public void onPlayerStart() {
    }

    @Override
    public void onPlayerPause() {
    }

    @Override
    public void onPlayerSourceChange() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayerLib != null) {
            mPlayerLib.destroy();
            mPlayerLib = null;
        }
    }
}
