/*
 * Base for per-chip command tables keyed by string, built lazily on the first getAllCmdMap call.
 * Subclasses fill the table by overriding initMap.
 */
package com.dalterex.app.core.custom.impl.soc;

import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;

import java.util.HashMap;
import java.util.Map;

public abstract class DefaultCmdMap {
    public final String TAG = getClass().getSimpleName();

    protected Map<String, MyCmd> cmdMap;

    public synchronized Map<String, MyCmd> getAllCmdMap() {
        if (cmdMap == null) {
            // The map is assigned before initMap runs so overrides can put entries into it, and
            // the synchronized getter builds it only once.
            cmdMap = new HashMap<>();
            initMap();
        }
        return cmdMap;
    }

    protected void initMap() {
        hideUnSupportMenu();
    }

    protected void hideUnSupportMenu() {

    }
}
