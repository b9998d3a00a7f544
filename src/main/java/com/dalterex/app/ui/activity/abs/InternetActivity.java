/*
 * Switches the network while this screen is visible. On each resume, if
 * NetworkMgr.isBindDevNetwork() is true, it calls switchToPriorityNetwork(false) and records that;
 * on stop it calls switchToPriorityNetwork(true) only when this screen made the switch.
 */
package com.dalterex.app.ui.activity.abs;

import android.os.Bundle;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;

public class InternetActivity extends AbsActionbarActivity {
    private NetworkMgr networkMgr;
    /**
     * Set only when onResume switched, so onStop reverts only a switch this screen made.
     */
    boolean isSwitchedNetwork = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // PhoneService must already be registered with DalterexSDK before this screen is created.
        PhoneService phoneService = DalterexSDK.getModule(PhoneService.class);
        this.networkMgr = phoneService.netMgr;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (networkMgr.isBindDevNetwork()) {
            networkMgr.switchToPriorityNetwork(false);
            isSwitchedNetwork = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is reset after reverting, so a second stop without a new switch does nothing.
        if (null != networkMgr && isSwitchedNetwork) {
            networkMgr.switchToPriorityNetwork(true);
            isSwitchedNetwork = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
