/*
 * Exposes the SocConstant values under a router-named class without adding any.
 */
package com.dalterex.app.core.constant;

import com.dalterex.app.core.custom.impl.soc.SocConstant;

public class RouterConstant extends SocConstant {

}
