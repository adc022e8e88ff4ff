/*
 * Fills one static DeviceInfo, shared by the whole process, from a DeviceManager probe and Build
 * constants, and gives callers copies of it. gather must run at least once before snapshot;
 * otherwise snapshot throws RuntimeException("InvalidOperation"). Both methods hold the same
 * static lock, so a snapshot never sees a half-updated record. Whether EncryptedPrefs reports
 * phone-state permission for the context decides which probe calls feed the identifiers.
 */
package com.tencent.itlogin.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.itlogin.crypto.EncryptedPrefs;
import com.tencent.itlogin.log.Logger;
import com.tencent.itlogin.network.DeviceManager;

public final class DeviceInfoCollector {
    /**
     * Shared by every collector instance. gather creates it lazily and then overwrites it field by
     * field on each later call.
     */
    private static DeviceInfo cachedInfo = null;
    private DeviceManager probe = null;
    /**
     * Guards every read and write of cachedInfo in gather and snapshot.
     */
    private static Object lock = new Object();
    private Context  context ;
    
    /**
     * The probe is built on the application context, while the given context is kept for the
     * permission check in gather.
     */
    public DeviceInfoCollector( Context context) {
        probe = new DeviceManager(context.getApplicationContext());
        this.context = context;
    }

    /**
     * 采集设备信息
     */
    public final void gather() throws PackageManager.NameNotFoundException {
        synchronized (DeviceInfoCollector.lock) {
            if (cachedInfo == null) {
                cachedInfo = new DeviceInfo();
            }
            Logger.logInfoWithTag(
                    "DeviceMem", new StringBuilder().append("gatherDeviceInfo sdk :")
                                    .append(android.os.Build.VERSION.SDK_INT)
                                    .toString());
            // The probe's readiness is reset on every gather, so permission granted or revoked
            // between calls changes which branch below runs.
            if(EncryptedPrefs.hasPhoneStatePermission(context)){
            	probe.setReady(true);
            }else{
            	probe.setReady(false);
            }
                if (probe.isReady()) {
                    cachedInfo.setDeviceUuid(probe.getDeviceIdOrMid());
                    cachedInfo.setDeviceMid(probe.getMid());
                    cachedInfo.setDeviceOs("Android OS");
                    cachedInfo.setDevicePlatform(Build.VERSION.RELEASE);
                    cachedInfo.setDeviceSerialNumber(probe.getSimSerialNumber());
                    cachedInfo.setDeviceIp(DeviceManager.getLocalIpAddress());
                    cachedInfo.setDeviceMac(probe.getMacAddress2());
                    cachedInfo.setDeviceImei(probe.getDeviceId());
                    cachedInfo.setDeviceName(Build.MODEL);
                } else {
                    // Without permission, the UUID falls back to the MID, and the serial number
                    // and IMEI are stored as empty strings instead of being read from the probe.
                    cachedInfo.setDeviceUuid(probe.getMid());
                    cachedInfo.setDeviceMid(probe.getMid());
                    cachedInfo.setDeviceOs("Android OS");
                    cachedInfo.setDevicePlatform(Build.VERSION.RELEASE);
                    cachedInfo.setDeviceSerialNumber("");
                    cachedInfo.setDeviceIp(DeviceManager.getLocalIpAddress());
                    cachedInfo.setDeviceMac(probe.getMacAddress2());
                    cachedInfo.setDeviceImei("");
                    cachedInfo.setDeviceName(Build.MODEL);
                }
            }

    }

    /**
     * 获取设备信息
     * 
     * @return
     */
    public static DeviceInfo snapshot() {
        synchronized (DeviceInfoCollector.lock) {
            if (cachedInfo == null) {
                throw new RuntimeException(
                        "InvalidOperation");
            }
            // Copies each field into a new DeviceInfo, so a caller's setters never change the
            // shared record. Each call returns a separate object.
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDeviceUuid(cachedInfo.getDeviceUuid());
            deviceInfo.setDeviceMid(cachedInfo.getDeviceMid());
            deviceInfo.setDeviceOs(cachedInfo.getDeviceOs());
            deviceInfo.setDevicePlatform(cachedInfo.getDevicePlatform());
            deviceInfo.setDeviceSerialNumber(cachedInfo
                    .getDeviceSerialNumber());
            deviceInfo.setDeviceIp(cachedInfo.getDeviceIp());
            deviceInfo.setDeviceMac(cachedInfo.getDeviceMac());
            deviceInfo.setDeviceImei(cachedInfo.getDeviceImei());
            deviceInfo.setDeviceName(cachedInfo.getDeviceName());
            return deviceInfo;
        }

    }
}
