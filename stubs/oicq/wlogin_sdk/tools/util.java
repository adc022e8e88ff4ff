// Stand-in for the QQ sign-in SDK's byte helpers (oicq.wlogin_sdk.tools.util; the maker's own SDK,
// not served): big-endian reads and a log line.
package oicq.wlogin_sdk.tools;

import android.util.Log;

public class util {
    public static int buf_to_int32(byte[] buf, int offset) {
        return ((buf[offset] & 0xff) << 24) | ((buf[offset + 1] & 0xff) << 16)
                | ((buf[offset + 2] & 0xff) << 8) | (buf[offset + 3] & 0xff);
    }

    public static int buf_to_int8(byte[] buf, int offset) {
        return buf[offset] & 0xff;
    }

    public static void LOGI(String msg) {
        Log.i("wlogin_sdk", msg);
    }
}
