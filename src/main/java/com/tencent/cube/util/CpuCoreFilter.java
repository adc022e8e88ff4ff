/*
 * File filter that passes only entries named "cpu" followed by digits.
 */
package com.tencent.cube.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/** Accepts the cpuN entries of /sys/devices/system/cpu. */
public class CpuCoreFilter implements FileFilter {
    /**
     * matches() requires the whole name to fit, so "cpu0" and "cpu12" pass while "cpufreq" and
     * "cpuidle" do not.
     */
    private static final Pattern CPU = Pattern.compile("cpu[0-9]+");

    @Override
    public boolean accept(File file) {
        return CPU.matcher(file.getName()).matches();
    }
}
