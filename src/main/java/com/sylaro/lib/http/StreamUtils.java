/*
 * Reads an input stream to its end into one byte array, 4096 bytes at a time, and decodes bytes as
 * UTF-8 text; the stream itself is not closed here.
 */
package com.sylaro.lib.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class StreamUtils {

	static byte[] readBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String toText(byte[] data) throws IOException {
		return new String(data, "UTF-8");
	}
}
