/*
 * JNI bindings to the "bugreport" library, loaded when the class initializes. The crash type
 * constants tell sendCrashStack whether a stack came from Java or C#.
 */
package com.tencent.tqm.bugreport;

public class Native {
	static {
		System.loadLibrary("bugreport");
	}

	public static native void setKeyValue(String key, String value);
	public static native void init(String path, boolean enableLog);
	public static native void test();
	
	public static native void crashNullPointer();
	public static native void crashNullPointerFromJava();
	
	public static native void setEnableLog(boolean enableLog);
	
	public static int CRASH_TYPE_JAVA = 1;
	public static int CRASH_TYPE_CSHARP = 2;
	public static native void sendCrashStack(int crashStyle, String errorType, String errorStack, String logData);
}
