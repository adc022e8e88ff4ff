/*
 * Reads battery readings from Linux power_supply sysfs files through FileUtil, optionally as root,
 * and maps any unreadable or non-positive value to -1.
 */
package com.tencent.cube.util;

public class BatteryUtil {

    /**
     * get phone battery temperature.
     *
     * @return battery temperature
     */
    public static int readBatteryTemp(final boolean isRoot) {
        // 先尝试第一个路径
        int ret = FileUtil.getIntFromFile("/sys/class/power_supply/battery/temp", isRoot);
        // Zero or below counts as a failed read, so the second path is tried; a genuine reading of
        // 0 or less is also reported as -1.
        if (ret <= 0) {
            ret = FileUtil.getIntFromFile("/sys/class/power_supply/battery/batt_temp", isRoot);
            if (ret <= 0) {
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * get phone battery level.
     *
     * @return battery level
     */
    public static int readBatteryLevel(final boolean isRoot) {
        int ret = FileUtil.getIntFromFile("/sys/class/power_supply/battery/capacity", isRoot);
        if (ret <= 0) {
            ret = -1;
        }
        return ret;
    }
}
