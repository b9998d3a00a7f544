/*
 * Keeps every inherited default unchanged, since it overrides nothing.
 */
package com.dalterex.app.core.custom.impl.oem.lufengzhe;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

public class LufengzheAppSupportFunctions extends DftAppSupportFuntions {
}
