/*
 * Answers connectivity questions from the ConnectivityManager's list of all networks and, on Wi-Fi
 * only, finds the public IP by scraping a web page. Both checks return false when the manager or
 * the network list is null.
 */
package com.tencent.cube.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.cube.application.WTApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    /**
     * True when any network whose type name is exactly "WIFI" is connected; the manager comes from
     * the application context.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos == null)
            return false;
        for (int i = 0; i < networkInfos.length; i++) {
            if (networkInfos[i].getTypeName().equals("WIFI") && networkInfos[i].isConnected()) {
                return true;
            }
        }
        return false;

    }

    /**
     * True when a network of any type is in the CONNECTED state; the given context is used
     * directly.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null)
            return false;

        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();

        if (networkInfos == null)
            return false;

        int size = networkInfos.length;

        for (int i = 0; i < size; i++) {
            if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns "" unless Wi-Fi is connected and the page answers 200. The IP is the text between
     * the red span that follows the search_show paragraph and the next input tag, so a page
     * holding <p id="search_show"><span class="red">X<input border="0"> yields "X". Non-200
     * responses and exceptions are logged as errors and return "".
     */
    public static String getPublicIp() {
        String result = "";
        try {
            if (isWifiConnected(WTApplication.getInstance())) {
                URL url = new URL("http://addr.example");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                // With caching off, each call reads the page from the server again.
                connection.setUseCaches(false);

                int responseCode = connection.getResponseCode();

                if (HttpURLConnection.HTTP_OK == responseCode) {
                    InputStream in = connection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    StringBuilder sb = new StringBuilder();
                    String data = "";
                    while ((data = br.readLine()) != null) {
                        sb.append(data + "\n");
                    }
                    br.close();

                    data = sb.toString();

                    if (data.equals("") || !data.contains("<p id=\"search_show\">")) {

                    }

                    int searchPos = data.indexOf("<p id=\"search_show\">");
                    int startPos = data.indexOf("<span class=\"red\">", searchPos);
                    int endPos = data.indexOf("<input border=\"0\"", searchPos);

                    result = data.substring(startPos + "<span class=\"red\">".length(), endPos);
                    System.out.println(result);
                } else {
                    FileLogger.log("网络连接异常，无法获取IP地址！", true);
                }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            FileLogger.log("获取IP地址时出现异常，异常信息是：" + e.toString(), true);
        }

        return result;
    }
}
