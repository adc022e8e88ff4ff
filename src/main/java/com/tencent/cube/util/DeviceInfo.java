/*
 * Collects hardware and OS facts about the device by reading kernel files under /proc and /sys,
 * the display, Wi-Fi and storage services, and Build constants. Most probes catch their own
 * failures, log them through CubeLog and FileLogger, and return a fallback such as "0", "0.0" or
 * an empty string instead of throwing. getDeviceInfo and getDeviceInfoJson call the same probes in
 * the same order and use the same keys. One packs the results as a JSON array of one-key objects,
 * the other as a single object. No state is kept between calls, so every call reads the sources
 * again.
 */
package com.tencent.cube.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.cube.log.CubeLog;
import com.tencent.cube.manager.FileLogger;

/**
 * The annotation silences lint for calls such as getRealSize and getBlockSizeLong, which the
 * methods below only make behind SDK_INT checks.
 */
@SuppressLint("NewApi")
public class DeviceInfo {

    /**
     * Returns total RAM in megabytes as text, taken from the first line of /proc/meminfo. For
     * example, "MemTotal:  3882344 kB" splits on whitespace into "MemTotal:", "3882344" and "kB",
     * and 3882344 / 1024 gives "3791" by integer division. An empty file, or any failure to read
     * or parse, yields "0".
     */
    public static String getTotalMemory(Context context) {
        String memSize = "";
        long mSize;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String firstLine = br.readLine();
            if (firstLine != null) {
                mSize = Integer.valueOf(firstLine.split("\\s+")[1]).intValue() /
                        1024;
                memSize = String.valueOf(mSize);
            } else {
                memSize = "0";
            }
            br.close();
        } catch (Exception e) {
            CubeLog.error("getTotalMemory Exception : " + e.toString());
            FileLogger.log(
                    "Exception getTotalMemory时出现 " + e.getMessage(), true);
            memSize = "0";
        }
        return memSize;
    }

    /**
     * Does the same /proc/meminfo parse as getTotalMemory but returns the megabyte count as a
     * number, or 0 when the file is empty or can't be read.
     */
    public static long getMemory() {
        long mSize;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String firstLine = br.readLine();
            if (firstLine != null) {
                mSize = Integer.valueOf(firstLine.split("\\s+")[1]).intValue() /
                        1024;
            } else {
                mSize = 0;
            }
            br.close();
        } catch (Exception e) {
            CubeLog.error("getMemory Exception : " + e.toString());
            FileLogger.log(
                    "Exception getMemory时出现 " + e.getMessage(), true);
            mSize = 0;
        }
        return mSize;
    }

    // 获取CPU核心数
    public static int getCpuCoreNum() {
        // Stays 1 if listing the directory throws. A null listing, which File.listFiles returns
        // when the directory can't be read, gives 0 instead.
        int cpuCount = 1;
        try {
            final File dir = new File("/sys/devices/system/cpu/");

            // The count is the number of entries in the directory that CpuCoreFilter accepts.
            final File[] files = dir.listFiles(new CpuCoreFilter());
            if (files == null) {
                cpuCount = 0;
            } else {
                cpuCount = files.length;
            }
        } catch (Exception e) {
            FileLogger.log(
                    "Exception getCpuCoreNum时出现 " + e.getMessage(), true);
        }

        return cpuCount;
    }

    // 获取分辨率
    public static String getScreenResolution(Context context) {
        // getSystemService runs outside the try, so a failure here reaches the caller.
        WindowManager mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        String result = "";
        DisplayMetrics dm = new DisplayMetrics();
        Point mPoint = new Point();

        try {
            // From API 17, getRealSize reports the full physical display, for example "1080 x
            // 1920", including areas that getMetrics may leave out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mDisplay.getRealSize(mPoint);
                result = String.valueOf(mPoint.x) + " x "
                        + String.valueOf(mPoint.y);
            } else {
                // Below API 17 the same real size is fetched by reflection, because getRealMetrics
                // is not public API on those levels.
                Class<?> defaultDisplay = Class.forName("android.view.Display");

                Method method = defaultDisplay.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(mDisplay, dm);
                result = String.valueOf(dm.widthPixels) + " x "
                        + String.valueOf(dm.heightPixels);
            }
        } catch (Exception e) {
            // If reflection or the display call fails, getMetrics gives the size usable by the
            // app, which can be smaller than the physical size.
            mDisplay.getMetrics(dm);
            result = String.valueOf(dm.widthPixels) + " x "
                    + String.valueOf(dm.heightPixels);
            CubeLog.error("getDeviceRealMetric Exception : " + e.toString());
            FileLogger.log("Exception getDisplayMetrics时出现 " + e.getMessage(),
                    true);
        }
        return result;
    }

    public static String getOsVersion(Context context) {
        // Returns the user-visible release string from Build, not the numeric API level.
        String androidVersion = Build.VERSION.RELEASE;
        return androidVersion;
    }

    /**
     * Serializes the probes as a JSON array of one-key objects in a fixed order: manu, model,
     * version, cpucore, mem, resolution, cpufreq, internalMem. For example
     * [{"manu":"..."},{"model":"..."},...]. A JSONException leaves the result as an empty string.
     */
    public static String getDeviceInfo(Context context) {
        String info = "";
        try {
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("manu", Build.BRAND);
            array.put(obj);
            obj = new JSONObject();
            obj.put("model", Build.MODEL);
            array.put(obj);
            obj = new JSONObject();
            obj.put("version", getOsVersion(context));
            array.put(obj);
            obj = new JSONObject();
            obj.put("cpucore", getCpuCoreNum());
            array.put(obj);
            obj = new JSONObject();
            obj.put("mem", getTotalMemory(context));
            array.put(obj);
            obj = new JSONObject();
            obj.put("resolution", getScreenResolution(context) + "");
            array.put(obj);
            obj = new JSONObject();
            obj.put("cpufreq", getCpuMaxFreq());
            array.put(obj);
            obj = new JSONObject();
            obj.put("internalMem", getInternalMemorySize());
            array.put(obj);
            info = array.toString();
        } catch (JSONException e) {
            CubeLog.error("getDeviceInfo Exception : " + e.toString());
            FileLogger.log("JSONException getDeviceInfo时出现 " + e.getMessage(), true);
        }
        return info;
    }

    /**
     * Joins brand, model and release with single spaces to make a short one-line label.
     */
    public static String getDeviceSummary(Context context) {
        StringBuilder deviceInfo = new StringBuilder();
        return deviceInfo.append(Build.BRAND).append(" ")
                .append(Build.MODEL).append(" ").append(getOsVersion(context))
                .toString();
    }

    /**
     * Uses the same eight keys as getDeviceInfo but in one flat object, and returns null rather
     * than a partial object if a put fails.
     */
    public static JSONObject getDeviceInfoJson(Context context) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("manu", Build.BRAND);
            obj.put("model", Build.MODEL);
            obj.put("version", getOsVersion(context));
            obj.put("cpucore", getCpuCoreNum());
            obj.put("mem", getTotalMemory(context));
            obj.put("resolution", getScreenResolution(context));
            obj.put("cpufreq", getCpuMaxFreq());
            obj.put("internalMem", getInternalMemorySize());
        } catch (JSONException e) {
            CubeLog.error("getDeviceInfo Exception : " + e.toString());
            FileLogger.log("JSONException getDeviceInfoObj时出现 " + e.getMessage(), true);
            obj = null;
        }
        return obj;
    }

    /**
     * Reads the maximum frequency of cpu0 in kHz and returns it in GHz, rounded up to one decimal
     * place. A missing or blank file, or any failure, gives "0.0".
     */
    public static String getCpuMaxFreq() { //获取CPU最大频率（单位GHz）
        double result = 0.0;
        BufferedReader br = null;
        String bff = "0.0";
        try {

            if (new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").exists()) {
                br = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
                String line = br.readLine();
                if (line != null) {
                    line = line.trim();
                    if (!"".equals(line.trim())) {
                        // Converts kHz to GHz: for example, 1804800 / 1000000 = 1.8048, and
                        // RoundingMode.UP then gives "1.9", so the reported value is never below
                        // the value read.
                        result = (Double.parseDouble(line.trim()) / 1000000d);
                        BigDecimal bg = new BigDecimal(result);
                        bff = bg.setScale(1, RoundingMode.UP).doubleValue() + "";
                    }
                }
                br.close();
            }
        } catch (Exception e) {
            CubeLog.error("getCpuMaxFreq Exception:" + e.toString());
            FileLogger.log("Exception getCpuMaxFreq时出现 " + e.getMessage(), true);
            bff = "0.0";
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bff;
    }

    /**
     * Tries sources in order: the Wi-Fi connection info, the wlan0 and then eth1 sysfs address
     * files, then a scan of network interfaces for one named wlan0. The value 02:00:00:00:00:00
     * from Wi-Fi counts as no answer. The same value is returned when the interface scan fails or
     * finds no wlan0.
     */
    public static String getMacAddress(Context context) {
        String macAddress = "";
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo.getMacAddress() != null && !wifiInfo.getMacAddress().equals("")
                && !wifiInfo.getMacAddress().equals("02:00:00:00:00:00")) {
            macAddress = wifiInfo.getMacAddress();
            return macAddress;
        } else {
            // readLines returns "" when the file is missing and null only when reading fails, so
            // any non-null text, including "", is returned here. The lines are joined with no
            // separator.
            macAddress = FileUtil.readLines("/sys/class/net/wlan0/address", "");
            if (macAddress != null) {
                return macAddress;
            } else {
                String macSerial = FileUtil.readLines("/sys/class/net/eth1/address", "");
                if (macSerial != null) {
                    return macSerial;
                } else {
                    // This branch is reached only when both sysfs reads returned null.
                    Enumeration<NetworkInterface> networkInterfaces;
                    try {
                        networkInterfaces = NetworkInterface.getNetworkInterfaces();
                    } catch (SocketException e) {
                        e.printStackTrace();
                        FileLogger.log("SocketException getMacAddr时出现 " + e.getMessage(), true);
                        return "02:00:00:00:00:00";
                    }
                    if (networkInterfaces != null) {
                        while (networkInterfaces.hasMoreElements()) {
                            NetworkInterface networkInterface = networkInterfaces.nextElement();
                            byte[] mac;
                            try {
                                mac = networkInterface.getHardwareAddress();
                            } catch (SocketException e) {
                                e.printStackTrace();
                                FileLogger.log("SocketException getMacAddr时出现 " + e.getMessage(), true);
                                return "02:00:00:00:00:00";
                            }
                            // Interfaces that report no hardware address are skipped.
                            if (mac == null || mac.length == 0) {
                                continue;
                            }
                            StringBuilder buf = new StringBuilder();
                            for (byte aMac : mac)
                                buf.append(String.format(Locale.getDefault(), "%02X:", aMac));
                            if (buf.length() > 0)
                                buf.deleteCharAt(buf.length() - 1);
                            // Only the interface named wlan0 is returned; the address of any other
                            // interface is built and then discarded.
                            if (networkInterface.getName().equals("wlan0")) {
                                return buf.toString();
                            }
                        }
                    }
                    macAddress = "02:00:00:00:00:00";
                }
            }
        }
        return macAddress;
    }

    /**
     * Returns the size of the data partition in GiB as text with two decimals. It uses the long
     * StatFs getters from API 18 and the int getters below that.
     */
    public static String getInternalMemorySize() {
        // 手机内部存储
        String strInternal = "";
        File pathInternal = Environment.getDataDirectory();
        StatFs statFsInternal = new StatFs(pathInternal.getPath());
        if (Build.VERSION.SDK_INT >= 18) {
            long blockSizeInternal = statFsInternal.getBlockSizeLong();
            long blockCountInternal = 0;
            blockCountInternal = statFsInternal.getBlockCountLong();
            // The block count is shifted down by 20 bits before multiplying, which cuts it to
            // whole multiples of 2^20 blocks. For example, 7,000,000 blocks of 4096 bytes give 6 *
            // 4096 / 1024.0 = 24.0, plus 0.111111, formatted as "24.11".
            double memorySizeInternal =
                    (double) ((blockCountInternal >> 20) * blockSizeInternal /
                            1024.0 + 0.111111);
            try {
                // Formatting with Locale.getDefault() makes the decimal separator follow the
                // device locale, for example "24,11" in a locale that uses a comma.
                strInternal =
                        String.format(Locale.getDefault(), "%.2f", memorySizeInternal);
            } catch (Exception e) {
                e.printStackTrace();
                FileLogger.log("Exception GetInternalMemorySize时出现 " + e.getMessage(), true);
            }
        } else {
            long blockSizeInternal = statFsInternal.getBlockSize();
            long blockCountInternal = 0;
            blockCountInternal = statFsInternal.getBlockCount();
            // Same calculation as above, using the int-based block getters that older API levels
            // provide.
            double memorySizeInternal =
                    (double) ((blockCountInternal >> 20) * blockSizeInternal /
                            1024.0 + 0.111111);
            try {
                strInternal =
                        String.format(Locale.getDefault(), "%.2f", memorySizeInternal);
            } catch (Exception e) {
                e.printStackTrace();
                FileLogger.log("Exception GetInternalMemorySize时出现 " + e.getMessage(), true);
            }
        }

        return strInternal;
    }
}
