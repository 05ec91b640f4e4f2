package org.galbetec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class IOUtil {

	/**
	 * Opens 'url' through 'proxy' (null for a direct connection) with 'login'
	 * and 'password' sent as HTTP basic authentication, and returns the
	 * stream of its body.
	 */
	public static InputStream readURL(URL url, Proxy proxy, String login, String password)
		throws IOException {
		// openConnection(proxy) throws IllegalArgumentException on null, hence the branch.
		URLConnection connection = (proxy == null) ? url.openConnection() : url.openConnection(proxy);
		// A null login or password is sent as the text "null".
		String credentials = login + ":" + password;
		// Credentials go with the first request rather than waiting for a 401 challenge.
		connection.setRequestProperty(
			"Authorization",
			"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
		return connection.getInputStream();
	}

	/**
	 * Extracts every entry of the 'zipFile' archive under 'outDir'.
	 */
	public static void unzip(File zipFile, File outDir) throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File outFile = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					outFile.mkdirs();
					continue;
				}
				// An archive may list a file without its folder entry, so the parents are made
				// here.
				outFile.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				try {
					OutputStream out = new FileOutputStream(outFile);
					try {
						StreamUtils.copy(in, out);
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * Writes 'file' as the single entry, named by its name, of the
	 * 'zipFile' archive.
	 */
	public static void zip(File file, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			// Only the name, no path, so unzip puts the file directly under outDir.
			out.putNextEntry(new ZipEntry(file.getName()));
			InputStream in = new FileInputStream(file);
			try {
				StreamUtils.copy(in, out);
			} finally {
				in.close();
			}
		} finally {
			// Closing writes the archive's central directory; without it the zip cannot be read
			// back.
			out.close();
		}
	}
}
