/*
 * Records whether the screen is on and whether it is locking; both start in the on, unlocked
 * state.
 */
package com.dalterex.app.core.modules.base.model;

public class ScreenLockInfo {

    public boolean isScrrenOn = true;
    public boolean isScreenLocking = false;

    public ScreenLockInfo() {
    }

    public ScreenLockInfo(boolean isScrrenOn, boolean isScreenLocking) {
        this.isScrrenOn = isScrrenOn;
        this.isScreenLocking = isScreenLocking;
    }
    /**
     * True when the screen is off or a lock is in progress.
     */
    public boolean isPhoneWorkInBackground() {
        return !isScrrenOn || isScreenLocking;
    }

    @Override
    public String toString() {
        return "VScreenLockInfo [isScrrenOn=" + isScrrenOn + ", isScreenLocking=" + isScreenLocking + "]";
    }

}
