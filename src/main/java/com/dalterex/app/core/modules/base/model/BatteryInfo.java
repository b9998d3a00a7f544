/*
 * Holds a battery level, scale and status, derives a whole percentage from them and decides
 * whether the battery counts as low; equality and hash use all three fields.
 */
package com.dalterex.app.core.modules.base.model;

import android.os.BatteryManager;

public class BatteryInfo {
    public int level;
    public int scale;
    public int status = BatteryManager.BATTERY_STATUS_UNKNOWN;

    public BatteryInfo() {
    }

    public BatteryInfo(int level, int scale, int status) {
        this.level = level;
        this.scale = scale;
        this.status = status;
    }

    /**
     * Truncated integer percentage: level 37 with scale 50 gives 74, and a scale of 0 gives 0
     * instead of dividing by zero.
     */
    public int getPercent() {
        if (scale == 0) {
            return 0;
        }

        return level * 100 / scale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BatteryInfo that = (BatteryInfo) o;

        if (level != that.level) {
            return false;
        }
        if (scale != that.scale) {
            return false;
        }
        if (status != that.status) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = level;
        result = 31 * result + scale;
        result = 31 * result + status;
        return result;
    }

    public boolean isCharging() {
        return status == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    /**
     * Charging at 10 % or more is never low; otherwise 15 % or less is low. For example, charging
     * at 12 % is not low, discharging at 12 % is low, and charging at 8 % is low.
     */
    public boolean isBatteryLow() {
        if (isCharging() && getPercent() >= 10) {
            return false;
        }
        return getPercent() <= 15;
    }

    @Override
    public String toString() {
        return "BatteryInfo [level=" + level + ", scale=" + scale + ", status=" + status + "]";
    }

}
