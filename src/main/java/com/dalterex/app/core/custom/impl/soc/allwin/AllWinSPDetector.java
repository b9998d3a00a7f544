/*
 * Product detection hooks for this chip family: every call returns a new default command map,
 * product detection does nothing, and the detect info is passed back unchanged.
 */
package com.dalterex.app.core.custom.impl.soc.allwin;

import com.dalterex.app.core.custom.impl.soc.SocDetectInfo;
import com.dalterex.app.core.custom.impl.soc.allwin.cmd.DefaultAllwinCmdMap;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.phraser.IRawRspPhraser;

public class AllWinSPDetector {

	public static final String PRODUCT_SPLIT = "@";

	public static DefaultAllwinCmdMap getCmdMap(Device dev) {
		return new DefaultAllwinCmdMap();
	}

	public static void detectProductType(String chipId, Device dev) {
	}

	public static SocDetectInfo doSpDetect(SocDetectInfo detectInfo,
			IRawRspPhraser phraser) {
		return detectInfo;
	}
}
