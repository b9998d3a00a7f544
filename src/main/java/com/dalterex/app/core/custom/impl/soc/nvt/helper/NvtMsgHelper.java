/*
 * Declares an empty helper class with no fields or methods.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.helper;

public class NvtMsgHelper {
}
