/*
 * Posts a JSON body to the ckey endpoint carrying the app key, the device UUID and a code supplied
 * by the caller. On success it stores the returned ckey under the user name the server sends back.
 * The constructor opens and configures the connection, sendRequest writes the body, and execute
 * reads and parses the reply into an ITLoginError; the body is only sent if that order is kept.
 * The status id carries the result: the server's Ret for a parsed reply, -1 when the JSON cannot
 * be read, and -2 for any non-200 HTTP code.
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

import org.json.JSONException;
import org.json.JSONObject;

final class GetCkeyRequest extends ApiCall {
    private HttpURLConnection connection;
    private String userName;
    private CredentialStore tokenCache = null;
    private Context context;

    protected GetCkeyRequest(Context context) {
        try {
            String uuid = DeviceInfoCollector.snapshot().getUuid();
            // A null, empty or "0" UUID is treated as not yet collected, and a DeviceInfoCollector
            // gather runs before the connection is opened.
            if ((uuid == null) || (uuid.equals("")) || (uuid.equals("0")))
                new DeviceInfoCollector(context).gather();
            this.connection = openTlsConnection(context, "https://sso.example/get_ckey");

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
        // This is only a starting value; a successful execute replaces it with the User field of
        // the reply.
        this.userName = EncryptedPrefs.getCid(context);
        this.context = context;
    }

    @Override
    public final ITLoginError execute() throws IOException {
        JSONObject localJSONObject2;
        ITLoginError errorInfo = new ITLoginError();
        
        if (this.connection == null)
            throw new IOException("connection not opened");
        this.connection.connect();

        // Only HTTP 200 is parsed; any other code gives status -2 with a fixed message and
        // disconnects at once.
        if (this.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader localBufferedReader = null;
            StringBuilder localStringBuilder = new StringBuilder();

            try {
                localBufferedReader = new BufferedReader(
                        new InputStreamReader(this.connection.getInputStream()));
                String str;
                while ((str = localBufferedReader.readLine()) != null)
                    localStringBuilder.append(str);
                JSONObject localJSONObject1 = new JSONObject(localStringBuilder
                        .toString());
                // getInt throws JSONException when Ret is missing or cannot be read as an int, and
                // the catch below turns that into status -1.
                int ret = localJSONObject1.getInt("Ret");

                errorInfo.setStatus_id(ret);
                errorInfo.setMsg(localJSONObject1.getString("Msg"));
                // Msg is read before the Ret check, so a reply without it becomes
                // status -1 even when Ret is nonzero.

                if (ret == 0) {
                    // Data, Ckey and User are read only when Ret is 0; if any of them is absent,
                    // the catch replaces the server status with -1.
                    localJSONObject2 = localJSONObject1.getJSONObject("Data");
                    errorInfo.setKey(localJSONObject2.getString("Ckey"));

                    String ckey = localJSONObject2.getString("Ckey");
                    this.userName = localJSONObject2.getString("User");
                    // The ckey is kept in two places under the user name from this reply: in the
                    // CredentialStore, and through EncryptedPrefs.saveKeys.
                    this.tokenCache.saveCredential(this.userName, ckey);

                    errorInfo.setKey(ckey);
                    EncryptedPrefs.saveKeys(context, this.userName,
                            new StringBuilder(String.valueOf(ckey)).toString());
                }
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
                errorInfo.setMsg("未知错误");
                errorInfo.setStatus_id(-1);
            } finally {
                try {
                    if (localBufferedReader != null)
                        localBufferedReader.close();
                } catch (IOException ignored) {
                }
                this.connection.disconnect();
            }
        } else {
            errorInfo.setStatus_id(-2);
            errorInfo.setMsg("网络连接异常");
            this.connection.disconnect();
        }
        return errorInfo;
    }

    @Override
    public final void sendRequest(Context context, String... paramVarArgs)
            throws PackageManager.NameNotFoundException, IOException {
        StringBuilder localStringBuilder = new StringBuilder();
        JSONObject localJSONObject = new JSONObject();
        try {
            localJSONObject.put("Appkey",
                    LoginConfig.getAppKey(context.getApplicationContext()));
            localJSONObject.put("UUID", DeviceInfoCollector.snapshot().getUuid());
            // paramVarArgs must hold at least one entry, or ArrayIndexOutOfBoundsException is
            // thrown before anything is written. Its field name matches the Data.Code value that
            // GetCodeRequest.execute returns as its key.
            localJSONObject.put("Code", paramVarArgs[0]);
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        localStringBuilder.append(localJSONObject.toString());

        if (this.connection == null)
            throw new IOException("connection not opened");
        OutputStream localOutputStream = this.connection.getOutputStream();

        // The body is JSON text written as UTF-8; getOutputStream connects, so every request
        // property must already have been set by the constructor.
        BufferedWriter localBufferedWriter = new BufferedWriter(new OutputStreamWriter(localOutputStream, "UTF-8"));

        localBufferedWriter.write(localStringBuilder.toString());
        localBufferedWriter.flush();
        // Closing the writer ends the request body; the later connect call in execute is then
        // ignored, because HttpURLConnection skips connect on an open connection.
        localBufferedWriter.close();
        localOutputStream.close();
    }
}
