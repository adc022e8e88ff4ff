/*
 * Static file helpers for copying, moving, reading and appending files, and for reading an integer
 * from a file either directly or, on API 24 and later, through SystemManager's root command. The
 * methods share no state, and each opens and closes its own streams. Checked I/O failures are
 * printed or logged and turned into return values such as false, null, "" or -1. A number that
 * fails to parse in getIntFromFile still reaches the caller as an exception.
 */
package com.tencent.cube.util;

import android.os.Build;
import android.util.Pair;

import com.tencent.cube.manager.FileLogger;
import com.tencent.cube.manager.SystemManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;

// 文件操作工具类
public class FileUtil {

    /**
     * 拷贝文件
     */
    public static boolean copyFile(FileInputStream fi, String dstFileName) {
        // Copies everything from fi into dstFileName in 4 KB chunks, creating or truncating the
        // file. Closing the buffered wrapper also closes fi, so the caller's stream can't be read
        // afterwards. Any exception is logged and gives false, possibly leaving a partial
        // destination file.
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedInputStream =
                    new BufferedInputStream(fi);
            bufferedOutputStream =
                    new BufferedOutputStream(
                            new FileOutputStream(dstFileName));
            byte[] buffer = new byte[4096];
            int readCount;
            while ((readCount = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, readCount);
            }
            bufferedOutputStream.flush();
            bufferedInputStream.close();
            bufferedOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.log(
                    "Exception 拷贝数据文件" + dstFileName + "时出现" + e.getMessage(),
                    true);
        } finally {
            // Closes both streams again in case an exception skipped the closes above; a second
            // close has no effect.
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 读取文件内容
     */
    public static String readLines(String path, String split) {
        // Returns "" for a missing file, null if opening or reading fails, and otherwise every
        // line followed by split. For example, lines "a" and "b" with split "," give "a,b,", and
        // an empty split joins lines with nothing between them.
        String content = null;
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            File ifile = new File(path);
            if (!ifile.exists()) {
                return "";
            }
            bufferedReader = new BufferedReader(new FileReader(path));
            String nowLine = null;
            while ((nowLine = bufferedReader.readLine()) != null) {
                sb.append(nowLine + split);
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return content;
        } catch (IOException e) {
            e.printStackTrace();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            return content;
        }
        content = sb.toString();
        return content;
    }

    public static boolean moveFile(String src, String dst) {

        // Moves a file by copying src to dst in 4 KB chunks and then deleting src; dst is created
        // or overwritten. The result of the delete is not checked, so true means the copy finished
        // even if src remains. An I/O failure gives false and may leave a partial dst.
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        try {

            inBuff = new BufferedInputStream(new FileInputStream(src));
            outBuff = new BufferedOutputStream(new FileOutputStream(dst));

            // 缓冲数组
            byte[] b = new byte[1024 * 4];
            int len = 0;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
            outBuff.flush();
            inBuff.close();
            outBuff.close();
            File oldFile = new File(src);
            oldFile.delete();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes both streams if an exception skipped the closes above; if closing inBuff
            // throws, outBuff is not closed here.
            try {
                if (inBuff != null) {
                    inBuff.close();
                }
                if (outBuff != null) {
                    outBuff.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first line read by RandomAccessFile.readLine, which maps each byte to one char
     * and returns null at end of file. The result is therefore null for an empty file, and "" only
     * when opening or reading throws.
     */
    public static String readFirstLine(String fileName) {
        String firstLine = "";
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(fileName, "r");
            String line = raf.readLine();
            firstLine = line;
            raf.close();
        } catch (Exception e) {
            firstLine = "";
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return firstLine;
    }

    /**
     * Reads an integer from fileName and returns -1 if the file doesn't exist. On API 24 and later
     * with useRoot, it first runs cat through SystemManager.execRootCommand and parses the second
     * element of the returned pair, reading empty output as 0. If that pair or its output is null,
     * it falls back to reading the first line directly. Text that is not a plain integer throws
     * NumberFormatException to the caller.
     */
    public static int getIntFromFile(String fileName, boolean useRoot) {
        int systemValue = -1;
        if (android.os.Build.VERSION.SDK_INT >= 24 && useRoot) {
            Pair execResult = SystemManager.execRootCommand("cat " + fileName, "");
            if (execResult != null && execResult.second != null) {
                systemValue = ((String) execResult.second).equals("") ? 0 : Integer.parseInt((String) execResult.second);
                return systemValue;
            }
        }
        File srcFile = new File(fileName);
        if (srcFile.exists()) {
            String cmdResult = readFirstLine(fileName);
            if (cmdResult != "") {
                systemValue = Integer.parseInt(cmdResult);
            }
        }
        return systemValue;
    }

    /**
     * Copies every line of srcName into dstName, appending when append is true and truncating
     * otherwise. A newline is written first, so appended text starts on a new line, and each
     * copied line ends in "\n" whatever the source's line endings. Nothing happens if srcName
     * doesn't exist, and I/O errors are only printed.
     */
    public static void appendToFile(String srcName, String dstName, boolean append) {

        BufferedReader bufferedReader = null;
        File sourceFile = new File(srcName);
        if (sourceFile.exists()) {
            BufferedWriter bufferedWriter = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(sourceFile));
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dstName, append)));
                bufferedWriter.write("\n");
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    bufferedWriter.write(line + "\n");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (bufferedWriter != null) {
                        bufferedWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
