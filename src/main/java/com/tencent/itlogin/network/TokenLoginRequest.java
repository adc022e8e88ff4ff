/*
 * Logs a user in with a name and password, sends device details as headers, and on success caches
 * the returned key and session id. The constructor opens and configures the connection and seeds
 * userName from EncryptedPrefs. sendRequest replaces userName with the name being sent, sets the
 * headers and writes the form body. execute then reads the X-Status and X-Mdm-Session-Id headers
 * and the JSON body. The order matters, because the key is cached under whatever userName holds
 * when execute runs; execute also clears tokenCache, so an instance serves a single login.
 */
package com.tencent.itlogin.network;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.itlogin.config.LoginConfig;
import com.tencent.itlogin.crypto.EncryptedPrefs;
import com.tencent.itlogin.device.DeviceInfoCollector;
import com.tencent.itlogin.log.Logger;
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

final class TokenLoginRequest extends ApiCall {
    private HttpURLConnection connection;
    private CredentialStore tokenCache = null;
    private String userName;
    private Context context;

    protected TokenLoginRequest(Context context) {
        String s;
        try {
            // The UUID is logged, and when it is null, empty or "0" a DeviceInfoCollector gather
            // runs before the connection is opened.
            String uuid = DeviceInfoCollector.snapshot().getUuid();
            Logger.logInfoWithTag("ITLoginHttpRequestToken", "mid" + uuid);
            if (uuid == null || uuid.equals("") || uuid.equals("0")) {
                (new DeviceInfoCollector(context)).gather();
            }
            connection = openTlsConnection(context,
                    "https://mdm.example/api/user/token_login.php");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setConnectTimeout(3000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        } catch (Exception exception) {
            s = "ITLoginHttpRequestToken";
            Logger.logInfoWithTag(s, ((Throwable) (exception)));
        }

        tokenCache = new CredentialStore(context);
        // This is a provisional user name only; sendRequest overwrites it with paramVarArgs[0].
        userName = EncryptedPrefs.getCid(context);

        this.context = context;
    }

    @Override
    public final ITLoginError execute() throws IOException {
        ITLoginError errorInfo = new ITLoginError();
        Logger.appendBuffer(" token login connect()");

        connection.connect();

        // The response code is logged before branching; only 200 goes on to parsing, and any other
        // code disconnects and yields status -2.
        int responseCode = connection.getResponseCode();
        Logger.appendBuffer(" token login mConn.connect() end responseCode:" + responseCode);

        if (responseCode == HttpURLConnection.HTTP_OK) {
            BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder localStringBuilder = new StringBuilder();

            String str;
            while ((str = localBufferedReader.readLine()) != null)
                localStringBuilder.append(str);

            try {
                JSONObject localJSONObject = new JSONObject(localStringBuilder
                        .toString());
                // Both values come from response headers and default to -1 when absent or not an
                // integer. For example, X-Status 0 with X-Mdm-Session-Id 12345 stores "12345"
                // through saveKeys; with no session header, "-1" is stored.
                int status_id = connection.getHeaderFieldInt("X-Status", -1);
                int sessionId = connection.getHeaderFieldInt("X-Mdm-Session-Id", -1);
                // Any status up to 100, including the -1 default, is handled as success and
                // requires key and device_id in the body; if either field is missing, the result
                // becomes -1 with an English message.
                if (status_id <= 100) {
                    String key = localJSONObject.getString("key");
                    tokenCache.saveCredential(this.userName, key);

                    errorInfo.setKey(key);
                    // saveKeys receives the session id as text, not the key; the key goes to the
                    // CredentialStore and into errorInfo.
                    EncryptedPrefs.saveKeys(context, this.userName,
                            new StringBuilder(String.valueOf(sessionId)).toString());
                    errorInfo.setDevice_id(localJSONObject.getInt("device_id"));
                }

                // Message and status are set on every parsed reply, whether it succeeded or not.
                errorInfo.setMsg(getErrorMessage(status_id));
                errorInfo.setStatus_id(status_id);
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
                errorInfo.setMsg("unknown login error");
                errorInfo.setStatus_id(-1);
                Logger.appendBuffer(" token login Exception :" + localJSONException.toString());
            } finally {
                connection.disconnect();
                tokenCache = null;
            }
        } else {
            connection.disconnect();
            errorInfo.setStatus_id(-2);
            errorInfo.setMsg("网络连接异常");
        }
        return errorInfo;
    }

    @Override
    public final void sendRequest(Context context, String... paramVarArgs)
            throws PackageManager.NameNotFoundException, IOException {
        connection.setRequestProperty("X-Protocol-Version", "1.3.2");
        connection.setRequestProperty("X-System-Key",
                LoginConfig.getAppKey(context.getApplicationContext()));
        // A fresh login always sends session id "0", whereas KeepAliveRequest sends the stored id.
        connection.setRequestProperty("X-Mdm-Session-Id", "0");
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
        // Longitude and latitude are fixed at "0.0", whatever the snapshot holds.
        connection.setRequestProperty("X-Longi-Tude", new StringBuilder(String.valueOf(0.0)).toString());
        DeviceInfoCollector.snapshot();
        connection.setRequestProperty("X-Lati-Tude", new StringBuilder(String.valueOf(0.0)).toString());
        connection.setRequestProperty("X-Device-Name", DeviceInfoCollector.snapshot().getDeviceName());
        Logger.logInfoWithTag("ITLoginHttpRequestToken", "DeviceInfo:" + DeviceInfoCollector.snapshot().toString());
        StringBuilder builder = new StringBuilder();
        // userName is set before the body is built, so execute caches the key under the name
        // actually submitted; paramVarArgs needs at least two entries, the name and then the
        // password.
        this.userName = paramVarArgs[0];
        // The body is form-encoded as UTF-8; for example, name u1 and password p&q become
        // User_name=u1&Pass_word=p%26q.
        String str = builder.append("User_name=" + URLEncoder.encode(paramVarArgs[0], "UTF-8")).append("&Pass_word=" + URLEncoder.encode(paramVarArgs[1], "UTF-8")).toString();
        OutputStream localOutputStream = null;

        try {
            localOutputStream = this.connection.getOutputStream();
            OutputStreamWriter localOutputStreamWriter = new OutputStreamWriter(localOutputStream, "UTF-8");
            BufferedWriter localBufferedWriter = new BufferedWriter(localOutputStreamWriter);

            localBufferedWriter.write(str);
            localBufferedWriter.flush();

            localBufferedWriter.close();
        } catch (Exception localException) {
            Logger.logInfoWithTag("ITLoginHttpRequestToken", localException);
            throw new IOException(localException);
        } finally {
            if (localOutputStream != null)
                localOutputStream.close();
        }
    }
}
