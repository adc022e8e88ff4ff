/*
 * Zips and unzips files with java.util.zip streams. Unzipping walks every entry, checks through
 * resolveEntry that its path stays under the target folder, then creates folders or copies file
 * bytes. Zipping walks a file or folder tree recursively, naming entries relative to the source's
 * parent, and can post byte-count progress messages to an Android Handler while copying.
 */
package com.tencent.cube.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

    /**
     * 解压过程
     * 将inputStream解压到目标目录
     *
     * @param inputStream src zip文件
     * @param directory   dst目标地址
     * @throws IOException 解压失败错误
     */
    public static void unzipStream(final InputStream inputStream, final String directory) throws IOException {
        // Closing this stream in the finally block also closes the wrapped input, so callers of
        // unzipStream need not close it.
        final ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
        ZipEntry zipEntry;
        String szName = "";
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // strip the trailing separator
                szName = szName.substring(0, szName.length() - 1);
                final File folder = resolveEntry(directory, szName);
                folder.mkdirs();
            } else {
                final File file = resolveEntry(directory, szName);
                // Parent folders are created first so entries whose folders were not listed
                // earlier can still be written.
                file.getParentFile().mkdirs();
                file.createNewFile();
                // get the output stream of the file
                final FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                // read (len) bytes into buffer
                // write (len) byte from buffer at
                // the position 0
                final byte[] buffer = new byte[1024];
                int len;
                // read() returns -1 at the end of the current entry, not of the whole archive, so
                // each file gets only its own bytes.
                while ((len = zipInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                    fileOutputStream.flush();
                }
                } finally {
                    fileOutputStream.close();
                }
            }
        }
        } finally {
            zipInputStream.close();
        }
    }

    /**
     * Resolves an entry name under the target folder and throws if its canonical path leaves it.
     * With directory /data/out, "../evil" resolves to /data/evil and is rejected; adding the
     * trailing separator to the prefix also rejects siblings such as /data/outX, while a name
     * resolving to the folder itself is allowed.
     */
    private static File resolveEntry(final String directory, final String name) throws IOException {
        final String basePath = new File(directory + File.separator).getCanonicalPath();
        final File target = new File(directory + File.separator + name);
        final String targetPath = target.getCanonicalPath();
        final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + name);
        }
        return target;
    }

    /**
     * 执行解压
     *
     * @param file      src zip 文件
     * @param directory dst 目标地址
     * @throws IOException 读取文件失败错误
     */
    public static void unzipFile(final String file, final String directory) throws IOException {
        // The input stream is closed by unzipStream's finally block.
        final FileInputStream fis = new FileInputStream(file);
        unzipStream(fis, directory);
    }

    /**
     * 执行压缩
     *
     * @param srcDir 源文件或目录
     * @param dstDir dst zip 文件地址
     * @throws IOException 读取文件失败错误
     */
    public static void zipFile(final String srcDir, final String dstDir, Handler progressHandler) throws IOException {
        // Entry names are made relative to the source's parent, so zipping /sdcard/logs yields
        // entries like logs/a.txt.
        final FileOutputStream zipFile = new FileOutputStream(dstDir);
        final ZipOutputStream toClient = new ZipOutputStream(zipFile);
        try {
        final File f = new File(srcDir);
        final String dstDir1 = f.getParent() + File.separator;
        final String srcDir1 = f.getName();
        addToZip(dstDir1, srcDir1, toClient, progressHandler);
        // finish() writes the archive's central directory; close() then also closes the output
        // file.
        toClient.finish();
        } finally {
            toClient.close();
        }
    }

    /**
     * Adds one file, or recurses through a folder, under the entry name srcDir relative to dir.
     */
    private static void addToZip(String dir, final String srcDir, final ZipOutputStream toClient, Handler progressHandler) throws IOException {
        if (toClient == null) {
            return;
        }
        File f = new File(dir + srcDir);
        if (f.isFile()) {
            // Progress is counted per file: every 10 reads of up to 4096 bytes a message with what
            // 10101 carries the bytes since the last one, e.g. a 100 KB file read in 25 chunks
            // reports 40960 twice and its last 20480 bytes go unreported.
            final ZipEntry zipEntry = new ZipEntry(srcDir);
            final FileInputStream inputStream = new FileInputStream(f);
            try {
            toClient.putNextEntry(zipEntry);
            byte[] buff = new byte[4096];
            int byteRead = 0;
            int size = 0;
            int percentage = 0;
            // 发送进度信息
            while ((byteRead = inputStream.read(buff)) != -1) {
                toClient.write(buff, 0, byteRead);
                percentage++;
                size += byteRead;
                if (percentage != 0 && percentage % 10 == 0) {
                	if(progressHandler != null){
	                    Message msg = progressHandler.obtainMessage();
	                    msg.what = 10101;
	                    msg.arg1 = size;
	                    progressHandler.sendMessage(msg);
	                    size = 0;
                	}
                }
            }
            toClient.closeEntry();
            } finally {
                inputStream.close();
            }
        } else {
            String[] fileList = f.list();

            // An empty folder gets its own entry ending in the separator so it still appears when
            // unzipped; a null list (unreadable or missing path) adds nothing.
            if (fileList != null && fileList.length <= 0) {
                toClient.putNextEntry(new ZipEntry(srcDir + File.separator));
                toClient.closeEntry();
            }
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    addToZip(dir, srcDir + File.separator + fileList[i], toClient, progressHandler);
                }
            }
        }
    }

    /**
     * 用于单文件压缩
     *
     * @throws IOException 读取文件失败错误
     */
    public static void zipStream(final FileInputStream inputStream, final String zipFileName, final String dir, Handler progressHandler) throws IOException {
        final FileOutputStream zipFile = new FileOutputStream(dir);
        final ZipOutputStream toClient = new ZipOutputStream(zipFile);
        try {

        ZipEntry newEntry = new ZipEntry(zipFileName);
        toClient.putNextEntry(newEntry);
        byte[] buff = new byte[4096];
        int byteRead = 0;
        int size = 0;
        int percentage = 0;
        // 发送进度信息

        while ((byteRead = inputStream.read(buff)) != -1) {
            toClient.write(buff, 0, byteRead);
            percentage++;
            size += byteRead;
            // Every 1000 reads (about 4 MB) a message with what 11111 reports the bytes since the
            // last one; progressHandler must be non-null once that many chunks are read.
            if (percentage != 0 && percentage % 1000 == 0) {
                Message msg = progressHandler.obtainMessage();
                msg.what = 11111;
                msg.arg1 = size;
                progressHandler.sendMessage(msg);
                size = 0;
            }
        }
        toClient.closeEntry();
        // finish() writes the central directory; close() in the finally block also closes the
        // output file.
        toClient.finish();
        } finally {
            toClient.close();
        }
    }
}
