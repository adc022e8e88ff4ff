/*
 * Runs the login flow against a remote service and keeps login state in the application's
 * SharedPreferences. loginWithSkey or loginWithCkey builds a credential cookie and calls
 * sendRequest, which follows redirects by hand until a session cookie appears. setCookie stores
 * that cookie by login type 2001 or 2002, and the result of a person-info request made with it is
 * returned. getLoginCookie and getUploadCookie later pick the stored cookie by the saved
 * LoginType, while onLoginSuccess, clearLoginData and getProjects write, reset and read profile
 * and project entries.
 */
package com.tencent.cube.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.WTMainActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.model.LabelItem;
import com.tencent.wefpmonitor.R;
import com.tencent.wetest.common.log.WeTestLogger;
import oicq.wlogin_sdk.request.WtloginHelper;
import com.tencent.wetest.common.c.ReportResult;
import com.tencent.wetest.common.c.TextValue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oicq.wlogin_sdk.tools.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager extends Activity {

    public static WtloginHelper session = null;

    /**
     * Expects a "ret" object holding id, uin, name, face_url, a project array and is_auth, and
     * saves them as uid, uin, nick, face, projs and is_auth, resetting is_appoint to false. The
     * main activity and the avatar thread start even when parsing fails; entries written before
     * the failing key then stay saved.
     */
    @SuppressLint("UseValueOf")
    public static void onLoginSuccess(Context context, String response) {
        try {
            JSONObject resp = new JSONObject(response);
            JSONObject ret = resp.getJSONObject("ret");
            JSONArray projects = ret.getJSONArray("project");
            ((WTApplication) WTApplication.getInstance()).getSettings().edit().putString("uid", ret.getString("id")).apply();
            ((WTApplication) WTApplication.getInstance()).getSettings().edit().putString("uin", ret.getString("uin")).apply();
            ((WTApplication) WTApplication.getInstance()).getSettings().edit().putString("nick", ret.getString("name")).apply();
            ((WTApplication) WTApplication.getInstance()).getSettings().edit().putString("face", ret.getString("face_url")).apply();
            // A nonzero LoginType already stored, as setCookie writes during login, is kept; only
            // a stored 0 is replaced by the application's current login type.
            if(((WTApplication) WTApplication.getInstance()).getSettings().getInt("LoginType", 0) == 0) {
                ((WTApplication) WTApplication.getInstance()).getSettings().edit().putInt("LoginType", ((WTApplication) WTApplication.getInstance())
                        .getLoginType()).apply();
            }
            ((WTApplication) WTApplication.getInstance()).getSettings().edit().putString("projs", projects.toString()).apply();
            ((WTApplication) WTApplication.getInstance()).getSettings().edit().putBoolean("is_auth", ret.getBoolean("is_auth")).apply();
            ((WTApplication) WTApplication.getInstance()).getSettings().edit().putBoolean("is_appoint", false).apply();
            ((WTApplication) WTApplication.getSharedInstance()).onLoginInfoSaved();
            ((WTApplication) WTApplication.getSharedInstance()).onLoginFinished();
        } catch (JSONException e) {
            WeTestLogger.error("autoLoginSuccess Exception : " + e.toString());
        }

        Intent intent = new Intent(context, WTMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        try {
            // AvatarLoader reads the face URL saved above, off the calling thread.
            new Thread(new AvatarLoader()).start();
        } catch (Exception e) {
            WeTestLogger.error("read log exception" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * With getPersonInfo true, sendRequest swaps in its own person-info URL and the stored login
     * cookie, so the first two arguments here do not decide the request.
     */
    public static ReportResult fetchPersonInfo(Context context){
        return sendRequest("http://service.example/app_get_person_info", getLoginCookie(context), context, 0, true);
    }

    /**
     * Scans a binary table for the "pic_reason" entry and returns its value, else null. Layout: a
     * 4-byte count, then per entry a 1-byte key length, key bytes, a 4-byte value length and value
     * bytes, decoded in the default charset. Example: count 1, key length 10, "pic_reason", value
     * length 3, "abc" returns "abc". Any length running past the array end stops the scan.
     */
    public static String parsePicReason(String p_ret, byte[] response) {
        int index = 0;
        String result = null;
        // Three bytes or fewer cannot hold the 4-byte count, so null is returned.
        if(response == null || response.length <= 3) {
            return result;
        }
        int hash_length = util.buf_to_int32(response, index);
        index += 4;
        for(int i = 0; i < hash_length && response.length >= index + 1; ++i) {
            int key_len = util.buf_to_int8(response, index);
            index+=1;
            if(response.length < index + key_len) {
                break;
            }
            String key_data = new String(response, index, key_len);
            index += key_len;
            if(response.length < index + 4) {
                break;
            }
            int value_len = util.buf_to_int32(response, index);
            index+=4;
            if(response.length < index + value_len) {
                break;
            }
            String value_data = new String(response, index, value_len);
            index += value_len;
            util.LOGI("key_data:" + key_data + " value:" + value_data);
            if(key_data.equals("pic_reason")) {
                result = value_data;
                break;
            }
        }
        return result;
    }

    /**
     * LoginType is saved first for every value, even ones rejected below. Types 2001 and 2002
     * store a login cookie from getTextOrEmpty and an upload cookie from getText, each committed
     * synchronously; other types only log an error.
     */
    public static void setCookie(Context context, TextValue textValue, int loginType) {
        SharedPreferences pref = ((WTApplication)WTApplication.getInstance()).getSettings();
        pref.edit().putInt("LoginType", loginType).apply();
        switch (loginType) {
            case 2001: //QQlogin
                pref.edit().putString("QQLogincookie", textValue.getTextOrEmpty()).commit();
                pref.edit().putString("QQUploadcookie", textValue.getText()).commit();
                break;
            case 2002: //OAlogin
                FileLogger.log("OALOGIN OALogincookie saved", false);
                pref.edit().putString("OALogincookie", textValue.getTextOrEmpty()).commit();
                pref.edit().putString("OAUploadcookie", textValue.getText()).commit();
                break;
            default:
                WeTestLogger.error("The loginType is error in setCookie!");
                break;
        }
    }

    /**
     * Blanks both cookie pairs, uin, nick and face, sets LoginType to 0 so getLoginCookie returns
     * "", and turns wifiAutoCommit off; uid, projs and is_auth are left unchanged.
     */
    public static void clearLoginData(Context context) {
        ((WTApplication) WTApplication.getInstance()).getSettings().edit().putString("QQLogincookie", "").apply();
        ((WTApplication) WTApplication.getInstance()).getSettings().edit().putString("QQUploadcookie", "").apply();
        ((WTApplication) WTApplication.getInstance()).getSettings().edit().putString("OALogincookie", "").apply();
        ((WTApplication) WTApplication.getInstance()).getSettings().edit().putString("OAUploadcookie", "").apply();
        ((WTApplication) WTApplication.getInstance()).getSettings().edit().putInt("LoginType", 0).apply();
        ((WTApplication) WTApplication.getInstance()).getSettings().edit().putString("uin", "").apply();
        ((WTApplication) WTApplication.getInstance()).getSettings().edit().putString("nick", "").apply();
        ((WTApplication) WTApplication.getInstance()).getSettings().edit().putString("face", "").apply();
        ((WTApplication) WTApplication.getInstance()).getSettings().edit().putBoolean("wifiAutoCommit", false).apply();
    }

    /**
     * Returns the login cookie for the saved LoginType; 0 or any unknown type logs a warning and
     * returns "".
     */
    public static String getLoginCookie(Context context) {
        SharedPreferences pref = ((WTApplication) WTApplication.getInstance()).getSettings();
        String loginCookie = "";
        switch (pref.getInt("LoginType", 0)) {
            case 2001: //QQlogin
                loginCookie = pref.getString("QQLogincookie", "");
                break;
            case 2002: //OAlogin
                loginCookie = pref.getString("OALogincookie", "");
                break;
            default:
                WeTestLogger.warn("The loginType is zero in getLoginCookie!");
                break;
        }
        return loginCookie;
    }

    /**
     * Makes the same choice for the upload cookie, but reads a named preferences file in private
     * mode through the given context rather than the application settings object. Unknown types
     * log an error and return "".
     */
    public static String getUploadCookie(Context context) {
        SharedPreferences pref = context.getSharedPreferences("wetest_setting", 0);
        String UploadCookie = "";
        switch (pref.getInt("LoginType", 0)) {
            case 2001: //QQlogin
                UploadCookie = pref.getString("QQUploadcookie", "");
                break;
            case 2002: //OAlogin
                UploadCookie = pref.getString("OAUploadcookie", "");
                break;
            default:
                WeTestLogger.error("The loginType is error!");
                break;
        }
        return UploadCookie;
    }

    /**
     * Splits a Set-Cookie value on ';' and ',' and keeps the piece that, trimmed and lower-cased,
     * starts with the session-id name and lacks "deleted". The stored text is that piece
     * untrimmed, in its original case, plus ";", so a piece after a comma keeps its leading space.
     * A later match overwrites an earlier one, and a null textValue is replaced with a new one.
     */
    public static TextValue parseCookies(String line, TextValue textValue) {
        String[] vals;
        String lowerVal;
        if (textValue == null) {
            textValue = new TextValue();
        }
        vals = line.split("[;,]");
        for (String val : vals) {
            lowerVal = val.trim().toLowerCase(Locale.getDefault());
            if (lowerVal.startsWith("wetest_sessionid") && !lowerVal.contains("deleted")) {
                FileLogger.log("get sessionid", false);
                textValue.setText(val + ";");
            }
        }
        return textValue;
    }

    /**
     * Sends uin, skey and an app id as the cookie, under login type 2001.
     */
    public static ReportResult loginWithSkey(String vKey, String uin, Context context) {
        String reqCookie = "uin=" + uin + ";skey=" + vKey + ";appid=YOUR_APP_ID";
        String reqAddr = "http://service.example/auth/apptlogin";
        return sendRequest(reqCookie, reqAddr, context, 2001, false);
    }

    /**
     * Sends the ckey and an app key as the cookie, under login type 2002.
     */
    public static ReportResult loginWithCkey(String cKey, Context context) {
        String reqCookie = "ckey=" + cKey + ";appkey=YOUR_APP_KEY";
        String reqAddr = "http://service.example/auth/itlogin";
        return sendRequest(reqCookie, reqAddr, context, 2002, false);
    }

    /**
     * Makes GET requests and fills a ReportResult. In login mode it follows redirects by hand to
     * capture the session cookie; in person-info mode it reports the JSON flag. Any exception,
     * JSON errors included, leaves the login-exception string as the body.
     */
    public static ReportResult sendRequest(String cookies, String reqAddr, Context context,
                                             int loginType, boolean getPersonInfo) {
        String reqCookie = cookies;
        String url = reqAddr;
        if (getPersonInfo) {
            url = "http://service.example/mobile/app_get_person_info";
            reqCookie = getLoginCookie(context);
        }

        FileLogger.log("sendRequest reqAddr=" + url, false);

        String result = "";
        TextValue textVal = new TextValue();
        ReportResult reportResult = new ReportResult();

        try {
            URL realUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            conn.setRequestMethod("GET");
            // Read and connect timeouts are 10000 ms each, that is 10 seconds, and the same values
            // are set on every redirect hop.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            // Turning off automatic redirects in login mode lets each hop's Set-Cookie headers be
            // read below.
            if(!getPersonInfo) {
                conn.setInstanceFollowRedirects(false);
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Cookie", reqCookie);
            conn.setRequestProperty("Connection", "close");
            conn.connect();

            if(!getPersonInfo) {
                // follow redirects by hand until a session cookie arrives or no Location is left
                while (true) {
                    if(conn.getHeaderFields() != null) {
                        // Only the first header key matching set-cookie, in any case, is read, and
                        // each of its values passes through parseCookies.
                        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                            String headerFieldKey = entry.getKey();
                            if (headerFieldKey != null && headerFieldKey.equalsIgnoreCase("set-cookie")) {
                                for (String k : entry.getValue()) {
                                    textVal = parseCookies(k, textVal);
                                }
                                break;
                            }
                        }
                    }

                    // A found session cookie is stored under loginType, and no further Location is
                    // followed.
                    if(textVal != null && textVal.hasText()) {
                        setCookie(context, textVal, loginType);
                        break;
                    }

                    String location = conn.getHeaderField("Location");
                    if(location == null) {
                        break;
                    }
                    // Location is resolved against the current URL, so relative redirects work;
                    // the credential cookie is resent only when the next host matches the first
                    // request's host.
                    URL nextUrl = new URL(conn.getURL(), location);
                    conn.disconnect();
                    conn = (HttpURLConnection) nextUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(10000);
                    conn.setInstanceFollowRedirects(false);
                    if (nextUrl.getHost() != null && nextUrl.getHost().equalsIgnoreCase(realUrl.getHost())) {
                        conn.setRequestProperty("Cookie", reqCookie);
                    }
                    conn.connect();
                }

                // With a session cookie, the person-info result is returned. Otherwise the last
                // body must be JSON with "msg", which is appended to the login-failure string, and
                // success is not set here.
                if(textVal.hasText()) {
                    conn.disconnect();
                    return fetchPersonInfo(context);
                } else {
                    InputStreamReader in = new InputStreamReader(conn.getInputStream());
                    try {
                        BufferedReader buffer = new BufferedReader(in);
                        String inputLine;
                        while ((inputLine = buffer.readLine()) != null) {
                            result += inputLine + "\n";
                        }
                        result = result.trim();
                    } finally {
                        in.close();
                        conn.disconnect();
                    }
                    JSONObject resp = new JSONObject(result);
                    reportResult.setBody(context.getResources().getString(R.string.login_fail) + resp.getString("msg"));
                    return reportResult;
                }
            } else {
                InputStreamReader in = null;
                try {
                    in = new InputStreamReader(conn.getInputStream());
                    BufferedReader buffer = new BufferedReader(in);
                    String inputLine;

                    while ((inputLine = buffer.readLine()) != null) {
                        result += inputLine + "\n";
                    }

                    result = result.trim();
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    conn.disconnect();
                }

                // A body starting with "{" is parsed: flag 1 means success and keeps the whole
                // body, any other flag uses "msg" as the body. A non-JSON body is a failure: 302
                // gives the no-right message, other statuses the network-error message followed by
                // the code.
                if (result.startsWith("{")) {
                    JSONObject resp = new JSONObject(result);
                    reportResult.setSuccess(resp.getInt("flag") == 1);
                    if (!reportResult.isSuccess()) {
                        result = resp.getString("msg");
                    }
                    reportResult.setBody(result);
                } else {
                    reportResult.setSuccess(false);
                    if (conn.getResponseCode() == 302) {
                        reportResult.setBody(context.getResources().getString(R.string.no_right));
                    } else {
                        reportResult.setBody(context.getResources().getString(R.string.invalid_net) + conn.getResponseCode());
                    }
                }

                reportResult.setCode(conn.getResponseCode());
                reportResult.setMessage(conn.getResponseMessage());
            }
        } catch (Exception e) {
            reportResult.setBody(context.getResources().getString(R.string.login_exception));
            WeTestLogger.error("sendRequest Exception : " + e.toString());
        }
        return reportResult;
    }

    /**
     * The first item is the personal-account label with id 0, followed by one item per saved
     * project with its id and name. If projs is empty or invalid JSON, or an entry lacks a field,
     * the error is logged and the items added so far, at least the personal one, are returned.
     */
    public static List<LabelItem> getProjects(Context context) {
        List<LabelItem> projs = new ArrayList<LabelItem>();
        String projsV2 = ((WTApplication) WTApplication.getAppContext()).getSettings().getString("projs", "");

        try {
            projs.add(new LabelItem(0, context.getResources().getString(R.string.personal_count)));
            JSONArray array = new JSONArray(projsV2);
            for (int i = 0; i < array.length(); i++) {
                JSONObject ret = array.getJSONObject(i);
                projs.add(new LabelItem(ret.getInt("id"), ret.getString("name")));
            }
        } catch (JSONException e) {
            WeTestLogger.error("getProjs error : " + e.toString());
        }
        return projs;
    }

}
