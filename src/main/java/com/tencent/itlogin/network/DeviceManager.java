/*
 * Reports device identifiers from the telephony and Wi-Fi system services, and builds the network
 * request objects. createRequest picks a request subclass by exact URL match, and that subclass's
 * constructor opens the connection. createRequest then calls sendRequest to write the request, so
 * the caller receives an ApiCall that still needs execute() to read the reply. The mid is fetched
 * once in the constructor and reused as the fallback identifier in getDeviceIdOrMid. The ready
 * flag is plain state, written and read only through setReady and isReady.
 */
package com.tencent.itlogin.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.tencent.itlogin.crypto.EncryptedPrefs;
import com.tencent.itlogin.log.Logger;
import com.tencent.mid.api.MidService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.InvalidParameterException;
import java.util.Enumeration;

public class DeviceManager {
    private TelephonyManager telephonyManager = null;
    private WifiManager wifiManager = null;
    private String mid;

    private boolean ready = false;

    public DeviceManager(Context paramContext) {
        this.telephonyManager = ((TelephonyManager) paramContext.getSystemService("phone"));
        this.wifiManager = ((WifiManager) paramContext.getSystemService("wifi"));
        paramContext.getSystemService("location");
        // The mid is looked up only when EncryptedPrefs reports the phone-state permission;
        // otherwise it is set to the empty string instead of being fetched.
        if (EncryptedPrefs.hasPhoneStatePermission(paramContext)) {
            this.mid = MidService.getMid(paramContext);
        } else {
            this.mid = "";
        }
        Logger.logInfoWithTag("DeviceManager", "get mid from MidService :" + this.mid);
    }

    public static ApiCall createRequest(String paramString, Context paramContext, String... paramVarArgs)
            throws PackageManager.NameNotFoundException, IOException {
        ApiCall localApiCall;
        // Matching uses exact string equality, so a trailing slash or a different scheme falls
        // through to InvalidParameterException, an unchecked IllegalArgumentException subclass.
        if (paramString.equals("https://mdm.example/api/user/token_login.php"))
            localApiCall = new TokenLoginRequest(paramContext);
        else if (paramString.equals("https://mdm.example/api/user/keepalive.php"))
            localApiCall = new KeepAliveRequest(paramContext);
        else if (paramString.equals("https://sso.example/get_code"))
            localApiCall = new GetCodeRequest(paramContext);
        else if (paramString.equals("https://sso.example/get_ckey"))
            localApiCall = new GetCkeyRequest(paramContext);
        else if (paramString.equals("https://mdm.example/api/device/change_other_name.php"))
            localApiCall = new OtherNameRequest(paramContext);
        else
            throw new InvalidParameterException("wrong request url");

        // An UnsupportedEncodingException from sendRequest is logged and swallowed, so the call is
        // still returned even though its body may not have been written; any other IOException
        // reaches the caller.
        try {
            localApiCall.sendRequest(paramContext, paramVarArgs);
        } catch (UnsupportedEncodingException e) {
            Logger.appendBuffer("create request exception:" + e.getMessage());
            e.printStackTrace();
        }

        return localApiCall;
    }

    public String getSimSerialNumber() {
        return this.telephonyManager.getSimSerialNumber();
    }

    /**
     * Walks every interface and each of its addresses in enumeration order and returns the first
     * non-loopback one, which may be IPv4 or IPv6; returns null when there is none or when any
     * exception is thrown.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration localEnumeration1 = NetworkInterface.getNetworkInterfaces();
            while (localEnumeration1.hasMoreElements()) {
                Enumeration localEnumeration2 = ((NetworkInterface) localEnumeration1.nextElement()).getInetAddresses();
                while (localEnumeration2.hasMoreElements()) {
                    InetAddress localInetAddress = (InetAddress) localEnumeration2.nextElement();
                    if (!localInetAddress.isLoopbackAddress())
                        return localInetAddress.getHostAddress().toString();
                }
            }
        } catch (Exception localException) {
        }
        return null;
    }

    public String getMacAddress2() {
        WifiInfo localWifiInfo = this.wifiManager.getConnectionInfo();
        return localWifiInfo.getMacAddress();
    }

    /**
     * Falls back to the mid when the telephony device id is null or empty; for example, an empty
     * device id on a device without the phone-state permission yields the empty mid.
     */
    public String getDeviceIdOrMid() {
        return ((this.telephonyManager.getDeviceId() == null)
                || (this.telephonyManager.getDeviceId().equals("")))
                ? this.mid
                : this.telephonyManager.getDeviceId();
    }

    public String getDeviceId() {
        return this.telephonyManager.getDeviceId();
    }

    public String getMid() {
        return this.mid;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setReady(boolean paramBoolean) {
        this.ready = paramBoolean;
    }
}
