/*
 * Takes screenshots by running shell commands through ShellExecutor.exec4 against the framebuffer
 * device /dev/graphics/fb0. captureScreen must run first, because it stores the quality and the
 * path of the program under the app's files directory in static fields. saveScreenshot then reuses
 * those fields to run that program once for each image.
 */
package com.tencent.cube.util;

import android.content.Context;

import com.tencent.cube.manager.FileLogger;
import com.tencent.wefpmonitor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenshotHelper {
    // 截图程序路径
    static String cacheDir = "";
    static int quality = 6;
    // 应用的文件夹名字
    static String appFolder = "";

    public static String captureScreen(Context context, int screenshotQuality) {
        quality = screenshotQuality;
        appFolder = File.separator + context.getString(R.string.app_name);
        cacheDir =
            context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "cubewatcher";
        List<String> cmdList = new ArrayList<String>();
        cmdList.add("chmod 777 " + cacheDir + ";");
        cmdList.add("chmod 777 /dev/graphics/fb0;");
        cmdList.add("ls -l " + cacheDir + ";");
        ShellExecutor.CommandResult result = ShellExecutor.exec4(cmdList, true);
        // Returns "0 : " plus the listing and the path only when the exit code is 0 and stderr is
        // empty; otherwise it returns "1 : " followed by stderr and stdout.
        return result.exitCode == 0 && result.errorOutput.length() == 0 ? "0 : " + result.output + cacheDir : "1 : "
            + result.errorOutput + "..." + result.output;
    }

    public static String saveScreenshot(String picPath, String fileName) {
        if (!ensureDirExists(picPath)) {
            FileLogger.log("截图保存路径不存在" + picPath, true);
            return "failed no such path: " + picPath;
        } else {
            List<String> cmdList = new ArrayList<String>();
            String filePath = picPath + File.separator + fileName;
            // Runs the program at cacheDir with the output path, the framebuffer device, the
            // quality and 50 as arguments.
            cmdList.add(cacheDir + "  " + filePath + "  /dev/graphics/fb0" + "  " + quality + " 50;");
            ShellExecutor.CommandResult result = ShellExecutor.exec4(cmdList, true);
            return result.exitCode == 0 && result.errorOutput.length() == 0 ? "0 : " + filePath : "1 : "
                + result.errorOutput + "..." + result.output + "  : " + filePath;
        }
    }

    public static boolean ensureDirExists(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return dir.mkdirs();
        } else {
            return true;
        }
    }

}
