/*
 * Sends a request to change a device's other name to a fixed HTTPS endpoint and turns the reply
 * into an ITLoginError. The constructor makes sure DeviceInfoCollector has device data, then opens
 * and configures a POST connection. sendRequest adds protocol and device headers from
 * DeviceInfoCollector snapshots and writes the form body. execute connects and reads the status
 * header and the JSON message. Calls must run in the order constructor, sendRequest, execute,
 * because headers and body must be set before the response is read.
 */
package com.tencent.itlogin.network;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import com.tencent.itlogin.config.LoginConfig;
import com.tencent.itlogin.crypto.EncryptedPrefs;
import com.tencent.itlogin.device.DeviceInfo;
import com.tencent.itlogin.device.DeviceInfoCollector;
import com.tencent.itlogin.utils.CredentialStore;

import org.json.JSONException;
import org.json.JSONObject;

final class OtherNameRequest extends ApiCall {


    protected OtherNameRequest(Context context) {
        try {
			// Gathers again when the cached MID is null, empty or "0", so the X-Device-Uuid
			// headers built later come from a fresh gather.
			DeviceInfo  deviceInfo = DeviceInfoCollector.snapshot();
			if(deviceInfo.getDeviceMid() ==null || deviceInfo.getDeviceMid().equals("") || deviceInfo.getDeviceMid().equals("0")){
				DeviceInfoCollector  deviceInfoCollector = new DeviceInfoCollector(context);
				deviceInfoCollector.gather();
			}
			connection = openTlsConnection(context, "https://dm.example/api/device/change_other_name.php");
			   connection.setDoOutput(true);
			   connection.setDoInput(true);// 允许输入输出流
	           connection.setRequestMethod("POST"); // 以post方式提交表单，默认get方式
	           connection.setRequestProperty("Connection", "Keep-Alive");
	           // The 3000 ms limit applies only to establishing the connection; reads use the
	           // connection's default timeout.
	           connection.setConnectTimeout(3000);
	           connection.setRequestProperty("Content-Type",
	                   "application/x-www-form-urlencoded");
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        new CredentialStore(context);
        EncryptedPrefs.getCid(context);

    }

    private HttpURLConnection connection;
    
    
    
    @Override
    public final ITLoginError execute() throws IOException {
        ITLoginError loginError = new ITLoginError();
        connection.connect();
        // Only HTTP 200 is parsed. Any other response code becomes status -2 with a
        // network-connection-error message.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader bis = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = null;
            StringBuilder builder = new StringBuilder();
            while ((line = bis.readLine()) != null) {
                builder.append(line);
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(builder.toString());
                // The status comes from the X-Status header, not from the JSON body. It is -1 when
                // that header is missing or not an integer. The body supplies only msg.
                int status = connection.getHeaderFieldInt("X-Status", -1);
                connection.getHeaderFieldInt("X-Mdm-Session-Id", -1);
                loginError.setMsg(jsonObject.getString("msg"));
                loginError.setStatus_id(status);
                
            } catch (JSONException e) {
                e.printStackTrace();
                loginError.setMsg("unknown login error");
                loginError.setStatus_id(-1);
            } finally{
            	// Disconnects whether or not parsing succeeded.
            	connection.disconnect();
            }
          
        } else {
            loginError.setStatus_id(-2);
            loginError.setMsg("网络连接异常");
            connection.disconnect();
       
        }
        return loginError;
    }

	@Override
	public final void sendRequest(Context context,String... objs) throws PackageManager.NameNotFoundException, IOException {
		// Every header must be set before getOutputStream below, because opening the output stream
		// connects the request, and HttpURLConnection rejects setRequestProperty once connected.
		connection.setRequestProperty("X-Protocol-Version", "1.3.2");
		connection.setRequestProperty("X-System-Key", LoginConfig.getSystemKey(context.getApplicationContext()));
		connection.setRequestProperty("X-Mdm-Session-Id", "0");
		connection.setRequestProperty("X-Client-Version", "android 1.0");
		connection.setRequestProperty("X-Device-Os",
				DeviceInfoCollector.snapshot().getDeviceOs());
		connection.setRequestProperty("X-Device-Ip",
				DeviceInfoCollector.snapshot().getDeviceIp());
		connection.setRequestProperty("X-Device-Mac-Address",
				DeviceInfoCollector.snapshot().getDeviceMac());
		connection.setRequestProperty("X-Device-Platform",
				DeviceInfoCollector.snapshot().getDevicePlatform());
		connection.setRequestProperty("X-Device-Serial-Number",
				DeviceInfoCollector.snapshot().getDeviceSerialNumber());
		connection.setRequestProperty("X-Device-IMEI",
				DeviceInfoCollector.snapshot().getDeviceImei());
		// Both UUID headers carry the MID, not the stored UUID.
		connection.setRequestProperty("X-Device-Uuid",
				DeviceInfoCollector.snapshot().getDeviceMid());
		connection.setRequestProperty("X-Device-Uuid2",
				DeviceInfoCollector.snapshot().getDeviceMid());
		DeviceInfoCollector.snapshot();
		// The longitude and latitude headers are always the text "0.0".
		connection.setRequestProperty("X-Longi-Tude",
				new StringBuilder().append(0.0).toString());
		DeviceInfoCollector.snapshot();
		connection.setRequestProperty("X-Lati-Tude",
				new StringBuilder().append(0.0).toString());
		connection.setRequestProperty("X-Device-Name",
				DeviceInfoCollector.snapshot().getDeviceName());
		 
		  // objs[0] is the new other name and objs[1] is the device id. Fewer than two arguments
		  // throws ArrayIndexOutOfBoundsException. Values are UTF-8 form-encoded, so {"my
		  // phone","42"} gives other_name=my+phone&device_id=42.
		  StringBuilder sb = new StringBuilder();
        sb.append("other_name=" + URLEncoder.encode(objs[0], "UTF-8"));
        sb.append("&device_id=" + URLEncoder.encode(objs[1], "UTF-8"));
       
        OutputStream os = null;
        try {
               os = connection.getOutputStream();
           java.io.OutputStreamWriter osw = new java.io.OutputStreamWriter(os, "UTF-8");
           BufferedWriter bw = new BufferedWriter(osw);
           bw.write(sb.toString());
           bw.flush();
           bw.close();
       } catch (Exception e) {
           e.printStackTrace();
           if (e instanceof IOException) {
               throw (IOException) e;
           }
       } finally {
           if (os != null) {
               os.close();
           }
       }
	}
}
