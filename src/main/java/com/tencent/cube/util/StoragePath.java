package com.tencent.cube.util;

public class StoragePath {

    /**
     * Returns a fixed path and does not query Environment.
     */
    public static  String getSdcardPath() {
        String extPath = "/sdcard";
        return extPath;
    }
}
