package com.tencent.cube.util;

import android.os.Environment;

public class StoragePath {

    /**
     * The shared storage root (/sdcard on a device).
     */
    public static  String getSdcardPath() {
        String extPath = Environment.getExternalStorageDirectory().getPath();
        return extPath;
    }
}
