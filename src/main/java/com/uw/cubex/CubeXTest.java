/*
 * Wraps the cubeXTest native library. Start-up commands go through VpnController as Intents to the
 * NetpipeVPN service, whose background thread calls native init and start and stores their return
 * codes here. Mark, extra and cache queries call native code directly on the caller's thread.
 * init(Context) must run first, because it creates the controller that startVpnService, startVpn
 * and stopVpn use; before that, those calls throw NullPointerException.
 */
package com.uw.cubex;

import android.content.Context;
import android.content.Intent;

public class CubeXTest {

	protected static native int jniInit();
	protected static native int jniDestroy();
	public static native void jniSetAppVersion(String ver);
	public static native void jniSetGameVersion(String ver);
	public static native void jniSetPackageName(String packageName);
	public static native void jniSetUserType(String type);
	public static native void jniSetTestID(int id);
	public static native void jniSetUserName(String userName);
	public static native void jniSetMachineBrand(String machineBrand);
	public static native void jniSetMachineOS(String machineOS);
	public static native void jniSetMachineType(String machineType);
	public static native void jniSetMachineCpuKernelNum(int machineNum);
	public static native void jniSetMachineCpuFrequency(int machineFreq);
	public static native void jniSetMachineRam(int machineRam);
	public static native void jniSetUploadURL(String url);
	protected static native int jniStart(String dataPath);
	protected static native int jniStop();
	public static native void jniSetBefore5D6(boolean before5d6);
	public static native void jniSetGameName(String gameName);

	protected static native int jniSendCmdStart();
	protected static native int jniSendMark();
	protected static native int jniSendExtra(double upSpeed, double downSpeed, int cubexData, int estiamteData);
	protected static native int jniCacheDataSize();
	protected static native int jniSendedCacheDataSize();
	protected static native double jniLastDataTime();
	protected static native int jniLastResult();
	protected static native void jniStopSendCacheData();
	
	private static VpnController controller;
	/**
	 * Written by InitTask and StartTask on the service thread and read on callers' threads, hence
	 * volatile; -999 marks a request whose native step hasn't finished yet.
	 */
	private static volatile int lastResult = 0;
	static {
		System.loadLibrary("cubeXTest");
	}
	
	public static void startVpnService()
	{
		// Sends the init command again, since init(Context) already sends one through initService.
		controller.requestInit();
	}

	public static int init(Context c)
	{
		// Reset before the request so an earlier code isn't reported; InitTask later replaces it
		// with jniInit's result.
		setLastResult(-999);
        controller = new VpnController(c);
        controller.initService();
    	// Returns 0 once the command is sent; the native outcome arrives later through
    	// lastResult().
    	return 0;
	}

	public static int startVpn(String dataPath)
	{
		setLastResult(-999);
        Intent intent = new Intent();
        // NetpipeVPN reads this under the same key and passes it to StartTask.
        intent.putExtra("dataPath",dataPath);
		controller.requestStart(intent);
		return 0;
	}
	
	public static int stopVpn()
	{
		controller.requestStop();
		return 0;
	}
	
	public static int sendCmdStart()
	{
		return jniSendCmdStart();
	}
	
	public static int sendMark()
	{
		return jniSendMark();
	}
	
	public static int sendExtra(double upSpeed, double downSpeed, int cubexData, int estiamteData)
	{
		return jniSendExtra(upSpeed,downSpeed,cubexData,estiamteData);
	}
	
	public static void stopSendCacheData()
	{
		jniStopSendCacheData();
	}
	
	public static int cacheDataSize()
	{
		return jniCacheDataSize();
	}
	
	public static int sendedCacheDataSize()
	{
		return jniSendedCacheDataSize();
	}
	
	public static double lastDataTime()
	{
		return jniLastDataTime();
	}
	
	public static int lastResult()
	{
		// A stored 0 defers to the native side. For example, after startVpn this returns -999
		// until StartTask runs; if jniStart gave 0, later calls return jniLastResult().
		if(lastResult == 0)
			return jniLastResult();
		return lastResult;
	}
	
	protected static void setLastResult(int res)
	{
		lastResult = res;
	}
}
