/*
 * Copies bundled keystore assets into the app's private files directory. extractKeystores runs
 * extractAssetIfMissing for each keystore name. That method opens the asset and, when the target
 * file does not exist, passes the stream to copyToFilesDir, which writes it in 1 KB chunks. I/O
 * errors are printed and not thrown, so a failed copy fails silently for callers.
 */
package com.tencent.itlogin.utils;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResCreator {


	private static final String KEY_FILE = "server_trust.keystore";
	private static final String KEY_FILE_2 = "server_trust.2.3.keystore";
	private static final String HTML_FILE = "index.html";
	private static final String IMAGE_FILE = "background.png";

	private static void copyToFilesDir(Context c, InputStream input, String desFileName) {

		InputStream is = null;
		FileOutputStream fos = null;
		File desFile = null;
		try {

			is = input;

			// The destination sits under the application context's files directory, whatever
			// context is passed in.
			String desFilesDir = c.getApplicationContext().getFilesDir().getAbsolutePath() + "/";

			desFile = new File(desFilesDir + desFileName);

			try {
				desFile.getParentFile().mkdir();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			fos = new FileOutputStream(desFile);
			byte[] byteBuffer = new byte[1024];
			int len = -1;
			// read returns -1 at end of stream; each chunk writes only the len bytes actually
			// read.
			while ((len = is.read(byteBuffer)) != -1) {
				fos.write(byteBuffer, 0, len);
			}

			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// close, and close errors are dropped.
			try {
				fos.close();
			} catch (Exception ex) {
			}
			try {
				if (is != null)
					is.close();
			} catch (Exception ex) {
			}
		}
	}

	private static void extractAssetIfMissing(Context c, String assetFile, String desFile, boolean isUncompress) {
		InputStream is = null;
		try {
			is = c.getAssets().open(assetFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		File f = new File(desFile);
		// An existing file is never overwritten, so a changed asset is not copied again.
		if (!f.exists()) {
			copyToFilesDir(c, is, desFile);
		}
	}

	public static void extractKeystores(Context c) {

		extractAssetIfMissing(c, KEY_FILE, KEY_FILE, false);
		extractAssetIfMissing(c, KEY_FILE_2, KEY_FILE_2, false);
	}

}
