package org.galbetec.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	/**
	 * Copies all that is left in 'in' to 'out'. Closes neither stream.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// A read may return fewer than 4096 bytes, so each pass writes only 'count' of them.
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	/**
	 * Returns all the bytes left in 'in'. Does not close it.
	 */
	public static byte[] getBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}
}
