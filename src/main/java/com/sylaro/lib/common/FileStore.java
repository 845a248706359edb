package com.sylaro.lib.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small text files kept in a directory (UTF-8).
 */
public class FileStore {
	public static final String TAG = "BaseLib.file";

	/**
	 * Returns the file's text, or null when the file does not exist.
	 */
	public static String read(String dir, String name) throws IOException {
		File file = new File(dir, name);
		if (!file.exists()) {
			return null;
		}
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole file is read into memory, so this suits only small files.
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Decoding waits until every byte is read, so a UTF-8 character split across two
			// 1024-byte reads stays whole.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Replaces the file's text, creating the directory if needed. A failure is logged only.
	 */
	public static void write(String content, String dir, String name) {
		OutputStream out = null;
		try {
			File folder = new File(dir);
			// The result is ignored: if the directory can't be made, the stream below throws and
			// the failure is logged.
			folder.mkdirs();
			// FileOutputStream empties an existing file first, so its old text is replaced, not
			// appended to.
			out = new FileOutputStream(new File(folder, name));
			out.write(content.getBytes("UTF-8"));
		} catch (Exception e) {
			DebugLog.debugThrowable(TAG, "write " + name + " exception", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
