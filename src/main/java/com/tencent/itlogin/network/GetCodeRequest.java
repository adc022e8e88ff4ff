/*
 * Requests a code by posting JSON with the app key, the device UUID and the app id, and returns
 * that code as the key of an ITLoginError. The constructor opens the connection, sendRequest
 * builds and writes the body, and execute reads the single reply. Each instance therefore serves
 * one exchange, run in that order. Status ids follow the same scheme as GetCkeyRequest: Ret from
 * the server, -1 for an unparsable reply and -2 for a non-200 HTTP code.
 */
package com.tencent.itlogin.network;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.itlogin.config.LoginConfig;
import com.tencent.itlogin.device.DeviceInfoCollector;
import com.tencent.itlogin.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

final class GetCodeRequest extends ApiCall {
    private HttpURLConnection connection;

    protected GetCodeRequest(Context context) {
        try {
            String uuid = DeviceInfoCollector.snapshot().getUuid();
            Logger.appendBuffer("SSOCode request, start  mid:" + uuid);
            // Null, empty and "0" UUIDs are treated as missing and trigger a DeviceInfoCollector
            // gather; each step is logged to the buffer.
            if (uuid == null || uuid.equals("") || uuid.equals("0")) {
                Logger.appendBuffer("mid is null.");
                new DeviceInfoCollector(context).gather();
            }
            this.connection = openTlsConnection(context, "https://sso.example/get_code");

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
    }

    @Override
    public final ITLoginError execute() throws IOException {
        JSONObject localJSONObject2;
        ITLoginError errorInfo = new ITLoginError();
        if (this.connection == null) {
            throw new IOException("Connection could not be opened");
        }
        this.connection.connect();

        // A non-200 code skips parsing entirely and yields status -2 with a fixed message.
        if (this.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader localBufferedReader = new BufferedReader(
                    new InputStreamReader(this.connection.getInputStream()));
            StringBuilder localStringBuilder = new StringBuilder();

            String str;
            // Lines are joined without separators; this does not change the JSON, because newlines
            // between its tokens are only whitespace.
            while ((str = localBufferedReader.readLine()) != null)
                localStringBuilder.append(str);
            try {
                JSONObject localJSONObject1 = new JSONObject(localStringBuilder.toString());
                // A missing or non-integer Ret, or a missing Msg, raises JSONException and ends as
                // status -1 with a fixed message.
                int ret = localJSONObject1.getInt("Ret");

                errorInfo.setStatus_id(ret);
                errorInfo.setMsg(localJSONObject1.getString("Msg"));
                // Data is read only when Ret is 0, so a failure reply keeps its own status.

                if (ret == 0) {
                    localJSONObject2 = localJSONObject1.getJSONObject("Data");
                    // The code found at Data.Code is returned in the key slot of ITLoginError,
                    // which has no field of its own for it.
                    errorInfo.setKey(localJSONObject2.getString("Code"));
                }
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
                errorInfo.setMsg("未知错误");
                errorInfo.setStatus_id(-1);
            } finally {
                // Disconnect runs whether or not parsing succeeds.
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
            // AppId is sent here, whereas GetCkeyRequest sends the caller's Code as its third
            // field instead.
            localJSONObject.put("AppId", LoginConfig.getAppId(context.getApplicationContext()));
            Logger.appendBuffer("SSOCode request, UUID = mid = "
                    + DeviceInfoCollector.snapshot().getUuid());
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        localStringBuilder.append(localJSONObject.toString());

        if (this.connection == null) {
            throw new IOException("Connection could not be opened");
        }
        // getOutputStream connects implicitly, after which headers can no longer be changed; the
        // constructor has already set all of them.
        OutputStream localOutputStream = this.connection.getOutputStream();

        BufferedWriter localBufferedWriter = new BufferedWriter(
                new OutputStreamWriter(localOutputStream, "UTF-8"));

        localBufferedWriter.write(localStringBuilder.toString());
        localBufferedWriter.flush();

        localBufferedWriter.close();
        localOutputStream.close();
    }
}
