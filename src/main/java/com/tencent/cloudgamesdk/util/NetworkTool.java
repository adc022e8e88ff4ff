/*
 * Reports whether a network is connected and, if it is, whether it is Wi-Fi, mobile or another
 * kind, together with the platform's subtype name. The result is an immutable status object.
 */
package com.tencent.cloudgamesdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The active network's kind and sub-type, for the reporter. */
public class NetworkTool {
    public enum NetType { NONE, WIFI, MOBILE, OTHER }

    public static class NetWorkStatus {
        private final NetType type;
        private final String strSubTypeName;

        NetWorkStatus(NetType type, String strSubTypeName) {
            this.type = type;
            this.strSubTypeName = strSubTypeName;
        }

        public NetType getType() {
            return type;
        }

        public String getStrSubTypeName() {
            return strSubTypeName;
        }
    }

    public static NetWorkStatus getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network or a network that is not connected all give NONE
        // with an empty subtype name.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new NetWorkStatus(NetType.NONE, "");
        }
        // Any type other than TYPE_WIFI and TYPE_MOBILE, such as TYPE_ETHERNET, maps to OTHER.
        NetType type = info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? NetType.MOBILE : NetType.OTHER;
        return new NetWorkStatus(type, info.getSubtypeName());
    }
}
