/*
 * Turns the query string of a URL into an insertion-ordered map of decoded keys and values.
 */
package com.tencent.wetestcontroller.net;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlParams {
    /**
     * 将url参数转换成map
     * @param url 带查询参数的url，如 ...?aa=11&bb=22&cc=33
     * @return map
     */
    @SuppressWarnings("deprecation")
    public static Map<String, String> parseQuery(String url)
            throws UnsupportedEncodingException, MalformedURLException {
        URL m_URL = new URL(url);
        Map<String, String> map = new  LinkedHashMap<String, String>();  
        String http_query = m_URL.getQuery();
        // A URL without a query yields an empty map; a malformed URL makes the URL constructor
        // throw MalformedURLException.
        if (http_query == null) {
            return map;
        }
        String[] pairs = http_query.split("&");
        if (pairs != null && pairs.length > 0) {
            for (String pair : pairs) {
                if (null != pair && !"".equals(pair)) {
                    // The split is at the first '=', so a value may contain more. A pair without
                    // '=' gets an empty value, and URLDecoder turns '+' into a space. Example:
                    // ?aa=11&bb&aa=3%2B gives {aa=3+, bb=}.
                    int ind = pair.indexOf("=");
                    String key = URLDecoder.decode(ind < 0 ? pair : pair.substring(0, ind), "UTF-8");
                    String value = ind < 0 ? "" : URLDecoder.decode(pair.substring(ind + 1), "UTF-8");
                    map.put(key, value);
                }
            }
        }
        return map;
    }
}
