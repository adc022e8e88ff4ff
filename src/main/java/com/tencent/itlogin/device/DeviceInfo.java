/*
 * Holds one set of device identity values as plain strings, filled through setters and read back
 * through getters. DeviceInfoCollector fills a shared instance and hands out copies of it.
 * OtherNameRequest reads those copies to build its request headers. getUuid, getLocalIpAddress and
 * getMacAddress2 return the same fields as getDeviceUuid, getDeviceIp and getDeviceMac. toString
 * renders every field in one bracketed line and adds fixed latitude and longitude values of 0.0.
 */
package com.tencent.itlogin.device;

public final class DeviceInfo {
    /**
     * Every field starts as null and stays null until its setter runs. No setter checks, trims or
     * rejects values, so empty strings and nulls are stored as given.
     */
    private String deviceOs;
    private String deviceIp;
    private String deviceMac;
    private String devicePlatform;
    private String deviceSerialNumber;
    private String deviceImei;
    private String deviceUuid;
    private String deviceMid;
    private String deviceName;

    /**
     * 获取手机设备操作系统
     * 
     */
    public final String getDeviceOs() {
        return deviceOs;
    }

    public final void setDeviceOs(String deviceOs) {
        this.deviceOs = deviceOs;
    }

    /**
     * 获取手机设备IP
     * 
     */
    public final String getDeviceIp() {
        return deviceIp;
    }

    public final void setDeviceIp(String ip) {
        this.deviceIp = ip;
    }

    /**
     * 获取MAC号
     * 
     */
    public final String getDeviceMac() {
        return deviceMac;
    }

    public final void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    /**
     * 获取手机设备的系统版本号
     * 
     */
    public final String getDevicePlatform() {
        return devicePlatform;
    }

    public final void setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    /**
     * 获取手机设备的序列号
     * 
     */
    public final String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public final void setDeviceSerialNumber(String serialNumber) {
        this.deviceSerialNumber = serialNumber;
    }

    /**
     * 获取IMEI
     * 
     */
    public final String getDeviceImei() {
        return deviceImei;
    }

    public final void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    /**
     * 获取设备的UUID
     * 
     */
    public final String getDeviceUuid() {
        return deviceUuid;
    }

    public final void setDeviceUuid(String uuid) {
        this.deviceUuid = uuid;
    }

    /**
     * 获取设备的MID
     * 
     */
    public final String getDeviceMid() {
        return deviceMid;
    }

    public final void setDeviceMid(String deviceMid) {
        this.deviceMid = deviceMid;
    }

    /**
     * 获取手机设备的型号(手机名)
     * 
     */
    public final String getDeviceName() {
        return deviceName;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * This and the next two methods are aliases that read the same fields as getDeviceUuid,
     * getDeviceIp and getDeviceMac. A change made through either name is visible through the
     * other.
     */
    public final String getUuid() {
        return getDeviceUuid();
    }

    public final String getLocalIpAddress() {
        return getDeviceIp();
    }

    public final String getMacAddress2() {
        return getDeviceMac();
    }

    @Override
    public final String toString() {
        // String concatenation prints unset fields as "null". Latitude and Longitude are not
        // stored in any field, so they always print as 0.0, giving a line that ends "...
        // DeviceName:<model> Latitude:0.0 Longitude:0.0]".
        return new String(("[DeviceOS:" + deviceOs) + " DeviceIP:" + deviceIp
                + " DeviceMAC:" + deviceMac + " DevicePlatform:"
                + devicePlatform + " DeviceSerialNumber:" + deviceSerialNumber
                + " DeviceIMEI:" + deviceImei + " DeviceUUID:" + deviceUuid
                + " DeviceMID:" + deviceMid + " DeviceName:" + deviceName
                + " Latitude:" + new StringBuilder().append(0.0).toString()
                + " Longitude:" + new StringBuilder().append(0.0).toString() + "]");
    }
}
