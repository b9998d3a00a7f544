package com.dalterex.app.core.modules.base.db;

import com.dalterex.app.core.fw.db.BaseNao;
import com.dalterex.libs.comnutils.utils.VLog;

/**
 * Cloud side of the phone capability check. PhoneService keeps whether this phone model can play
 * the camera streams with its hardware decoder (the saved "app_hard_decode_support_tagstring" entry,
 * applied to config.isSupportNativePlay); a server list of phone abilities would refine that value.
 */
public class PhoneCapacityNao extends BaseNao {

    /**
     * Asks the cloud for this phone model's abilities. SvrApi has no such service, so nothing is
     * requested and the local result from PhoneService stays in force.
     */
    public void queryPhoneAbility() {
        if (!isAllowAccessCloud()) {
            return;
        }
        VLog.v(TAG, "no phone ability service, the local decode check is kept.");
    }
}
