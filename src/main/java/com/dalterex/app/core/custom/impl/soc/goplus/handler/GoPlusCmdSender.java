/*
 * Declares an empty class with no fields or methods.
 */
package com.dalterex.app.core.custom.impl.soc.goplus.handler;

public class GoPlusCmdSender {

}
