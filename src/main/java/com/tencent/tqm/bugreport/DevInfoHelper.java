/*
 * Static helpers that read device facts for crash reports. Most wrap their lookup in a catch-all
 * and return a fallback of "UNKNOWN" or 0 instead of throwing.
 */
package com.tencent.tqm.bugreport;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DevInfoHelper {

	public static String getOsName(){
		String result = "UNKNOWN";
	    try {
	       // E.g. release 6.0 with SDK 23 gives "Android(6.0_23)".
	       result =  "Android(" + android.os.Build.VERSION.RELEASE + "_" + android.os.Build.VERSION.SDK_INT +")";
	    } catch (Throwable err) {
	    	
	    }
	    return result;
	}
	
	public static String getPhoneModel() 
	{
		String result = "UNKNOWN";
	    try {
	        result =android.os.Build.MODEL;
	    } catch (Throwable err) {
	    }
	    return result;
	}
	/*
	 *	IMEI 
	 *	International Mobile Equipment Identity 国际移动设备识别码
	 */
	public static String getIMEI(Context context) {
	        String result = "UNKNOWN";
	        try {
	            if ( null != context) {
	                result = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
	                    .getDeviceId();
	            }
	        } catch (Throwable err) {
	            
	        }
	        return result;
	    }
	/*
	 * IMSI 
	 * International Mobile Subscriber Identity: 国际移动用户识别码
	 */
	public static String getIMSI(Context context) 
	{
	        String result = "UNKNOWN";
	        try {
	            if (null != context) {
	                result = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
	                    .getSubscriberId();
	            }
	        } catch (Throwable err) {
	        }
	        return result;
	    }
	/*
	 * 取得电池当前电量百分比
	 */
	public static float getBatteryLevel(Context context) 
	{
		float batteryLevel = 0;
		try 
		{
			// Registering a null receiver returns the sticky battery intent without subscribing.
			Intent batteryIntent = context
					.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int level = batteryIntent.getIntExtra("level", -1);
			int scale = batteryIntent.getIntExtra("scale", -1);

			// Missing extras give 50.0; otherwise level 45 and scale 50 give 90.0. An exception
			// leaves 0.
			if (level == -1 || scale == -1) {
				batteryLevel = 50.0f;
			} else {
				batteryLevel = ((float) level / (float) scale) * 100.0f;
			}

		} catch (Throwable err) {

		}
		return batteryLevel;
	}

	public static String getCpuAbi(){
	    return "UNKNOWN";
	}

	public static String getCpuProductName(){
	    String result = "UNKNOWN";
	    try {
	    	result = android.os.Build.HARDWARE;
	    } catch (Throwable err) {
	    }
	    return result;
	}

	/**
	 * E.g. hardware "qcom" gives "qcom(UNKNOWN)".
	 */
	public static String getCpuName(){return getCpuProductName() + "(" + getCpuAbi() + ")"; }
	public static String getGpuName(){return "UNKNOWN"; }
	
	public static long  getRomSize(){
		return 0;
	}
	
	public static String getResolution(Context context){
	    String result = "UNKNOWN";
	    try {
	    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    	// E.g. "1080x1920", in pixels.
	    	result = dm.widthPixels + "x" +  dm.heightPixels;
	    } catch (Throwable err) {
	    }
	    return result;
	}
	public static String getMacAddress(Context context) {
        String result = "UNKNOWN";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    result = info.getMacAddress();
                    return result;
                }
            }
            
        } catch (Throwable err) {                
        }
        return result;
    }
	
	public static long getTotalMemory(Context context) {
		
	    long size = 0;
	    try 
	    {
	    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	        am.getMemoryInfo(mi);
	        // Shifting by 20 converts bytes to MiB, e.g. 3221225472 → 3072.
	        size = mi.totalMem >> 20;
	    } catch (Throwable err) {
	
	    }
	    return size;             
	}
	
    public static long getFreeMemory(Context context){		
	    long size = 0;
	    try 
	    {
	    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	        am.getMemoryInfo(mi);
	        // Available memory in MiB, converted by the same shift.
	        size = mi.availMem >> 20;
	    } catch (Throwable err) {
	
	    }
	    return size;   
	
	}
}
