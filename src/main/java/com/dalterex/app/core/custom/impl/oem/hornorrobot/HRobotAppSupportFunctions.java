/*
 * Declares no members, so every app feature answer comes from the default class unchanged.
 */
package com.dalterex.app.core.custom.impl.oem.hornorrobot;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

public class HRobotAppSupportFunctions extends DftAppSupportFuntions {

}
