/*
 * Entry point for background error reports: reportError() starts a new thread running
 * ErrorInfoSender for each call, so reports run concurrently with no ordering between them.
 */
package com.tencent.cube.util;

public class ErrorReporter {

    private static int connectTimeoutMs = 15 * 1000;
    private static int readTimeoutMs = 15 * 1000;
    public static long kilobyte = 1024;


    /**
     * The server receives the ordinal of each code, so adding or reordering constants changes the
     * number sent for later codes.
     */
    public enum ErrorCode {
        SERVER_IS_BUSY,                //后台忙
        GAME_IS_NOT_START,             //游戏无法启动
        FAIL_TO_CONNECT_SERVER,        //连接后台失败
        FAIL_TO_INJECT,                //注入失败
        FAIL_TO_SNAPSHOT,              //截图失败
        FAIL_TO_GET_TESTID,            //分配TestID失败
        FAIL_TO_UPLOAD,                //上传错误
        FAIL_TO_PRECHECK,              //资质检查失败
        START_NO_UNITY_DATA,           //测试开始时没有收集到数据
        TESTING_NO_UNITY_DATA,         //测试过程中数据中断
        TESTING_ERROR,                 //测试错误中断
        EXECPTION_IN_AFTERMATCH,       //在处理匹配后数据时发生异常
        OTHER                          //其它

    }

    public static void reportError(final ErrorCode errorcode, final String message) {
        new Thread(new ErrorInfoSender(errorcode, message)).start();
    }
}
