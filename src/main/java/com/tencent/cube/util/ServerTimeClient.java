/*
 * Fetches the server's time with a blocking HTTP GET and parses the body as a long, returning -1
 * on any failure. Failures also store a message in the static lastError, which getLastError
 * exposes; a later success does not clear it. getServerTime ignores its Context and returns the
 * fetched value as is.
 */
package com.tencent.cube.util;

import android.content.Context;

import com.tencent.cube.manager.FileLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 请求服务器时间
 */
public class ServerTimeClient
{
    private static String lastError = null;
    /**
     * Applied to both connect and read, so each phase can block the calling thread for up to 3
     * seconds.
     */
    private static int timeoutMillis = 3000;// 设置超时


    /**
     * 请求服务器时间
     */
    public static long fetchServerTime(){
        String result = "";
        long serverTime = -1;

        HttpURLConnection conn = null;
        InputStreamReader input = null;
        try
        {
            FileLogger.log("获取服务器系统时间",false);
            URL url = new URL("http://time.example/ServerTime");
            conn = (HttpURLConnection)url.openConnection();

            conn.setRequestMethod("GET"); // 设置请求方法GET
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // 设置连接主机超时（单位：毫秒）
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.connect();

            int rescode = conn.getResponseCode();

            // A status of 400 or above records the URL and status code in lastError and returns
            // -1; the finally block still disconnects.
            if (rescode >= 400)
            {
                FileLogger.log("HttpURLConnection返回码大于400 rescode=" + rescode,true);
                lastError = "http://time.example/ServerTime" + " : " + String.valueOf(rescode);

                return -1;
            }
            InputStream in = conn.getInputStream();
            input = new InputStreamReader(in);
            BufferedReader bufReader = new BufferedReader(input);

            String line = "";

            // 读取返回结果
            while((line = bufReader.readLine()) != null){
                result += line;
            }

            // Lines are joined without separators, so a body of "123" then "456" parses as 123456;
            // a non-numeric or empty body throws NumberFormatException, which the catch turns into
            // -1.
            serverTime = Long.parseLong(result);

            return serverTime;
        }
        catch (Exception e)
        {
            lastError = e.getMessage();
            FileLogger.log("请求服务器时间发生错误 " + e.getMessage(),true);
            return -1;
        }
        finally
        {
            // Runs on every return path, including the early -1 returns, closing the reader and
            // releasing the connection.
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }

    public static String getLastError()
    {
        return lastError;
    }
    public static long getServerTime(Context ctx){
        long serverTime = fetchServerTime();

        if (serverTime == -1)
        {
            return -1;
        }
        return serverTime;
    }
}
