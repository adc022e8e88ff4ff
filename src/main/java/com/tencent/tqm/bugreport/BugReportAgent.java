/*
 * Singleton facade that exposes BugReport settings, crash triggers and TqmLog levels as instance
 * methods. It finds the application context itself by reflection, so init needs no arguments.
 */
package com.tencent.tqm.bugreport;

import android.app.Activity;
import android.content.Context;

public class BugReportAgent 
{

    private static BugReportAgent mInstance = null;
    private static Context mContext = null;

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized BugReportAgent getInstance() {
        if (mInstance == null) {
        	mInstance = new BugReportAgent();

        }
        return mInstance;
    }
    
    
    public void init() {
    	// If reflection yields no context, BugReport.init logs an error and returns without
    	// setting anything up.
    	BugReport.init(getAppContext());
	}
    
    public void crashJava() {
    	BugReport.crashJava();
	}
    
    public void crashNative() {
    	BugReport.crashNative();
	}
    
    public void crashNativeFromJava() {
    	BugReport.crashNativeFromJava();
	}
    
    
    public void LogDebug(String tag, String log) {
    	TqmLog.d(tag, log);
	}
    
    public void LogInfo(String tag, String log) {
    	TqmLog.i(tag, log);
	}
    
    public void LogWarn(String tag, String log) {
    	TqmLog.w(tag, log);
	}
    
    public void LogError(String tag, String log) {
    	TqmLog.e(tag, log);
	}
    
    public void setEnableDebugLog(boolean enable) {
    	BugReport.setEnableDebugLog(enable);
	}
    
    public void setUserId(String userId) {
    	BugReport.setUserId(userId);
	}
    
    public void setAppId(String appId) {
    	BugReport.setAppId(appId);
	}
    
    public void reportCSharpException(String name, String stack) {
    	
    	// Sent only when both are non-null, tagged as a C# crash and with no log file path.
    	if (name!=null && stack!=null) {
    		Native.sendCrashStack(Native.CRASH_TYPE_CSHARP, name, stack, null);
		}
	}
    
    /**
     * 从 UnityPlayer 类中取得静态成员变量 currentActivity。
     */
    public static Activity getUnityCurrentActivity() {
    	try {
            Object unityActivity =  RefInvoke.getStaticFieldObject(
                    "com.unity3d.player.UnityPlayer",
                    "currentActivity");
            // Returns null when the class or field is missing, the field is null, or the value is
            // not an Activity.
            if(unityActivity != null && unityActivity instanceof Activity) {
                return (Activity)unityActivity;
            }
        } catch(Exception e) {
            LogUtil.e("Failed to get the current activity from UnityPlayer");
        }
        return null;
    }
   
    /** 
     * 从 ActivityThread 取得变量 mInitialApplication。
     * @return Context
     */
    public static Context getAppContext() {
        // Cached after the first success. On failure it stays null, so the next call tries
        // reflection again.
        if(mContext == null) {
            try {
            	Object currentActivityThread = RefInvoke.invokeStaticMethod("android.app.ActivityThread", 
                																 "currentActivityThread", 
                																 new Class[] {}, 
                																 new Object[] {});
            	
                // Reads mInitialApplication from the object returned by
                // ActivityThread.currentActivityThread.
                mContext = (Context) RefInvoke.getFieldObject("android.app.ActivityThread", currentActivityThread, "mInitialApplication");
                
            }
            catch (Exception e) 
            {
            	LogUtil.e("get app context fail");
            	mContext = null;
			}
        }
        return mContext;
    }
}
