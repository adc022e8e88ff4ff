/*
 * Base for HTTPS API calls: a subclass prepares a request in sendRequest and reads the reply into
 * an ITLoginError in execute. Two static helpers are shared. getErrorMessage maps a numeric status
 * code to a Chinese message by range. openTlsConnection opens an HttpsURLConnection whose socket
 * factory comes from a TLS context built around ServerTrustManager. OtherNameRequest follows this
 * order: open the connection in the constructor, then call sendRequest, then execute.
 */
package com.tencent.itlogin.network;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public abstract class ApiCall {

    /**
     * 发送请求
     * 
     * @param cotext
     * @param objs
     * @throws NameNotFoundException 
     * @throws IOException 
     */

    public abstract void sendRequest( Context  cotext,String... objs)throws PackageManager.NameNotFoundException, IOException;

    /**
     * Performs the call prepared by sendRequest and returns the outcome as an ITLoginError holding
     * a status and a message.
     */
    public abstract ITLoginError  execute() throws IOException;

    /**
     * 根据状态码，判断处于该区间的类型
     * 
     * @return
     */
    protected static String getErrorMessage(int code) {
        // This "unknown error" default is kept by codes that match no branch. That covers the
        // exact bounds 100, 200, 400, 900, 1000 and 1100, codes from 500 to 900, and codes of 1200
        // or more.
        String errorMessage = "未知错误";
        // Every code below 100, including zero and negative values, counts as success.
        if (code < 100) {
            errorMessage =  "success";
        } else if (code > 100 && code < 200) {
            errorMessage =  "字段参数错误";
        } else if (code > 200 && code <=300) {
            // This range includes 300 because its upper bound is inclusive. Codes 201–203 and
            // 209–300 fall to the default account-or-password-wrong message.
            switch (code) {
                case 204:
                    errorMessage =  "验证信息下发失败";
                    break;
                case 205:
                    errorMessage =  "验证过于频繁";
                    break;
                case 206:
                    errorMessage =  "验证码错误";
                    break;
                case 207:
                    errorMessage =  "添加pin码信息失败";
                    break;
                case 208:
                    errorMessage =  "credentialkey已经过期";
                    break;
                default:
                    errorMessage =  "账号或密码错误";
                    break;
            }
        } else if (code > 300 && code < 400) {
        	// Every code from 302 to 399 other than 307 gets the generic device-management error.
        	if(code == 301){
        		errorMessage =  "设备已被禁用";
        	}else if(code == 307){
        		errorMessage =  "设备状态被变更，请重新登录";
        	}else{
        		errorMessage =  "设备管理出错";
        	}
            
        } else if (code > 400 && code < 500) {
            // Codes 402 and 403 share one message. Codes 406–499 hit the empty default and keep
            // the unknown-error text.
            switch (code) {
                case 401:
                    errorMessage =  "设备已绑定其他用户";
                    break;
                case 402:
                case 403:
                    errorMessage =  "appkey不正确";
                    break;
                case 404:
                    errorMessage =  "请先通过Token验证";
                    break;
                case 405:
                    errorMessage =  "未绑定对应短信、微信帐号";
                    break;
                default:
                    break;
            }
        } else if (code > 900 && code < 1000) {
            // Only 990 and 997–999 are mapped. Every other code from 901 to 999 keeps the
            // unknown-error text.
            switch (code) {
                case 990:
                    errorMessage =  "MOA未安装或MOA版本不支持";
                    break;
                case 997:
                    errorMessage =  "app code错误";
                    break;
                case 998:
                    errorMessage =  "参数字段缺失";
                    break;
                case 999:
                    errorMessage =  "参数json解析失败";
                    break;
                default:
                    break;
            }
        } else if (code > 1000 && code < 1100) {
            // Within 1001–1099 only 1091–1099 are mapped. The groups 1091–1093 and 1094–1097 each
            // share one message.
            switch (code) {
                case 1091:
                case 1092:
                case 1093:
                	errorMessage =  "code数据获取失败";
                	break;
                case 1094:
                case 1095:
                case 1096:
                case 1097:
                    errorMessage =  "sso验证失败";
                    break;
                case 1098:
                    errorMessage =  "参数字段缺失";
                    break;
                case 1099:
                    errorMessage =  "参数json解析失败";
                    break;
                default:
                    break;
            }
        } else if (code > 1100 && code < 1200) {
            // The groups 1191–1194 and 1195–1197 each share a message. 1198 and 1199 repeat the
            // missing-field and JSON-parse texts used for 998/999 and 1098/1099.
            switch (code) {
                case 1191:
                case 1192:
                case 1193:
                case 1194:
                    errorMessage =  "ckey验证失败";
                    break;
                case 1195:
                case 1196:
                case 1197:
                    errorMessage =  "code验证错误";
                    break;
                case 1198:
                    errorMessage =  "参数字段缺失";
                    break;
                case 1199:
                    errorMessage =  "参数json解析失败";
                    break;
                default:
                    break;
            }
        }
		return errorMessage;
    }

    /**
     * 打开一条ssl连接
     * @param context
     * @param urlString
     * @return
     * @throws Exception
     */
    protected static HttpsURLConnection openTlsConnection(Context context,String urlString) throws  Exception {
    	// ServerTrustManager is the only trust manager, so its checks decide whether the server
    	// certificate is accepted. Key managers are null, so no client certificate is offered.
    	SSLContext sc = SSLContext.getInstance("TLS");
        TrustManager[] tm = new TrustManager[1];
        ServerTrustManager serverManager = new ServerTrustManager(context);
        tm[0] = serverManager;
        sc.init(null, tm, new SecureRandom());
    	URL url = new URL(urlString);
        // An http URL makes this cast throw ClassCastException. The socket factory is set on this
        // one connection only, so the default for other connections is unchanged.
        HttpsURLConnection httpsurlconnection = (HttpsURLConnection) url.openConnection();
        httpsurlconnection.setSSLSocketFactory(sc.getSocketFactory());
		return httpsurlconnection;

    }
}
