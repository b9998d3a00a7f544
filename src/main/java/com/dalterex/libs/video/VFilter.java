/*
 * Holds a filter's name, cmd, iconPath and openGl strings as plain public fields.
 */
package com.dalterex.libs.video;

public class VFilter {
    public String name;

    public String cmd;
    public String iconPath;

    public String openGl;
}
