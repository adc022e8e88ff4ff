// Stand-in for the MID (mobile device id) SDK's MidService, which no registry serves:
// one stable id per installation, kept in the app's preferences.
package com.tencent.mid.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MidService {
    public static String getMid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mid_stand_in", 0);
        String mid = prefs.getString("mid", null);
        if (mid == null) {
            mid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("mid", mid).commit();
        }
        return mid;
    }
}
