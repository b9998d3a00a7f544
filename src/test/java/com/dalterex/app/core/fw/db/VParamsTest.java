/*
 * Stores a boolean, an int, a long and a string under VParams keys after init, then reads each
 * back with a default of the same type. This checks that the stored type follows the key's suffix.
 */
package com.dalterex.app.core.fw.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VParamsTest {

    @Test
    public void theKeySuffixPicksTheStoredType() {
        VParams.init(RuntimeEnvironment.getApplication(), "test_params");
        VParams.setParam(VParams.APP_POLICY_AGREE, true);
        VParams.setParam(VParams.APP_LOCAL_FOLLOW_SYSTEM, 1);
        VParams.setParam(VParams.PERMISSION_DENY_STORAGE, 48L);
        VParams.setParam(VParams.APP_LOCAL_LANGUAGE, "en");
        // A key without a known suffix is not kept, so reading it back returns the default it is
        // given.
        VParams.setParam("no_suffix", "lost");

        assertEquals(true, VParams.getParam(VParams.APP_POLICY_AGREE, false));
        assertEquals(1, (int) VParams.getParam(VParams.APP_LOCAL_FOLLOW_SYSTEM, 0));
        assertEquals(48L, (long) VParams.getParam(VParams.PERMISSION_DENY_STORAGE, 0L));
        assertEquals("en", VParams.getParam(VParams.APP_LOCAL_LANGUAGE, ""));
        assertEquals("default", VParams.getParam("no_suffix", "default"));
    }
}
