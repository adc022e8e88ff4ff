/*
 * Refreshes a session by posting a form-encoded key and user name together with a block of device
 * headers, then caches the key returned in the JSON reply. The constructor opens the connection
 * and loads the user name and session id from EncryptedPrefs, with fallbacks for null. sendRequest
 * sets the headers and writes the body. execute takes the status from the X-Status header rather
 * than from the body. Because execute clears the credential cache in its finally block, each
 * instance handles one exchange.
 */
package com.tencent.itlogin.network;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.itlogin.config.LoginConfig;
import com.tencent.itlogin.crypto.EncryptedPrefs;
import com.tencent.itlogin.device.DeviceInfoCollector;
import com.tencent.itlogin.utils.CredentialStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

final class KeepAliveRequest extends ApiCall {
    private HttpURLConnection connection;
    private CredentialStore tokenCache = null;
    private String userName = "";

    /**
     * "-1" is the session id sent in the X-Mdm-Session-Id header when EncryptedPrefs has none
     * stored.
     */
    private String sessionId = "-1";

    protected KeepAliveRequest(Context context) {
        try {
            String uuid = DeviceInfoCollector.snapshot().getUuid();
            if ((uuid == null) || (uuid.equals("")) || (uuid.equals("0")))
                new DeviceInfoCollector(context).gather();
            this.connection = openTlsConnection(context, "https://mdm.example/api/user/keepalive.php");


            this.connection.setDoOutput(true);
            this.connection.setDoInput(true);
            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty("Connection", "Keep-Alive");
            this.connection.setConnectTimeout(3000);
            this.connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        this.tokenCache = new CredentialStore(context);
        this.userName = EncryptedPrefs.getCid(context);
        // The session id sent in the header is whatever EncryptedPrefs.getDesKey returns.
        this.sessionId = EncryptedPrefs.getDesKey(context);
        // Replacing null here means URLEncoder.encode in sendRequest never receives a null user
        // name.
        this.userName = ((this.userName == null) ? "" : this.userName);
        this.sessionId = ((this.sessionId == null) ? "-1" : this.sessionId);
    }

    @Override
    public final ITLoginError execute() throws IOException {
        ITLoginError errorInfo = new ITLoginError();

        // When sendRequest has already opened the output stream, this connect is ignored, because
        // HttpURLConnection skips repeated connects.
        this.connection.connect();

        if (this.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader localBufferedReader = new BufferedReader(
                    new InputStreamReader(this.connection.getInputStream()));
            StringBuilder localStringBuilder = new StringBuilder();

            String str;
            while ((str = localBufferedReader.readLine()) != null)
                localStringBuilder.append(str);
            try {
                JSONObject localJSONObject = new JSONObject(localStringBuilder
                        .toString());
                // The status comes from the X-Status response header and defaults to -1 when the
                // header is absent or not an integer; that default still passes the <= 100 check
                // below.
                int statusId = this.connection.getHeaderFieldInt("X-Status", -1);

                errorInfo.setStatus_id(statusId);
                // Statuses up to 100 count as success and require key and device_id in the reply;
                // if either is missing, the catch overwrites the status with -1. For example,
                // X-Status 0 with both fields present caches the key and records the device id.
                if (statusId <= 100) {
                    String key = localJSONObject.getString("key");
                    this.tokenCache.saveCredential(this.userName, key);
                    errorInfo.setDevice_id(localJSONObject.getInt("device_id"));
                }

                // The message is looked up from the status through the inherited getErrorMessage;
                // the status is then set again to the same value.
                errorInfo.setMsg(getErrorMessage(statusId));
                errorInfo.setStatus_id(statusId);
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
                errorInfo.setMsg("\u672A\u77E5\u9519\u8BEF");
                errorInfo.setStatus_id(-1);
            } finally {
                this.connection.disconnect();
                // Once tokenCache is cleared, a second successful execute on this instance has no
                // cache to write to, so each instance is good for one call.
                this.tokenCache = null;
            }
        } else {
            errorInfo.setStatus_id(-2);
            errorInfo.setMsg("\u7F51\u7EDC\u8FDE\u63A5\u5F02\u5E38");
            this.connection.disconnect();
        }
        return errorInfo;
    }

    @Override
    public final void sendRequest(Context context, String... paramVarArgs)
            throws PackageManager.NameNotFoundException, IOException {
        // sendRequest checks for a connection the constructor failed to open; execute relies on
        // this check having run first.
        if (connection == null)
            throw new IOException("connection not opened");
        // Every header has to be set before getOutputStream below, which connects the request and
        // makes further header changes illegal.
        connection.setRequestProperty("X-Protocol-Version", "1.3.2");
        connection.setRequestProperty("X-System-Key",
                LoginConfig.getAppKey(context.getApplicationContext()));
        connection.setRequestProperty("X-Mdm-Session-Id", this.sessionId);
        connection.setRequestProperty("X-Client-Version", "android 1.0");
        connection.setRequestProperty("X-Device-Os", DeviceInfoCollector.snapshot().getDeviceOs());
        connection.setRequestProperty("X-Device-Ip", DeviceInfoCollector.snapshot().getLocalIpAddress());
        connection.setRequestProperty("X-Device-Mac-Address", DeviceInfoCollector.snapshot().getMacAddress2());
        connection.setRequestProperty("X-Device-Platform", DeviceInfoCollector.snapshot().getDevicePlatform());
        connection.setRequestProperty("X-Device-Serial-Number", DeviceInfoCollector.snapshot().getDeviceSerialNumber());
        connection.setRequestProperty("X-Device-IMEI", DeviceInfoCollector.snapshot().getDeviceImei());
        connection.setRequestProperty("X-Device-Uuid", DeviceInfoCollector.snapshot().getUuid());
        connection.setRequestProperty("X-Device-Uuid2", DeviceInfoCollector.snapshot().getUuid());

        DeviceInfoCollector.snapshot();
        // Longitude and latitude are always sent as the string "0.0", whatever the snapshot holds.
        connection.setRequestProperty("X-Longi-Tude", new StringBuilder(
                String.valueOf(0.0)).toString());
        DeviceInfoCollector.snapshot();
        connection.setRequestProperty("X-Lati-Tude", new StringBuilder(
                String.valueOf(0.0)).toString());
        connection.setRequestProperty("X-Device-Name",
                DeviceInfoCollector.snapshot().getDeviceName());

        // paramVarArgs[0] is the key being refreshed. It and the stored user name are URL-encoded
        // as UTF-8, giving a body such as key=abc&User_name=u1.
        String str1 = "key=" + URLEncoder.encode(paramVarArgs[0], "UTF-8");
        String str2 = str1 + "&User_name="
                + URLEncoder.encode(this.userName, "UTF-8");

        OutputStream localOutputStream = this.connection.getOutputStream();
        OutputStreamWriter localOutputStreamWriter = new OutputStreamWriter(
                localOutputStream, "UTF-8");
        BufferedWriter localBufferedWriter = new BufferedWriter(localOutputStreamWriter);
        localBufferedWriter.write(str2);
        localBufferedWriter.flush();

        localBufferedWriter.close();
        localOutputStream.close();
    }
}
