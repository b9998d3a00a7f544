/*
 * Hisilicon base command map that adds no commands; initMap only calls the empty hideUnSupportMenu
 * hook.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon.cmd;

import com.dalterex.app.core.custom.impl.soc.DefaultCmdMap;

public class DefaultHisiCmdMap extends DefaultCmdMap {
    @Override
    protected void initMap() {
        hideUnSupportMenu();
    }

    @Override
    protected void hideUnSupportMenu() {
    }
}
