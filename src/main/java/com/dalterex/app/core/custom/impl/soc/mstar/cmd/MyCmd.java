/*
 * Holds one device command string with its menu key, plus the option values sent to the device and
 * the labels shown for them.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd;

public class MyCmd {
    public String menuKey = "";
    public String menuId = "";
    public String cmd;
    public String[] options;
    public String[] labels;
    public MyCmd(String cmd) {
        this.cmd = cmd;
    }
    public MyCmd(String cmd, String menuKey) {
        this.cmd = cmd;
        this.menuKey = menuKey;
    }
    public MyCmd(String cmd,String menuKey, String[] options) {
        this.cmd = cmd;
        this.menuKey = menuKey;
        this.options = options;
        // The three-argument form reuses the same options array as labels.
        this.labels = options;
    }
    public MyCmd(String cmd,String menuKey, String[] options,String[] labels) {
        this.cmd = cmd;
        this.menuKey = menuKey;
        this.options = options;
        this.labels = labels;
    }

}
